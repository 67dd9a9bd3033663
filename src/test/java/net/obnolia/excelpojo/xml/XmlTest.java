/*
 * Checks bridges defined in a Spring XML context instead of by annotations. The Plain classes
 * carry no mapping annotations, so every mapping comes from the context file. Named beans cover a
 * plain bean with a converter, a constant and a map, a mapped-cell bean, an owner with repeated
 * lists, a bean-level list, and a single-cell bean that load must reject.
 */
package net.obnolia.excelpojo.xml;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.ExcelPOJOException;
import net.obnolia.excelpojo.RepeatsTest;
import net.obnolia.excelpojo.Workbooks;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericXmlApplicationContext;

public class XmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static, so the context is read once for the whole class, and close() releases it after the
	 * last test.
	 */
	static final GenericXmlApplicationContext context =
			new GenericXmlApplicationContext("classpath:net/obnolia/excelpojo/xml/context.xml");

	@AfterClass
	public static void close() {
		context.close();
	}

	/**
	 * Has no mapping annotations; the context's "order" bean decides which cell fills each field.
	 */
	public static class PlainOrder {
		private String orderNo;
		private int qty;
		private String customer;
		private String source;
		private String due;
		private String wrapped;
		private Map<String, Object> options;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public String getCustomer() { return customer; }
		public void setCustomer(String customer) { this.customer = customer; }
		public String getSource() { return source; }
		public void setSource(String source) { this.source = source; }
		public String getDue() { return due; }
		public void setDue(String due) { this.due = due; }
		public String getWrapped() { return wrapped; }
		public void setWrapped(String wrapped) { this.wrapped = wrapped; }
		public Map<String, Object> getOptions() { return options; }
		public void setOptions(Map<String, Object> options) { this.options = options; }
	}

	public static class PlainItem {
		private String name;
		private int qty;
		private String orderNo;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	}

	public static class PlainOwner {
		private String orderNo;
		private List<PlainItem> items;
		private List<PlainItem> weeks;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public List<PlainItem> getItems() { return items; }
		public void setItems(List<PlainItem> items) { this.items = items; }
		public List<PlainItem> getWeeks() { return weeks; }
		public void setWeeks(List<PlainItem> weeks) { this.weeks = weeks; }
	}

	@Test
	public void loadsAndSavesNoneTypeBeanAndLoadsMappedCellBean() throws Exception {
		// Load and save below both go through this one bridge, so they use the same mappings.
		ExcelPOJOBridge bridge = context.getBean("order", ExcelPOJOBridge.class);
		String path = new Workbooks().sheet("Order",
				row("Order No", "A-001"),
				row("Customer", "ACME"),
				row("Qty"),
				row(3),
				row("Due", "2026/12/24", "x"),
				row("Options"),
				row("color", "size"),
				row("red", "L")).write(folder.newFile("order.xlsx"));

		PlainOrder order = (PlainOrder) bridge.load(path);
		assertEquals("A-001", order.getOrderNo());
		assertEquals(3, order.getQty());
		assertEquals("ACME", order.getCustomer());
		// The sheet never holds "xml", so this value comes from the context, not from a cell.
		assertEquals("xml", order.getSource());
		// The text to the right of "Due" comes back in dotted day.month.year form, and the "x"
		// beside it comes back wrapped in brackets.
		assertEquals("24.12.2026", order.getDue());
		assertEquals("[x]", order.getWrapped());
		assertEquals("{color=red, size=L}", order.getOptions().toString());
		assertEquals("{color=red, size=L}", context.getBean("optionMap", ExcelPOJOBridge.class).load(path).toString());

		// The changed values are saved into a copy of the loaded sheet and read back, which covers
		// the write direction of the converter and of the map.
		order.setOrderNo("B-002");
		order.setQty(9);
		order.setDue("01.02.2027");
		order.getOptions().put("size", "XL");
		String target = folder.newFile("target.xlsx").getPath();
		bridge.save(path, "Order", target, order);
		PlainOrder saved = (PlainOrder) bridge.load(target);
		assertEquals("B-002", saved.getOrderNo());
		assertEquals(9, saved.getQty());
		assertEquals("01.02.2027", saved.getDue());
		// Only size changed, and the map keeps its key order through the round trip.
		assertEquals("{color=red, size=XL}", saved.getOptions().toString());
	}

	@Test
	public void loadsRepeatsChildrenAndRepeatsBean() throws Exception {
		String path = RepeatsTest.itemsBook().write(folder.newFile("items.xlsx"));

		// Both lists hold PlainItem. weeks reuses name and qty for the Week and Sales rows, so W2
		// and 20 appear as name and qty.
		PlainOwner owner = (PlainOwner) context.getBean("owner", ExcelPOJOBridge.class).load(path);
		assertEquals(2, owner.getItems().size());
		assertEquals("pear", owner.getItems().get(1).getName());
		// The owner's order number reaches each element, although the item rows never hold it.
		assertEquals("A-001", owner.getItems().get(1).getOrderNo());
		assertEquals(2, owner.getWeeks().size());
		assertEquals("W2", owner.getWeeks().get(1).getName());
		assertEquals(20, owner.getWeeks().get(1).getQty());

		// A bean-level list, so load returns the elements rather than an owner.
		List<?> items = (List<?>) context.getBean("itemList", ExcelPOJOBridge.class).load(path);
		assertEquals(2, items.size());
		assertEquals(3, ((PlainItem) items.get(0)).getQty());
	}

	@Test
	public void rejectsSingleCellBeanOnLoad() throws Exception {
		String path = RepeatsTest.itemsBook().write(folder.newFile("items.xlsx"));

		// Loading the "labeled" bean must throw ExcelPOJOException rather than return a value.
		assertThrows(ExcelPOJOException.class, () -> context.getBean("labeled", ExcelPOJOBridge.class).load(path));
	}
}
