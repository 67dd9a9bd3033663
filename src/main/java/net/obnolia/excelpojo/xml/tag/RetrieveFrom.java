/*
 * Maps string values of the retrieveFrom attribute to constants. Lookups scan values() in order,
 * compare each constant's string and fall back to NONE.
 */
package net.obnolia.excelpojo.xml.tag;

public enum RetrieveFrom {

	NONE  ("none"  ),
	LEFT  ("left"  ),
	RIGHT ("right" ),
	BOTTOM("bottom"),
	;

	private String value;

	private RetrieveFrom(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static String getTagName() {
		return "retrieveFrom";
	}

	/**
	 * Matches case-sensitively. equalas(LEFT, "Left") is false because "Left" maps to NONE, while
	 * equalsIgnoreCase(LEFT, "Left") is true.
	 */
	public static boolean equalas(RetrieveFrom element, String value) {
		return getElement(value) == element;
	}

	public static boolean equalsIgnoreCase(RetrieveFrom element, String value) {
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

	private static RetrieveFrom getElement(String value) {

		for (RetrieveFrom e : RetrieveFrom.values()) {

			if (e.equals(value)) return e;
		}

		return NONE;
	}

	private static RetrieveFrom getElementIgnoreCase(String value) {

		for (RetrieveFrom e : RetrieveFrom.values()) {

			if (e.equalsIgnoreCase(value)) return e;
		}

		return NONE;
	}
}
