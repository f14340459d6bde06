/*
 * Static string helpers: cutting text at markers, emptiness and null-tolerant equality checks,
 * wrapping words in HTML anchors, parsing and truncating, splitting into words and hex encoding.
 * On empty arguments or missing markers many of them hand back the input unchanged, or null,
 * instead of throwing; NumberUtil.getScale builds on getStringTail.
 */
package ch.std.util;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Text before the first occurrence of compare, "" when absent: ("a=b", "=") gives "a".
	 */
	public static String getStringHead(final String str, final String compare) {
		int index = str.indexOf(compare);
		if (index < 0) {
			return "";
		}
		return str.substring(0, index);
	}

	/**
	 * Text after the first occurrence: ("1.25", ".") gives "25"; when absent the result is "", not
	 * null.
	 */
	public static String getStringTail(final String str, final String compare) {
		int begin = str.indexOf(compare);
		if (begin < 0) {
			return "";
		}
		return str.substring(begin + compare.length(), str.length());
	}

	/**
	 * Returns the text between the first begin and the first end, markers excluded: ("a[bc]d",
	 * "[", "]") gives "bc"; empty arguments, a missing marker or an end before begin give str
	 * back.
	 */
	public static String replaceBetween(String str, String begin, String end) {
		if (isEmpty(str)) {
			return str;
		}
		if (isEmpty(begin)) {
			return str;
		}
		if (isEmpty(end)) {
			return str;
		}
		int posBegin = str.indexOf(begin);
		int posEnd = str.indexOf(end);
		if (posBegin < 0 || posEnd < 0) {
			return str;
		}
		if (posBegin >= posEnd) {
			return str;
		}
		return str.substring(posBegin + begin.length(), posEnd);
	}

	/**
	 * Keeps both markers instead: "a[bc]d" gives "[bc]", and when the markers span the whole
	 * string, as in "[bc]", the result is "".
	 */
	public static String replaceBetweenIncluded(String str, String begin, String end) {
		if (isEmpty(str)) {
			return str;
		}
		if (isEmpty(begin)) {
			return str;
		}
		if (isEmpty(end)) {
			return str;
		}
		int posBegin = str.indexOf(begin);
		int posEnd = str.indexOf(end);
		if (posBegin < 0 || posEnd < 0) {
			return str;
		}
		if (posBegin >= posEnd) {
			return str;
		}
		if (posBegin == 0 && posEnd + end.length() == str.length()) {
			return "";
		}
		return str.substring(posBegin, posEnd + end.length());
	}

	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		return str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		if (str == null) {
			return false;
		}
		return str.length() > 0;
	}

	public static boolean isEmptyOrZero(String str) {
		if (isEmpty(str)) {
			return true;
		}
		if (str.equals("0")) {
			return true;
		}
		return false;
	}

	public static boolean isToken(String str) {
		if (isEmpty(str)) {
			return false;
		}
		// split drops trailing empty parts, so "ab " counts as a token while " ab" does not.
		String[] arr = str.split(" ");
		return arr.length == 1;
	}

	public static String getStringBetween(String str, String begin, String end) {
		if (isEmpty(str)) {
			return str;
		}
		if (isEmpty(begin)) {
			return str;
		}
		if (isEmpty(end)) {
			return str;
		}
		int posBegin = str.indexOf(begin);
		int posEnd = str.indexOf(end);
		if (posBegin < 0 || posEnd < 0) {
			return str;
		}
		// If the first end comes before begin, end is searched again starting one character past
		// begin: ("]a[bc]", "[", "]") gives "bc"; with nothing left there the string is returned.
		if (posBegin >= posEnd) {
			String restStr = str.substring(Math.min(begin.length() + posBegin + 1, str.length()), str.length());
			int posEnd2 = restStr.indexOf(end);
			if (posEnd2 < 0) {
				return str;
			}
			posEnd = begin.length() + posBegin + 1 + posEnd2;
		}
		if (posBegin == 0 && posEnd > str.length()) {
			return "";
		}
		return str.substring(posBegin + begin.length(), posEnd);
	}

	/**
	 * Anchors for linkText are first turned back into plain text, then each whole-word occurrence
	 * is wrapped again, so a repeat call does not nest anchors. Both arguments go into regular
	 * expressions unescaped, so characters such as . or $ act as regex syntax.
	 */
	public static String replaceHyperLink(String text, String linkText, String linkHref) {
		if ("ZFI".equals(linkText)) {
			linkHref = "/index.php";
		}
		if (text.equals(linkHref)) {
			return text;
		}
		String withoutLinks = text.replaceAll("<a href=\"" + linkHref + "\">" + linkText + "</a>", linkText);
		return withoutLinks.replaceAll("\\b" + linkText + "\\b", "<a href=\"" + linkHref + "\">" + linkText + "</a>");
	}

	public static String resetHyperLink(String text, String linkText, String linkHref) {
		if ("ZFI".equals(linkText)) {
			linkHref = "/index.php";
		}
		if (text.equals(linkHref)) {
			return text;
		}
		// Only the unwrapping half of replaceHyperLink: anchors with exactly this href and text
		// become plain text.
		return text.replaceAll("<a href=\"" + linkHref + "\">" + linkText + "</a>", linkText);
	}

	public static String truncate(String text, int maxlen) {
		// A non-positive maxlen turns truncation off; otherwise ("abcdef", 3) gives "abc".
		if (maxlen <= 0) {
			return text;
		}
		if (text == null) {
			return null;
		}
		if (text.length() <= maxlen) {
			return text;
		}
		return text.substring(0, maxlen);
	}

	public static int parseInt(String strInt, int value) {
		if (strInt == null) {
			return value;
		}
		try {
			// Blanks are trimmed first: " 42 " gives 42, while "4.2" or "" give the default.
			return Integer.parseInt(strInt.trim());
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public static String subString(String str, int begin, int offset) {
		if (isEmpty(str)) {
			return str;
		}
		// offset is a length, not an end index: ("abcdef", 2, 3) gives "cde", and a range past the
		// end gives null.
		int end = begin + offset;
		try {
			return str.substring(begin, end);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean contains(String str, String subStr) {
		if(str == null || subStr == null) {
			return false;
		}
		return str.contains(subStr);
	}

	public static boolean containsIgnoreCase(String str, String subStr) {
		if(str == null || subStr == null) {
			return false;
		}
		return str.toLowerCase().contains(subStr.toLowerCase());
	}

	public static boolean equals(String str, String str2) {
		// Any null argument gives false, so two nulls are not equal here.
		if (str == null || str2 == null) {
			return false;
		}
		return str.equals(str2);
	}

	public static boolean isNumeric(String str) {
		try {
			// Forms like " 3.5 ", "1e3", "NaN" and "Infinity" count as numeric; "3,5" does not.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String trimAndReplace(String str, String search, String replacement) {
		if (str == null) {
			return null;
		}
		// The replacement is literal, not a regex: ("  a.b ", ".", "_") gives "a_b".
		return str.trim().replace(search, replacement);
	}

	public static String trimDoubleQuotesAndApos(String str) {
		if (str == null) {
			return null;
		}
		// Strips any mix of quotes and apostrophes from both ends; a string made only of them
		// becomes empty.
		while (str.startsWith("\"") || str.startsWith("'")) {
			str = str.substring(1);
		}
		while (str.endsWith("\"") || str.endsWith("'")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	public static String appendIfNotEndsWith(String str, String suffix) {
		if (str == null) {
			return null;
		}
		if (suffix == null) {
			return str;
		}
		if (str.endsWith(suffix)) {
			return str;
		}
		return str + suffix;
	}

	public static String extractRegex(String text, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		if (m.find()) {
			// First match of the whole pattern: ("abc123", "\\d+") gives "123", and no match gives
			// null.
			return m.group();
		}
		return null;
	}

	public static String[] splitWords(String text) {
		// Leading whitespace yields an empty first element: " Hi, you!" gives "", "Hi", "you".
		return text.replace(',', ' ').replace('.', ' ').replace('?', ' ').replace('!', ' ').split("\\s+");
	}

	/**
	 * First direct use but works only for one language
	 */
	public static List<String> splitI18NWords(String text, String locale) {
		final List<String> wordList = new ArrayList<>();
		if(text == null) {
			return wordList;
		}
		if(locale == null) {
			return wordList;
		}
		final Locale currentLocale = new Locale(locale);
		final BreakIterator boundary = BreakIterator.getWordInstance(currentLocale);
		boundary.setText(text);
		int start = boundary.first();
		int end = boundary.next();
		while (end != BreakIterator.DONE) {
			final String word = text.substring(start, end);
			if(word == null) {
				return wordList;
			}
			// Word-boundary segments include spaces and punctuation; only those starting with a
			// letter or digit are kept, so "Hello, world 42" gives Hello, world and 42.
			if(Character.isLetterOrDigit(word.charAt(0))) {
				wordList.add(word);
			}
			start = end;
			end = boundary.next();
		}
		return wordList;
	}

	/**
	 * The text's UTF-8 bytes, two hex digits a byte: "A1" gives "4131".
	 */
	public static String toHex(String str) throws Exception {
		return toHex(str.getBytes("UTF-8"));
	}
	
	/**
	 * Two hex digits a byte, leading zeros kept: {0x02, 0x35} gives "0235".
	 */
	public static String toHex(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

}
