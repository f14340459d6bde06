/*
 * Renders the data part of an authentication operation with operation type 60. The fields are the
 * user name, an open type marker, the hex-encoded password and the version, separated by slashes,
 * with the unused fields left empty. The inherited render wraps this data in the header, the
 * checksum and the STX/ETX framing.
 */
package ch.std.message.ucp;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;

import java.io.Writer;

public class UCPAuthMessage extends UCPMessage {

	/**
	 * @see ch.std.message.ucp.UCPMessage#renderData(java.io.Writer)
	 */
	@Override
	public void renderData(Writer w) throws Exception {
		// Throws UCPMessageException when no ucpData bean is set, before any field is read.
		super.renderData(w);
		MapBean mapBean = (MapBean) getAttribute("ucpData");
		String userName = (String) mapBean.getAttribute("userName");
		String password = (String) mapBean.getAttribute("password");
		w.write(userName);
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.STYP_OPEN.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(StringUtil.toHex(password));
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.VERSION.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
	}

	/**
	 * @see ch.std.message.ucp.UCPMessage#getOType()
	 */
	@Override
	public String getOType() {
		return UCP.OTYP_ALLIP.getValue();
	}

}
