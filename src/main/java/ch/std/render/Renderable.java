/*
 * Contract for types that write themselves to a byte or character stream.
 */
package ch.std.render;

import java.io.OutputStream;
import java.io.Writer;

public interface Renderable {

	public void render(OutputStream os) throws Exception;
	
	public void render(Writer writer) throws Exception;
	
	
}
