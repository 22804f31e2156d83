/*
 * Decodes HTML character entities with one regular expression and a table of named entities built
 * when the class loads; the class has only static members and cannot be instantiated.
 */
package cm.samlac.camerbroker.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Group 1 is the entity without & and ;, e.g. "#xE9" for &#xE9;, which decodes as hex E9 =
	 * 233.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]+[0-9]*);");
	private static final Map<String, Integer> NAMED = new HashMap<String, Integer>();

	static {
		String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp", "laquo", "raquo", "agrave",
				"acirc", "ccedil", "egrave", "eacute", "ecirc", "euml", "icirc", "iuml", "ocirc",
				"ugrave", "ucirc", "Agrave", "Eacute", "Egrave", "Ecirc", "Ccedil", "rsquo",
				"lsquo", "rdquo", "ldquo", "ndash", "mdash", "hellip", "euro"};
		// Parallel to names: code i belongs to name i, so both arrays must change together.
		int[] codes = {'&', '<', '>', '"', '\'', 0xA0, 0xAB, 0xBB, 0xE0, 0xE2, 0xE7, 0xE8, 0xE9, 0xEA,
				0xEB, 0xEE, 0xEF, 0xF4, 0xF9, 0xFB, 0xC0, 0xC9, 0xC8, 0xCA, 0xC7, 0x2019, 0x2018,
				0x201D, 0x201C, 0x2013, 0x2014, 0x2026, 0x20AC};
		for (int i = 0; i < names.length; i++) {
			NAMED.put(names[i], codes[i]);
		}
	}

	private StringUtils() {
	}

	/**
	 * Turns numeric (&#233; &#xE9;) and common named (&eacute;) entities into their characters;
	 * an unknown entity stays as it is, and null gives null.
	 */
	public static String decodeHTMLEntities(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Integer code;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				code = Integer.valueOf(name.substring(2), 16);
			} else if (name.startsWith("#")) {
				code = Integer.valueOf(name.substring(1));
			} else {
				code = NAMED.get(name);
			}
			// A decimal entity above the Unicode maximum, such as &#9999999;, is kept as written.
			String replacement = (code != null && Character.isValidCodePoint(code))
					? new String(Character.toChars(code)) : m.group();
			// Quoting matters: &#36; decodes to $, which appendReplacement would otherwise read as
			// a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
