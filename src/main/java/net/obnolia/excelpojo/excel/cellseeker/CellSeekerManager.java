package net.obnolia.excelpojo.excel.cellseeker;

import java.lang.annotation.Annotation;

import net.obnolia.excelpojo.annotation.ConstantValue;
import net.obnolia.excelpojo.annotation.HorizontalRepeats;
import net.obnolia.excelpojo.annotation.LabeledCell;
import net.obnolia.excelpojo.annotation.MappedCell;
import net.obnolia.excelpojo.annotation.PointedCell;
import net.obnolia.excelpojo.annotation.VerticalRepeats;

/**
 * Picks the seeker class for a field annotation.
 */
public class CellSeekerManager {

	/**
	 * Returns a new, unconfigured seeker for the annotation, or null when the annotation does not
	 * describe a cell (a Converter, for one).
	 */
	public static CellSeeker getCellSeekerInstance(Annotation annotation) {
		// Each call returns a new seeker, so two fields with the same annotation type never share
		// one.
		if (annotation instanceof LabeledCell) {
			return new LabeledCellSeeker();
		} else if (annotation instanceof PointedCell) {
			return new PointedCellSeeker();
		} else if (annotation instanceof ConstantValue) {
			return new ConstantValueCellSeeker();
		} else if (annotation instanceof VerticalRepeats) {
			return new VerticalRepeatsSeeker();
		} else if (annotation instanceof HorizontalRepeats) {
			return new HorizontalRepeatsSeeker();
		} else if (annotation instanceof MappedCell) {
			return new MappedCellSeeker();
		}
		// Callers must skip null; only the six annotation types above produce a seeker.
		return null;
	}

}
