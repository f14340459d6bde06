package ch.std.util;

import java.io.ByteArrayOutputStream;

/**
 * Text to the GSM 03.38 default alphabet, one byte per character. A character of the extension
 * table gets the escape 0x1B before it; a character of neither table becomes '?'.
 */
public class SmsPduUtil {

	private static final String GSM_ALPHABET = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
			+ "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";

	private static final String GSM_EXTENSION = "\f^{}\\[~]|€";
	private static final byte[] GSM_EXTENSION_CODES = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};

	private static final byte ESCAPE = 0x1B;

	public static byte[] toGsmCharset(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int extension = GSM_EXTENSION.indexOf(c);
			int index = GSM_ALPHABET.indexOf(c);
			if (extension >= 0) {
				bytes.write(ESCAPE);
				bytes.write(GSM_EXTENSION_CODES[extension]);
			} else if (index >= 0 && c != ESCAPE) {
				bytes.write(index);
			} else {
				bytes.write('?');
			}
		}
		return bytes.toByteArray();
	}
}
