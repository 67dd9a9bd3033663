/*
 * Factory bean for VerticalRepeatsSeeker that sends XML parsing to the vertical-repeats overload
 * of the given parser.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.excel.cellseeker.VerticalRepeatsSeeker;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class VerticalRepeatsSeekerFactoryBean extends AbstractRepeatsSeekerFactoryBean {

	@Override
	BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext) {

		// Here this has static type VerticalRepeatsSeekerFactoryBean, which selects the matching
		// parser overload at compile time.
		return concreateTypeParser.parse(element, this, parserContext);
	}

	@Override
	public Class<VerticalRepeatsSeeker> getObjectType() {
		return VerticalRepeatsSeeker.class;
	}
}
