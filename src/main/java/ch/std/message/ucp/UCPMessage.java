/*
 * Base of UCP operation messages. render frames the subclass data between STX and ETX with a
 * header and a checksum, and parse hands the input and this message to UCPParser. Header and data
 * are MapBeans stored under the attributes ucpHeader and ucpData. The reply checks and the error
 * lookup read their fields from these beans. The session supplies transaction numbers, so
 * setSession must be called before rendering.
 */
package ch.std.message.ucp;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.Message;
import ch.std.parser.ucp.UCPParser;
import ch.std.session.ucp.UCPSession;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public abstract class UCPMessage extends Message<Object> {
	
	/**
	 * Texts for getErrorText; codes not listed here fall back to Internal Failure.
	 */
	public static final HashMap<Integer, String> ERROR_CODE_MAP = new HashMap<Integer, String>();
	static {
		ERROR_CODE_MAP.put( 0, "OK");
		ERROR_CODE_MAP.put( 1, "Checksum Failure");
		ERROR_CODE_MAP.put( 2, "Syntax Error");
		ERROR_CODE_MAP.put( 3, "Unsupported Operation");
		ERROR_CODE_MAP.put( 4, "No Permission for Operation");
		ERROR_CODE_MAP.put( 6, "Invalid Call Number");
		ERROR_CODE_MAP.put( 7, "Authentication Failure");
		ERROR_CODE_MAP.put( 8, "Wrong Legitimation");
		ERROR_CODE_MAP.put(24, "Message too long");
		ERROR_CODE_MAP.put(26, "Call Number not supported for Message");
		ERROR_CODE_MAP.put(50, "Network Problem");
		ERROR_CODE_MAP.put(55, "System Failure");
		ERROR_CODE_MAP.put(100, "Internal Failure");
	}
	
	protected UCPSession ucpSession;
	
	protected static int HEADER_LENGTH;
	
	protected static int CHECKSUM_LENGTH;
	
	static {
		// Fixed counts that render adds to the data length when it computes the length field.
		HEADER_LENGTH			= 14;
		CHECKSUM_LENGTH			= 2;
	}

	@Override
	public void render(OutputStream os) throws Exception {
		// Uses the platform default charset; the flush pushes the buffered characters to the
		// stream without closing it.
		OutputStreamWriter writer = new OutputStreamWriter(os);
		render(writer);
		writer.flush();
	}

	/**
	 * @see ch.std.render.Renderable#render(java.io.Writer)
	 */
	@Override
	public void render(Writer w) throws Exception {
		w.write(UCP.STX.getValue());
		StringWriter sAll		= new StringWriter();
		StringWriter sHeader	= new StringWriter();
		StringWriter sData		= new StringWriter();
		// The data is rendered first so its length is known for the header; a missing ucpData bean
		// throws here, before the session is asked for a transaction number.
		renderData(sData);
		sData.flush();
		// If setSession was never called, ucpSession is null and this throws NullPointerException.
		sHeader.write(ucpSession.nextTRNr());
		sHeader.write(UCP.SEPERATOR.getValue());
		String data = sData.toString();
		// The five-digit length is HEADER_LENGTH plus the data, the closing separator and the two
		// checksum digits; for 20 data characters, 14+20+1+2 gives 00037.
		sHeader.write(
				String.format(
						"%05d", 
						HEADER_LENGTH + data.length() + 1/* seperator at the end of all  */ + CHECKSUM_LENGTH));
		sHeader.write(UCP.SEPERATOR.getValue());
		sHeader.write(UCP.OPERATION.getValue());
		sHeader.write(UCP.SEPERATOR.getValue());
		sHeader.write(getOType());
		sHeader.flush();
		sAll.write(sHeader.toString());
		sAll.write(UCP.SEPERATOR.getValue());
		sAll.write(data);
		sAll.write(UCP.SEPERATOR.getValue());
		sAll.flush();
		String sMsg			= sAll.toString();
		// The checksum covers everything after STX up to and including the closing separator.
		String checkSum		= getCheckSum(sMsg);
		w.write(sMsg);
		w.write(checkSum);
		w.write(UCP.ETX.getValue());
	}
	
	/**
	 * Sums all UTF-8 bytes of the message and returns the lowest byte as two hex digits.
	 */
	private String getCheckSum(String sMsg) throws Exception{
		byte[] bytes = sMsg.getBytes("UTF-8");
		// Only the lowest byte of the short sum is printed, so overflow and the sign of non-ASCII
		// bytes do not change the result; for AB, 65+66=131 gives 83.
		short checkSum = 0;
		for (int a = 0; a < bytes.length; a++) {
			checkSum += bytes[a];
        }
		return String.format("%02X", (byte) checkSum);
	}

	/**
	 * @see ch.std.parser.Parserable#parse(java.io.InputStream)
	 */
	@Override
	public void parse(InputStream is) throws Exception {
		Reader r = new InputStreamReader(is);
		parse(r);
	}

	/**
	 * @see ch.std.parser.Parserable#parse(java.io.Reader)
	 */
	@Override
	public void parse(Reader r) throws Exception {
		UCPParser p = new UCPParser();
		p.parse(r, this);
	}

	/**
	 * Subclasses call this first; it only checks that the ucpData bean exists and writes nothing.
	 */
	public void renderData(Writer w) throws Exception {
		MapBean mapBean = (MapBean) getAttribute("ucpData");
		if (mapBean == null) {
			throw new UCPMessageException("no data map bean");
		}
	}
	
	public void setHeader(MapBean mapBean) {
		setAttribute("ucpHeader", mapBean);
	}

	public MapBean getHeader() {
		return (MapBean) getAttribute("ucpHeader");
	}

	public void setData(MapBean mapBean) {
		setAttribute("ucpData", mapBean);
		
	}

	public MapBean getData() {
		return (MapBean) getAttribute("ucpData");
	}

	public abstract String getOType();
	
	public void setSession(UCPSession ucpSession) {
		this.ucpSession = ucpSession;
	}
	
	/**
	 * True only when the header's Operation field equals R; false when there is no header.
	 */
	public boolean isReply() {
		MapBean header = getHeader();
		if (header == null) {
			return false;
		}
		String operation = (String) header.getAttribute("Operation", null);
		if (UCP.REPLY.getValue().equals(operation)) {
			return true;
		}
		return false;
	}
	
	/**
	 * An acknowledged reply is a reply whose data has the Reply field A.
	 */
	public boolean isReplyAck() {
		if (!isReply()) {
			return false;
		}
		MapBean data = getData();
		if (data == null) {
			return false;
		}
		String replyCode = (String) data.getAttribute("Reply", null);
		if ("A".equals(replyCode)) {
			return true;
		}
		return false;
	}

	/**
	 * A negative reply is a reply whose data has the Reply field N.
	 */
	public boolean isReplyNOK() {
		if (!isReply()) {
			return false;
		}
		MapBean data = getData();
		if (data == null) {
			return false;
		}
		String replyCode = (String) data.getAttribute("Reply", null);
		if ("N".equals(replyCode)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 when there is no data bean or no error code. When the value is not an integer, it
	 * logs the error and returns -1, which getErrorText shows as Internal Failure.
	 */
	public int getErrorCode() {
		try {
			MapBean data = getData();
			if (data == null) {
				return 0;
			}
			String sErrorCode = (String) data.getAttribute("ErrorCode", "0");
			if (sErrorCode == null) {
				return 0;
			}
			return Integer.parseInt(sErrorCode);
		} catch (Exception ex) {
			Logger.logException(ex);
			return -1;
		}
	}
	
	public String getErrorText() {
		int iErrorCode = getErrorCode();
		String result = ERROR_CODE_MAP.get(iErrorCode);
		if (result != null) {
			return result;
		}
		return "Internal Failure";
	}
	
	/**
	 * Returns null instead of throwing when rendering fails, for example when no session or no
	 * data is set; toStringWithException passes the failure on.
	 */
	public String toString() {
		StringWriter writer = new StringWriter();
		try {
			render(writer);
		} catch (Exception e) {
			return null;
		}
		writer.flush();
		return writer.toString();
	}

	public String toStringWithException() throws Exception {
		StringWriter writer = new StringWriter();
		render(writer);
		writer.flush();
		return writer.toString();
	}
	
	/**
	 * Code 7 is the Authentication Failure entry of ERROR_CODE_MAP.
	 */
	public static boolean isAuthenticationFailure(int errorCode) {
		return errorCode == 7;
	}
}
