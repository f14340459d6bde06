/*
 * A checked exception carrying the reason a validation failed.
 */
package ch.torvitro.telepage.validator;

public class ValidatorException extends Exception {

    public ValidatorException() {
    }

    public ValidatorException(String message) {
        super(message);
    }
}
