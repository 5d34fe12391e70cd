package com.belnovio.launcher.core;

import android.app.admin.DeviceAdminReceiver;

// Файл: AdminReceiver — приёмник Device Admin; собственной логики не содержит.
// Зависимости:
//  - android.app.admin.DeviceAdminReceiver — базовый класс.
public final class AdminReceiver extends DeviceAdminReceiver {
}
