/*
 * Holds a style name and a drawable resource id; the name starts as an empty string rather than
 * null until setType is called.
 */
package com.telrirex;

/**
 * One row of RampParams' style list: the style's name and the drawable that pictures it.
 */
public class RampType {
	private String type = "";
	private int icon;

	public void setType(String type) {
		this.type = type;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
