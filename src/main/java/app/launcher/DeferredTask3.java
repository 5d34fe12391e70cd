/*
 * Delayed task whose work depends on kind. With kind 0 it checks whether a dialled call has
 * started and, if not, counts the failure and saves a report. Any other kind sends callId to
 * "inbox/seen" along with the license cid and device id. Every failure while running is swallowed.
 */
package app.launcher;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeferredTask3 implements Runnable {
    // 0 — проверка, начался ли набранный вызов; иначе — отправка отметки inbox/seen
    public final int kind;

	public final Context context; public final long callId;
	public DeferredTask3(Context ctx, long id, int kind) {
		this.kind = kind; context = ctx; callId = id;
	}

	@Override public void run() {
		switch (kind) {
		case 0:
		// Stays false if TelephonyManager is missing or throws, so the call then counts as not
		// started.
		boolean established = false;
		try {
			TelephonyManager tm = context.getSystemService(TelephonyManager.class);
			established = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		} catch (Exception ignored) {}
		// Вызов успел начаться — отметка снимается без отчёта.
		if (Diagnostics.lastCheckMillis == callId && established) Diagnostics.lastCheckMillis = 0;
		// Reached only when the mark still equals callId, meaning no started call cleared it and
		// no newer dial replaced it. It then counts calls_lost and saves a report with the last
		// message, a summary and the log tail.
		if (Diagnostics.lastCheckMillis == callId) {
			Diagnostics.lastCheckMillis = 0;
			Diagnostics.incrementStat("calls_lost");
			ReportManager.saveReport(context, "call", "Вызов не начался за 12 с после набора", Diagnostics.lastMessage
					+ "\n" + Diagnostics.buildSummary(context) + "\n--- журнал\n" + ReportManager.readLogcatTail());
		}
			break;
		default:
			// Any exception while building or sending the request is ignored, and nothing is
			// retried.
			try {
				JSONObject in = new JSONObject()
						.put("cid", SceneRenderer.getLicenseCid()).put("did", SceneRenderer.resolveDeviceId(context))
						.put("ids", new JSONArray(kotlin.collections.CollectionsKt.listOf(Long.valueOf(callId))));
				SceneRenderer.requestLicense("inbox/seen", in);
			} catch (Exception ignored) {}
			break;
		}
	}
}
