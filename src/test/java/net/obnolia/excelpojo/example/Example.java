/*
 * Uses one bridge built from Order for the first load, the save and the reload of the copy. The
 * Spring context serves only the second load and is closed right after it. Item's toString formats
 * each element of the printed list.
 */
package net.obnolia.excelpojo.example;

import java.math.BigDecimal;
import java.util.List;

import net.obnolia.excelpojo.ExcelPOJOBridge;
import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.VerticalRepeats;
import net.obnolia.excelpojo.xml.tag.RetrieveFrom;

import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * The README's example: loads the sample workbook through an annotated class and through a
 * Spring XML context, prints what it loaded and saves a copy with the customer changed.
 */
public class Example {

	@Bean(sheetName = "Order")
	public static class Order {
		@LabeledCell(label = "Order No", retrieveFrom = RetrieveFrom.RIGHT)
		private String orderNo;
		@LabeledCell(label = "Customer", retrieveFrom = RetrieveFrom.RIGHT)
		private String customer;
		@VerticalRepeats(targetClass = "net.obnolia.excelpojo.example.Example$Item", label = "Items")
		private List<Item> items;

		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public String getCustomer() { return customer; }
		public void setCustomer(String customer) { this.customer = customer; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
	}

	public static class Item {
		@LabeledCell(label = "Name")
		private String name;
		@LabeledCell(label = "Qty")
		private int qty;
		@LabeledCell(label = "Price")
		private BigDecimal price;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		/**
		 * For example, qty 3, name pear and price 2 give "3 x pear at 2".
		 */
		public String toString() { return qty + " x " + name + " at " + price; }
	}

	/** Configured in example-context.xml instead of by annotations. */
	public static class Line {
		private String name;
		private int qty;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public String toString() { return qty + " x " + name; }
	}

	public static void main(String[] args) throws Exception {
		// Both paths are relative, so they resolve against the working directory and the example
		// is meant to run from the project root.
		String sample = "src/test/resources/example/sample.xlsx";
		String copy = "target/sample-copy.xlsx";

		ExcelPOJOBridge bridge = new ExcelPOJOBridge(Order.class);
		Order order = (Order) bridge.load(sample);
		System.out.println("annotations: order " + order.getOrderNo() + " for " + order.getCustomer() + ": " + order.getItems());

		GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:example/example-context.xml");
		// The context's "lines" bean is an ExcelPOJOBridge whose load returns the list of elements
		// directly.
		List<?> lines = (List<?>) context.getBean("lines", ExcelPOJOBridge.class).load(sample);
		System.out.println("Spring XML: " + lines);
		context.close();

		order.setCustomer("ACME Europe");
		// Reads the sample as the template and writes only the copy, so the sample stays
		// unchanged.
		bridge.save(sample, "Order", copy, order);
		System.out.println("saved " + copy + " for " + ((Order) bridge.load(copy)).getCustomer());
	}
}
