package app.launcher;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
	@Override
	public final void onInit(int status) {
		WaveRenderer.ttsReady = status == 0;
		if (WaveRenderer.ttsReady) {
			TextToSpeech tts = WaveRenderer.tts;
			int languageResult = tts != null ? tts.setLanguage(new Locale("", "")) : -2;
			if (languageResult == -2 || languageResult == -1) { // language missing or not supported
				WaveRenderer.ttsReady = false;
				WaveRenderer.busy = true;
			}
		} else {
			WaveRenderer.busy = true;
		}
		if (WaveRenderer.ttsReady) {
			String pending = WaveRenderer.cachedDeviceId;
			if (pending != null) {
				TextToSpeech tts = WaveRenderer.tts;
				if (tts != null) {
					tts.speak(pending, 0, null, "");
				}
			}
		}
		WaveRenderer.cachedDeviceId = null;
	}

}
