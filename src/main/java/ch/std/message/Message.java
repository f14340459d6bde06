/*
 * Base for renderable and parseable messages that keeps named attributes in a private MapBean;
 * getAttribute casts the stored value to T without a check.
 */
package ch.std.message;

import ch.std.beans.MapBean;
import ch.std.parser.Parserable;
import ch.std.render.Renderable;

public abstract class Message<T> implements Renderable, Parserable {
	
	private MapBean mapBean = new MapBean();
	
	public void setAttribute(String name, T value) {
		mapBean.setAttribute(name, value);
		
	}
	
	public T getAttribute(String name) {
		return (T) mapBean.getAttribute(name);
	}

}
