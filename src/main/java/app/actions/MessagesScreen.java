package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import app.calls.ContactsProvider;
import app.calls.Sms;
import app.calls.SmsRepository;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredTask2;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class MessagesScreen extends BaseKeyHandler {
    public final Paint fillPaint;
    public List messages;
    public final String phone;
    public final Paint strokePaint;
    public final HashSet<Long> unreadIds;
    public float scrollOffset = 0.0f;
    public int selected = -1;
    public boolean loading;

    public MessagesScreen(MainActivity host, String address) {
        super(host);
        this.phone = address;
        this.messages = kotlin.collections.EmptyList.INSTANCE;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.strokePaint = paint;
        Paint fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setAntiAlias(true);
        this.fillPaint = fill;
        this.unreadIds = new HashSet<>();
    }

    public static String statusText(Sms message) {
        String str;
        if (message.isInbox()) {
            str = "";
        } else {
            int type = message.type;
            if (type == 5) {
                str = "ошибка";
            } else if (type != 4 && type != 6) {
                int status = message.status;
                if (status == 0) {
                    str = "\u0434\u043e\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u043e";
                } else if (status >= 64) {
                    str = "\u043d\u0435 \u0434\u043e\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u043e";
                } else {
                    str = "отправлено";
                }
            } else {
                str = "\u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0430\u2026";
            }
        }
        return str;
    }

    @Override
    public final void draw(Canvas canvas, RectF area, TextMetrics metrics) {
        Paint subPaint = metrics.subPaint;
        float titleSize = metrics.titleTextSize;
        if (this.messages.isEmpty()) {
            Paint paint = metrics.textPaint;
            paint.setTextAlign(Paint.Align.CENTER);
            SceneRenderer.drawText(canvas, "\u041d\u0435\u0442 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439", area.centerX(), area.centerY(), paint);
            subPaint.setTextAlign(Paint.Align.CENTER);
            SceneRenderer.drawText(canvas, "Любая цифра — написать", area.centerX(), area.centerY() + titleSize, subPaint);
            subPaint.setTextAlign(Paint.Align.LEFT);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        float padding = metrics.padding;
        float innerPadding = 0.7f * padding;
        float width = area.width() * 0.8f;
        List themes = ThemePalette.themes;
        Paint bodyPaint = ThemePalette.createTextPaintDefaults(metrics.smallTextSize * 0.85f, 0, null, 6);
        float lineHeight = bodyPaint.getTextSize() * 1.45f;
        float doublePadding = innerPadding * 2;
        int charsPerWidth = TextMetrics.getCharsPerWidth(width - doublePadding, bodyPaint);
        float spacing = metrics.spacing;
        float mediumSize = metrics.mediumTextSize;
        // Rows: a header per day, one marker before the first unread message, and a bubble per message
        ArrayList<MessageRow> rows = new ArrayList<>();
        int[] rowOfMessage = new int[this.messages.size()];
        Iterator it = this.messages.iterator();
        int index = 0;
        boolean newMarkerAdded = false;
        String day = "";
        while (it.hasNext()) {
            Sms next = (Sms) it.next();
            String formatDay = DateUtils.formatDay(next.date);
            if (!formatDay.equals(day)) {
                rows.add(new MessageRow(null, formatDay, kotlin.collections.EmptyList.INSTANCE, 0.0f, titleSize * 1.1f));
                day = formatDay;
            }
            if (!newMarkerAdded && this.unreadIds.contains(next.id)) {
                rows.add(new MessageRow(null, "\u0001new", kotlin.collections.EmptyList.INSTANCE, 0.0f, titleSize * 1.5f));
                newMarkerAdded = true;
            }
            ArrayList lines = SceneRenderer.splitLines(charsPerWidth, next.body);
            Iterator lineIt = lines.iterator();
            Float widest = null;
            if (lineIt.hasNext()) {
                float measured = bodyPaint.measureText((String) lineIt.next());
                while (lineIt.hasNext()) {
                    measured = Math.max(measured, bodyPaint.measureText((String) lineIt.next()));
                }
                widest = Float.valueOf(measured);
            }
            float floatValue = widest != null ? widest.floatValue() : 0.0f;
            float bubbleWidth = Math.min(width, floatValue + doublePadding);
            if (bubbleWidth < 20 * spacing) {
                bubbleWidth = 20 * spacing;
            }
            rowOfMessage[index] = rows.size();
            rows.add(new MessageRow(next, null, lines, bubbleWidth, spacing * 2 + (mediumSize * 1.6f + (lines.size() * lineHeight + doublePadding))));
            index++;
        }
        float[] offsets = new float[rows.size()];
        float total = 0.0f;
        int rowIndex = 0;
        for (MessageRow row : rows) {
            offsets[rowIndex] = total;
            total += row.height;
            rowIndex++;
        }
        float height = area.height();
        int selectedRow = rowOfMessage[kotlin.ranges.RangesKt.coerceIn(this.selected, 0, this.messages.size() - 1)];
        float max = Math.max(0.0f, total - height);
        if (this.selected == this.messages.size() - 1) {
            this.scrollOffset = max;
        }
        if (offsets[selectedRow] - this.scrollOffset < 0.0f) {
            this.scrollOffset = offsets[selectedRow];
        }
        if ((offsets[selectedRow] + rows.get(selectedRow).height) - this.scrollOffset > height) {
            this.scrollOffset = (offsets[selectedRow] + rows.get(selectedRow).height) - height;
        }
        this.scrollOffset = kotlin.ranges.RangesKt.coerceIn(this.scrollOffset, 0.0f, max);
        float rowsTop = area.top - this.scrollOffset + (total < height ? height - total : 0.0f);
        this.strokePaint.setStrokeWidth(0.75f * spacing);
        int rowNo = 0;
        for (MessageRow row : rows) {
            float rowY = offsets[rowNo] + rowsTop;
            if (!(row.height + rowY < area.top) && !(rowY > area.bottom)) {
                String title = row.title;
                if (kotlin.jvm.internal.Intrinsics.areEqual(title, "\u0001new")) {
                    RectF band = new RectF(area.left + spacing, rowY + (0.15f * row.height), area.right - spacing, rowY + (0.85f * row.height));
                    this.fillPaint.setColor(ThemePalette.textColor);
                    float radius = 1.5f * spacing;
                    canvas.drawRoundRect(band, radius, radius, this.fillPaint);
                    subPaint.setTextAlign(Paint.Align.CENTER);
                    subPaint.setColor(ThemePalette.backgroundColor);
                    canvas.drawText(Translator.translate("Новые") + ": " + this.unreadIds.size(), area.centerX(), band.centerY() + (mediumSize * 0.4f), subPaint);
                    subPaint.setColor(ThemePalette.textColor);
                    subPaint.setTextAlign(Paint.Align.LEFT);
                } else if (title != null) {
                    subPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("— " + title + " —", area.centerX(), rowY + (0.65f * row.height), subPaint);
                    subPaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    Sms smsMessage = row.sms;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(smsMessage);
                    boolean isSelected = rowNo == selectedRow;
                    List lines = (List) row.lines;
                    float left = smsMessage.isInbox() ? area.left + padding : (area.right - padding) - row.width;
                    float bubbleTop = rowY + spacing;
                    RectF bubble = new RectF(left, bubbleTop, left + row.width, (lines.size() * lineHeight) + bubbleTop + doublePadding);
                    float radius = 2.5f * spacing;
                    boolean filled = smsMessage.isInbox() == isSelected;
                    if (filled) {
                        this.fillPaint.setColor(ThemePalette.textColor);
                        canvas.drawRoundRect(bubble, radius, radius, this.fillPaint);
                    } else {
                        this.fillPaint.setColor(ThemePalette.backgroundColor);
                        canvas.drawRoundRect(bubble, radius, radius, this.fillPaint);
                        this.strokePaint.setColor(ThemePalette.textColor);
                        canvas.drawRoundRect(bubble, radius, radius, this.strokePaint);
                    }
                    if (isSelected) {
                        this.strokePaint.setColor(ThemePalette.textColor);
                        canvas.drawRoundRect(new RectF(bubble.left - spacing, bubble.top - spacing, bubble.right + spacing, bubble.bottom + spacing), radius, radius, this.strokePaint);
                    }
                    bodyPaint.setColor(filled ? ThemePalette.backgroundColor : ThemePalette.textColor);
                    float baseline = bodyPaint.getTextSize() + (bubble.top + innerPadding);
                    Iterator lineIt = lines.iterator();
                    while (lineIt.hasNext()) {
                        canvas.drawText((String) lineIt.next(), bubble.left + innerPadding, baseline, bodyPaint);
                        baseline += lineHeight;
                    }
                    bodyPaint.setColor(ThemePalette.textColor);
                    boolean contains = this.unreadIds.contains(smsMessage.id);
                    if (contains) {
                        this.fillPaint.setColor(ThemePalette.textColor);
                        float areaLeft = area.left;
                        canvas.drawRect(areaLeft + (0.5f * spacing), bubble.top, areaLeft + radius, bubble.bottom, this.fillPaint);
                    }
                    String time = PhoneUtils.TIME_FORMAT.format(new Date(smsMessage.date));
                    String status;
                    String suffix;
                    if (!contains && (status = statusText(smsMessage)).length() != 0) {
                        suffix = "  ".concat(status);
                    } else {
                        suffix = "";
                    }
                    String caption = time + suffix;
                    float captionY = bubble.bottom + (1.3f * mediumSize);
                    subPaint.setTextAlign(smsMessage.isInbox() ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float captionX = smsMessage.isInbox() ? bubble.left + spacing : bubble.right - spacing;
                    canvas.drawText(caption, captionX, captionY, subPaint);
                    subPaint.setTextAlign(Paint.Align.LEFT);
                    if (contains) {
                        String translate = Translator.translate("НОВОЕ");
                        float badgeLeft;
                        if (smsMessage.isInbox()) {
                            badgeLeft = padding * 0.6f + (subPaint.measureText(caption) + captionX);
                        } else {
                            badgeLeft = captionX - subPaint.measureText(caption) - padding * 0.6f - subPaint.measureText(translate) - spacing * 2;
                        }
                        RectF badge = new RectF(badgeLeft, captionY - (1.05f * mediumSize), spacing * 2 + (subPaint.measureText(translate) + badgeLeft), (0.3f * mediumSize) + captionY);
                        this.fillPaint.setColor(ThemePalette.textColor);
                        canvas.drawRoundRect(badge, spacing, spacing, this.fillPaint);
                        subPaint.setColor(ThemePalette.backgroundColor);
                        canvas.drawText(translate, badge.left + spacing, captionY, subPaint);
                        subPaint.setColor(ThemePalette.textColor);
                    }
                }
            }
            rowNo++;
        }
    }

    @Override
    public final boolean isLeafScreen() {
        return true;
    }

    @Override
    public final String getActionLabel() {
        return "Ответить";
    }

    @Override
    public final String getHeaderTitle() {
        String str = this.phone;
        MainActivity mainActivity = this.host;
        return PhoneUtils.getContactName(mainActivity, str);
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean longPress) {
        if (keyCode == KeyCode.UP) {
            if (this.selected > 0) {
                this.selected--;
                refresh();
            }
            return true;
        }
        if (keyCode == KeyCode.DOWN) {
            if (this.selected < this.messages.size() - 1) {
                this.selected++;
                refresh();
            }
            return true;
        }
        if (keyCode == KeyCode.CALL && !longPress) {
            MainActivity mainActivity = this.host;
            TelephonyMediaUtils.checkCallPermission(mainActivity, this.phone);
            return true;
        }
        if (keyCode == KeyCode.OK && !longPress) {
            Sms smsMessage = (Sms) kotlin.collections.CollectionsKt.getOrNull(this.messages, this.selected);
            if (smsMessage != null) {
                String str = this.phone;
                MainActivity host = this.host;
                ArrayList options = kotlin.collections.CollectionsKt.arrayListOf(new OptionItem[]{
                        new OptionItem("Ответить", null, null, null, new ContactMenuAction(this, 2), 14),
                        new OptionItem("Переслать", null, null, null, new SmsActions(this, smsMessage, 3), 14),
                        new OptionItem("Позвонить", null, null, null, new ContactMenuAction(this, 0), 14)});
                List extractPhoneNumbers = PhoneUtils.extractPhoneNumbers(smsMessage.body);
                if (!extractPhoneNumbers.isEmpty()) {
                    options.add(new OptionItem("Использовать номер", (String) kotlin.collections.CollectionsKt.firstOrNull(extractPhoneNumbers), null, null, new DeferredTask2(this, extractPhoneNumbers, 10), 12));
                }
                if (smsMessage.type == 5) {
                    options.add(new OptionItem("Отправить снова", null, null, null, new SmsActions(this, smsMessage, 0), 14));
                }
                options.add(new OptionItem("Подробно", null, null, null, new SmsActions(this, smsMessage, 1), 14));
                options.add(new OptionItem("Удалить", null, null, null, new SmsActions(this, smsMessage, 2), 14));
                if (ContactsProvider.lookupNameByNumber(host, str) == null) {
                    options.add(new OptionItem("Сохранить номер", null, null, null, new ContactMenuAction(this, 1), 14));
                }
                host.openScreen(new OptionList(host, "Сообщение", options, false, 8));
            }
            return true;
        }
        if (!keyCode.isDigit() && keyCode != KeyCode.STAR && keyCode != KeyCode.POUND || longPress) {
            return super.onKey(keyCode, longPress);
        }
        MainActivity host = this.host;
        SmsComposer smsComposer = new SmsComposer(host, "", this.phone);
        host.openScreen(smsComposer);
        smsComposer.onKey(keyCode, false);
        return true;
    }

    @Override
    public final void onResume() {
        boolean wasLoaded = this.loading;
        this.loading = true;
        int selected = this.selected;
        boolean jumpToEnd = !(selected >= 0 && selected < this.messages.size() - 1);
        this.messages = kotlin.collections.CollectionsKt.takeLast(SmsRepository.findByAddress(this.host, this.phone), 200);
        HashSet<Long> hashSet = this.unreadIds;
        ArrayList unread = new ArrayList();
        Iterator it = this.messages.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Sms smsMessage = (Sms) next;
            if (smsMessage.isInbox() && !smsMessage.read) {
                unread.add(next);
            }
        }
        ArrayList unreadIdList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(unread, 10));
        Iterator unreadIt = unread.iterator();
        while (unreadIt.hasNext()) {
            unreadIdList.add(Long.valueOf(((Sms) unreadIt.next()).id));
        }
        hashSet.addAll(unreadIdList);
        Iterable findByAddress = SmsRepository.findByAddress(this.host, this.phone);
        ArrayList toMark = new ArrayList();
        Iterator allIt = findByAddress.iterator();
        while (allIt.hasNext()) {
            Object next = allIt.next();
            Sms smsMessage = (Sms) next;
            if (smsMessage.isInbox() && !smsMessage.read) {
                toMark.add(next);
            }
        }
        Iterator markIt = toMark.iterator();
        while (markIt.hasNext()) {
            SmsRepository.markAsRead(this.host, ((Sms) markIt.next()).id);
        }
        if (jumpToEnd) {
            this.selected = this.messages.size() - 1;
        }
        if (!wasLoaded && !this.unreadIds.isEmpty()) {
            Iterator messageIt = this.messages.iterator();
            int firstUnread = 0;
            while (true) {
                if (messageIt.hasNext()) {
                    if (this.unreadIds.contains(((Sms) messageIt.next()).id)) {
                        break;
                    } else {
                        firstUnread++;
                    }
                } else {
                    firstUnread = -1;
                    break;
                }
            }
            if (firstUnread >= 0) {
                this.selected = firstUnread;
            }
        }
        this.selected = kotlin.ranges.RangesKt.coerceIn(this.selected, -1, this.messages.size() - 1);
        refresh();
    }

    @Override
    public final void onAction() {
        String str = this.phone;
        MainActivity mainActivity = this.host;
        mainActivity.openScreen(new SmsComposer(mainActivity, "", str));
    }
}
