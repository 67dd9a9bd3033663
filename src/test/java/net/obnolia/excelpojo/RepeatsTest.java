/*
 * Checks lists of beans read from repeated rows or columns of the "Items" sheet. Owner holds both
 * kinds of list as fields and passes its orderNo down to each element. Item and Week, loaded as
 * beans in their own right, return the bare list. A VerticalRepeatsSeeker wired in code reads by
 * position with no terminate label. All tests share the layout from itemsBook.
 */
package net.obnolia.excelpojo;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;

import java.util.List;

import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.HorizontalRepeats;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.VerticalRepeats;
import net.obnolia.excelpojo.excel.cellseeker.VerticalRepeatsSeeker;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;
import net.obnolia.excelpojo.xml.tag.RetrieveType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepeatsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Rows are read from under the header that follows "Items" until a row starting with "Total",
	 * so the "ghost" row below it is never read.
	 */
	@Bean(sheetName = "Items", retrieveType = RetrieveType.VERTICAL_REPEATS, label = "Items", terminate = "Total")
	public static class Item {
		@LabeledCell(label = "Name")
		private String name;
		@LabeledCell(label = "Qty")
		private int qty;
		/**
		 * The Group cell of the "pear" row is blank, and margedRows makes it take "fruit" from the
		 * row above, as if the two cells were merged.
		 */
		@LabeledCell(label = "Group", margedRows = true)
		private String group;
		/**
		 * Not annotated, so it is filled only from the owner through succeedFields.
		 */
		private String orderNo;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public String getGroup() { return group; }
		public void setGroup(String group) { this.group = group; }
		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	}

	/**
	 * In horizontal repeats the field labels run down the column after "Weekly" and each further
	 * column is one element: W1 with 10 and W2 with 20.
	 */
	@Bean(sheetName = "Items", retrieveType = RetrieveType.HORIZONTAL_REPEATS, label = "Weekly")
	public static class Week {
		@LabeledCell(label = "Week")
		private String week;
		@LabeledCell(label = "Sales")
		private int sales;
		private String orderNo;

		public String getWeek() { return week; }
		public void setWeek(String week) { this.week = week; }
		public int getSales() { return sales; }
		public void setSales(int sales) { this.sales = sales; }
		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	}

	@Bean(sheetName = "Items")
	public static class Owner {
		@LabeledCell(label = "Order No", retrieveFrom = RetrieveFrom.RIGHT)
		private String orderNo;
		/**
		 * succeedFields copies the owner's orderNo into each element's orderNo, which is why Item
		 * and Week carry that field.
		 */
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.RepeatsTest$Item", label = "Items", terminate = "Total",
				succeedFields = "{orderNo=orderNo}")
		private List<Item> items;
		/**
		 * listClass names an array type, so the elements arrive as a Week[] rather than a List.
		 */
		@HorizontalRepeats(targetClass = "net.obnolia.excelpojo.RepeatsTest$Week", label = "Weekly",
				listClass = "net.obnolia.excelpojo.RepeatsTest$Week[]", succeedFields = "{orderNo=orderNo}")
		private Week[] weeks;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
		public Week[] getWeeks() { return weeks; }
		public void setWeeks(Week[] weeks) { this.weeks = weeks; }
	}

	/**
	 * Zero-based layout: the header is at row 2, items at rows 3 and 4, "Total" at 5, "ghost" at
	 * 6, a blank row at 7, and the weekly block at 8 and 9. Row 9 starts with null, so it has no
	 * cell in column A.
	 */
	public static Workbooks itemsBook() {
		return new Workbooks().sheet("Items",
				row("Order No", "A-001"),
				row("Items"),
				row("Name", "Qty", "Group"),
				row("apple", 3, "fruit"),
				row("pear", 5, ""),
				row("Total", 8),
				row("ghost", 9),
				row(),
				row("Weekly", "Week", "W1", "W2"),
				row(null, "Sales", 10, 20));
	}

	@Test
	public void loadsRepeatedFieldsWithTerminateMargedRowsArrayAndSucceedFields() throws Exception {
		Owner owner = (Owner) new ExcelPOJOBridge(Owner.class).load(itemsBook().write(folder.newFile("items.xlsx")));

		assertEquals(2, owner.getItems().size());
		assertEquals("pear", owner.getItems().get(1).getName());
		assertEquals(5, owner.getItems().get(1).getQty());
		assertEquals("fruit", owner.getItems().get(1).getGroup());
		assertEquals("A-001", owner.getItems().get(0).getOrderNo());
		assertEquals(2, owner.getWeeks().length);
		assertEquals("W2", owner.getWeeks()[1].getWeek());
		assertEquals(20, owner.getWeeks()[1].getSales());
		assertEquals("A-001", owner.getWeeks()[1].getOrderNo());
	}

	@Test
	public void loadsBeanLevelRepeatsAsTheList() throws Exception {
		String path = itemsBook().write(folder.newFile("items.xlsx"));

		// A bean-level repeats class makes load return the List of elements instead of a single
		// bean.
		List<?> items = (List<?>) new ExcelPOJOBridge(Item.class).load(path);
		assertEquals(2, items.size());
		assertEquals("apple", ((Item) items.get(0)).getName());

		List<?> weeks = (List<?>) new ExcelPOJOBridge(Week.class).load(path);
		assertEquals(2, weeks.size());
		assertEquals(10, ((Week) weeks.get(0)).getSales());
	}

	@Test
	public void readsTheLastRowOfAHorizontalRepeat() throws Exception {
		// The repeat's only row is also the sheet's last row, and the three values after "Sales"
		// must give three elements.
		String path = new Workbooks().sheet("Items", row("Weekly", "Sales", 10, 20, 30)).write(folder.newFile("week.xlsx"));

		assertEquals(3, ((List<?>) new ExcelPOJOBridge(Week.class).load(path)).size());
	}

	/** A seeker set up in code, by position alone and with no terminate. */
	@Test
	public void loadsRepeatsByPositionWithoutTerminate() throws Exception {
		ExcelPOJOBridge elements = new ExcelPOJOBridge();
		elements.setTargetClass(Item.class.getName());
		VerticalRepeatsSeeker seeker = new VerticalRepeatsSeeker();
		// (3,1) is the "Name" header cell. With no terminate, the "Total" and "ghost" rows are
		// read as items too, and the blank row after them ends the list at four.
		seeker.setPosition("(3,1)");
		seeker.setRetrieveFrom("bottom");
		// The element bridge gets only a class name, and Item's own field annotations map each
		// row.
		seeker.setExcelPOJOBridge(elements);
		ExcelPOJOBridge bridge = new ExcelPOJOBridge();
		bridge.setSheetName("Items");
		bridge.setCellSeeker(seeker);

		List<?> items = (List<?>) bridge.load(itemsBook().write(folder.newFile("items.xlsx")));
		assertEquals(4, items.size());
		assertEquals("ghost", ((Item) items.get(3)).getName());
	}
}
