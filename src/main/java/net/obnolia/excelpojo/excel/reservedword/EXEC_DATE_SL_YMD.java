/*
 * Replaces the %EXEC_DATE_SL_YMD% token with the current date as a four-digit year, month and day
 * joined by slashes.
 */
package net.obnolia.excelpojo.excel.reservedword;

public class EXEC_DATE_SL_YMD extends AbstractEXEC_DATE {

    @Override
    public String getKeyWord() {
        return "%EXEC_DATE_SL_YMD%";
    }

    @Override
    protected String getDateFormat() {
        return "yyyy/MM/dd";
    }

}
