/*
 * Contract for types that parse their input from either a byte stream or a character stream.
 */
package ch.std.parser;

import java.io.InputStream;
import java.io.Reader;

public interface Parserable {

	public void parse(InputStream is) throws Exception;
	
	public void parse(Reader reader) throws Exception;	
}
