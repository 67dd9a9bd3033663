/*
 * Builds a LabeledCellSeeker: the parser copies label, retrieveFrom, margedLabel and margedRows
 * where the element has them, and getObject passes them, with the shared settings, to a new
 * seeker. Inside a repeat, the parser replaces retrieveFrom with the repeat's direction default.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.LabeledCellSeeker;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class LabeledCellSeekerFactoryBean extends AbstractCellSeekerFactoryBean {

	/**
	 * Has no default, so an element without a label attribute leaves the seeker's label null.
	 */
	private String label;
	/**
	 * Used only when the attribute is absent and the element is not inside a repeat, because
	 * within a repeat parseProperties always sets it.
	 */
	private String retrieveFrom = RetrieveFrom.BOTTOM.getValue();
	private String margedLabel = "0";
	private boolean margedRows = false;

	@Override
	BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext) {

		return concreateTypeParser.parse(element, this, parserContext);
	}

	@Override
	public Class<LabeledCellSeeker> getObjectType() {
		return LabeledCellSeeker.class;
	}

	@Override
	public CellSeeker getObject() throws Exception {
		LabeledCellSeeker cellSeeker = (LabeledCellSeeker) super.getObject();
		cellSeeker.setLabel(getLabel());
		cellSeeker.setRetrieveFrom(getRetrieveFrom());
		cellSeeker.setMargedLabel(getMargedLabel());
		cellSeeker.setMargedRows(isMargedRows());
		return cellSeeker;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setRetrieveFrom(String retrieveFrom) {
		this.retrieveFrom = retrieveFrom;
	}

	public String getRetrieveFrom() {
		return this.retrieveFrom;
	}

	public void setMargedLabel(String margedLabel) {
		this.margedLabel = margedLabel;
	}

	public String getMargedLabel() {
		return this.margedLabel;
	}

	public void setMargedRows(boolean margedRows) {
		this.margedRows = margedRows;
	}

	public boolean isMargedRows() {
		return this.margedRows;
	}
}
