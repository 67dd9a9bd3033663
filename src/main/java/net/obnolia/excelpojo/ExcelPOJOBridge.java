/*
 * Maps between one Excel sheet and objects of an annotated class. The constructor reads the
 * class's Bean annotation, has ExcelPOJOAnnotationParser fill a map of property names to
 * CellSeekers, and for any retrieve type except NONE also builds one class-level CellSeeker.
 * Loading opens the workbook with Apache POI and finds the sheet by name. With no class-level
 * seeker it fills a new instance property by property; otherwise it returns what that seeker
 * produces. Saving writes the object through the class-level seeker, then through each property
 * seeker, and writes the workbook to the target path.
 */
package net.obnolia.excelpojo;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.ExcelPOJOAnnotationParser;
import net.obnolia.excelpojo.bean.Utils;
import net.obnolia.excelpojo.excel.SheetNotFoundException;
import net.obnolia.excelpojo.excel.cellseeker.AbstractCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.AbstractRepeatsSeeker;
import net.obnolia.excelpojo.excel.cellseeker.CellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.ConstantValueCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.HorizontalRepeatsSeeker;
import net.obnolia.excelpojo.excel.cellseeker.LabeledCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.MappedCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.PointedCellSeeker;
import net.obnolia.excelpojo.excel.cellseeker.VerticalRepeatsSeeker;
import net.obnolia.excelpojo.xml.tag.RetrieveType;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ResourceUtils;

/**
 * Facade class for the operation to the target Excel file.
 */
public class ExcelPOJOBridge {
	
	/**
	 * Default sheet for the overloads that take no sheet name; it comes from the annotation.
	 */
	private String sheetName;
	/**
	 * Canonical class name, set only for retrieve type NONE; load resolves it with
	 * ClassUtils.forName and instantiates it.
	 */
	private String targetClass = "";
	/**
	 * Property name to seeker map, shared with the parser that fills it and read by both load and
	 * save.
	 */
	private HashMap<String, CellSeeker> targetClassProperties = new HashMap<String, CellSeeker>();
	private String retrieveType;
	/**
	 * Non-null only when the retrieve type is not NONE; load uses its presence to choose between
	 * per-property seeking and whole-sheet seeking.
	 */
	private CellSeeker cellSeeker;

	/**
	 * Leaves all state unset, so the setters must supply the sheet name, target class and property
	 * map before load or save.
	 */
	public ExcelPOJOBridge() {
	}

	/**
	 * Fails with ExcelPOJOException when the class has no Bean annotation.
	 */
	public ExcelPOJOBridge(Class<?> beanClass) throws ExcelPOJOException {

		Bean bean = beanClass.getAnnotation(Bean.class);
		if (bean == null) {
			throw new ExcelPOJOException("There is no annotation specified on the target class.");
		}

		// At class level only NONE, VERTICAL_REPEATS, HORIZONTAL_REPEATS, MAPPED_CELL and the
		// default branch are accepted; CONSTANT_VALUE, LABELED_CELL and POINTED_CELL are rejected
		// before any parsing.
		switch (bean.retrieveType()) {
			case NONE:
				// NOOP
				break;
			case VERTICAL_REPEATS:
			case HORIZONTAL_REPEATS:
			case MAPPED_CELL:
			default:
				break;
			case CONSTANT_VALUE:
			case LABELED_CELL:
			case POINTED_CELL:
				throw new ExcelPOJOException(String.format("There is an invalid retrieveType(%s) in Bean.", bean.retrieveType().getValue()));
		}

		try {
			this.setSheetName(bean.sheetName());

			ExcelPOJOAnnotationParser parser = new ExcelPOJOAnnotationParser();

			// The map is filled for every accepted type, so property seekers exist even when a
			// class-level seeker is built.
			parser.setTargetClassProperties(this.getTargetClassProperties(), beanClass);

			if (RetrieveType.NONE == bean.retrieveType()) {
				this.setTargetClass(beanClass.getCanonicalName());
			} else {
				CellSeeker cellSeeker = this.buildCellSeeker(bean.retrieveType());

				// The parser must know the class name before the seeker reads its settings from it
				// on the next call.
				parser.setTargetClass(beanClass.getCanonicalName());
				cellSeeker.set(bean, parser);

				this.setCellSeeker(cellSeeker);
			}
			
		} catch (Throwable t) {
			// Any failure, including errors, reaches the caller as a single checked exception type
			// with the original as its cause.
			throw new ExcelPOJOException(t);

		}

	}


	/**
	 * Unlike the InputStream overload, this one rejects a null or empty default sheet name.
	 */
	public Object load(String excelFilePath) throws ExcelPOJOException {
		if (getSheetName() == null || getSheetName().isEmpty()) {
			throw new ExcelPOJOException("There is no sheet name specified.");
		}

		return load(excelFilePath, this.getSheetName());
	}
	
	public Object load(String excelFilePath, String loadSheetName) throws ExcelPOJOException {

		FileInputStream excelFileInputStream = null;
		try {
			// Spring's ResourceUtils accepts a "classpath:" location, a file URL or a plain file
			// path.
			File excelFile = ResourceUtils.getFile(excelFilePath);
			excelFileInputStream = new FileInputStream(excelFile);

			return this.load(excelFileInputStream, loadSheetName);

		} catch (ExcelPOJOException ePOJOe) {
			// Rethrown unchanged so it is not wrapped a second time by the general catch below.
			throw ePOJOe;
		} catch (Throwable t) {
			throw new ExcelPOJOException(t);
		} finally {
			// If opening failed the stream is still null, and whatever close throws is swallowed
			// here.
			try {
				excelFileInputStream.close();
			} catch (Exception e) {
				// NOOP
			}
		}

	}

	public Object load(InputStream xlsxFileStream) throws ExcelPOJOException {

		return load(xlsxFileStream, this.getSheetName());
	}


	public Object load(InputStream xlsxFileStream, String loadSheetName) throws ExcelPOJOException {
		
		try {
			// A missing sheet makes getSheet return null, which is turned into
			// SheetNotFoundException.
			Sheet sheet = WorkbookFactory.create(xlsxFileStream).getSheet(loadSheetName);
			if (sheet == null) {
				throw new SheetNotFoundException(loadSheetName);
			}
			if (this.getCellSeeker() == null) {

				Class<?> targetClass = ClassUtils.forName(this.getTargetClass());

				ExcelPOJOAnnotationParser parser = new ExcelPOJOAnnotationParser();

				// The parser is handed the shared map again together with the class resolved from
				// the stored name.
				parser.setTargetClassProperties(this.getTargetClassProperties(), targetClass);


				/*
				 *  Because the RetrieveType of the target class is none, there is no CellSeeker.
				 *  Therefore the fields of the target class are seeked respectively.
				 */
				Object loadedTarget = Utils.instantiateTarget(this.getTargetClass());

				// Iterate elements
				for (String elementName : this.getTargetClassProperties().keySet()) {

					// Each property's declared type is passed to its seeker so the cell value
					// comes back in that type, and the value is then written through the
					// property's setter.
					PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(targetClass, elementName);

					CellSeeker fieldCellSeeker = this.getTargetClassProperties().get(elementName);

					// verify runs before each seek, so a misconfigured property stops the load at
					// that property.
					fieldCellSeeker.verify();

					Object value = fieldCellSeeker.seekCellValue(sheet, pd.getPropertyType());

					Method writeMethod = pd.getWriteMethod();

					ReflectionUtils.invokeMethod(writeMethod, loadedTarget, value);
				}

				// Runs as a second pass because HashMap key order is unspecified; the value copied
				// into the repeated elements may belong to a property that was only loaded later
				// in the first loop.
				for (String elementName : this.getTargetClassProperties().keySet()) {
					this.setSucceedsValue(loadedTarget, elementName);
				}

				return loadedTarget;

			} else if (RetrieveType.LABELED_CELL.equals(this.getRetrieveType())
					|| RetrieveType.POINTED_CELL.equals(this.getRetrieveType())
					|| RetrieveType.CONSTANT_VALUE.equals(this.getRetrieveType())) {

				throw new ExcelPOJOException(String.format("There is an invalid retrieveType(%s) in Bean.", this.getRetrieveType()));

			} else {

				this.getCellSeeker().verify();

				// The class-level seeker builds the whole result, so no property type is passed.
				return this.getCellSeeker().seekCellValue(sheet, null);
			}

		} catch (ExcelPOJOException ePOJOe) {
			throw ePOJOe;

		} catch (Throwable t) {
			throw new ExcelPOJOException(t);

		}

	}

	/**
	 * Save target values to any cells whose coordinates are specified with annotations.
	 * 
	 * @param excelFilePath
	 * @param targetObject
	 * @throws ExcelPOJOException
	 */
	public void save(String excelFilePath, Object targetObject) throws ExcelPOJOException {

		// Uses the same path as template and output, so the file is overwritten in place.
		this.save(excelFilePath, this.getSheetName(), excelFilePath, targetObject);
	}


	/**
	 * Save target values to any cells whose coordinates are specified with annotations.
	 * 
	 * @param templateExcelFilePath
	 * @param targetSheetName
	 * @param targetObject
	 * @throws ExcelPOJOException
	 */
	public void save(String templateExcelFilePath, String targetSheetName, Object targetObject) throws ExcelPOJOException {

		this.save(templateExcelFilePath, targetSheetName, templateExcelFilePath, targetObject);
	}


	/**
	 * Save target values to any cells whose coordinates are specified with annotations.
	 * 
	 * @param templateExcelFilePath
	 * @param targetSheetName
	 * @param targetExcelFilePath
	 * @param targetObject
	 * @throws ExcelPOJOException
	 */
	public void save(String templateExcelFilePath, String targetSheetName, String targetExcelFilePath, Object targetObject) throws ExcelPOJOException {

		FileInputStream excelFileInputStream = null;
		try {

			File templateFile = ResourceUtils.getFile(templateExcelFilePath);
			excelFileInputStream = new FileInputStream(templateFile);
			// The template is read into memory; the Workbook overload then writes it to the target
			// path.
			Workbook wb = WorkbookFactory.create(excelFileInputStream);

			this.save(wb, targetSheetName, targetExcelFilePath, targetObject);


		} catch (ExcelPOJOException ePOJOe) {
			throw ePOJOe;

		} catch (Throwable t) {
			throw new ExcelPOJOException(t);
		}
		finally {
			try {
				excelFileInputStream.close();
			} catch (Exception e) {
				// NOOP
			}
		}

	}


	/**
	 * Save target values to any cells whose coordinates are specified with annotations.
	 * 
	 * @param wb
	 * @param targetSheetName
	 * @param targetExcelFilePath
	 * @param targetObject
	 * @throws ExcelPOJOException
	 */
	public void save(Workbook wb, String targetSheetName, String targetExcelFilePath, Object targetObject) throws ExcelPOJOException {

		FileOutputStream excelFileOutputStream = null;
		try {

			Sheet sheet = wb.getSheet(targetSheetName);
			if (sheet == null) {
				throw new SheetNotFoundException(targetSheetName);
			}
			// The class-level seeker writes first, then each property seeker writes its own cells,
			// so a property that maps to the same cell wins.
			if (this.getCellSeeker() != null) {
				this.getCellSeeker().setValue(sheet, targetObject);
			}


			// Iterate properties
			for (String propertyName : this.getTargetClassProperties().keySet()) {

				// Properties are looked up on the runtime class of the object, not the class given
				// to the constructor.
				PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(targetObject.getClass(), propertyName);

				if (pd == null) {
					// Skip properties the target object does not have.
					continue;
				}

				CellSeeker propertyCellSeeker = this.getTargetClassProperties().get(propertyName);
				Method readMethod = pd.getReadMethod();
				Object propertyValue = ReflectionUtils.invokeMethod(readMethod, targetObject);

				propertyCellSeeker.setValue(sheet, propertyValue);

			}

			// Create a new file if it is not existed.
			File xlsxFile = ResourceUtils.getFile(targetExcelFilePath);
			excelFileOutputStream = new FileOutputStream(xlsxFile);
			wb.write(excelFileOutputStream);

		} catch (ExcelPOJOException ePOJOe) {
			throw ePOJOe;

		} catch (Throwable t) {
			throw new ExcelPOJOException(t);
		}
		finally {
			try {
				excelFileOutputStream.close();
			} catch (Exception e) {
				// NOOP
			}
		}

	}


	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}
	public String getSheetName() {
		return sheetName;
	}


	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}
	public String getTargetClass() {
		return targetClass;
	}


	public void setTargetClassProperties(HashMap<String, CellSeeker> targetClassProperties) {
		this.targetClassProperties = targetClassProperties;
	}
	public HashMap<String, CellSeeker> getTargetClassProperties() {
		return targetClassProperties;
	}


	public void setCellSeeker(CellSeeker cellSeeker) {
		this.cellSeeker = cellSeeker;
	}
	public String getRetrieveType() {
		return retrieveType;
	}


	public void setRetrieveType(String retrieveType) {
		this.retrieveType = retrieveType;
	}


	public CellSeeker getCellSeeker() {
		return cellSeeker;
	}


	/**
	 * Create a CellSeeker corresponding to a given RetrieveType.
	 * 
	 * @param retrieveType
	 * @return built CellSeeker
	 */
	private CellSeeker buildCellSeeker(RetrieveType retrieveType) {

		// Stays null for NONE, so the constructor only calls this for the other types.
		AbstractCellSeeker cellSeeker = null;

		switch (retrieveType) {
			case CONSTANT_VALUE:
				cellSeeker = new ConstantValueCellSeeker();
				break;
			case LABELED_CELL:
				cellSeeker = new LabeledCellSeeker();
				break;
			case POINTED_CELL:
				cellSeeker = new PointedCellSeeker();
				break;
			case VERTICAL_REPEATS:
				cellSeeker = new VerticalRepeatsSeeker();
				break;
			case HORIZONTAL_REPEATS:
				cellSeeker = new HorizontalRepeatsSeeker();
				break;
			case MAPPED_CELL:
				cellSeeker = new MappedCellSeeker();
				break;
			case NONE:
			default:
				break;
		}

		return cellSeeker;
	}


	/**
	 * Copy the value of the "succeeds" attribute of
	 * the @VerticalRepeats / @HorizontalRepeats annotation to
	 * the properties of the element.
	 * 
	 * @param targetObject
	 * @param elementName
	 */
	private void setSucceedsValue(Object targetObject, String elementName) {

		// Only properties whose seeker is a repeats seeker with a non-empty succeeds string are
		// processed; all others return at once.
		CellSeeker elementCellSeeker = this.getTargetClassProperties().get(elementName);

		if (!(elementCellSeeker instanceof AbstractRepeatsSeeker)) {
			return;
		}
		AbstractRepeatsSeeker repeatsSeeker = (AbstractRepeatsSeeker)elementCellSeeker;
		if (repeatsSeeker.getSucceedFields().isEmpty()) {
			return;
		}

		PropertyDescriptor elementPd = BeanUtils.getPropertyDescriptor(targetObject.getClass(), elementName);
		Method getter = elementPd.getReadMethod();
		// The loaded collection property, which must be a List or an object array or an
		// IllegalArgumentException is thrown.
		Object successableObject = ReflectionUtils.invokeMethod(getter, targetObject);

		String succeedFields = repeatsSeeker.getSucceedFields();
		// The first and last characters are dropped and the rest is split on commas; for
		// "{code=id, name=title}" this gives the pairs "code=id" and " name=title".
		String[] fieldArray = succeedFields.substring(1, succeedFields.length() - 1).split(",");

		for (String pairStatement : fieldArray) {

			String[] pairAry = pairStatement.split("=");

			// The left name is the property set on each element, the right name the property read
			// from the outer object; for "code=id" every element's code receives the outer
			// object's id.
			String succeededFieldName = pairAry[0].trim();
			String successorFieldName = pairAry[1].trim();

			PropertyDescriptor successorPd = BeanUtils.getPropertyDescriptor(targetObject.getClass(), successorFieldName);
			Method successorGetter = successorPd.getReadMethod();
			Object successorValue = ReflectionUtils.invokeMethod(successorGetter, targetObject);

			// List is checked before arrays; an array is cast to Object[], and each element's
			// setter receives the same outer value.
			if (ClassUtils.isAssignable(List.class, successableObject.getClass())) {
				List<?> list = (List<?>)successableObject;
				for (Object obj : list) {
					PropertyDescriptor succeedsPd = BeanUtils.getPropertyDescriptor(obj.getClass(), succeededFieldName);
					Method setter = succeedsPd.getWriteMethod();
					ReflectionUtils.invokeMethod(setter, obj, successorValue);
				}
			} else if (successableObject.getClass().isArray()) {
				Object[] ary = (Object[])successableObject;
				for (Object obj : ary) {
					PropertyDescriptor succeedsPd = BeanUtils.getPropertyDescriptor(obj.getClass(), succeededFieldName);
					Method setter = succeedsPd.getWriteMethod();
					ReflectionUtils.invokeMethod(setter, obj, successorValue);
				}
			} else {
				throw new IllegalArgumentException(String.format("An illegal type(%s) is specified for verticalRepeats / horizontalRepeats. ", successableObject.getClass().getCanonicalName()));
			}
		}

	}

}
