/*
 * Checks MappedCell loading, where a map's keys and values are read from cells near a label. Maps
 * are read into annotated fields, as the whole result of a bean-level load, and through a
 * MappedCellSeeker built in code with only a position. Each test writes its workbook to a
 * temporary file first.
 */
package net.obnolia.excelpojo;

import static net.obnolia.excelpojo.Workbooks.row;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import net.obnolia.excelpojo.annotation.Bean;
import net.obnolia.excelpojo.annotation.MappedCell;
import net.obnolia.excelpojo.excel.cellseeker.MappedCellSeeker;
import net.obnolia.excelpojo.xml.tag.DataDirection;
import net.obnolia.excelpojo.xml.tag.RetrieveType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MappedCellTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Bean(sheetName = "Maps")
	public static class Product {
		/**
		 * By default the keys are the row under the label and the values are the row under that,
		 * giving color→red and size→L.
		 */
		@MappedCell(previousLabel = "Options")
		private Map<String, Object> options;
		/**
		 * DOWN reads the keys down the column under the label and takes each value from the cell
		 * to its right.
		 */
		@MappedCell(previousLabel = "Specs", dataDirection = DataDirection.DOWN)
		private Map<String, Object> specs;

		public Map<String, Object> getOptions() { return options; }
		public void setOptions(Map<String, Object> options) { this.options = options; }
		public Map<String, Object> getSpecs() { return specs; }
		public void setSpecs(Map<String, Object> specs) { this.specs = specs; }
	}

	/**
	 * Has no fields: with a bean-level MAPPED_CELL, load returns the map itself, not an Options
	 * instance.
	 */
	@Bean(sheetName = "Maps", retrieveType = RetrieveType.MAPPED_CELL, label = "Options")
	public static class Options {
	}

	static Workbooks mapsBook() {
		return new Workbooks().sheet("Maps",
				row("Options"),
				row("color", "size"),
				row("red", "L"),
				row(),
				row("Specs"),
				row("weight", "2kg"),
				row("height", "1m"));
	}

	@Test
	public void loadsMapsDownAndRightAndAsBean() throws Exception {
		String path = mapsBook().write(folder.newFile("maps.xlsx"));

		Product product = (Product) new ExcelPOJOBridge(Product.class).load(path);
		// The expected strings follow sheet order, so the loaded maps keep the order in which
		// their keys were read.
		assertEquals("{color=red, size=L}", product.getOptions().toString());
		assertEquals("{weight=2kg, height=1m}", product.getSpecs().toString());

		assertEquals("{color=red, size=L}", new ExcelPOJOBridge(Options.class).load(path).toString());
	}

	/** A seeker set up in code by position alone, its keys on the sheet's widest and last row. */
	@Test
	public void loadsMapByPositionFromTheLastRow() throws Exception {
		MappedCellSeeker seeker = new MappedCellSeeker();
		// (2,1) is row 2, column 1, the "color" cell; no row follows it, so each key maps to an
		// empty string.
		seeker.setPosition("(2,1)");
		ExcelPOJOBridge bridge = new ExcelPOJOBridge();
		bridge.setSheetName("Keys");
		bridge.setCellSeeker(seeker);
		String path = new Workbooks().sheet("Keys", row("Keys"), row("color", "size", "weight")).write(folder.newFile("keys.xlsx"));

		assertEquals("{color=, size=, weight=}", bridge.load(path).toString());
	}
}
