// Stand-in for Cling's ModelDetails: the model name and number from a device description.
package org.teleal.cling.model.meta;

public class ModelDetails {

    private final String modelName;
    private final String modelNumber;

    public ModelDetails(String modelName, String modelNumber) {
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }
}
