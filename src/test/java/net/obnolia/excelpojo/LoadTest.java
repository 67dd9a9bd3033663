/*
 * Checks that ExcelPOJOBridge fills an annotated bean from a sheet that Workbooks builds in memory
 * and writes into a temporary folder. The first test maps labeled, pointed, constant and converted
 * fields from one "Order" sheet, then loads again through the overloads taking a sheet name and an
 * InputStream. The second gives date cells chosen data formats and checks what they read as, both
 * as Date and as String. In each test the workbook is written first, and the bridge takes its
 * sheet name from the class's @Bean annotation.
 */
package net.obnolia.excelpojo;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.ConstantValue;
import net.obnolia.excelpojo.annotation.Converter;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.PointedCell;
import net.obnolia.excelpojo.converter.CellFieldConverter;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadTest {

	/**
	 * Gives each test a fresh directory that is removed afterwards, so the tests can reuse the
	 * same file names.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * GregorianCalendar counts months from zero, so 11 selects the twelfth month, and the time of
	 * day is zero.
	 */
	static final Date ORDERED = new GregorianCalendar(2026, 11, 1).getTime();

	@Bean(sheetName = "Order")
	public static class Order {
		/**
		 * RIGHT reads the cell beside the label: "Order No" is in column A of the first row and
		 * its value is in column B.
		 */
		@LabeledCell(label = "Order No", retrieveFrom = RetrieveFrom.RIGHT)
		private String orderNo;
		/**
		 * LEFT reads the cell before the label: in the last row "Code" sits in column B, so the
		 * number 42 in column A is taken.
		 */
		@LabeledCell(label = "Code", retrieveFrom = RetrieveFrom.LEFT)
		private int code;
		/**
		 * With no retrieveFrom, the value comes from the cell under the label, which gives qty 3
		 * and price 12.5 from the values row.
		 */
		@LabeledCell(label = "Qty")
		private int qty;
		@LabeledCell(label = "Price")
		private BigDecimal price;
		/**
		 * Two fields share one label: the Date field receives the cell's date value, and the
		 * String field below receives the cell's displayed text, as the assertion on
		 * getOrderedText shows.
		 */
		@LabeledCell(label = "Ordered")
		private Date ordered;
		@LabeledCell(label = "Ordered")
		private String orderedText;
		/**
		 * The Total cell holds the formula A4*B4, and the field receives its result: 3 times 12.5
		 * gives 37.5.
		 */
		@LabeledCell(label = "Total")
		private BigDecimal total;
		/**
		 * The cell to the right of "Memo" was built from "" and so is blank, and the int keeps its
		 * default of 0.
		 */
		@LabeledCell(label = "Memo", retrieveFrom = RetrieveFrom.RIGHT)
		private int memo;
		/**
		 * Positions are one-based (row, column), so (2,2) is the second cell of the second row,
		 * which holds the customer.
		 */
		@PointedCell(position = "(2,2)")
		private String customer;
		/**
		 * The placeholder is replaced with the run's date in yyyyMMdd form, as the assertion that
		 * builds the same text with SimpleDateFormat shows.
		 */
		@ConstantValue("on %EXEC_DATE_YYYYMMDD%")
		private String loadedOn;
		@Converter(converterClass = "net.obnolia.excelpojo.converter.StringDateConverter")
		@LabeledCell(label = "Due", retrieveFrom = RetrieveFrom.RIGHT)
		private String due;
		/**
		 * The converter is named by its binary name, with '$' for the nested class.
		 * constractorArgs goes to Wrap's constructor and "right=]" is applied through setRight, so
		 * the text comes back in square brackets.
		 */
		@LabeledCell(label = "Due", retrieveFrom = RetrieveFrom.RIGHT)
		@Converter(converterClass = "net.obnolia.excelpojo.LoadTest$Wrap", constractorArgs = "[", properties = "right=]")
		private String wrapped;
		/**
		 * No cell on the sheet has this label, and the short keeps its default 0 instead of the
		 * load failing.
		 */
		@LabeledCell(label = "Absent")
		private short absent;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public int getCode() { return code; }
		public void setCode(int code) { this.code = code; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public Date getOrdered() { return ordered; }
		public void setOrdered(Date ordered) { this.ordered = ordered; }
		public String getOrderedText() { return orderedText; }
		public void setOrderedText(String orderedText) { this.orderedText = orderedText; }
		public BigDecimal getTotal() { return total; }
		public void setTotal(BigDecimal total) { this.total = total; }
		public int getMemo() { return memo; }
		public void setMemo(int memo) { this.memo = memo; }
		public String getCustomer() { return customer; }
		public void setCustomer(String customer) { this.customer = customer; }
		public String getLoadedOn() { return loadedOn; }
		public void setLoadedOn(String loadedOn) { this.loadedOn = loadedOn; }
		public String getDue() { return due; }
		public void setDue(String due) { this.due = due; }
		public String getWrapped() { return wrapped; }
		public void setWrapped(String wrapped) { this.wrapped = wrapped; }
		public short getAbsent() { return absent; }
		public void setAbsent(short absent) { this.absent = absent; }
	}

	/** A converter with a constructor argument and a property. */
	public static class Wrap implements CellFieldConverter {
		private final String left;
		/**
		 * Defaults to empty, so without the property the value is only prefixed.
		 */
		private String right = "";
		public Wrap(String left) { this.left = left; }
		public void setRight(String right) { this.right = right; }
		public Object convertCell2Field(Object value) { return left + value + right; }
		/**
		 * Returns the value unchanged, so a save writes the text as it stands.
		 */
		public Object convertField2Cell(Object value) { return value; }
	}

	/**
	 * Rows here are zero-based, but formulas use one-based Excel names: the values row has index
	 * 3, so A4 and B4 are its quantity and price.
	 */
	static Workbooks orderBook() {
		return new Workbooks().sheet("Order",
				row("Order No", "A-001"),
				row("Customer", "ACME"),
				row("Qty", "Price", "Ordered", "Total"),
				row(3, 12.5, ORDERED, "=A4*B4"),
				row("Memo", ""),
				row(42, "Code", "Due", "2026/12/24"));
	}

	@Test
	public void loadsAnnotatedObjectFromPathSheetAndStream() throws Exception {
		String path = orderBook().write(folder.newFile("order.xlsx"));
		ExcelPOJOBridge bridge = new ExcelPOJOBridge(Order.class);

		Order order = (Order) bridge.load(path);
		assertEquals("A-001", order.getOrderNo());
		assertEquals(42, order.getCode());
		assertEquals(3, order.getQty());
		assertEquals(new BigDecimal("12.5"), order.getPrice());
		assertEquals(ORDERED, order.getOrdered());
		assertEquals("2026/12/1", order.getOrderedText());
		// compareTo ignores scale, so a result held with a different number of decimals still
		// matches 37.5.
		assertEquals(0, new BigDecimal("37.5").compareTo(order.getTotal()));
		assertEquals(0, order.getMemo());
		assertEquals("ACME", order.getCustomer());
		assertEquals("on " + new SimpleDateFormat("yyyyMMdd").format(new Date()), order.getLoadedOn());
		assertEquals("20261224", order.getDue());
		assertEquals("[2026/12/24]", order.getWrapped());
		assertEquals(0, order.getAbsent());

		// The overload naming the sheet and the one reading an InputStream must give the same
		// values as the path-only load.
		assertEquals("A-001", ((Order) bridge.load(path, "Order")).getOrderNo());
		InputStream in = new FileInputStream(path);
		try {
			assertEquals(3, ((Order) bridge.load(in, "Order")).getQty());
		} finally {
			in.close();
		}
	}

	@Bean(sheetName = "Dates")
	public static class Dates {
		/**
		 * The four positions are row 1, columns 1 to 4, which are the four cells the test below
		 * restyles.
		 */
		@PointedCell(position = "(1,1)")
		private Date japanese;
		@PointedCell(position = "(1,2)")
		private String japaneseText;
		@PointedCell(position = "(1,3)")
		private String custom;
		@PointedCell(position = "(1,4)")
		private String time;

		public Date getJapanese() { return japanese; }
		public void setJapanese(Date japanese) { this.japanese = japanese; }
		public String getJapaneseText() { return japaneseText; }
		public void setJapaneseText(String japaneseText) { this.japaneseText = japaneseText; }
		public String getCustom() { return custom; }
		public void setCustom(String custom) { this.custom = custom; }
		public String getTime() { return time; }
		public void setTime(String time) { this.time = time; }
	}

	/** Date cells DateUtil does not recognise (31, 21 is the control) and custom formats. */
	@Test
	public void readsBuiltInAndCustomDateFormats() throws Exception {
		// All four cells start with the same date in the format-14 style from Workbooks, and the
		// loop then gives each cell a new style carrying formats[c].
		Workbooks books = new Workbooks().sheet("Dates", row(ORDERED, ORDERED, ORDERED, ORDERED));
		Workbook wb = books.workbook();
		Row row = wb.getSheet("Dates").getRow(0);
		// getFormat registers the custom pattern and returns its format index, so it can sit in
		// the short array beside the built-in indexes.
		short[] formats = { 31, 31, wb.createDataFormat().getFormat("yyyy-mm-dd"), 21 };
		for (int c = 0; c < formats.length; c++) {
			CellStyle style = wb.createCellStyle();
			style.setDataFormat(formats[c]);
			row.getCell(c).setCellStyle(style);
		}
		Dates dates = (Dates) new ExcelPOJOBridge(Dates.class).load(books.write(folder.newFile("dates.xlsx")));

		// The first two cells share format 31. Read into a Date, the first still gives the same
		// instant, and read into a String, the second gives the text asserted next.
		assertEquals(ORDERED, dates.getJapanese());
		assertEquals("2026年12月1日", dates.getJapaneseText());
		// The cell with the custom pattern reads as text in the asserted form, not in the pattern
		// it was styled with, and the cell with format 21 gives time-of-day text.
		assertEquals("2026/12/01 00:00:00", dates.getCustom());
		assertEquals("0:00:00", dates.getTime());
	}

}
