/*
 * Base for tokens that are substituted in strings. replace returns the input unchanged when the
 * token is absent, and otherwise swaps every occurrence for one computed replacement.
 */
package net.obnolia.excelpojo.excel.reservedword;

public abstract class ReservedWord {
    abstract public String getKeyWord();

    abstract protected String getReplacement();

    public String replace(final String from) {

        // Checking first means no replacement is computed for strings without the token.
        if (this.indexOf(from) < 0) {
            return from;
        }

        // The replacement is computed once, so every occurrence in the string gets the same value,
        // such as the same timestamp.
        final String to = getReplacement();
        return from.replace(getKeyWord(), to);
    }

    public int indexOf(final String word) {
        return word.indexOf(getKeyWord());
    }
}
