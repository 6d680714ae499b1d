/*
 * Turns JSON text into maps, lists, strings, Booleans, Longs, Doubles and null with one moving
 * cursor, and writes such values back; parse rejects text left over after the first value.
 */
package stubserver;

import java.util.*;

/** Stand-in helper for the server replacement: a small JSON reader and writer (objects are LinkedHashMaps, whole numbers Longs). */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text.trim());
		Object v = p.value();
		if (p.i != p.s.length()) throw p.bad();
		return v;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	/** A value as text; null gives "". */
	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static long num(Object o, long dflt) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private RuntimeException bad() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i++);
	}

	private Object value() {
		char c = next();
		if (c == '{' || c == '[') {
			boolean isMap = c == '{';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			if (next() != (isMap ? '}' : ']')) {
				i--;
				do {
					if (!isMap) {
						l.add(value());
						continue;
					}
					String k = (String) value();
					if (next() != ':') throw bad();
					m.put(k, value());
				} while ((c = next()) == ',');
				if (c != (isMap ? '}' : ']')) throw bad();
			}
			return isMap ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (char d = s.charAt(i++); d != '"'; d = s.charAt(i++)) {
				if (d == '\\') {
					d = s.charAt(i++);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else {
						int k = "nrtbf".indexOf(d);
						if (k >= 0) d = "\n\r\t\b\f".charAt(k);
					}
				}
				b.append(d);
			}
			return b.toString();
		}
		int start = --i;
		while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
		String w = s.substring(start, i);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map || v instanceof Collection) {
			boolean isMap = v instanceof Map, first = true;
			b.append(isMap ? '{' : '[');
			for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
				if (!first) b.append(',');
				first = false;
				if (isMap) {
					write(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
					b.append(':');
					o = ((Map.Entry<?, ?>) o).getValue();
				}
				write(b, o);
			}
			b.append(isMap ? '}' : ']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c == '<' || c == '>') b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
