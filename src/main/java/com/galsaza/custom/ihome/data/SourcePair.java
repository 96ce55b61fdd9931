/*
 * Holds two a_2 instances, first and second, each created with the pair.
 */
package com.galsaza.custom.ihome.data;

import org.teleal.cling.support.b.a.b.g.a_2;

public class SourcePair {
	public a_2 first = new a_2();
	public a_2 second = new a_2();
}
