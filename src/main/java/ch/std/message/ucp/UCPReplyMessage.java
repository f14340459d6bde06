/*
 * A reply that is only parsed: it has no operation type, and rendering its data throws
 * UnsupportedOperationException, so toString returns null.
 */
package ch.std.message.ucp;

import java.io.Writer;

public class UCPReplyMessage extends UCPMessage {

	/**
	 * @see ch.std.message.ucp.UCPMessage#getOType()
	 */
	@Override
	public String getOType() {
		return null;
	}

	/**
	 * @see ch.std.message.ucp.UCPMessage#renderData(java.io.Writer)
	 */
	@Override
	public void renderData(Writer w) throws Exception {
		throw new UnsupportedOperationException();
	}

}
