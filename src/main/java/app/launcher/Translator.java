package app.launcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import y.j_2;

/** Translates the app's Cyrillic UI strings into the active language. */
public abstract class Translator {
	public static final List languages = g.k_2.R(new f.b_2[]{
		new f.b_2("", ""),
		new f.b_2("", "English"),
		new f.b_2("", "")});
	public static volatile String currentLanguage;
	public static volatile Object translations;
	public static volatile List patternRules;
	public static volatile List suffixRules;
	public static volatile List prefixRules;
	public static final ConcurrentHashMap<String, String> cache;
	public static final HashMap<String, SimpleDateFormat> dateFormatCache;
	static {
		currentLanguage = "";
		translations = g.s.a;
		patternRules = g.r_2.a_3;
		suffixRules = g.r_2.a_3;
		prefixRules = g.r_2.a_3;
		cache = new ConcurrentHashMap<>();
		dateFormatCache = new HashMap<>();
	}

	public static SimpleDateFormat getDateFormat(String pattern) {

		String key = currentLanguage + "|" + pattern;
		SimpleDateFormat format = dateFormatCache.get(key);
		if (format == null) {
			String language = currentLanguage;
			Locale locale;
			if (q.d_2.a(language, "")) {
				locale = Locale.ENGLISH;
			} else if (q.d_2.a(language, "")) {
				locale = Locale.CHINA;
			} else {
				locale = new Locale("");
			}
			format = new SimpleDateFormat(pattern, locale);
			dateFormatCache.put(key, format);
		}
		return format;
	}

	public static boolean containsCyrillic(String string) {

		for (int i = 0, length = string.length(); i < length; i++) {
			char c = string.charAt(i);
			if (('А' <= c && c < 'ѐ') || c == 'ё' || c == 'Ё') return true;
		}
		return false;
	}

	public static TranslationRule compilePattern(String template, String out) {

		StringBuilder sb = new StringBuilder("^");
		for (int i = 0; i < template.length();) {
			if (template.startsWith("{}", i)) {
				sb.append("");
				i += 2;
			} else {
				char ch = template.charAt(i);
				String quoted = Pattern.quote(String.valueOf(ch));
				q.d_2.d(quoted, "quote(...)");
				sb.append(quoted);
				i++;
			}
		}
		String pattern = sb.append('$').toString();
		q.d_2.d(pattern, "toString(...)");
		Pattern compile = Pattern.compile(pattern, Pattern.DOTALL);
		q.d_2.d(compile, "compile(...)");
		return new TranslationRule(new y.h_2(compile), out);
	}

	public static void loadDictionary(Context ctx, String code) {
		q.d_2.e(ctx, "ctx");
		q.d_2.e(code, "code");
		// Codes missing from the language list fall back to the default language.
		Iterator it = languages.iterator();
		boolean listed;
		while (true) {
			if (it.hasNext()) {
				if (!q.d_2.a(((f.b_2) it.next()).a, code)) continue;
				listed = true;
				break;
			}
			listed = false;
			break;
		}
		if (!listed) code = "";
		currentLanguage = code;
		cache.clear();
		if (code.equals("")) {
			translations = g.s.a;
			patternRules = g.r_2.a_3;
			suffixRules = g.r_2.a_3;
			prefixRules = g.r_2.a_3;
			return;
		}
		HashMap<String, String> dictionary = new HashMap<>(2048);
		ArrayList<TranslationRule> rules = new ArrayList<>();
		try {
			InputStream open = ctx.getAssets().open("" + code + ".tsv");
			q.d_2.d(open, "open(...)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(open, y.a_2.a), 8192);
			Throwable thrown = null;
			try {
				for (Iterator lines = c.a_2.u(reader).iterator(); lines.hasNext();) {
					String line = (String) lines.next();
					int sep = j_2.d0(line, '\t', false, 6);
					if (sep <= 0 || y.r_2.V(line, "#")) continue;
					String key = line.substring(0, sep);
					q.d_2.d(key, "substring(...)");
					key = y.r_2.U(y.r_2.U(key, "", "\n"), "", "\t");
					String value = line.substring(sep + 1);
					q.d_2.d(value, "substring(...)");
					value = y.r_2.U(y.r_2.U(value, "", "\n"), "", "\t");
					if (value.length() == 0) continue;
					if (j_2.W(key, "{}", false)) {
						rules.add(compilePattern(key, value));
						if (j_2.X(key, '\n')) addPlaceholderEntries(key, value, dictionary, rules);
					} else {
						dictionary.put(key, value);
					}
				}
			} catch (Throwable t) {
				thrown = t;
				throw t;
			} finally {
				c.a_2.g(reader, thrown);
			}
		} catch (Exception ignored) {
		}
		// Multi-line entries also provide translations for their single lines.
		Set entries = dictionary.entrySet();
		q.d_2.d(entries, "<get-entries>(...)");
		for (Object entry : g.j_2.s0(entries)) {
			q.d_2.d(entry, "next(...)");
			String key = (String) ((Map.Entry) entry).getKey();
			q.d_2.d(key, "component1(...)");
			String translated = (String) ((Map.Entry) entry).getValue();
			q.d_2.d(translated, "component2(...)");
			if (j_2.X(key, '\n')) {
				List keyLines = j_2.p0(key, new char[]{});
				List translatedLines = j_2.p0(translated, new char[]{});
				if (keyLines.size() != translatedLines.size()) continue;
				for (int i = 0, lineCount = keyLines.size(); i < lineCount; i++) {
					if (j_2.g0((CharSequence) keyLines.get(i)) || j_2.g0((CharSequence) translatedLines.get(i)) || !containsCyrillic((String) keyLines.get(i)) || dictionary.containsKey(keyLines.get(i))) continue;
					dictionary.put((String) keyLines.get(i), (String) translatedLines.get(i));
				}
			}
		}
		translations = dictionary;
		patternRules = g.j_2.m0(rules, new SortComparator(3));
		Iterable keys = dictionary.keySet();
		q.d_2.d(keys, "<get-keys>(...)");
		ArrayList<String> selected = new ArrayList<>();
		for (Object item : keys) {
			String text = (String) item;
			if (text.length() >= 3 && !Character.isLetterOrDigit(j_2.h0(text))) selected.add(text);
		}
		suffixRules = g.j_2.m0(selected, new SortComparator(4));
		keys = dictionary.keySet();
		q.d_2.d(keys, "<get-keys>(...)");
		selected = new ArrayList<>();
		for (Object item : keys) {
			String text = (String) item;
			if (text.length() >= 3 && !Character.isLetterOrDigit(j_2.a0(text))) selected.add(text);
		}
		prefixRules = g.j_2.m0(selected, new SortComparator(5));
	}

	/** Index each line of a multi-line, placeholder-carrying entry so numbered strings keep resolving. */
	public static void addPlaceholderEntries(String rawKey, String rawValue, HashMap<String, String> dictionary, ArrayList<TranslationRule> rules) {
		List keyLines = j_2.p0(rawKey, new char[]{});
		List valueLines = j_2.p0(rawValue, new char[]{});
		if (keyLines.size() != valueLines.size()) return;
		y.h_2 numberedFinder = new y.h_2("");
		int offset = 0;
		for (int i = 0, lineCount = keyLines.size(); i < lineCount; i++) {
			// Count the "{}" placeholders on this key line.
			x.b_2 placeholderMatches = new x.b_2(y.h_2.b(new y.h_2("\\{\\}"), (CharSequence) keyLines.get(i)));
			int placeholders = 0;
			while (placeholderMatches.hasNext()) {
				placeholderMatches.next();
				if (++placeholders < 0) {
					g.k_2.U();
					throw null;
				}
			}
			// Collect the placeholder numbers used on the translated line.
			Iterator numbered = y.h_2.b(numberedFinder, (CharSequence) valueLines.get(i)).iterator();
			List indices;
			if (!numbered.hasNext()) {
				indices = g.r_2.a_3;
			} else {
				Integer first = Integer.parseInt((String) ((y.d_2) ((y.e_2) numbered.next()).a()).get(1));
				if (!numbered.hasNext()) {
					indices = c.a_2.v(first);
				} else {
					ArrayList<Integer> all = new ArrayList<>();
					all.add(first);
					while (numbered.hasNext()) {
						all.add(Integer.valueOf(Integer.parseInt((String) ((y.d_2) ((y.e_2) numbered.next()).a()).get(1))));
					}
					indices = all;
				}
			}
			boolean inRange = true;
			for (Object index : indices) {
				int number = ((Number) index).intValue();
				if (number <= offset || number > offset + placeholders) {
					inRange = false;
					break;
				}
			}
			if (inRange) {
				if (!j_2.g0((CharSequence) keyLines.get(i)) && !j_2.g0((CharSequence) valueLines.get(i)) && containsCyrillic((String) keyLines.get(i))) {
					// Renumber the placeholders so they count from this line's first one.
					CharSequence valueLine = (CharSequence) valueLines.get(i);
					y.e_2 match = numberedFinder.a(valueLine, 0);
					String translatedLine;
					if (match != null) {
						int length = valueLine.length();
						StringBuilder builder = new StringBuilder(length);
						int position = 0;
						do {
							Matcher matcher = match.a;
							builder.append(valueLine, position, c.a_2.L(matcher.start(), matcher.end()).a);
							builder.append((CharSequence) ("{" + (Integer.parseInt((String) ((y.d_2) match.a()).get(1)) - offset) + "}"));
							position = c.a_2.L(matcher.start(), matcher.end()).b + 1;
							match = match.b();
						} while (position < length && match != null);
						if (position < length) builder.append(valueLine, position, length);
						translatedLine = builder.toString();
					} else {
						translatedLine = valueLine.toString();
					}
					String sourceLine = (String) keyLines.get(i);
					if (placeholders == 0) {
						if (!dictionary.containsKey(sourceLine)) dictionary.put(sourceLine, translatedLine);
					} else {
						rules.add(compilePattern(sourceLine, translatedLine));
					}
				}
			}
			offset += placeholders;
		}
	}

	/** Translates one UI string, caching the result; text without a translation comes back unchanged. */
	public static String translate(String text) {

		q.d_2.e(text, "");
		if (q.d_2.a(currentLanguage, "") || text.length() < 2 || !containsCyrillic(text)) return text;
		String cached = cache.get(text);
		if (cached != null) return cached;
		String result = (String) ((Map) translations).get(text);
		resolve:
		if (result == null) {
			for (TranslationRule rule : ((List<TranslationRule>) patternRules)) {
				y.e_2 match = rule.pattern.c(text);
				if (match == null) continue;
				result = rule.output;
				int groupCount = ((g.e_2) match.a()).a();
				for (int i = 1; i < groupCount; i++) {
					result = y.r_2.U(result, app.Strings.wrapInt(i, "{", "}"), translate((String) ((y.d_2) match.a()).get(i)));
				}
				break resolve;
			}
			if (j_2.X(text, '\n')) {
				q.g_2 translatedAny = new q.g_2();
				result = g.j_2.e0(j_2.p0(text, new char[]{}), "\n", null, null, new SettingsAction(0, translatedAny), 30);
				if (translatedAny.a) break resolve;
			}
			for (String key : ((List<String>) suffixRules)) {
				if (text.length() > key.length() && y.r_2.V(text, key)) {
					Object translated = ((Map) translations).get(key);
					result = translated + translate(text.substring(key.length()));
					break resolve;
				}
			}
			for (String key : ((List<String>) prefixRules)) {
				if (text.length() > key.length() && y.r_2.Q(text, key, false)) {
					result = translate(text.substring(0, text.length() - key.length())) + String.valueOf(((Map) translations).get(key));
					break resolve;
				}
			}
			result = text;
		}
		if (cache.size() > 4000) cache.clear();
		cache.put(text, result);
		return result;
	}

}
