/*
 * Replaces the %EXEC_DATE_YYYYMMDD% token with the current date as eight digits: year, month, day.
 */
package net.obnolia.excelpojo.excel.reservedword;

public class EXEC_DATE_YYYYMMDD extends AbstractEXEC_DATE {

    @Override
    public String getKeyWord() {
        return "%EXEC_DATE_YYYYMMDD%";
    }

    @Override
    protected String getDateFormat() {
        return "yyyyMMdd";
    }

}
