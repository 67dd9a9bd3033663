/*
 * Builds a MappedCellSeeker: the parser copies previousLabel, position, retrieveFrom,
 * dataDirection and margedLabel where the element has them, and on a bean element it also takes
 * label as the previous label; getObject then hands these to a new seeker. Inside a repeat, both
 * retrieveFrom and dataDirection are replaced by the repeat's defaults, which are BOTTOM and RIGHT
 * for a vertical repeat.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.MappedCellSeeker;
import net.obnolia.excelpojo.xml.tag.DataDirection;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class MappedCellSeekerFactoryBean extends AbstractCellSeekerFactoryBean {

	/**
	 * When empty, the first key is located by position instead, as MappedCell describes.
	 */
	private String previousLabel = "";
	private String position = "";
	/**
	 * These match the MappedCell annotation defaults, so an XML element without these attributes
	 * reads its keys from below the label, running right.
	 */
	private String retrieveFrom = RetrieveFrom.BOTTOM.getValue();
	private String dataDirection = DataDirection.RIGHT.getValue();
	private String margedLabel = "0";

	@Override
	BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext) {

		return concreateTypeParser.parse(element, this, parserContext);
	}

	@Override
	public Class<MappedCellSeeker> getObjectType() {
		return MappedCellSeeker.class;
	}

	@Override
	public CellSeeker getObject() throws Exception {
		MappedCellSeeker cellSeeker = (MappedCellSeeker) super.getObject();
		cellSeeker.setPreviousLabel(getPreviousLabel());
		cellSeeker.setPosition(getPosition());
		cellSeeker.setRetrieveFrom(getRetrieveFrom());
		cellSeeker.setDataDirection(getDataDirection());
		cellSeeker.setMargedLabel(getMargedLabel());
		return cellSeeker;
	}

	public void setPreviousLabel(String previousLabel) {
		this.previousLabel = previousLabel;
	}

	public String getPreviousLabel() {
		return this.previousLabel;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return this.position;
	}

	public void setRetrieveFrom(String retrieveFrom) {
		this.retrieveFrom = retrieveFrom;
	}

	public String getRetrieveFrom() {
		return this.retrieveFrom;
	}

	public void setDataDirection(String dataDirection) {
		this.dataDirection = dataDirection;
	}

	public String getDataDirection() {
		return this.dataDirection;
	}

	public void setMargedLabel(String margedLabel) {
		this.margedLabel = margedLabel;
	}

	public String getMargedLabel() {
		return this.margedLabel;
	}
}
