/*
 * Loads a per-language TSV dictionary from assets into static tables and translates strings
 * containing Cyrillic through them. loadDictionary swaps in four tables: exact entries,
 * placeholder pattern rules, and two key lists used for leading and trailing matches. translate
 * tries these tables in that order, plus a line-by-line split, and caches every result. Until
 * loadDictionary selects a listed non-fallback language, translate returns its input unchanged.
 * getDateFormat separately caches one SimpleDateFormat per language and pattern.
 */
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

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** Translates the app's Cyrillic UI strings into the active language. */
public abstract class Translator {
	/**
	 * Pairs of language code and display name; loadDictionary accepts only codes that appear as
	 * the first element of a pair.
	 */
	public static final List languages = CollectionsKt.listOf(new Pair[]{
		new Pair("", ""),
		new Pair("", "English"),
		new Pair("", "")});
	public static volatile String currentLanguage;
	/**
	 * Replaced as a whole map by loadDictionary and read by translate without locking, hence
	 * volatile.
	 */
	public static volatile Object translations;
	public static volatile List patternRules;
	public static volatile List suffixRules;
	public static volatile List prefixRules;
	/**
	 * Maps source text to its result; emptied on every dictionary load and whenever it grows past
	 * 4000 entries.
	 */
	public static final ConcurrentHashMap<String, String> cache;
	/**
	 * Keyed by language and pattern, so switching language yields new formats while old ones stay
	 * cached.
	 */
	public static final HashMap<String, SimpleDateFormat> dateFormatCache;
	static {
		currentLanguage = "";
		translations = MapsKt.emptyMap();
		patternRules = EmptyList.INSTANCE;
		suffixRules = EmptyList.INSTANCE;
		prefixRules = EmptyList.INSTANCE;
		cache = new ConcurrentHashMap<>();
		dateFormatCache = new HashMap<>();
	}

	public static SimpleDateFormat getDateFormat(String pattern) {

		// Example: pattern "HH:mm" is stored under currentLanguage followed by "|HH:mm".
		String key = currentLanguage + "|" + pattern;
		SimpleDateFormat format = dateFormatCache.get(key);
		if (format == null) {
			String language = currentLanguage;
			Locale locale;
			if (Intrinsics.areEqual(language, "")) {
				locale = Locale.ENGLISH;
			} else if (Intrinsics.areEqual(language, "")) {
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
			// 'А' (U+0410) up to but not including U+0450 covers the basic uppercase and lowercase
			// alphabet; 'ё' and 'Ё' lie outside that range and are checked separately.
			if (('А' <= c && c < 'ѐ') || c == 'ё' || c == 'Ё') return true;
		}
		return false;
	}

	public static TranslationRule compilePattern(String template, String out) {

		// The result is anchored with ^ and $, so a rule only matches a whole string.
		StringBuilder sb = new StringBuilder("^");
		for (int i = 0; i < template.length();) {
			// Each "{}" is replaced by the placeholder fragment, and i skips both braces.
			if (template.startsWith("{}", i)) {
				sb.append("");
				i += 2;
			} else {
				char ch = template.charAt(i);
				// Every other character is quoted on its own, so regex metacharacters in the
				// template match literally.
				String quoted = Pattern.quote(String.valueOf(ch));
				Intrinsics.checkNotNullExpressionValue(quoted, "quote(...)");
				sb.append(quoted);
				i++;
			}
		}
		String pattern = sb.append('$').toString();
		Intrinsics.checkNotNullExpressionValue(pattern, "toString(...)");
		Pattern compile = Pattern.compile(pattern, Pattern.DOTALL);
		Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
		return new TranslationRule(new Regex(compile), out);
	}

	public static void loadDictionary(Context ctx, String code) {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		Intrinsics.checkNotNullParameter(code, "code");
		// Codes missing from the language list fall back to the default language.
		Iterator it = languages.iterator();
		boolean listed;
		while (true) {
			if (it.hasNext()) {
				// Only the code element of each pair is compared.
				if (!Intrinsics.areEqual(((Pair) it.next()).getFirst(), code)) continue;
				listed = true;
				break;
			}
			listed = false;
			break;
		}
		if (!listed) code = "";
		currentLanguage = code;
		// Cleared before the tables are rebuilt, so results for the previous language are not
		// returned.
		cache.clear();
		// The fallback language has no asset: all tables are emptied and nothing is read.
		if (code.equals("")) {
			translations = MapsKt.emptyMap();
			patternRules = EmptyList.INSTANCE;
			suffixRules = EmptyList.INSTANCE;
			prefixRules = EmptyList.INSTANCE;
			return;
		}
		HashMap<String, String> dictionary = new HashMap<>(2048);
		ArrayList<TranslationRule> rules = new ArrayList<>();
		// A missing asset or a read error is swallowed; whatever entries were parsed before the
		// failure are still installed below.
		try {
			InputStream open = ctx.getAssets().open("" + code + ".tsv");
			Intrinsics.checkNotNullExpressionValue(open, "open(...)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(open, Charsets.UTF_8), 8192);
			Throwable thrown = null;
			try {
				for (Iterator lines = TextStreamsKt.lineSequence(reader).iterator(); lines.hasNext();) {
					String line = (String) lines.next();
					int sep = StringsKt.indexOf(line, '\t', 0, false);
					// Lines with no tab, with a tab at index 0 (an empty key), or starting with
					// '#' are skipped.
					if (sep <= 0 || StringsKt.startsWith(line, "#", false)) continue;
					String key = line.substring(0, sep);
					Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
					// Key and value go through the same replacements into newline and tab
					// characters, so a single TSV line can carry multi-line text.
					key = StringsKt.replace(StringsKt.replace(key, "", "\n", false), "", "\t", false);
					String value = line.substring(sep + 1);
					Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
					value = StringsKt.replace(StringsKt.replace(value, "", "\n", false), "", "\t", false);
					// An empty translation is dropped, so that source text passes through
					// untranslated.
					if (value.length() == 0) continue;
					// Keys containing "{}" become pattern rules instead of exact entries;
					// multi-line ones are also split per line.
					if (StringsKt.contains(key, "{}", false)) {
						rules.add(compilePattern(key, value));
						if (StringsKt.contains(key, '\n', false)) addPlaceholderEntries(key, value, dictionary, rules);
					} else {
						dictionary.put(key, value);
					}
				}
			} catch (Throwable t) {
				thrown = t;
				throw t;
			} finally {
				// Closes the reader in every case and attaches any close failure to the exception
				// that is already propagating.
				CloseableKt.closeFinally(reader, thrown);
			}
		} catch (Exception ignored) {
		}
		// Multi-line entries also provide translations for their single lines.
		Set entries = dictionary.entrySet();
		Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
		// Iterates a copy of the entries because the loop adds to the dictionary, and putting into
		// a HashMap during live iteration would throw ConcurrentModificationException.
		for (Object entry : CollectionsKt.toList(entries)) {
			Intrinsics.checkNotNullExpressionValue(entry, "next(...)");
			String key = (String) ((Map.Entry) entry).getKey();
			Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
			String translated = (String) ((Map.Entry) entry).getValue();
			Intrinsics.checkNotNullExpressionValue(translated, "component2(...)");
			if (StringsKt.contains(key, '\n', false)) {
				List keyLines = StringsKt.split(key, new char[]{'\n'}, false, 0);
				List translatedLines = StringsKt.split(translated, new char[]{'\n'}, false, 0);
				// Lines are paired by position, so a three-line key with a two-line translation
				// adds nothing.
				if (keyLines.size() != translatedLines.size()) continue;
				for (int i = 0, lineCount = keyLines.size(); i < lineCount; i++) {
					// Blank lines and lines without Cyrillic are skipped, and an existing entry is
					// never overwritten, so explicit single-line entries win.
					if (StringsKt.isBlank((CharSequence) keyLines.get(i)) || StringsKt.isBlank((CharSequence) translatedLines.get(i)) || !containsCyrillic((String) keyLines.get(i)) || dictionary.containsKey(keyLines.get(i))) continue;
					dictionary.put((String) keyLines.get(i), (String) translatedLines.get(i));
				}
			}
		}
		translations = dictionary;
		// The order set by this comparator decides which rule translate tries first, and the first
		// match wins.
		patternRules = CollectionsKt.sortedWith(rules, new SwitchComparator(3));
		Iterable keys = dictionary.keySet();
		Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
		ArrayList<String> selected = new ArrayList<>();
		for (Object item : keys) {
			String text = (String) item;
			// Keys of at least three characters whose last character is not a letter or digit;
			// translate uses them when the text starts with the key.
			if (text.length() >= 3 && !Character.isLetterOrDigit(StringsKt.last(text))) selected.add(text);
		}
		suffixRules = CollectionsKt.sortedWith(selected, new SwitchComparator(4));
		keys = dictionary.keySet();
		Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
		selected = new ArrayList<>();
		for (Object item : keys) {
			String text = (String) item;
			// Keys of at least three characters whose first character is not a letter or digit;
			// translate uses them when the text ends with the key.
			if (text.length() >= 3 && !Character.isLetterOrDigit(StringsKt.first(text))) selected.add(text);
		}
		prefixRules = CollectionsKt.sortedWith(selected, new SwitchComparator(5));
	}

	/** Index each line of a multi-line, placeholder-carrying entry so numbered strings keep resolving. */
	public static void addPlaceholderEntries(String rawKey, String rawValue, HashMap<String, String> dictionary, ArrayList<TranslationRule> rules) {
		List keyLines = StringsKt.split(rawKey, new char[]{'\n'}, false, 0);
		List valueLines = StringsKt.split(rawValue, new char[]{'\n'}, false, 0);
		// Lines are paired by position, so entries whose key and value have different line counts
		// are not split.
		if (keyLines.size() != valueLines.size()) return;
		Regex numberedFinder = new Regex("");
		// Counts the "{}" placeholders on earlier key lines, so numbering on the translated side
		// can be mapped back to each line.
		int offset = 0;
		for (int i = 0, lineCount = keyLines.size(); i < lineCount; i++) {
			// Count the "{}" placeholders on this key line.
			Iterator placeholderMatches = new Regex("\\{\\}").findAll((CharSequence) keyLines.get(i), 0).iterator();
			int placeholders = 0;
			while (placeholderMatches.hasNext()) {
				placeholderMatches.next();
				// Overflow guard kept from the count helper; the counter only goes negative after
				// wrapping past Integer.MAX_VALUE.
				if (++placeholders < 0) {
					CollectionsKt.throwCountOverflow();
					throw null;
				}
			}
			// Collect the placeholder numbers used on the translated line.
			Iterator numbered = numberedFinder.findAll((CharSequence) valueLines.get(i), 0).iterator();
			List indices;
			if (!numbered.hasNext()) {
				indices = EmptyList.INSTANCE;
			} else {
				Integer first = Integer.parseInt((String) ((MatchResult) numbered.next()).getGroupValues().get(1));
				if (!numbered.hasNext()) {
					indices = CollectionsKt.listOf(first);
				} else {
					ArrayList<Integer> all = new ArrayList<>();
					all.add(first);
					while (numbered.hasNext()) {
						all.add(Integer.valueOf(Integer.parseInt((String) ((MatchResult) numbered.next()).getGroupValues().get(1))));
					}
					indices = all;
				}
			}
			boolean inRange = true;
			for (Object index : indices) {
				int number = ((Number) index).intValue();
				// Each number must fall in offset+1..offset+placeholders; example: with offset 1
				// and 2 placeholders, only 2 and 3 pass, and any other number skips the whole
				// line.
				if (number <= offset || number > offset + placeholders) {
					inRange = false;
					break;
				}
			}
			if (inRange) {
				if (!StringsKt.isBlank((CharSequence) keyLines.get(i)) && !StringsKt.isBlank((CharSequence) valueLines.get(i)) && containsCyrillic((String) keyLines.get(i))) {
					// Renumber the placeholders so they count from this line's first one.
					CharSequence valueLine = (CharSequence) valueLines.get(i);
					MatchResult match = numberedFinder.find(valueLine, 0);
					String translatedLine;
					if (match != null) {
						int length = valueLine.length();
						StringBuilder builder = new StringBuilder(length);
						int position = 0;
						do {
							IntRange range = match.getRange();
							builder.append(valueLine, position, range.getFirst());
							// Each match is rewritten with its number minus offset, so a match
							// numbered 3 on a line with offset 1 becomes {2}.
							builder.append((CharSequence) ("{" + (Integer.parseInt((String) match.getGroupValues().get(1)) - offset) + "}"));
							position = range.getLast() + 1;
							match = match.next();
						} while (position < length && match != null);
						if (position < length) builder.append(valueLine, position, length);
						translatedLine = builder.toString();
					} else {
						translatedLine = valueLine.toString();
					}
					String sourceLine = (String) keyLines.get(i);
					// Lines without placeholders become exact entries, but only if none exists;
					// lines with placeholders become further pattern rules.
					if (placeholders == 0) {
						if (!dictionary.containsKey(sourceLine)) dictionary.put(sourceLine, translatedLine);
					} else {
						rules.add(compilePattern(sourceLine, translatedLine));
					}
				}
			}
			// offset advances even for skipped lines, so the numbering of later lines stays
			// aligned.
			offset += placeholders;
		}
	}

	/** Translates one UI string, caching the result; text without a translation comes back unchanged. */
	public static String translate(String text) {

		Intrinsics.checkNotNullParameter(text, "");
		// Returns early, without caching, while the language is the fallback, for strings shorter
		// than two characters, and for text with no Cyrillic.
		if (Intrinsics.areEqual(currentLanguage, "") || text.length() < 2 || !containsCyrillic(text)) return text;
		String cached = cache.get(text);
		if (cached != null) return cached;
		// An exact dictionary hit skips every rule below but is still cached.
		String result = (String) ((Map) translations).get(text);
		resolve:
		if (result == null) {
			for (TranslationRule rule : ((List<TranslationRule>) patternRules)) {
				// matchEntire requires the whole text to match; each captured group is translated
				// recursively and substituted for the marker that wrapInt builds from the group's
				// index.
				MatchResult match = rule.pattern.matchEntire(text);
				if (match == null) continue;
				result = rule.output;
				int groupCount = match.getGroupValues().size();
				for (int i = 1; i < groupCount; i++) {
					result = StringsKt.replace(result, app.Strings.wrapInt(i, "{", "}"), translate((String) match.getGroupValues().get(i)), false);
				}
				break resolve;
			}
			if (StringsKt.contains(text, '\n', false)) {
				Ref.BooleanRef translatedAny = new Ref.BooleanRef();
				// Each line is passed to the SettingsAction transform, which can set
				// translatedAny; the joined result is kept only if that flag was set, otherwise
				// the leading and trailing key checks run.
				result = CollectionsKt.joinToString(StringsKt.split(text, new char[]{'\n'}, false, 0), "\n", "", "", -1, "...", new SettingsAction(0, translatedAny));
				if (translatedAny.element) break resolve;
			}
			for (String key : ((List<String>) suffixRules)) {
				// Text that starts with a key and is longer than it becomes the key's translation
				// followed by the recursive translation of the rest; example: a key "Ошибка: "
				// applied to "Ошибка: сеть" gives the key's translation plus translate("сеть").
				if (text.length() > key.length() && StringsKt.startsWith(text, key, false)) {
					Object translated = ((Map) translations).get(key);
					result = translated + translate(text.substring(key.length()));
					break resolve;
				}
			}
			for (String key : ((List<String>) prefixRules)) {
				// The mirror case: the text ends with a key, so the part before the key is
				// translated recursively and the key's translation is appended.
				if (text.length() > key.length() && StringsKt.endsWith(text, key, false)) {
					result = translate(text.substring(0, text.length() - key.length())) + String.valueOf(((Map) translations).get(key));
					break resolve;
				}
			}
			// Text that matches nothing comes back unchanged, and that result is cached too, so
			// later calls skip the rule scan.
			result = text;
		}
		// Cleared wholesale once it passes 4000 entries instead of evicting single entries.
		if (cache.size() > 4000) cache.clear();
		cache.put(text, result);
		return result;
	}

}
