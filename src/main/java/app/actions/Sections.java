/*
 * Defines the launcher's main-menu sections and builds the list shown by default. Each MenuItem3
 * in sections pairs a string id with a label, an index, an icon and the handler run when it is
 * chosen. sectionsFor looks up the ids of defaultSectionIds in sections and returns the matches in
 * that order.
 */
package app.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.launcher.CanvasDrawUtil;
import app.launcher.ValueMapper;
import g.EmptyList;
import q.Intrinsics;

public final class Sections {
    /**
     * Twelve entries, whose ids are the keys that defaultSectionIds refers to.
     */
    public static final List sections;
    public static final List defaultSectionIds;

    static {
        g.k_2.R(new String[]{"Папка", "Медиа", "Избранное", "Игры", "Приложения", "Офис", "Утилиты", "Настройки"});
        sections = g.k_2.R(new MenuItem3[]{new MenuItem3("sms", "Сообщения", 0, CanvasDrawUtil.smsIcon, false, new ValueMapper(27)), new MenuItem3("contacts", "Контакты", 1, CanvasDrawUtil.contactsIcon, false, new ActionHandler(3)), new MenuItem3("log", "Журнал", 2, CanvasDrawUtil.logIcon, false, new ActionHandler(4)), new MenuItem3("profiles", "Профили", 3, CanvasDrawUtil.profilesIcon, false, new ActionHandler(5)), new MenuItem3("settings", "Настройки", 4, CanvasDrawUtil.settingsIcon, false, new ActionHandler(6)), new MenuItem3("alarm", "Будильник", 5, CanvasDrawUtil.alarmIcon, false, new ActionHandler(7)), new MenuItem3("organizer", "Органайзер", 6, CanvasDrawUtil.organizerIcon, false, new ActionHandler(8)), new MenuItem3("games", "Змейка", 7, CanvasDrawUtil.gamesIcon, false, new ActionHandler(9)), new MenuItem3("apps", "Приложения", 8, CanvasDrawUtil.appsIcon, false, new ValueMapper(28)), new MenuItem3("music", "Музыка", 9, CanvasDrawUtil.appsIcon, false, new ValueMapper(29)), new MenuItem3("video", "Видео", 10, CanvasDrawUtil.appsIcon, false, new ActionHandler(1)), new MenuItem3("gallery", "Галерея", 11, CanvasDrawUtil.appsIcon, false, new ActionHandler(2))});
        g.k_2.R(new String[]{"sms", "contacts", "log", "profiles", "settings", "alarm", "organizer", "games", "apps"});
        // The order here sets the order of the default menu; organizer, music, video and gallery
        // are defined above but left out.
        defaultSectionIds = g.k_2.R(new String[]{"sms", "contacts", "log", "profiles", "settings", "alarm", "games", "apps"});
    }

    public static List sectionsFor(String menuItem) {
        // A null argument asks for the default set.
        if (menuItem == null) {
            ArrayList arrayList = new ArrayList();
            Iterator idIterator = defaultSectionIds.iterator();
            while (idIterator.hasNext()) {
                String id = (String) idIterator.next();
                Intrinsics.e(id, "id");
                Object match;
                // Linear search by itemId; the first section with an equal id wins.
                Iterator sectionIterator = sections.iterator();
                while (true) {
                    if (!sectionIterator.hasNext()) {
                        match = null;
                        break;
                    }
                    Object next = sectionIterator.next();
                    if (Intrinsics.a(((MenuItem3) next).itemId, id)) {
                        match = next;
                        break;
                    }
                }
                MenuItem3 section = (MenuItem3) match;
                if (section == null) {
                    findSection(id);
                    section = null;
                }
                // Ids with no section are skipped rather than added as null, so with all eight ids
                // present the result has eight entries in default order.
                if (section != null) {
                    arrayList.add(section);
                }
            }
            return arrayList;
        }
        findSection(menuItem);
        return EmptyList.INSTANCE;
    }

    public static ExtraSection findSection(String id) {
        Intrinsics.e(id, "id");
        Iterator iterator = new ArrayList().iterator();
        ExtraSection found = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            ((ExtraSection) next).getClass();
            if (Intrinsics.a(null, id)) {
                found = (ExtraSection) next;
                break;
            }
        }
        return found;
    }
}
