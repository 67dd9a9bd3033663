/*
 * Checks how ExcelPOJOBridge reports bad setups: some declarations are rejected when the bridge is
 * built, a missing sheet or cell raises its own exception on load or save, and malformed
 * annotation settings surface from load as an ExcelPOJOException wrapping an
 * IllegalArgumentException. Each load test writes a one-sheet workbook S with rows "A" and "x"
 * into a temporary folder. It then reads that workbook through small beans that take their
 * accessors from Value or Items.
 */
package net.obnolia.excelpojo;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.Converter;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.PointedCell;
import net.obnolia.excelpojo.annotation.VerticalRepeats;
import net.obnolia.excelpojo.excel.CellNotFoundException;
import net.obnolia.excelpojo.excel.SheetNotFoundException;
import net.obnolia.excelpojo.xml.tag.RetrieveType;
import net.obnolia.excelpojo.xml.tag.Use;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Has no Bean annotation, which the constructor rejects.
	 */
	public static class NoBean {
	}

	/**
	 * A bean-level retrieveType of LABELED_CELL, which the constructor rejects, since only none
	 * and the repeat and mapped types read a whole sheet.
	 */
	@Bean(sheetName = "S", retrieveType = RetrieveType.LABELED_CELL, label = "A")
	public static class SingleCellBean {
	}

	@Bean
	public static class NoSheetName {
	}

	/**
	 * Supplies the accessors for the subclasses below, each of which redeclares value only to
	 * carry the annotation under test.
	 */
	public static class Value {
		private String value;
		public String getValue() { return value; }
		public void setValue(String value) { this.value = value; }
	}

	@Bean(sheetName = "S")
	public static class RequiredLabel extends Value {
		@LabeledCell(label = "Missing", use = Use.REQUIRED)
		private String value;
	}

	@Bean(sheetName = "S")
	public static class BadPosition extends Value {
		@PointedCell(position = "(A,1)")
		private String value;
	}

	@Bean(sheetName = "S")
	public static class BadRange extends Value {
		@LabeledCell(label = "A", range = "(1,1)")
		private String value;
	}

	@Bean(sheetName = "S")
	public static class ConverterOnly extends Value {
		/**
		 * A converter alone does not place a cell, so CellSeekerManager finds no seeker for it and
		 * the constructor throws.
		 */
		@Converter(converterClass = "net.obnolia.excelpojo.converter.StringDateConverter")
		private String value;
	}

	public static class Items {
		private List<Value> values;
		public List<Value> getValues() { return values; }
		public void setValues(List<Value> values) { this.values = values; }
	}

	@Bean(sheetName = "S")
	public static class BadSucceedFields extends Items {
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.ErrorsTest$Value", label = "A", succeedFields = "a=b")
		private List<Value> values;
	}

	@Bean(sheetName = "S")
	public static class BadListClass extends Items {
		/**
		 * HashMap is not a List, and load reports this as a wrapped IllegalArgumentException.
		 */
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.ErrorsTest$Value", label = "A", listClass = "java.util.HashMap")
		private List<Value> values;
	}

	@Test
	public void rejectsBadBeanDeclarations() {
		assertThrows(ExcelPOJOException.class, () -> new ExcelPOJOBridge(NoBean.class));
		assertThrows(ExcelPOJOException.class, () -> new ExcelPOJOBridge(SingleCellBean.class));
		assertThrows(ExcelPOJOException.class, () -> new ExcelPOJOBridge(ConverterOnly.class));
	}

	@Test
	public void reportsSheetAndCellFailuresOnLoad() throws Exception {
		String path = new Workbooks().sheet("S", row("A"), row("x")).write(folder.newFile("s.xlsx"));

		assertThrows(SheetNotFoundException.class, () -> new ExcelPOJOBridge(BadPosition.class).load(path, "Nope"));
		assertThrows(SheetNotFoundException.class,
				() -> new ExcelPOJOBridge(BadPosition.class).save(path, "Nope", new BadPosition()));
		// A Bean without sheetName fails on load, not in the constructor, and with exactly this
		// message.
		assertEquals("There is no sheet name specified.",
				assertThrows(ExcelPOJOException.class, () -> new ExcelPOJOBridge(NoSheetName.class).load(path)).getMessage());
		assertThrows(CellNotFoundException.class, () -> new ExcelPOJOBridge(RequiredLabel.class).load(path));
	}

	@Test
	public void wrapsMalformedSettingsOnLoad() throws Exception {
		String path = new Workbooks().sheet("S", row("A"), row("x")).write(folder.newFile("s.xlsx"));

		// Each class's simple name labels its assertion, so a failure shows which setting was not
		// wrapped.
		for (Class<?> clazz : new Class<?>[] { BadPosition.class, BadRange.class, BadSucceedFields.class, BadListClass.class }) {
			ExcelPOJOBridge bridge = new ExcelPOJOBridge(clazz);
			assertEquals(clazz.getSimpleName(), IllegalArgumentException.class,
					assertThrows(ExcelPOJOException.class, () -> bridge.load(path)).getCause().getClass());
		}
	}
}
