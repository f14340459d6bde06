/*
 * Checked exception Factory.create throws when a stored entry is not Factoryable.
 */
package ch.std.factory;

public class FactoryException extends Exception {

	private static final long serialVersionUID = 62983756490289593L;

	public FactoryException() {

	}

	public FactoryException(String message) {
		super(message);
	}

}
