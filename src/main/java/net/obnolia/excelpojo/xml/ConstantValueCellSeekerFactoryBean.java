/*
 * Builds a ConstantValueCellSeeker whose fixed text comes from the element's value attribute;
 * parse calls back the parser's overload for this type, which copies value, use, range and the
 * converter.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.ConstantValueCellSeeker;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class ConstantValueCellSeekerFactoryBean extends AbstractCellSeekerFactoryBean {

	/**
	 * Stays empty when the element has no value attribute, because parseCell copies only the
	 * attributes that are present.
	 */
	private String value = "";

	@Override
	BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext) {

		return concreateTypeParser.parse(element, this, parserContext);
	}

	@Override
	public Class<ConstantValueCellSeeker> getObjectType() {
		return ConstantValueCellSeeker.class;
	}

	@Override
	public CellSeeker getObject() throws Exception {
		ConstantValueCellSeeker cellSeeker = (ConstantValueCellSeeker) super.getObject();
		cellSeeker.setValue(getValue());
		return cellSeeker;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
