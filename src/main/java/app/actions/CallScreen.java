/*
 * Drives the in-call screen: it picks which Telecom call to show, draws the caller, the call state
 * and the controls on a canvas, and maps keypad keys to answering, ending, silencing, DTMF, volume
 * and an options menu. When Telecom asks which SIM to use, the screen becomes a SIM picker that
 * sets the chosen account, saves it in preferences and, after the call, may offer to make it
 * permanent. Call state is read again from the shared CallHelper lists and audio state each time
 * it is needed. The animation tick, the silenced and ended flags and the picker lists are kept on
 * the instance. A proximity wake lock follows the call state and the speaker route through
 * updateProximityLock.
 */
package app.actions;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.ResultTask;
import app.Strings;
import app.calls.CallHelper;
import app.calls.CallRecorder;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.calls.SortComparator;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.ActionRunnable;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;
import app.launcher.YesNoPrompt;

import com.belnovio.launcher.MainActivity;

import kotlin.Triple;
import kotlin.Pair;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Key handler for calls. Its methods call pickCurrentCall afresh on each use instead of keeping a
 * call reference, so the screen follows changes between calls without extra bookkeeping.
 */
public final class CallScreen extends BaseKeyHandler {
    /**
     * Set once the call is over. Drawing then shows the final duration, the soft key labels
     * disappear and any short key press closes the screen.
     */
    public boolean ended;
    /**
     * Becomes true after the ringer is silenced, either by SOFT_R or by opening quick replies. A
     * second SOFT_R press while ringing then ends the call instead of silencing again.
     */
    public boolean silenced;
    /**
     * Counter behind the ringing shake, the sound-wave bars, the animated dots and the blinking
     * record mark. draw only reads it.
     */
    public int animTick;

    /**
     * Tones sent during an active call. They are shown under the state line and capped at 20
     * characters.
     */
    public final StringBuilder dtmfHistory;

    public final CallAction callListener = new CallAction(2, this);
    public final ResultTask refreshTask;
    public final TickRunnable tickTask;
    public PowerManager.WakeLock proximityLock;

    /**
     * Together with accountLabel, caches the SIM label for the shown call's account, so active
     * subscriptions are queried only when the account handle changes.
     */
    public PhoneAccountHandle lastAccount;
    public String accountLabel;

    /**
     * Parallel to simLabels. It holds more than one entry only while the picker is showing, and
     * selectSim empties it again.
     */
    public List simHandles;
    public Object simLabels;
    /**
     * Highlighted row of the picker. UP and DOWN move it, and CALL or OK confirm it.
     */
    public int selectedSim;
    /**
     * Subscription index chosen in the picker that askRememberSim may offer to keep as the
     * default. -1 means no offer.
     */
    public int preferredSim;
    /**
     * The call already handled by pickPhoneAccount. It keeps the picker setup and vibration to one
     * run per call, even though onResume calls that method repeatedly.
     */
    public Call pendingCall;


    public CallScreen(MainActivity host) {
        super(host);

        refreshTask = new ResultTask(host, this, 3, false);

        tickTask = new TickRunnable(1, this, host);

        dtmfHistory = new StringBuilder();


        // Subscribes to shared call events and starts the periodic tick on the activity handler
        // before the first lock check.
        CallHelper.listeners.add(callListener);
        host.handler.post(tickTask);
        this.updateProximityLock();
        // Both SIM lists start empty, so isSimPickerActive stays false until pickPhoneAccount
        // fills them.
        this.simLabels = this.simHandles = EmptyList.INSTANCE;
        this.preferredSim = -1;
    }

    /**
     * The picker shows only while the call waits for an account choice (Telecom state 8) and at
     * least two accounts are offered. A single account is selected without asking.
     */
    public final boolean isSimPickerActive() {
        return !this.ended && currentCallState() == 8 && this.simHandles.size() > 1;
    }

    /**
     * Returns the Telecom state of the call chosen by pickCurrentCall, or 7 (disconnected) when
     * there is none. Most screen logic branches on this value and calls it again each time instead
     * of storing it.
     */
    public static int currentCallState() {
        int state;
        Call call = pickCurrentCall();
        if (call != null) {
            state = call.getState();
        } else {
            state = 7;
        }

        return state;
    }

    /** Prefers a ringing call, then an active one, then one being dialled, then any call left. */
    public static Call pickCurrentCall() {
        ArrayList calls = CallHelper.ringingCalls;

        for (Object element : calls) {
            if (CallHelper.getState((Call) element) == 2) {
                return (Call) element;
            }
        }

        for (Object element : calls) {
            if (CallHelper.getState((Call) element) == 4) {
                return (Call) element;
            }
        }

        for (Object element : calls) {
            Call candidate = (Call) element;
            // Dialling is checked through CallHelper, while connecting (9) is read straight from
            // the call.
            if (CallHelper.getState(candidate) == 1 || candidate.getState() == 9) {
                return candidate;
            }
        }

        return (Call) CollectionsKt.lastOrNull(calls);
    }

    /**
     * Acts only when the shown call is in state 8 and differs from pendingCall. It then picks one
     * of four outcomes: gather the offered accounts and auto-select a single one, report that
     * there are none, or fill the picker lists and preselect the last used SIM before vibrating
     * and redrawing.
     */
    public final void pickPhoneAccount() {
        Call call = pickCurrentCall();
        if (call == null) {
            return;
        }

        if (call.getState() == 8 && this.pendingCall != call) {
            this.pendingCall = call;
            MainActivity host = this.host;
            TelecomManager telecom = host.getSystemService(TelecomManager.class);

            Bundle extras = call.getDetails().getExtras();
            List accounts = null;
            ArrayList offered;
            if (extras != null) {
                offered = extras.getParcelableArrayList("selectPhoneAccountAccounts");
            } else {
                offered = null;
            }

            // Accounts offered in the call extras take priority. An empty offered list counts as
            // none; all call-capable accounts are used instead, or an empty list if that lookup
            // throws.
            if (offered != null && !offered.isEmpty()) {
                accounts = offered;
            }

            if (accounts == null) {
                try {
                    accounts = telecom.getCallCapablePhoneAccounts();
                } catch (Exception e) {
                    accounts = EmptyList.INSTANCE;
                }
            }

            // This sorted order is the picker order, so row numbers, digit keys and SOFT_L/SOFT_R
            // all index into it.
            List sorted = CollectionsKt.sortedWith(accounts, new PhoneAccountComparator(0, this));
            // With exactly one account the call proceeds on it without the picker. A failure there
            // is ignored and simHandles stays empty.
            if (sorted.size() == 1) {
                try {
                    call.phoneAccountSelected((PhoneAccountHandle) sorted.get(0), false);
                } catch (Exception e) {
                }
                return;
            }

            // With no accounts only a toast is shown. The lists stay empty, so the picker never
            // appears for this call.
            if (sorted.isEmpty()) {
                MainActivity.showToast(host, "Нет SIM для вызова", 0L, 6);

                return;
            }

            this.simHandles = sorted;
            ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (PhoneAccountHandle handle : (List<PhoneAccountHandle>) sorted) {
                labels.add(PhoneUtilsKt.getSimLabel(host, handle));
            }

            this.simLabels = labels;

            // preselect the SIM used for the previous call, if it is still offered
            Iterator iterator = sorted.iterator();
            // Counts up to the first handle whose subscription index matches the saved
            // sim_last_call. Running off the end gives -1, which falls back to row 0. Example:
            // saved value 1, with handles mapping to 0 and 1, stops at last = 1.
            int last = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    last = -1;
                    break;
                }
                PhoneAccountHandle handle = (PhoneAccountHandle) iterator.next();
                if (PhoneUtilsKt.findSubscriptionIndex(host, handle) == AppPrefs.getPrefs().getInt("sim_last_call", -1)) {
                    break;
                }
                ++last;
            }

            this.selectedSim = last >= 0 ? last : 0;

            // Waveform with no initial delay and two 120 ms pulses 80 ms apart, played once
            // (repeat index -1). From API 31 the vibrator is reached through VibratorManager. Any
            // failure is ignored.
            long[] pattern = new long[]{0L, 120L, 80L, 120L};

            try {
                Vibrator vibrator;
                if (Build.VERSION.SDK_INT >= 31) {
                    vibrator = host.getSystemService(VibratorManager.class).getDefaultVibrator();
                } else {
                    vibrator = host.getSystemService(Vibrator.class);
                }

                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } catch (Exception e) {
            }

            this.refresh();
        }
    }

    /**
     * Assigns the account at index to the current call. A missing call or an out-of-range index
     * does nothing. A rejected selection only shows a toast and leaves the picker open.
     */
    public final void selectSim(int index) {
        Call call = pickCurrentCall();
        if (call == null) {
            return;
        }
        PhoneAccountHandle handle = (PhoneAccountHandle) CollectionsKt.getOrNull(this.simHandles, index);
        if (handle == null) {
            return;
        }

        MainActivity host = this.host;
        int subId = PhoneUtilsKt.findSubscriptionIndex(host, handle);

        try {
            call.phoneAccountSelected(handle, false);
        } catch (Exception e) {
            MainActivity.showToast(host, "Не удалось выбрать SIM", 0L, 6);

            return;
        }

        // Stored only after a successful selection, so the next picker preselects this SIM.
        AppPrefs.getPrefs().edit().putInt("sim_last_call", subId).apply();

        // Queues the remember-SIM offer only when getSimCalls is negative and the question has
        // never been asked. askRememberSim shows it after the call has ended.
        if (AppPrefs.getSimCalls() < 0 && !AppPrefs.getPrefs().getBoolean("sim_remember_asked", false)) {
            this.preferredSim = subId;
        }

        // Emptying the handles closes the picker through isSimPickerActive.
        this.simHandles = EmptyList.INSTANCE;
        this.refresh();

    }

    /**
     * Release errors are swallowed and the field is cleared anyway, so a later updateProximityLock
     * can acquire a fresh lock.
     */
    public final void releaseProximityLock() {
        try {
            PowerManager.WakeLock lock = this.proximityLock;
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (Exception e) {
        }

        this.proximityLock = null;
    }

    /** Keeps the screen off near the ear while a non-ringing call runs without the speaker. */
    public final void updateProximityLock() {
        // The lock is wanted when a call exists, the screen is not ended, the call is not ringing
        // and the audio route is not the speaker (8). A null audio state counts as not speaker.
        boolean want;

        if (!this.ended && pickCurrentCall() != null && currentCallState() != 2) {
            CallAudioState audio = CallHelper.audioState;
            if (audio != null && audio.getRoute() == 8) {
                want = false;
            } else {
                want = true;
            }
        } else {
            want = false;
        }

        try {
            // Level 32 is the proximity screen-off wake lock. It is taken only where supported and
            // only when none is held, so repeated calls never stack locks.
            if (want && this.proximityLock == null) {
                PowerManager pm = this.host.getSystemService(PowerManager.class);

                if (pm.isWakeLockLevelSupported(32)) {
                    PowerManager.WakeLock lock = pm.newWakeLock(32, "belnovio:prox");
                    lock.acquire();
                    this.proximityLock = lock;
                }
            } else if (!want && this.proximityLock != null) {
                this.releaseProximityLock();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Draws top to bottom, advancing y after each block: avatar and animation, name, number, the
     * app or SIM line, the state line, then either the SIM picker or the recording notes, DTMF
     * digits and toggle buttons.
     */
    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        Call call = pickCurrentCall();
        String number;
        if (call != null) {
            // Without a call this falls back to the last number CallHelper kept, or to empty.
            number = CallHelper.getNumber(call);
        } else {
            number = CallHelper.lastNumber;
            if (number == null) {
                number = "";
            }
        }

        MainActivity host = this.host;
        Pair contact = TelephonyMediaUtils.findContactByNumber(host, number);

        Call viaCall = pickCurrentCall();
        String viaPackage;
        // For external calls this shows the owning app's label, else its package name, else a
        // generic word. Ordinary calls get null here and show the SIM label instead.
        if (viaCall != null) {
            if (!CallHelper.isExternalCall(viaCall)) {
                viaPackage = null;
            } else {
                viaPackage = "приложение";
                PhoneAccountHandle accountHandle = viaCall.getDetails().getAccountHandle();
                if (accountHandle != null) {
                    ComponentName componentName = accountHandle.getComponentName();
                    if (componentName != null) {
                        String packageName = componentName.getPackageName();
                        if (packageName != null) {
                            viaPackage = packageName;
                            try {
                                PackageManager packageManager = host.getPackageManager();
                                viaPackage = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } else {
            viaPackage = null;
        }

        ContactItem item;
        String name;
        // Name lookup order: contact match, then provider lookup by number, then the display name
        // carried by the call. The name stays null when all of them fail.
        if (contact == null || (item = (ContactItem) contact.getFirst()) == null || (name = item.name) == null) {
            name = ContactsProvider.lookupNameByNumber(host, number);
            if (name == null) {
                Call nameCall = pickCurrentCall();
                if (nameCall != null) {
                    name = CallHelper.getDisplayName(nameCall);
                } else {
                    name = null;
                }
            }
        }

        String initial;
        // The avatar letter comes from the contact's section key. Unknown callers get #, or ? when
        // the number is hidden.
        if (contact == null || (item = (ContactItem) contact.getFirst()) == null || (initial = item.sectionKey) == null) {
            if (number.length() == 0) {
                initial = "?";
            } else {
                initial = "#";
            }
        }

        float cx = area.centerX();
        boolean ring = !this.ended && currentCallState() == 2;
        boolean outgoing = !this.ended && (currentCallState() == 1 || currentCallState() == 9);

        float line = m.lineHeight;
        float radius = line * 3.0F;
        float jx = m.spacing;
        int tick;
        float shake;
        // the avatar shakes sideways while the phone rings
        if (ring && (tick = this.animTick) / 2 % 4 < 2) {
            shake = tick % 2 == 0 ? -jx : jx;
        } else {
            shake = 0.0F;
        }

        float gap = 0.6F * line;
        float two = 2;
        float half = radius / two;
        float avatarY = gap + area.top + half;
        AvatarDrawer.drawAvatar(c, m, initial, shake + cx, avatarY, radius, false);
        if (ring || outgoing) {
            // growing "sound wave" bars on both sides of the avatar
            int bars = this.animTick % 3;
            ThemePalette.fillPaint.setColor(ThemePalette.textColor);

            for (int k = 0; k <= bars; ++k) {
                float big = (float) (k * 3 + 3) * jx + half;
                float tall = (float) (k * 2 + 3) * jx;
                float leftX = cx - big;
                c.drawRect(leftX - jx, avatarY - tall, leftX, avatarY + tall, ThemePalette.fillPaint);
                float rightX = cx + big;
                c.drawRect(rightX, avatarY - tall, rightX + jx, avatarY + tall, ThemePalette.fillPaint);
            }
        }

        float y = avatarY + half + line;
        Paint large = m.textPaint;
        large.setTextAlign(Paint.Align.CENTER);
        // A hidden number shows a fixed text. The name or number is wrapped to the area width
        // minus two margins and cut to two lines.
        String shown = name == null
                ? (number.length() == 0 ? "Скрытый номер" : PhoneUtilsKt.normalizePhoneNumber(number))
                : name;
        float margin = m.padding;
        float doubleMargin = margin * two;
        for (String lineText : (List<String>) CollectionsKt.take(SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(area.width() - doubleMargin, large), shown), 2)) {
            c.drawText(lineText, cx, y, large);
            y += line;
        }

        Paint small = m.subPaint;
        Paint.Align center = Paint.Align.CENTER;
        small.setTextAlign(center);
        // The number line appears only under a resolved name and only for at least 5 digits. A
        // contact match prefixes the phone type label.
        if (name != null && number.length() > 0 && PhoneUtilsKt.digitsOnly(number).length() >= 5) {
            String typeLabel;
            if (contact != null) {
                typeLabel = ((ContactItem) contact.getFirst()).getTypeLabel(((Number) contact.getSecond()).intValue()).concat("  ");
            } else {
                typeLabel = "";
            }

            c.drawText(typeLabel.concat(PhoneUtilsKt.normalizePhoneNumber(number)), cx, y - line * 0.25F, small);
            y = gap + y;
        }

        if (viaPackage != null) {
            SceneRenderer.drawText(c, "через ".concat(viaPackage), cx, y - 0.25F * line, small);
            y = gap + y;
        } else {
            Call accountCall = pickCurrentCall();
            Call.Details details;
            PhoneAccountHandle simAccount;
            String account;
            if (accountCall != null && (details = accountCall.getDetails()) != null
                    && (simAccount = details.getAccountHandle()) != null) {
                // The label is recomputed only when the account changes. With fewer than two
                // active subscriptions it is null and no SIM line is drawn. Without an account the
                // previous label is reused.
                if (!simAccount.equals(this.lastAccount)) {
                    this.lastAccount = simAccount;
                    this.accountLabel = PhoneUtilsKt.getActiveSubscriptions(host).size() < 2
                            ? null
                            : PhoneUtilsKt.getSimLabel(host, simAccount);
                }
                account = this.accountLabel;
            } else {
                account = this.accountLabel;
            }

            if (account != null) {
                c.drawText(account, cx, y - 0.25F * line, small);
                y = gap + y;
            }
        }

        y += line * 0.5F;
        String state;
        // When ended, the state line shows the final duration, or a dash when lastUpdate is not
        // positive. An active call shows the time since connect, clamped at zero. Ringing and
        // dialling show 0 to 3 dots that change every 2 ticks.
        if (this.ended) {
            String dur = DateUtils.formatDuration(CallHelper.lastUpdate / 1000);
            state = CallHelper.lastUpdate <= 0L ? "—" : dur;
        } else if (currentCallState() == 4) {
            long now = System.currentTimeMillis();
            Call active = pickCurrentCall();
            Call.Details details;
            long connectTime;
            if (active != null && (details = active.getDetails()) != null) {
                connectTime = details.getConnectTimeMillis();
            } else {
                connectTime = 0L;
            }

            state = DateUtils.formatDuration(Math.max(0L, (now - connectTime) / 1000));
        } else if (ring) {
            state = Strings.concat("звонит", StringsKt.repeat(".", this.animTick / 2 % 4));
        } else if (currentCallState() == 3) {
            state = "на удержании";
        } else if (currentCallState() == 8) {
            state = "выберите SIM";
        } else {
            state = Strings.concat("вызов", StringsKt.repeat(".", this.animTick / 2 % 4));
        }

        float fontSize = m.smallTextSize;
        Paint infoPaint = ThemePalette.createTextPaintDefaults(fontSize * 1.5F, 0, center, 2);

        // In picker mode the rows replace the state line and the buttons, and the method returns
        // early.
        if (this.isSimPickerActive()) {

            float itemH = line * 1.9F;
            float listX = doubleMargin + area.left;
            float listR = area.right - doubleMargin;

            Iterator labels = ((Iterable) this.simLabels).iterator();
            int index = 0;
            while (labels.hasNext()) {
                int position = index + 1;
                String label = (String) labels.next();

                boolean selected = index == this.selectedSim;

                if (selected) {
                    Paint highlight = ThemePalette.fillPaint;
                    highlight.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                    highlight.setAntiAlias(true);
                    float corner = jx * 1.5F;
                    c.drawRoundRect(listX, y, listR, y + itemH, corner, corner, highlight);
                    highlight.setAntiAlias(false);
                }

                int color = selected ? ThemePalette.backgroundColor : ThemePalette.textColor;
                // The number box is a square of side itemH minus 6 units, inset 3 units, outlined
                // by four strips one unit thick.
                float bs = itemH - 6 * jx;
                float inset = jx * 3;
                float bx = inset + listX;
                float by = inset + y;
                Paint fill = ThemePalette.fillPaint;
                fill.setColor(color);
                float bxr = bx + bs;
                c.drawRect(bx, by, bxr, by + jx, fill);
                float byb = by + bs;
                c.drawRect(bx, byb - jx, bxr, byb, fill);
                c.drawRect(bx, by, bx + jx, byb, fill);
                c.drawRect(bxr - jx, by, bxr, byb, fill);
                Paint digPaint = ThemePalette.createTextPaintDefaults(1.3F * fontSize, 0, Paint.Align.CENTER, 2);
                digPaint.setColor(color);
                c.drawText(String.valueOf(position), bs / two + bx, 0.75F * bs + by, digPaint);
                Paint subPaint = ThemePalette.createTextPaintDefaults(1.15F * fontSize, 0, Paint.Align.LEFT, 2);
                subPaint.setColor(color);

                // Only the text after the first " · " is shown. It is translated and cut with an
                // ellipsis to fit the row, and breakText is clamped at 0 for very narrow rows.
                int separator = StringsKt.indexOf(label, " · ", 0, false);
                if (separator != -1) {
                    label = label.substring(separator + 3, label.length());
                }

                float maxSubW = listR - bx - bs - doubleMargin;

                String sub = Translator.translate(label);
                if (!(subPaint.measureText(sub) <= maxSubW)) {
                    int breakText = subPaint.breakText(sub, true, maxSubW - subPaint.measureText("…"), null);
                    if (breakText < 0) {
                        breakText = 0;
                    }
                    sub = Strings.substringConcat(sub, 0, breakText, "substring(...)", "…");
                }
                c.drawText(sub, bxr + margin, itemH * 0.62F + y, subPaint);

                // Rows step by their own height plus 2 units of spacing.
                y = jx * two + itemH + y;
                index = position;
            }

            ThemePalette.fillPaint.setColor(ThemePalette.textColor);
            small.setTextAlign(Paint.Align.CENTER);
            small.setColor(ThemePalette.textColor);
            // The footer lists the valid digits, from 1 to the number of SIMs, joined with "или".
            SceneRenderer.drawText(c, "Нажмите ".concat(CollectionsKt.joinToString(new IntRange(1, ((List) this.simLabels).size()), " или ", "", "", -1, "...", null)), area.centerX(), y + line, small);
            SceneRenderer.drawText(c, "красная — отмена", area.centerX(), line * 1.8F + y, small);
            // The shared paints are put back to left alignment before leaving, as at the end of
            // the normal path, because other drawers use the same paints.
            Paint.Align left = Paint.Align.LEFT;
            small.setTextAlign(left);
            large.setTextAlign(left);
            return;
        }

        c.drawText(state, cx, fontSize * 0.5F + y, infoPaint);
        y += line * 1.2F;

        if (this.ended && CallRecorder.recordingEnabled) {
            c.drawText(Translator.translate("Запись сохранена"), cx, y, small);
            small.setTextAlign(center);
            c.drawText(Translator.translate("Журнал → Записи разговоров"), cx, line * 0.7F + y, small);
            y += line * 1.5F;
        }

        StringBuilder history = this.dtmfHistory;
        // Sent DTMF digits are shown only while the call is active.
        if (history.length() > 0 && currentCallState() == 4) {
            c.drawText(history.toString(), cx, y, large);
            y += line;
        }

        if (!this.ended) {
            Call recordedCall = pickCurrentCall();
            if (recordedCall != null && CallRecorder.isRecordingProperty(recordedCall)) {
                // The record mark blinks with the parity of animTick.
                String rec = (this.animTick % 2 == 0 ? "● " : "   ") + Translator.translate("Запись");
                c.drawText(rec, cx, y, small);
            }
        }

        // The reply-by-SMS hint appears only for ringing non-external calls. After silencing, it
        // shows the silent state instead.
        if (ring && viaPackage == null) {
            SceneRenderer.drawText(c, this.silenced ? "без звука" : "ОК — ответить SMS", cx, area.bottom - margin, small);
        }

        // Speaker, mic and hold toggles share the width in equal columns. An active toggle is
        // drawn in the text colour, an inactive one in the accent colour.
        if (!this.ended && !ring) {
            CallAudioState speakerState = CallHelper.audioState;
            Triple speaker = new Triple(TelephonyMediaUtils.glyphMap9Rows, "Громк.",
                    speakerState != null && speakerState.getRoute() == 8);
            CallAudioState muteState = CallHelper.audioState;
            Triple mic = new Triple(TelephonyMediaUtils.glyphMap9RowsAlt, "Микр.",
                    muteState != null ? muteState.isMuted() : false);
            List buttons = CollectionsKt.listOf(new Triple[]{speaker, mic,
                    new Triple(TelephonyMediaUtils.glyphMap7RowsF, "Удерж.", currentCallState() == 3)});

            float btnSize = jx * 1.6F;
            // Example: three buttons on a 240-wide area give columns 80 wide, centred at 40, 120
            // and 200 from the left edge.
            float spacing = area.width() / buttons.size();
            Iterator iterator = buttons.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                int next = index + 1;
                Triple button = (Triple) iterator.next();
                String[] icon = (String[]) button.getFirst();
                String label = (String) button.getSecond();
                boolean active = (Boolean) button.getThird();

                float rcx = spacing / two + (index * spacing + area.left);
                float rcy = area.bottom - line * 1.6F;

                int fgColor = active ? ThemePalette.textColor : ThemePalette.accentColor;
                AppController.draw(c, icon, rcx, rcy, btnSize, fgColor);
                small.setColor(fgColor);
                c.drawText(label, rcx, line * 0.9F + rcy, small);
                small.setColor(ThemePalette.textColor);
                index = next;
            }
        }

        Paint.Align left = Paint.Align.LEFT;
        small.setTextAlign(left);
        large.setTextAlign(left);
    }

    @Override
    public final String getOkLabel() {
        if (!this.ended && currentCallState() == 2) {
            Call call = pickCurrentCall();
            if (call == null || !CallHelper.isExternalCall(call)) {
                return "SMS";
            }
        }

        return null;
    }


    @Override
    public final String getBackLabel() {
        String label;
        if (this.ended) {
            label = null;
        } else if (this.isSimPickerActive()) {
            label = "SIM 2";
        } else if (currentCallState() == 2) {
            label = this.silenced ? "Отклон." : "Без зв.";
        } else {
            label = "Отбой";
        }

        return label;
    }

    @Override
    public final String getActionLabel() { return this.ended ? null : (this.isSimPickerActive() ? "SIM 1" : (currentCallState() == 2 ? "Ответ" : "Опции")); }

    @Override
    public final String getHeaderTitle() {

        Call call = pickCurrentCall();
        if (call == null || this.ended) {
            return "Вызов завершён";
        } else if (currentCallState() == 2) {
            return "Входящий вызов";
        } else if (currentCallState() == 1 || currentCallState() == 9 || currentCallState() == 0) {
            return "Вызов";
        } else if (currentCallState() == 3) {
            return "Удержание";
        } else if (currentCallState() == 4) {
            return "Разговор";
        } else {
            return currentCallState() == 8 ? "С какой SIM звонить?" : "Вызов";
        }
    }

    @Override
    public final String getStatus() {

        String status;
        if (CallHelper.ringingCalls.size() > 1) {
            status = CallHelper.ringingCalls.size() + " выз.";
        } else {
            status = null;
        }

        return status;
    }

    @Override
    public final void onClose() {
        CallHelper.listeners.remove(this.callListener);
        MainActivity host = this.host;
        host.handler.removeCallbacks(this.tickTask);
        host.handler.removeCallbacks(this.refreshTask);

        this.releaseProximityLock();
    }

    @Override
    public final void onHide() {
        this.releaseProximityLock();
    }

    @Override
    public final boolean onKey(KeyCode k, boolean lp) {
        MainActivity host = this.host;
        if (this.ended) {
            if (!lp) {
                host.removeScreen(this);
                this.askRememberSim();
            }

            return true;
        }

        Call call = pickCurrentCall();
        if (call == null) {
            return true;
        }

        int state = currentCallState();
        if (this.isSimPickerActive()) {
            if (lp) {
                return true;
            }

            // SOFT_L and SOFT_R pick rows 0 and 1 directly. A digit from 1 to size picks that row,
            // and CALL or OK confirm the highlighted one.
            if (k == KeyCode.SOFT_L) {
                this.selectSim(0);
            } else if (k == KeyCode.SOFT_R) {
                this.selectSim(1);
            } else {
                int size = this.simHandles.size();
                int digit = k.digit();
                if (1 <= digit && digit <= size) {
                    this.selectSim(k.digit() - 1);
                } else if (k != KeyCode.CALL && k != KeyCode.OK) {
                    // floor modulo keeps the selection wrapping around the list
                    if (k == KeyCode.UP) {
                        int prev = this.selectedSim - 1;
                        int count = this.simHandles.size();
                        int rest = prev % count;
                        this.selectedSim = rest + (count & ((rest ^ count) & (-rest | rest)) >> 31);
                    } else if (k == KeyCode.DOWN) {
                        int next = this.selectedSim + 1;
                        int count = this.simHandles.size();
                        int rest = next % count;
                        this.selectedSim = rest + (count & ((rest ^ count) & (-rest | rest)) >> 31);
                    } else if (k == KeyCode.END || k == KeyCode.CLEAR) {
                        // Cancelling ends the call rather than just closing the picker.
                        CallHelper.endCall(call);
                    }
                } else {
                    this.selectSim(this.selectedSim);
                }
            }

            this.refresh();
            return true;
        }

        if (lp && k != KeyCode.UP && k != KeyCode.DOWN) {
            return true;
        }

        if (k == KeyCode.CALL) {
            // CALL answers a ringing call. Otherwise, when there are several calls, it resumes the
            // first held one.
            if (state == 2) {
                call.answer(0);
            } else if (CallHelper.ringingCalls.size() > 1) {
                unholdOther();
            }
        } else if (k == KeyCode.OK && state == 2) {
            // OK while ringing opens quick SMS replies built from the saved templates and silences
            // the ringer first. External calls and hidden numbers cannot be replied to.
            if (!CallHelper.isExternalCall(call)) {
                String number = CallHelper.getNumber(call);
                if (number.length() == 0) {
                    MainActivity.showToast(host, "Номер скрыт", 0L, 6);
                } else {
                    try {
                        host.getSystemService(TelecomManager.class).silenceRinger();
                    } catch (Exception e) {
                    }

                    this.silenced = true;
                    Iterable templates = AppPrefs.getTemplates();
                    ArrayList replies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(templates, 10));
                    for (String template : (Iterable<String>) templates) {
                        replies.add(new OptionItem(template, null, null, null, null, 30));
                    }
                    host.openScreen(new ActionMenu(call, number, host, replies));
                }
            }
        } else if (k != KeyCode.SOFT_L && k != KeyCode.OK) {
            // The first SOFT_R press while ringing only silences. Later presses, and END, fall
            // through to ending the call.
            if (k == KeyCode.SOFT_R && state == 2 && !this.silenced) {
                this.silenced = true;
                try {
                    host.getSystemService(TelecomManager.class).silenceRinger();
                } catch (Exception e) {
                }
            } else if (k != KeyCode.SOFT_R && k != KeyCode.END) {
                // CLEAR minimises unless the call is ringing. It returns before the final refresh.
                if (k == KeyCode.CLEAR && state != 2) {
                    host.minimizeCall();
                    return true;
                }

                // With the any_key_answer setting, digits, star and pound answer a ringing call
                // instead of doing anything else.
                if (state == 2 && AppPrefs.getBoolean2("any_key_answer", false) && (k.isDigit() || k == KeyCode.STAR || k == KeyCode.POUND)) {
                    call.answer(0);
                } else if (k != KeyCode.UP && k != KeyCode.DOWN) {
                    // During an active call, keys that map to a character send a DTMF tone,
                    // schedule a follow-up action on the call after 180 ms, and log the character.
                    // The 21st character pushes out the oldest.
                    if (k.toChar() != null && state == 4) {
                        Character ch = k.toChar();
                        char tone = ch;
                        call.playDtmfTone(tone);
                        host.handler.postDelayed(new ActionRunnable(5, call), 180L);
                        StringBuilder history = this.dtmfHistory;
                        history.append(tone);
                        if (history.length() > 20) {
                            history.deleteCharAt(0);
                        }
                    }
                } else {
                    // UP and DOWN, including long presses, adjust stream 0, the voice call stream,
                    // and show its new level.
                    AudioManager audio = host.getSystemService(AudioManager.class);
                    SceneRenderer.volumeLabel(host, 0, k == KeyCode.UP);
                    host.showVolumeOverlay(audio.getStreamVolume(0), audio.getStreamMaxVolume(0), "Разговор", null);
                }
            } else {
                CallHelper.endCall(call);
            }
        } else if (state == 2) {
            // SOFT_L answers while ringing. Otherwise SOFT_L, or OK, opens the options menu built
            // from the current call's state.
            call.answer(0);
        } else {
            Call current = pickCurrentCall();
            if (current != null) {
                ArrayList items = new ArrayList<>();
                CallAction minimizeAction = new CallAction(3, this);
                items.add(new OptionItem("Свернуть на рабочий стол", "звонок идёт, зелёная — вернуться", null, null, minimizeAction, 12));
                // The recording entry appears only when recording is possible and the call is
                // active. Its text and action depend on whether recording is already running.
                if (CallRecorder.canRecord(current)) {
                    if (current.getState() == 4) {
                        boolean recording = CallRecorder.isRecordingProperty(current);
                        String recordText = recording ? "Остановить запись" : "Записать разговор";
                        CallRecordingAction recordAction = new CallRecordingAction(this, recording, current);
                        items.add(new OptionItem(recordText, null, null, null, recordAction, 14));
                    }
                }

                CallAudioState audio = CallHelper.audioState;
                String speakerText = audio != null && audio.getRoute() == 8
                        ? "Громкая связь: выкл."
                        : "Громкая связь";
                CallAction speakerAction = new CallAction(4, this);
                items.add(new OptionItem(speakerText, null, null, null, speakerAction, 14));

                CallAudioState muteState = CallHelper.audioState;
                String micText = (muteState != null ? muteState.isMuted() : false)
                        ? "Включить микрофон"
                        : "Выключить микрофон";
                CallAction micAction = new CallAction(5, this);
                items.add(new OptionItem(micText, null, null, null, micAction, 14));

                // A held call offers unhold and an active call offers hold. Calls in other states
                // get neither.
                if (current.getState() == 3) {
                    CallMenuAction unholdAction = new CallMenuAction(this, current, 1);
                    items.add(new OptionItem("Снять с удержания", null, null, null, unholdAction, 14));
                } else if (current.getState() == 4) {
                    CallMenuAction holdAction = new CallMenuAction(this, current, 2);
                    items.add(new OptionItem("Удержать", null, null, null, holdAction, 14));
                }

                // Switch and end-all entries appear only when more than one call exists.
                if (CallHelper.ringingCalls.size() > 1) {
                    CallAction switchAction = new CallAction(0, this);
                    items.add(new OptionItem("Переключить", null, null, null, switchAction, 14));
                    CallAction endAllAction = new CallAction(1, this);
                    items.add(new OptionItem("Завершить все", null, null, null, endAllAction, 14));
                }

                CallMenuAction saveAction = new CallMenuAction(this, current, 0);
                items.add(new OptionItem("Записать номер", null, null, null, saveAction, 14));
                host.openScreen(new OptionList(host, "Опции", items, false, 8));
            }
        }

        this.refresh();
        return true;
    }

    @Override
    public final void onResume() {
        this.updateProximityLock();
        this.pickPhoneAccount();
        Context context = this.host;
        context.getSystemService(NotificationManager.class).cancel(1);
    }

    /**
     * Resumes the first call found in the held state (3), if there is one.
     */
    public static void unholdOther() {
        Call call = null;

        for (Object element : CallHelper.ringingCalls) {
            if (CallHelper.getState((Call) element) == 3) {
                call = (Call) element;
                break;
            }
        }

        if (call != null) {
            call.unhold();
        }


    }

    /**
     * The offer appears at most once, because the flag is written before the prompt and selectSim
     * only sets preferredSim while the flag is unset. The SIM name comes from the active
     * subscription at index preferredSim in the sorted list, using the carrier name before the
     * display name, trimmed. A failed lookup or a missing entry leaves the name empty, so the
     * prompt shows only the number preferredSim + 1.
     */
    public final void askRememberSim() {
        int val = this.preferredSim;
        if (val >= 0 && AppPrefs.getSimCalls() < 0) {
            AppPrefs.getPrefs().edit().putBoolean("sim_remember_asked", true).apply();

            List subs = EmptyList.INSTANCE;
            MainActivity mainActivity = this.host;

            try {
                SubscriptionManager manager = mainActivity.getSystemService(SubscriptionManager.class);
                List<SubscriptionInfo> active;
                if (manager != null) {
                    active = manager.getActiveSubscriptionInfoList();
                } else {
                    active = null;
                }

                subs = CollectionsKt.sortedWith(active == null ? subs : active, new SortComparator(2));
            } catch (Exception e) {
            }

            SubscriptionInfo info = (SubscriptionInfo) CollectionsKt.getOrNull(subs, val);
            String name = null;
            if (info != null) {

                CharSequence carrierName = info.getCarrierName();
                if (carrierName == null) {
                    carrierName = info.getDisplayName();
                    if (carrierName == null) {
                        carrierName = "";
                    }
                }

                name = StringsKt.trim(carrierName.toString()).toString();
            }

            if (name == null) {
                name = "";
            }

            mainActivity.openScreen(new YesNoPrompt(mainActivity, "Всегда звонить с SIM " + (val + 1) + (name.length() > 0 ? " (" + name + ")" : "") + "?\nИзменить: Сервис → Вызовы", new CallAction3(val, this)));
        }

    }

}
