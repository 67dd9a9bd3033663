/*
 * Declares one parse overload per cell-seeker factory bean type. A factory bean passes itself to
 * an implementing parser, and the compiler picks the overload from the bean's own class. Each
 * overload turns the XML element into a BeanDefinitionBuilder.
 */
package net.obnolia.excelpojo.xml;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public interface CellSeekerFactoryBeanAcceptableXMLParser {

	public BeanDefinitionBuilder parse(Element element, LabeledCellSeekerFactoryBean factoryBean, ParserContext parserContext);
	public BeanDefinitionBuilder parse(Element element, PointedCellSeekerFactoryBean factoryBean, ParserContext parserContext);
	public BeanDefinitionBuilder parse(Element element, ConstantValueCellSeekerFactoryBean factoryBean, ParserContext parserContext);
	/**
	 * The repeats seekers get separate vertical and horizontal overloads, so each direction can be
	 * parsed differently.
	 */
	public BeanDefinitionBuilder parse(Element element, VerticalRepeatsSeekerFactoryBean factoryBean, ParserContext parserContext);
	public BeanDefinitionBuilder parse(Element element, HorizontalRepeatsSeekerFactoryBean factoryBean, ParserContext parserContext);
	public BeanDefinitionBuilder parse(Element element, MappedCellSeekerFactoryBean factoryBean, ParserContext parserContext);
}
