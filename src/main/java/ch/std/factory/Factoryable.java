/*
 * Entry type whose newInstance is what Factory.create returns for its key.
 */
package ch.std.factory;

public interface Factoryable {

	String getKey();

	Object newInstance();

}
