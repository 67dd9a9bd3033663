/*
 * Turns the excelpojo XML elements into Spring bean definitions: the bean element becomes an
 * ExcelPOJOBridge definition, and each seeker element becomes a definition of a seeker factory
 * bean whose getObject builds the seeker. getFactoryBean maps an element's name or its
 * retrieveType to a factory bean. That factory bean's parse calls back the matching overload here,
 * so each seeker type decides which attributes are copied. Repeats nest a second bridge for their
 * element class and force the repeat's direction onto their labeled and mapped children.
 * Converters come from a converter child element, or default to a NothingConverter factory.
 */
package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.xml.tag.DataDirection;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.RetrieveType;
import net.obnolia.excelpojo.xml.tag.Use;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * Parses an excelpojo:bean element into an ExcelPOJOBridge.
 * With retrieveType none each child element becomes the seeker of the field it names; with any
 * other retrieveType the bean element itself is the bridge's seeker. The element names are the
 * RetrieveType values, and the attributes are named as in the annotations.
 */
public class ExcelPOJOXmlParser extends AbstractSingleBeanDefinitionParser implements CellSeekerFactoryBeanAcceptableXMLParser {

	/**
	 * Most of these attribute names double as the property names they are copied to, so renaming
	 * one changes both the XML and the factory bean property.
	 */
	private final static String ATTR_NAME = "name";
	private final static String ATTR_SHEET_NAME = "sheetName";
	private final static String ATTR_TARGET_CLASS = "targetClass";
	private final static String ATTR_LABEL = "label";
	private final static String ATTR_PREVIOUS_LABEL = "previousLabel";
	private final static String ATTR_POSITION = "position";
	private final static String ATTR_VALUE = "value";
	private final static String ATTR_TERMINATE = "terminate";
	private final static String ATTR_MARGED_ROWS = "margedRows";
	private final static String ATTR_MARGED_LABEL = "margedLabel";
	private final static String ATTR_LIST_CLASS = "listClass";
	private final static String ATTR_SUCCEED_FIELDS = "succeedFields";
	private final static String ATTR_RANGE = "range";
	private final static String ATTR_CONVERTER_CLASS = "converterClass";
	private final static String ATTR_INDEX = "index";
	private final static String TAG_CONVERTER = "converter";
	private final static String TAG_CONSTRACTOR_ARG = "constractorArg";
	private final static String TAG_PROPERTY = "property";

	@Override
	protected Class<?> getBeanClass(Element element) {
		return ExcelPOJOBridge.class;
	}

	@Override
	protected void doParse(Element element, ParserContext parserContext, BeanDefinitionBuilder builder) {
		String retrieveType = element.getAttribute(RetrieveType.getTagName());
		builder.addPropertyValue(ATTR_SHEET_NAME, element.getAttribute(ATTR_SHEET_NAME));
		builder.addPropertyValue(ATTR_TARGET_CLASS, element.getAttribute(ATTR_TARGET_CLASS));
		builder.addPropertyValue(RetrieveType.getTagName(), retrieveType);

		// A null factory bean means none, so each child element becomes one field's seeker;
		// otherwise the bean element's own attributes configure a single seeker for the whole
		// sheet, for example a repeat whose children describe the listed class.
		AbstractCellSeekerFactoryBean factoryBean = getFactoryBean(retrieveType);
		if (factoryBean == null) {
			// Null retrieveFrom and dataDirection tell parseProperties to leave the children's own
			// direction settings alone.
			builder.addPropertyValue("targetClassProperties", parseProperties(element, parserContext, null, null));
		} else {
			builder.addPropertyValue("cellSeeker", factoryBean.parse(element, this, parserContext).getBeanDefinition());
		}
	}

	@Override
	public BeanDefinitionBuilder parse(Element element, LabeledCellSeekerFactoryBean factoryBean, ParserContext parserContext) {
		// Labeled cells take label, retrieveFrom, margedLabel and margedRows; inside a repeat,
		// parseProperties later replaces retrieveFrom.
		return parseCell(element, factoryBean, ATTR_LABEL, RetrieveFrom.getTagName(), ATTR_MARGED_LABEL, ATTR_MARGED_ROWS);
	}

	@Override
	public BeanDefinitionBuilder parse(Element element, PointedCellSeekerFactoryBean factoryBean, ParserContext parserContext) {
		return parseCell(element, factoryBean, ATTR_POSITION);
	}

	@Override
	public BeanDefinitionBuilder parse(Element element, ConstantValueCellSeekerFactoryBean factoryBean, ParserContext parserContext) {
		return parseCell(element, factoryBean, ATTR_VALUE);
	}

	@Override
	public BeanDefinitionBuilder parse(Element element, VerticalRepeatsSeekerFactoryBean factoryBean, ParserContext parserContext) {
		// A vertical repeat defaults to values below the label, with mapped keys running right;
		// the horizontal repeat defaults to values right of the label, with keys running down.
		return parseRepeats(element, factoryBean, parserContext, RetrieveFrom.BOTTOM.getValue(), DataDirection.RIGHT.getValue());
	}

	@Override
	public BeanDefinitionBuilder parse(Element element, HorizontalRepeatsSeekerFactoryBean factoryBean, ParserContext parserContext) {
		return parseRepeats(element, factoryBean, parserContext, RetrieveFrom.RIGHT.getValue(), DataDirection.DOWN.getValue());
	}

	/**
	 * A mappedCell bean element names its previous label "label", as the Bean annotation does.
	 */
	@Override
	public BeanDefinitionBuilder parse(Element element, MappedCellSeekerFactoryBean factoryBean, ParserContext parserContext) {
		BeanDefinitionBuilder builder = parseCell(element, factoryBean,
				ATTR_PREVIOUS_LABEL, ATTR_POSITION, RetrieveFrom.getTagName(), DataDirection.getTagName(), ATTR_MARGED_LABEL);
		// Added after parseCell, so that label replaces previousLabel when both attributes are
		// present.
		if (element.hasAttribute(ATTR_LABEL)) {
			builder.addPropertyValue(ATTR_PREVIOUS_LABEL, element.getAttribute(ATTR_LABEL));
		}
		return builder;
	}

	/**
	 * Copies the given attributes, use and range, where present, to the factory bean's properties
	 * of the same name, and adds the element's converter.
	 */
	private BeanDefinitionBuilder parseCell(Element element, AbstractCellSeekerFactoryBean factoryBean, String... attributeNames) {
		// The definition's class is the factory bean's class, so Spring calls its setters with
		// these strings and then getObject for the seeker; the passed factoryBean is used only for
		// its type and is not stored.
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(factoryBean.getClass());
		for (String attributeName : attributeNames) {
			copyAttribute(element, builder, attributeName);
		}
		copyAttribute(element, builder, Use.getTagName());
		copyAttribute(element, builder, ATTR_RANGE);
		// Always set, so every seeker's converter comes from a factory definition, which is a
		// NothingConverterFactoryBean when no converter element exists.
		builder.addPropertyValue("converter", parseConverter(element));
		return builder;
	}

	private void copyAttribute(Element element, BeanDefinitionBuilder builder, String attributeName) {
		// Absent attributes are skipped so that the factory bean keeps its field default, such as
		// margedLabel "0"; otherwise getAttribute's empty string would overwrite it.
		if (element.hasAttribute(attributeName)) {
			builder.addPropertyValue(attributeName, element.getAttribute(attributeName));
		}
	}

	/**
	 * The children describe the fields of targetClass and become the repeats' own bridge; an
	 * absent or none retrieveFrom falls back to the direction default.
	 */
	private BeanDefinitionBuilder parseRepeats(
			Element element,
			AbstractRepeatsSeekerFactoryBean factoryBean,
			ParserContext parserContext,
			String defaultRetrieveFromValue,
			String defaultDataDirectionValue) {

		BeanDefinitionBuilder builder = parseCell(element, factoryBean,
				ATTR_LABEL, ATTR_POSITION, ATTR_TERMINATE, ATTR_MARGED_ROWS, ATTR_MARGED_LABEL, ATTR_LIST_CLASS, ATTR_SUCCEED_FIELDS);
		// The property is always added here, so the factory bean's null retrieveFrom field never
		// reaches the seeker.
		String retrieveFrom = element.getAttribute(RetrieveFrom.getTagName());
		builder.addPropertyValue(RetrieveFrom.getTagName(),
				RetrieveFrom.equalas(RetrieveFrom.NONE, retrieveFrom) ? defaultRetrieveFromValue : retrieveFrom);

		// This inner bridge gets only targetClass and the field seekers, with no sheetName or
		// retrieveType, unlike the bridge built by doParse.
		BeanDefinitionBuilder bridge = BeanDefinitionBuilder.genericBeanDefinition(ExcelPOJOBridge.class);
		bridge.addPropertyValue(ATTR_TARGET_CLASS, element.getAttribute(ATTR_TARGET_CLASS));
		// Passing the direction defaults, and not the element's retrieveFrom, makes each labeled
		// and mapped child read in the repeat's standard direction even when the repeat sets its
		// own retrieveFrom.
		bridge.addPropertyValue("targetClassProperties",
				parseProperties(element, parserContext, defaultRetrieveFromValue, defaultDataDirectionValue));
		builder.addPropertyValue("excelPOJOBridge", bridge.getBeanDefinition());
		return builder;
	}

	/**
	 * Builds the field name to seeker map from the child elements; within a repeat
	 * (retrieveFrom not null) labeled and mapped fields always read in the repeat's direction.
	 */
	private ManagedMap<String, BeanDefinition> parseProperties(
			Element element,
			ParserContext parserContext,
			String retrieveFromValue,
			String dataDirectionValue) {

		ManagedMap<String, BeanDefinition> properties = new ManagedMap<String, BeanDefinition>();
		for (Element child : DomUtils.getChildElements(element)) {
			// Child element names use the same RetrieveType values as the bean's retrieveType
			// attribute, so each child selects its seeker type by name.
			AbstractCellSeekerFactoryBean factoryBean = getFactoryBean(child.getLocalName());
			BeanDefinitionBuilder builder = factoryBean.parse(child, this, parserContext);
			// Added after the child's own parse, so the repeat's direction replaces any
			// retrieveFrom or dataDirection the child gave; pointed and constant children keep
			// their settings.
			if (retrieveFromValue != null) {
				if (factoryBean instanceof LabeledCellSeekerFactoryBean) {
					builder.addPropertyValue(RetrieveFrom.getTagName(), retrieveFromValue);
				} else if (factoryBean instanceof MappedCellSeekerFactoryBean) {
					builder.addPropertyValue(RetrieveFrom.getTagName(), retrieveFromValue);
					builder.addPropertyValue(DataDirection.getTagName(), dataDirectionValue);
				}
			}
			// Keyed by the child's name attribute; because ManagedMap is a map, a repeated name
			// replaces the earlier seeker.
			properties.put(child.getAttribute(ATTR_NAME), builder.getBeanDefinition());
		}
		return properties;
	}

	/**
	 * A converter child element is built by ConverterFactoryBean; without one the cell gets the
	 * NothingConverter.
	 */
	private BeanDefinition parseConverter(Element element) {
		// Only the first converter child counts, since getChildElementByTagName returns a single
		// element.
		Element converter = DomUtils.getChildElementByTagName(element, TAG_CONVERTER);
		if (converter == null) {
			return BeanDefinitionBuilder.genericBeanDefinition(NothingConverterFactoryBean.class).getBeanDefinition();
		}
		ManagedMap<Integer, String> constractorArgs = new ManagedMap<Integer, String>();
		for (Element arg : DomUtils.getChildElementsByTagName(converter, TAG_CONSTRACTOR_ARG)) {
			// Keyed by the index attribute; a missing index gives an empty string, on which
			// Integer.valueOf throws NumberFormatException, and a repeated index keeps the last
			// value.
			constractorArgs.put(Integer.valueOf(arg.getAttribute(ATTR_INDEX)), arg.getAttribute(ATTR_VALUE));
		}
		ManagedMap<String, String> properties = new ManagedMap<String, String>();
		for (Element property : DomUtils.getChildElementsByTagName(converter, TAG_PROPERTY)) {
			properties.put(property.getAttribute(ATTR_NAME), property.getAttribute(ATTR_VALUE));
		}
		return BeanDefinitionBuilder.genericBeanDefinition(ConverterFactoryBean.class)
				.addPropertyValue("converterClassName", converter.getAttribute(ATTR_CONVERTER_CLASS))
				.addPropertyValue("constractorArgs", constractorArgs)
				.addPropertyValue("properties", properties)
				.getBeanDefinition();
	}

	/**
	 * Returns a factory bean for the RetrieveType value, or null for none.
	 */
	private AbstractCellSeekerFactoryBean getFactoryBean(String retrieveType) {
		switch (RetrieveType.getElement(retrieveType)) {
			case LABELED_CELL:
				return new LabeledCellSeekerFactoryBean();
			case POINTED_CELL:
				return new PointedCellSeekerFactoryBean();
			case CONSTANT_VALUE:
				return new ConstantValueCellSeekerFactoryBean();
			case VERTICAL_REPEATS:
				return new VerticalRepeatsSeekerFactoryBean();
			case HORIZONTAL_REPEATS:
				return new HorizontalRepeatsSeekerFactoryBean();
			case MAPPED_CELL:
				return new MappedCellSeekerFactoryBean();
			case NONE:
			default:
				return null;
		}
	}
}
