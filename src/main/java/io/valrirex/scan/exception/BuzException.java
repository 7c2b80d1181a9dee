/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package io.valrirex.scan.exception;

public class BuzException extends Exception{
    public BuzException(String msg) {
        super(msg);
    }
}
