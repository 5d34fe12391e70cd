package app.launcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

/** One TSV line turned into a matcher: template pattern → translated template. */
public final class TranslationRule {
	public final String output;
	public final Regex pattern;
	public TranslationRule(Regex pattern, String output) {

		Intrinsics.checkNotNullParameter(output, "out");
		this.pattern = pattern;
		this.output = output;
	}

}
