/*
 * Defines the launcher's main-menu sections and builds the list shown by default. Each MainMenuSection
 * in sections pairs a string id with a label, an index, an icon and the handler run when it is
 * chosen. sectionsFor looks up the ids of defaultSectionIds in sections and returns the matches in
 * that order.
 */
package app.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.launcher.AppController;
import app.launcher.ValueMapper;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class Sections {
    /**
     * Twelve entries, whose ids are the keys that defaultSectionIds refers to.
     */
    public static final List sections;
    public static final List defaultSectionIds;

    static {
        kotlin.collections.CollectionsKt.listOf(new String[]{"Папка", "Медиа", "Избранное", "Игры", "Приложения", "Офис", "Утилиты", "Настройки"});
        sections = kotlin.collections.CollectionsKt.listOf(new MainMenuSection[]{new MainMenuSection("sms", "Сообщения", 0, AppController.smsIcon, false, new ValueMapper(27)), new MainMenuSection("contacts", "Контакты", 1, AppController.contactsIcon, false, new ActionHandler(3)), new MainMenuSection("log", "Журнал", 2, AppController.logIcon, false, new ActionHandler(4)), new MainMenuSection("profiles", "Профили", 3, AppController.profilesIcon, false, new ActionHandler(5)), new MainMenuSection("settings", "Настройки", 4, AppController.settingsIcon, false, new ActionHandler(6)), new MainMenuSection("alarm", "Будильник", 5, AppController.alarmIcon, false, new ActionHandler(7)), new MainMenuSection("organizer", "Органайзер", 6, AppController.organizerIcon, false, new ActionHandler(8)), new MainMenuSection("games", "Змейка", 7, AppController.gamesIcon, false, new ActionHandler(9)), new MainMenuSection("apps", "Приложения", 8, AppController.appsIcon, false, new ValueMapper(28)), new MainMenuSection("music", "Музыка", 9, AppController.appsIcon, false, new ValueMapper(29)), new MainMenuSection("video", "Видео", 10, AppController.appsIcon, false, new ActionHandler(1)), new MainMenuSection("gallery", "Галерея", 11, AppController.appsIcon, false, new ActionHandler(2))});
        kotlin.collections.CollectionsKt.listOf(new String[]{"sms", "contacts", "log", "profiles", "settings", "alarm", "organizer", "games", "apps"});
        // The order here sets the order of the default menu; music, video and gallery are defined
        // above but left out.
        defaultSectionIds = kotlin.collections.CollectionsKt.listOf(new String[]{"sms", "contacts", "log", "profiles", "settings", "alarm", "organizer", "games", "apps"});
    }

    public static List sectionsFor(String menuItem) {
        // A null argument asks for the default set.
        if (menuItem == null) {
            ArrayList arrayList = new ArrayList();
            Iterator idIterator = defaultSectionIds.iterator();
            while (idIterator.hasNext()) {
                String id = (String) idIterator.next();
                Intrinsics.checkNotNullParameter(id, "id");
                Object match;
                // Linear search by itemId; the first section with an equal id wins.
                Iterator sectionIterator = sections.iterator();
                while (true) {
                    if (!sectionIterator.hasNext()) {
                        match = null;
                        break;
                    }
                    Object next = sectionIterator.next();
                    if (Intrinsics.areEqual(((MainMenuSection) next).itemId, id)) {
                        match = next;
                        break;
                    }
                }
                MainMenuSection section = (MainMenuSection) match;
                if (section == null) {
                    findSection(id);
                    section = null;
                }
                // Ids with no section are skipped rather than added as null, so with all nine ids
                // present the result has nine entries in default order.
                if (section != null) {
                    arrayList.add(section);
                }
            }
            return arrayList;
        }
        findSection(menuItem);
        return EmptyList.INSTANCE;
    }

    public static MainMenuSection findSection(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator iterator = new ArrayList().iterator();
        MainMenuSection found = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            ((MainMenuSection) next).getClass();
            if (Intrinsics.areEqual(null, id)) {
                found = (MainMenuSection) next;
                break;
            }
        }
        return found;
    }
}
