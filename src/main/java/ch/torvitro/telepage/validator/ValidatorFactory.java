/*
 * Looks up an IValidator by string key through the inherited get and runs it; an unregistered key
 * throws ValidatorException, just like a failed check.
 */
package ch.torvitro.telepage.validator;

import ch.std.factory.Factory;

public abstract class ValidatorFactory extends Factory {

	public IValidator getValidator(String impl) {
		return (IValidator)get(impl);
	}

	public void validate(String id, Object value) throws ValidatorException {

		IValidator validator = getValidator(id);
		if (validator != null) {
			validator.validate(value);
		} else {
			throw new ValidatorException("no validator found for key " + id);
		}
	}
}
