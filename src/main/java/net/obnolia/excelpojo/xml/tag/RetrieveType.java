/*
 * Maps string values of the retrieveType attribute to constants. Unlike the sibling enums, its
 * lookups are public, so callers can resolve a constant directly. Unmatched values always resolve
 * to NONE.
 */
package net.obnolia.excelpojo.xml.tag;

public enum RetrieveType {

	NONE("none"),
	LABELED_CELL("labeledCell"),
	POINTED_CELL("pointedCell"),
	CONSTANT_VALUE("constantValue"),
	VERTICAL_REPEATS("verticalRepeats"),
	HORIZONTAL_REPEATS("horizontalRepeats"),
	MAPPED_CELL("mappedCell"),
	;

	private String value;

	private RetrieveType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static String getTagName() {
		return "retrieveType";
	}

	/**
	 * Static two-argument equals. It resolves value first, so equals(NONE, "unknown") is true.
	 */
	public static boolean equals(RetrieveType element, String value) {
		return getElement(value) == element;
	}

	public static boolean equalsIgnoreCase(RetrieveType element, String value) {
		return getElementIgnoreCase(value) == element;
	}

	public boolean equals(String value) {
		return getValue().equals(value);
	}

	public boolean equalsIgnoreCase(String value) {
		return getValue().equalsIgnoreCase(value);
	}

	/**
	 * Matches case-sensitively. "verticalrepeats" yields NONE, while
	 * getElementIgnoreCase("verticalrepeats") yields VERTICAL_REPEATS.
	 */
	public static RetrieveType getElement(String value) {

		for (RetrieveType e : RetrieveType.values()) {

			if (e.equals(value)) return e;
		}

		return NONE;
	}

	public static RetrieveType getElementIgnoreCase(String value) {

		for (RetrieveType e : RetrieveType.values()) {

			if (e.equalsIgnoreCase(value)) return e;
		}

		return NONE;
	}
}
