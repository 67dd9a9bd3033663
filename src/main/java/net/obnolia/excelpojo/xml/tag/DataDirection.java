/*
 * Maps string values of the dataDirection attribute to constants. Lookups scan values() in order,
 * compare each constant's string and return NONE when nothing matches.
 */
package net.obnolia.excelpojo.xml.tag;

public enum DataDirection {

	NONE ("none"),
	DOWN ("down"),
	RIGHT("right"),
	;

	private String value;

	private DataDirection(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static String getTagName() {
		return "dataDirection";
	}

	/**
	 * Matches case-sensitively. An unknown or null value maps to NONE, so equalas(NONE, "Down") is
	 * true while equalas(DOWN, "Down") is false.
	 */
	public static boolean equalas(DataDirection element, String value) {
		return getElement(value) == element;
	}

	public static boolean equalsIgnoreCase(DataDirection element, String value) {
		return getElementIgnoreCase(value) == element;
	}

	/**
	 * Overloads equals with a String parameter rather than overriding Object.equals. Only calls
	 * with a String argument reach it.
	 */
	public boolean equals(String value) {
		return getValue().equals(value);
	}

	public boolean equalsIgnoreCase(String value) {
		return getValue().equalsIgnoreCase(value);
	}

	private static DataDirection getElement(String value) {

		for (DataDirection e : DataDirection.values()) {

			if (e.equals(value)) return e;
		}

		return NONE;
	}

	private static DataDirection getElementIgnoreCase(String value) {

		for (DataDirection e : DataDirection.values()) {

			if (e.equalsIgnoreCase(value)) return e;
		}

		return NONE;
	}
}
