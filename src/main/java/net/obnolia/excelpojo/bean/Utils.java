/*
 * Creates objects by class name or class through Spring's BeanUtils, and converts raw values such
 * as cell contents to a requested type through Spring's SimpleTypeConverter. Before that
 * conversion, convertIfNecessary maps null to primitive defaults, replaces an empty string with a
 * typed default text from cnvDefStr, and cuts the fraction off text meant for integral types.
 */
package net.obnolia.excelpojo.bean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.obnolia.excelpojo.ExcelPOJOException;

import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.util.ClassUtils;

public class Utils {

	public static Object instantiateTarget(String targetName)
			throws ClassNotFoundException, LinkageError {
		// The class name is resolved with ClassUtils.forName using the default class loader, and
		// the no-argument constructor is invoked.
		return BeanUtils.instantiateClass(ClassUtils.forName(targetName));
	}

	public static Object instantiateTarget(
			final String targetName, final Object[] constructArgs)
		throws
		ClassNotFoundException, LinkageError,
		BeanInstantiationException, SecurityException, NoSuchMethodException {
		return instantiateTarget(ClassUtils.forName(targetName), constructArgs);
	}

	public static <T> T instantiateTarget(
			final Class<T> clazz, final Object[] constructArgs)
		throws
		ClassNotFoundException, LinkageError,
		BeanInstantiationException, SecurityException, NoSuchMethodException {
		// The constructor is matched on the exact runtime classes of the arguments, so a
		// constructor declared with a primitive or a supertype parameter is not found, and a null
		// argument fails at getClass.
		final Class<?>[] paramTypes = new Class<?>[constructArgs.length];
		for (int i = 0; i < constructArgs.length; i++) {
			paramTypes[i] = constructArgs[i].getClass();
		}
		return BeanUtils.instantiateClass(clazz.getDeclaredConstructor(paramTypes), constructArgs);
	}

	public static Object convertIfNecessary(Object value, Class<?> requiredType)
		throws ExcelPOJOException {

		if (value == null) {
			// A null for a numeric primitive becomes zero of that type (int gives 0, double gives
			// 0.0), boolean gives false, char gives the zero character; wrappers and other types
			// stay null.
			if (	requiredType.equals(int.class) ||
					requiredType.equals(long.class) ||
					requiredType.equals(double.class) ||
					requiredType.equals(short.class) ||
					requiredType.equals(float.class) ||
					requiredType.equals(byte.class)) {
				return new SimpleTypeConverter().convertIfNecessary(0, requiredType);
			}
			if (requiredType.equals(boolean.class)) {
				return false;
			}
			if (requiredType.equals(char.class)) {
				return (char) 0;
			}
			return null;
		}

		if (!(value instanceof String)) {
			return new SimpleTypeConverter().convertIfNecessary(value, requiredType);
		}

		// Only a zero-length string is replaced; a string of spaces reaches the converter
		// unchanged.
		value = (value.toString().length() == 0 ? cnvDefStr(requiredType) : value);
		if (	requiredType.equals(int.class) ||
				requiredType.equals(long.class) ||
				requiredType.equals(short.class) ||
				requiredType.equals(byte.class) ||
				requiredType.equals(Integer.class) ||
				requiredType.equals(Short.class) ||
				requiredType.equals(Long.class) ||
				requiredType.equals(BigInteger.class) ||
				requiredType.equals(AtomicInteger.class) ||
				requiredType.equals(AtomicLong.class)) {
			final String str = (String) value;
			final int idx = str.indexOf(".");
			// Text is truncated, not rounded, e.g. "12.7" for int becomes "12"; with idx > 0, ".5"
			// keeps its dot. Double and BigDecimal are absent from this list, so they keep their
			// fraction.
			if (idx > 0) {
				value = str.substring(0, idx);
			}
		}
		return new SimpleTypeConverter().convertIfNecessary(value, requiredType);
	}

	private static Object cnvDefStr(Class<?> type) {
		if (	type.equals(int.class) ||
				type.equals(long.class) ||
				type.equals(double.class) ||
				type.equals(short.class) ||
				type.equals(float.class) ||
				type.equals(byte.class) ||
				type.equals(Integer.class) ||
				type.equals(Double.class) ||
				type.equals(Short.class) ||
				type.equals(Long.class) ||
				type.equals(Float.class) ||
				type.equals(BigDecimal.class) ||
				type.equals(BigInteger.class) ||
				type.equals(AtomicInteger.class) ||
				type.equals(AtomicLong.class)) {
			return "0";
		}
		if (type.equals(boolean.class) || type.equals(Boolean.class)) {
			return "false";
		}
		// Characters get the same empty text as every unlisted type.
		if (type.equals(char.class) || type.equals(Character.class)) {
			return "";
		}
		return "";
	}

}
