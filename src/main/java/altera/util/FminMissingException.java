package altera.util;

/** The frequency table has no minimum for the combination asked. */
public class FminMissingException extends Exception {

    public FminMissingException(String combination) {
        super("No minimum frequency for " + combination);
    }
}
