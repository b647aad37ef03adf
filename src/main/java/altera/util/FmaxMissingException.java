package altera.util;

/** The frequency table has no maximum for the combination asked. */
public class FmaxMissingException extends Exception {

    public FmaxMissingException(String combination) {
        super("No maximum frequency for " + combination);
    }
}
