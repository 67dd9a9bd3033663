/*
 * Replaces the %EXEC_DATE_HHMMSS% token with the current 24-hour time as six digits, e.g. 143005.
 */
package net.obnolia.excelpojo.excel.reservedword;

public class EXEC_DATE_HHMMSS extends AbstractEXEC_DATE {

    @Override
    public String getKeyWord() {
        return "%EXEC_DATE_HHMMSS%";
    }

    @Override
    protected String getDateFormat() {
        return "HHmmss";
    }

}
