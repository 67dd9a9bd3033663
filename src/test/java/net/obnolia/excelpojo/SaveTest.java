/*
 * Checks that save writes a bean's values into a template workbook, read back through load or
 * directly through POI. The tests cover the four save overloads, a converter applied on write,
 * Calendar and java.sql.Date fields, and list elements lacking accessors. They also cover lists
 * and maps that are null or whose label is missing from the sheet. Each test writes its template
 * to a temporary file first.
 */
package net.obnolia.excelpojo;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obnolia.excelpojo.RepeatsTest.Item;
import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.Converter;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.MappedCell;
import net.obnolia.excelpojo.annotation.PointedCell;
import net.obnolia.excelpojo.annotation.VerticalRepeats;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Bean(sheetName = "Order")
	public static class Order {
		@LabeledCell(label = "Order No", retrieveFrom = RetrieveFrom.RIGHT)
		private String orderNo;
		@LabeledCell(label = "Qty")
		private int qty;
		/**
		 * (1,4) is row 1, column 4, past the two cells the template gives the first row.
		 */
		@PointedCell(position = "(1,4)")
		private BigDecimal price;
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.RepeatsTest$Item", label = "Items")
		private List<Item> items;
		@MappedCell(previousLabel = "Options")
		private Map<String, Object> options;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
		public Map<String, Object> getOptions() { return options; }
		public void setOptions(Map<String, Object> options) { this.options = options; }
	}

	/**
	 * The item header is at zero-based row 4 and is followed by three empty rows for the items.
	 * "Options" is at row 8, and the map is written under it.
	 */
	static Workbooks template() {
		return new Workbooks().sheet("Order",
				row("Order No", ""),
				row("Qty"),
				row(),
				row("Items"),
				row("Name", "Qty"),
				row(), row(), row(),
				row("Options"));
	}

	static Order order(String orderNo) {
		Order order = new Order();
		order.setOrderNo(orderNo);
		order.setQty(7);
		order.setPrice(new BigDecimal("12.5"));
		Item apple = new Item();
		apple.setName("apple");
		apple.setQty(3);
		Item pear = new Item();
		pear.setName("pear");
		pear.setQty(5);
		order.setItems(Arrays.asList(apple, pear));
		// LinkedHashMap keeps color before size, which is the order the reloaded map's toString is
		// compared against.
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("color", "red");
		options.put("size", "L");
		order.setOptions(options);
		return order;
	}

	@Test
	public void savesIntoTemplateWithEachOverload() throws Exception {
		ExcelPOJOBridge bridge = new ExcelPOJOBridge(Order.class);
		String template = template().write(folder.newFile("template.xlsx"));
		String target = folder.newFile("target.xlsx").getPath();

		// Writes to target and leaves the template as it was, which the load of the template below
		// confirms.
		bridge.save(template, "Order", target, order("A-001"));
		Order saved = (Order) bridge.load(target);
		assertEquals("A-001", saved.getOrderNo());
		assertEquals(7, saved.getQty());
		assertEquals(new BigDecimal("12.5"), saved.getPrice());
		assertEquals(2, saved.getItems().size());
		assertEquals("pear", saved.getItems().get(1).getName());
		assertEquals(5, saved.getItems().get(1).getQty());
		assertEquals("{color=red, size=L}", saved.getOptions().toString());
		assertEquals("", ((Order) bridge.load(template)).getOrderNo());

		// Without a target, the template file itself is overwritten, so the next load reads the
		// new order number.
		bridge.save(template, order("A-002"));
		assertEquals("A-002", ((Order) bridge.load(template)).getOrderNo());

		bridge.save(template, "Order", order("A-003"));
		assertEquals("A-003", ((Order) bridge.load(template)).getOrderNo());

		// The overload taking a Workbook saves from the in-memory template into target, with no
		// template file needed.
		bridge.save(template().workbook(), "Order", target, order("A-004"));
		assertEquals("A-004", ((Order) bridge.load(target)).getOrderNo());
	}

	/** An element whose annotated field "qty" has no accessors. */
	public static class Line {
		@LabeledCell(label = "Name")
		private String name;
		@LabeledCell(label = "Qty")
		private int qty;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@Bean(sheetName = "Order")
	public static class Extras {
		@Converter(converterClass = "net.obnolia.excelpojo.converter.StringDateConverter")
		@LabeledCell(label = "Order No", retrieveFrom = RetrieveFrom.RIGHT)
		private String due;
		/**
		 * (3,2) and (3,3) are the second and third cells of zero-based row 2, which the test reads
		 * back with getDateCellValue.
		 */
		@PointedCell(position = "(3,2)")
		private Calendar calendar;
		@PointedCell(position = "(3,3)")
		private java.sql.Date sqlDate;
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.SaveTest$Line", label = "Items")
		private List<Line> lines;

		public String getDue() { return due; }
		public void setDue(String due) { this.due = due; }
		public Calendar getCalendar() { return calendar; }
		public void setCalendar(Calendar calendar) { this.calendar = calendar; }
		public java.sql.Date getSqlDate() { return sqlDate; }
		public void setSqlDate(java.sql.Date sqlDate) { this.sqlDate = sqlDate; }
		public List<Line> getLines() { return lines; }
		public void setLines(List<Line> lines) { this.lines = lines; }
	}

	@Test
	public void savesConverterDeclaredFirstDatesAndElementsWithoutAccessors() throws Exception {
		String path = template().write(folder.newFile("template.xlsx"));
		// Months count from zero, so 11 selects the twelfth month.
		Calendar calendar = new GregorianCalendar(2026, 11, 24);
		Extras extras = new Extras();
		extras.setDue("20261224");
		extras.setCalendar(calendar);
		extras.setSqlDate(new java.sql.Date(calendar.getTimeInMillis()));
		Line line = new Line();
		line.setName("apple");
		extras.setLines(Collections.singletonList(line));

		new ExcelPOJOBridge(Extras.class).save(path, extras);
		// Opened with POI directly, because these values are checked as raw cells rather than
		// through a load.
		Workbook wb = WorkbookFactory.create(new File(path));
		try {
			Sheet sheet = wb.getSheet("Order");
			assertEquals("2026/12/24", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals(calendar.getTime(), sheet.getRow(2).getCell(1).getDateCellValue());
			assertEquals(calendar.getTime(), sheet.getRow(2).getCell(2).getDateCellValue());
			// Row 5 is the first row under the "Name","Qty" header at row 4.
			assertEquals("apple", sheet.getRow(5).getCell(0).getStringCellValue());
		} finally {
			wb.close();
		}
	}

	@Test
	public void skipsListsAndMapsThatAreNullOrHaveNoLabel() throws Exception {
		ExcelPOJOBridge bridge = new ExcelPOJOBridge(Order.class);
		String path = template().write(folder.newFile("template.xlsx"));
		// A new Order has null items and options, and save skips them. Reloading the untouched
		// header then yields an empty list, not null.
		bridge.save(path, new Order());
		assertEquals(0, ((Order) bridge.load(path)).getItems().size());

		// A sheet without the "Items" and "Options" labels: save must still write the order number
		// instead of failing on the missing labels.
		String bare = new Workbooks().sheet("Order", row("Order No", ""), row("Qty")).write(folder.newFile("bare.xlsx"));
		bridge.save(bare, order("A-005"));
		assertEquals("A-005", ((Order) bridge.load(bare)).getOrderNo());
	}
}
