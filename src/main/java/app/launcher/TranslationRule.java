package app.launcher;

/** One TSV line turned into a matcher: template pattern → translated template. */
public final class TranslationRule {
	public final String output;
	public final y.h_2 pattern;
	public TranslationRule(y.h_2 pattern, String output) {

		q.d_2.e(output, "out");
		this.pattern = pattern;
		this.output = output;
	}

}
