/*
 * Builds a PointedCellSeeker at the fixed position given by the element's position attribute;
 * parse calls back the parser's overload for this type, which copies position, use, range and the
 * converter.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.PointedCellSeeker;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PointedCellSeekerFactoryBean extends AbstractCellSeekerFactoryBean {

	/**
	 * Stays null when the element has no position attribute, because parseCell copies only the
	 * attributes that are present.
	 */
	private String position;

	@Override
	BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext) {

		return concreateTypeParser.parse(element, this, parserContext);
	}

	@Override
	public Class<PointedCellSeeker> getObjectType() {
		return PointedCellSeeker.class;
	}

	@Override
	public CellSeeker getObject() throws Exception {
		PointedCellSeeker cellSeeker = (PointedCellSeeker) super.getObject();
		cellSeeker.setPosition(getPosition());
		return cellSeeker;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return this.position;
	}
}
