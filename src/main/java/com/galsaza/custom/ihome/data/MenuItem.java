/*
 * Read-only menu entry holding an id, label, level and index; the constructor sets all four and
 * there are no setters, so the field defaults are always replaced.
 */
package com.galsaza.custom.ihome.data;

public class MenuItem {
	private int id = 0;
	private int level = 0;
	private String label = "";
	private int index = -1;

	public MenuItem(int id, String label, int level, int index) {
		this.id = id;
		this.label = label;
		this.level = level;
		this.index = index;
	}

	public int getLevel() {
		return level;
	}

	public String getLabel() {
		return label;
	}

	public int getIndex() {
		return index;
	}

	public int getId() {
		return id;
	}

}
