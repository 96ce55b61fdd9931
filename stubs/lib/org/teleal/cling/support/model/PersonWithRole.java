// Stand-in for Cling's PersonWithRole (DIDL-Lite): a person credited on an item, with the role.
package org.teleal.cling.support.model;

public class PersonWithRole {

    private final String name;
    private final String role;

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }

    @Override
    public String toString() {
        return name + " (" + role + ")";
    }
}
