package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;
import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.xml.tag.Use;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Builds the seeker of getObjectType() from the attributes of one XML element; the defaults are
 * those of the annotation of the same name.
 */
public abstract class AbstractCellSeekerFactoryBean implements FactoryBean<CellSeeker> {

	/**
	 * Matches the annotation's default of Use.NONE, in its string form.
	 */
	private String use = Use.NONE.getValue();
	private String range = "";
	/**
	 * One converter per factory bean; every seeker this bean creates is given this same instance.
	 */
	private CellFieldConverter converter = new NothingConverter();

	/**
	 * Hands the element to the parser's overload for the concrete factory bean type.
	 */
	abstract BeanDefinitionBuilder parse(Element element, CellSeekerFactoryBeanAcceptableXMLParser concreateTypeParser, ParserContext parserContext);

	@Override
	public abstract Class<? extends CellSeeker> getObjectType();

	/**
	 * Returns a new seeker with the settings shared by all seekers; subclasses add their own.
	 */
	@Override
	public CellSeeker getObject() throws Exception {
		// Needs a concrete seeker class with a no-argument constructor; BeanUtils throws
		// otherwise.
		CellSeeker cellSeeker = BeanUtils.instantiateClass(getObjectType());
		cellSeeker.setUse(getUse());
		cellSeeker.setRange(getRange());
		// Subclasses set their own properties after this call, on the instance returned here.
		cellSeeker.setConverter(getConverter());
		return cellSeeker;
	}

	/**
	 * Returns false.
	 */
	@Override
	public boolean isSingleton() {
		// Spring therefore calls getObject on every lookup, so each reference gets its own seeker.
		return false;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getUse() {
		return this.use;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getRange() {
		return this.range;
	}

	public void setConverter(CellFieldConverter converter) {
		this.converter = converter;
	}

	public CellFieldConverter getConverter() {
		return this.converter;
	}
}
