/*
 * Builds a new converter from a class name, positional constructor arguments and string-valued
 * properties. getObject resolves the class through getObjectType, lays the arguments out by their
 * map index and instantiates through Utils.instantiateTarget. It then sets each named property
 * through its setter.
 */
package net.obnolia.excelpojo.xml;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.converter.NothingConverter;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class ConverterFactoryBean implements FactoryBean {

	/**
	 * Returns an instance of the specified converter.
	 */
	@Override
	public Object getObject() throws Exception {

		Class<? extends CellFieldConverter> objectType = getObjectType();
		// Keys must run from 0 to size-1. Entries {0:"a", 1:"b"} give ["a","b"], while keys {0, 2}
		// give a length-2 array, so index 2 throws ArrayIndexOutOfBoundsException.
		Object[] constructorArgs = new Object[getConstractorArgs().size()];
		for (Integer index : getConstractorArgs().keySet()) {
			constructorArgs[index] = getConstractorArgs().get(index);
		}
		Object converter = Utils.instantiateTarget(objectType, constructorArgs);
		for (String propertyName : getProperties().keySet()) {
			PropertyDescriptor propertyDescriptor = BeanUtils.getPropertyDescriptor(objectType, propertyName);
			// Property names with no matching bean property on the converter class are skipped
			// silently.
			if (propertyDescriptor == null) {
				continue;
			}
			// The value is always passed as a String, so the setter must take a String or the
			// reflective call fails.
			ReflectionUtils.invokeMethod(propertyDescriptor.getWriteMethod(), converter, getProperties().get(propertyName));
		}
		return converter;
	}

	/**
	 * Returns the specified converter type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends CellFieldConverter> getObjectType() {
		Class<? extends CellFieldConverter> c = NothingConverter.class;
		// A class name that cannot be loaded or linked falls back to NothingConverter instead of
		// failing.
		try {
			c = (Class<? extends CellFieldConverter>) ClassUtils.forName(getConverterClassName());
		} catch (ClassNotFoundException | LinkageError e) {}
		return c;
	}

	/**
	 * Returns false.
	 */
	@Override
	public boolean isSingleton() {
		// Not a singleton, so Spring calls getObject for every lookup and each gets a fresh
		// converter.
		return false;
	}

	public void setConverterClassName(String converterClassName) {
		this.converterClassName = converterClassName;
	}

	public String getConverterClassName() {
		return this.converterClassName;
	}

	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	public HashMap<String, String> getProperties() {
		return this.properties;
	}

	public void setConstractorArgs(LinkedHashMap<Integer, String> constractorArgs) {
		this.constractorArgs = constractorArgs;
	}

	public LinkedHashMap<Integer, String> getConstractorArgs() {
		return this.constractorArgs;
	}
	private String converterClassName;
	private HashMap<String, String> properties = new HashMap<String, String>();
	private LinkedHashMap<Integer, String> constractorArgs = new LinkedHashMap<Integer, String>();
}
