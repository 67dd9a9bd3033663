/*
 * Holds the settings of a vertical or horizontal repeat and copies them onto a new repeats seeker
 * in getObject, after the base class has set use, range and converter. ExcelPOJOXmlParser fills
 * these properties from the element's attributes when they are present. It always sets
 * retrieveFrom. It also supplies excelPOJOBridge as a nested ExcelPOJOBridge definition whose
 * targetClassProperties hold the seekers of the element class's fields. Subclasses choose the
 * concrete seeker class through getObjectType.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.excel.cellseeker.AbstractRepeatsSeeker;
import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;

/**
 * Builds a repeats seeker; its ExcelPOJOBridge holds the seekers of the element class's fields.
 */
public abstract class AbstractRepeatsSeekerFactoryBean extends AbstractCellSeekerFactoryBean {

	private String label = "";
	private String position = "";
	private String terminate = "";
	/**
	 * No default here, because ExcelPOJOXmlParser.parseRepeats always adds a retrieveFrom value,
	 * so a value always reaches the seeker whenever the definition comes from that parser.
	 */
	private String retrieveFrom;
	private String listClass = "java.util.ArrayList";
	private boolean margedRows = false;
	/**
	 * Kept as text, just as the XML attribute arrives; the seeker's setter receives the string.
	 */
	private String margedLabel = "0";
	private String succeedFields = "";
	private ExcelPOJOBridge excelPOJOBridge;

	@Override
	public abstract Class<? extends AbstractRepeatsSeeker> getObjectType();

	@Override
	public CellSeeker getObject() throws Exception {
		// The base class instantiates getObjectType(), and the narrowed return type limits that to
		// AbstractRepeatsSeeker subclasses, so this cast holds.
		AbstractRepeatsSeeker cellSeeker = (AbstractRepeatsSeeker) super.getObject();
		cellSeeker.setLabel(getLabel());
		cellSeeker.setPosition(getPosition());
		cellSeeker.setTerminate(getTerminate());
		cellSeeker.setRetrieveFrom(getRetrieveFrom());
		cellSeeker.setListClass(getListClass());
		cellSeeker.setMargedRows(isMargedRows());
		cellSeeker.setMargedLabel(getMargedLabel());
		cellSeeker.setSucceedFields(getSucceedFields());
		cellSeeker.setExcelPOJOBridge(getExcelPOJOBridge());
		return cellSeeker;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return this.position;
	}

	public void setTerminate(String terminate) {
		this.terminate = terminate;
	}

	public String getTerminate() {
		return this.terminate;
	}

	public void setRetrieveFrom(String retrieveFrom) {
		this.retrieveFrom = retrieveFrom;
	}

	public String getRetrieveFrom() {
		return this.retrieveFrom;
	}

	public void setListClass(String listClass) {
		this.listClass = listClass;
	}

	public String getListClass() {
		return this.listClass;
	}

	public void setMargedRows(boolean margedRows) {
		this.margedRows = margedRows;
	}

	public boolean isMargedRows() {
		return this.margedRows;
	}

	public void setMargedLabel(String margedLabel) {
		this.margedLabel = margedLabel;
	}

	public String getMargedLabel() {
		return this.margedLabel;
	}

	public void setSucceedFields(String succeedFields) {
		this.succeedFields = succeedFields;
	}

	public String getSucceedFields() {
		return this.succeedFields;
	}

	public void setExcelPOJOBridge(ExcelPOJOBridge excelPOJOBridge) {
		this.excelPOJOBridge = excelPOJOBridge;
	}

	public ExcelPOJOBridge getExcelPOJOBridge() {
		return this.excelPOJOBridge;
	}
}
