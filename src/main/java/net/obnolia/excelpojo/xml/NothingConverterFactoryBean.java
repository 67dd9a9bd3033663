package net.obnolia.excelpojo.xml;

import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;

import org.springframework.beans.factory.FactoryBean;

public class NothingConverterFactoryBean implements FactoryBean {

	/**
	 * Returns an instance of the NothingConverter.
	 */
	@Override
	public Object getObject() throws Exception {
		return new NothingConverter();
	}

	/**
	 * Returns the instance type of this factory bean.
	 */
	@Override
	public Class<? extends CellFieldConverter> getObjectType() {
		return NothingConverter.class;
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean isSingleton() {
		return true;
	}
}
