/*
 * Empty Serializable base type; subclasses gain Java serialization through it.
 */
package com.galsaza.model.g;

import java.io.Serializable;

public class SerializableBean implements Serializable {
}
