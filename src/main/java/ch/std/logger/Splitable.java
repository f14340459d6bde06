/*
 * Implemented by loggers whose file LoggerFactory.verify may split via checkSplit.
 */
package ch.std.logger;

import java.io.IOException;

public interface Splitable {
	
	public void checkSplit() throws IOException;

}
