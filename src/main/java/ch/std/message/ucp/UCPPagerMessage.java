/*
 * Renders the data part of a message operation with operation type 01. It writes the call number,
 * optionally followed by a comma and the legi value, then three separators, the styp code and the
 * message text. For styp 2 the text must pass isValidNumeric and is then mapped by toNumericMsg.
 * Any other styp is rendered as 3, with the text converted to the GSM charset and written in hex.
 */
package ch.std.message.ucp;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.util.SmsPduUtil;
import ch.std.util.StringUtil;

import java.io.Writer;

public class UCPPagerMessage extends UCPMessage {

	/**
	 * @see ch.std.message.ucp.UCPMessage#renderData(java.io.Writer)
	 */
	@Override
	public void renderData(Writer w) throws Exception {
		super.renderData(w);
		MapBean mapBean = (MapBean) getAttribute("ucpData");
		String number	= (String) mapBean.getAttribute("number");
		String legi		= (String) mapBean.getAttribute("legi");
		String message	= (String) mapBean.getAttribute("message");
		String styp		= (String) mapBean.getAttribute("styp");
		w.write(number);
		if (StringUtil.isNotEmpty(legi)) {
			w.write(",");
			w.write(legi);
		}
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		w.write(UCP.SEPERATOR.getValue());
		// A null styp makes this switch throw NullPointerException; an unknown value is logged and
		// replaced by 3 rather than rejected.
		switch (styp) {
			case "2" :
				if (!isValid(message, styp)) {
					Logger.logError("UCPPagerMessage.RenderData, only numbers, spaces, minus sign, U or [] for numeric styp 2");
					throw new Exception("only numbers, spaces, minus sign, U or [] for numeric");
				}
				break ;
			case "3" :
				break ;
			default :
				Logger.logError("UCPPagerMessage.RenderData, invalid styp " + styp + " we take 3 (alphanumeric)");
				styp = "3";
		}
		w.write(styp);
		w.write(UCP.SEPERATOR.getValue());
		// Uses the possibly corrected styp, so an unknown value ends up in the GSM hex branch.
		if ("2".equals(styp)) {
			w.write(toNumericMsg(message));
		} else {
			byte[] bMsg = SmsPduUtil.toGsmCharset(message);
			String sMsg = StringUtil.toHex(bMsg);
			w.write(sMsg);
		}
	}
	
	/**
	 * Maps digits and the pager symbols space, minus, U, [ and ] to their numeric codes; other characters are dropped.
	 */
	private String toNumericMsg(String message) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < message.length(); i++) {
			switch (message.charAt(i)) {
				case '0' :
				case '1' :
				case '2' :
				case '3' :
				case '4' :
				case '5' :
				case '6' :
				case '7' :
				case '8' :
				case '9' :
					sb.append(message.charAt(i)) ;
					break ;
				case ' ' :
					// Example: 1-U [5] becomes 1DBCE5F.
					sb.append('C');
					break ;
				case '-' :
					sb.append('D');
					break ;
				case 'U' :
					sb.append('B');
					break ;
				case '[' :
					sb.append('E');
					break ;
				case ']' :
					sb.append('F');
					break ;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only reached with styp 2 from renderData; an empty message counts as valid.
	 */
	private static boolean isValid(String message, String styp) throws Exception {
		if ("2".equals(styp)) {
			for (int i = 0; i < message.length(); i++) {
				char c = message.charAt(i);
				if (!isValidNumeric(c)) {
					return false;
				}
			}
			return true;
		} else if ("3".equals(styp)) {
			return true;
		} else {
			throw new Exception("UCPPagerMessage.IsValid, invalid styp " + styp + ", only 2 (numeric) or 3 (alphanumeric) allowed");
		}
	}

	/**
	 * @see ch.std.message.ucp.UCPMessage#getOType()
	 */
	@Override
	public String getOType() {
		return UCP.OTYP_MSG.getValue();
	}
	
	/**
	 * Accepts the same characters that toNumericMsg converts, so validated text loses nothing in
	 * the conversion.
	 */
	public static boolean isValidNumeric(char c) {
		switch (c) {
			case '0' :
			case '1' :
			case '2' :
			case '3' :
			case '4' :
			case '5' :
			case '6' :
			case '7' :
			case '8' :
			case '9' :
			case ' ' :
			case '-' :
			case 'U' :
			case '[' :
			case ']' :
				return true;
			default:
				return false;
		}
	}

}
