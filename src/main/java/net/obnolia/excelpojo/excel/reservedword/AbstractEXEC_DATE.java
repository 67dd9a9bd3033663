/*
 * Builds a reserved-word replacement from the current time, formatted with the pattern that a
 * subclass supplies.
 */
package net.obnolia.excelpojo.excel.reservedword;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractEXEC_DATE extends ReservedWord {

    protected abstract String getDateFormat();

    @Override
    public String getReplacement() {
        // A new Date on each call makes every replacement reflect the moment it is computed.
        final Date date = new Date();
        // A new formatter is created per call, using the default locale and time zone.
        final SimpleDateFormat f = new SimpleDateFormat(getDateFormat());

        return f.format(date);
    }
}
