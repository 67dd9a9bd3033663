package net.obnolia.excelpojo.excel.reservedword;

/**
 * Replaces the reserved words (%EXEC_DATE_...%) in a constant value.
 */
public class ReservedWordManager {

    private static final ReservedWord[] RESERVED_WORDS = {
        new EXEC_DATE_HHMMSS(),
        new EXEC_DATE_HP_YMD(),
        new EXEC_DATE_SL_YMD(),
        new EXEC_DATE_YYYYMMDD(),
    };

    /**
     * Returns the value with every reserved word replaced by its current replacement.
     */
    public static String convReservedWord(final String value) {
        String result = value;
        // Words are replaced in array order, each applied to the previous result, so a later word
        // also sees text inserted by an earlier one.
        for (final ReservedWord word : RESERVED_WORDS) {
            result = word.replace(result);
        }
        return result;
    }
}
