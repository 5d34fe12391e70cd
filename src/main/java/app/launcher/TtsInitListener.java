/*
 * Records whether text-to-speech initialised with a usable language, and sets SceneRenderer.busy
 * on failure, which makes ActionRunnable kind 10 show its toast. Once speech is ready it speaks
 * the pending string.
 */
package app.launcher;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
	@Override
	public final void onInit(int status) {
		SceneRenderer.ttsReady = status == 0;
		if (SceneRenderer.ttsReady) {
			TextToSpeech tts = SceneRenderer.tts;
			// A null engine yields -2, so it is treated the same as an unsupported language.
			int languageResult = tts != null ? tts.setLanguage(new Locale("", "")) : -2;
			if (languageResult == -2 || languageResult == -1) { // language missing or not supported
				SceneRenderer.ttsReady = false;
				SceneRenderer.busy = true;
			}
		} else {
			SceneRenderer.busy = true;
		}
		if (SceneRenderer.ttsReady) {
			String pending = SceneRenderer.cachedDeviceId;
			if (pending != null) {
				TextToSpeech tts = SceneRenderer.tts;
				if (tts != null) {
					tts.speak(pending, 0, null, "");
				}
			}
		}
		// Cleared in every outcome, so the pending string is spoken at most once, and never if
		// initialisation failed.
		SceneRenderer.cachedDeviceId = null;
	}

}
