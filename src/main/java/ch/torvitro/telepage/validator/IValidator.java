/*
 * A check on a value that throws ValidatorException when the value fails.
 */
package ch.torvitro.telepage.validator;

public interface IValidator {

    void validate(Object value) throws ValidatorException;

}
