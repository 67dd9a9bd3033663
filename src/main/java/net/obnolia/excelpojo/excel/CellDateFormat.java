package net.obnolia.excelpojo.excel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Excel's built-in date and time formats by their format index, each with the Java pattern that
 * renders it. POI's DateUtil does not take the locale-specific ones (27-36, 50-58) for dates, so
 * ExcelUtils asks contains() as well; any other index, such as a custom date format (164 and up),
 * renders with the DEFAULT pattern.
 */
public enum CellDateFormat {

	/**
	 * Each index belongs to one constant only. getFormt returns the first match in declaration
	 * order, so a duplicated index would resolve to the earlier constant.
	 */
	YMD("yyyy/M/d", 14, 30),
	D_MON_YY("d-MMM-yy", 15),
	D_MON("d-MMM", 16),
	MON_YY("MMM-yy", 17),
	HM_AMPM("h:mm a", 18),
	HMS_AMPM("h:mm:ss a", 19),
	HM("H:mm", 20),
	HMS("H:mm:ss", 21, 46),
	YMD_HM("yyyy/M/d H:mm", 22),
	ERA_YMD("GGGGy.M.d", 27, 36, 50, 57),
	ERA_YMD_JA("GGGGy年M月d日", 28, 29, 51, 54, 58),
	YMD_JA("yyyy年M月d日", 31),
	HM_JA("H時mm分", 32),
	HMS_JA("H時mm分ss秒", 33),
	YM_JA("yyyy年M月", 34, 52, 55),
	MD_JA("M月d日", 35, 53, 56),
	MS("mm:ss", 45),
	MS_TENTH("mm:ss.S", 47),
	DEFAULT("yyyy/MM/dd HH:mm:ss"),
	;

	/** Renders the era formats in the Japanese imperial calendar. */
	private static final Locale JAPANESE_IMPERIAL = new Locale("ja", "JP", "JP");

	private final String pattern;
	private final short[] indexes;

	/**
	 * Indexes are stored as short to match the short that contains and getFormt take; every index
	 * listed fits in a short.
	 */
	private CellDateFormat(String pattern, int... indexes) {
		this.pattern = pattern;
		this.indexes = new short[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			this.indexes[i] = (short) indexes[i];
		}
	}

	/**
	 * A new formatter on each call, since SimpleDateFormat is not thread-safe.
	 */
	public DateFormat getDateFormat() {
		// Only the era patterns start with G, so only they get the imperial calendar locale. The
		// others use the default locale, which decides how MMM month names and a/p markers render.
		return pattern.startsWith("G") ? new SimpleDateFormat(pattern, JAPANESE_IMPERIAL) : new SimpleDateFormat(pattern);
	}

	public static boolean contains(short index) {
		// DEFAULT lists no indexes, so getFormt returns it only when nothing matched.
		return getFormt(index) != DEFAULT;
	}

	public static CellDateFormat getFormt(short index) {
		for (CellDateFormat format : values()) {
			for (short formatIndex : format.indexes) {
				if (formatIndex == index) {
					return format;
				}
			}
		}
		return DEFAULT;
	}
}
