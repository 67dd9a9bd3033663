/*
 * Maps string values of the use attribute to NONE, OPTIONAL or REQUIRED. Lookups scan values() and
 * fall back to NONE when nothing matches.
 */
package net.obnolia.excelpojo.xml.tag;

public enum Use{

	NONE ("none"),
	OPTIONAL("optional"),
	REQUIRED("required"),
	;

	private String value;

	private Use(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static String getTagName() {
		return "use";
	}

	/**
	 * Matches case-sensitively. equalas(REQUIRED, "Required") is false because "Required" maps to
	 * NONE.
	 */
	public static boolean equalas(Use element, String value) {
		return getElement(value) == element;
	}

	public static boolean equalsIgnoreCase(Use element, String value) {
		return getElementIgnoreCase(value) == element;
	}

	/**
	 * Overload taking a String, separate from Object.equals. A null argument gives false.
	 */
	public boolean equals(String value) {
		return getValue().equals(value);
	}

	public boolean equalsIgnoreCase(String value) {
		return getValue().equalsIgnoreCase(value);
	}

	private static Use getElement(String value) {

		for (Use e : Use.values()) {

			if (e.equals(value)) return e;
		}

		return NONE;
	}

	private static Use getElementIgnoreCase(String value) {

		for (Use e : Use.values()) {

			if (e.equalsIgnoreCase(value)) return e;
		}

		return NONE;
	}
}
