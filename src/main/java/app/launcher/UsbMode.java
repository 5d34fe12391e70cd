/*
 * Holds the shared USB connection flag, which SystemEventReceiver writes from the connected extra
 * of its broadcast. The field is volatile, so a write on the receiving thread is seen by readers
 * on other threads without locking.
 */
package app.launcher;

import kotlin.collections.CollectionsKt;

public abstract class UsbMode {
    public static volatile boolean usbConnected;

    static {
        // Each group of label strings is paired with one of four AppController entries; the
        // readable groups cover charging only, file transfer, PTP and USB tethering.
        AppController[] modes = new AppController[4];
        boolean flag = AppController.flag;
        CollectionsKt.listOf(new String[]{"\u0411\u0435\u0437 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438 \u0434\u0430\u043d\u043d\u044b\u0445",
                "\u0422\u043e\u043b\u044c\u043a\u043e \u0437\u0430\u0440\u044f\u0434\u043a\u0430", "No data transfer",
                "Charging only"});
        modes[0] = new AppController();
        CollectionsKt.listOf(new String[]{"\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u0444\u0430\u0439\u043b\u043e\u0432",
                "File transfer", "File Transfer", "Android Auto"});
        modes[1] = new AppController();
        CollectionsKt.listOf(new String[]{"PTP", "\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u0444\u043e\u0442\u043e",
                "\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u0444\u043e\u0442\u043e (PTP)"});
        modes[2] = new AppController();
        CollectionsKt.listOf(new String[]{"USB-\u043c\u043e\u0434\u0435\u043c", "USB-\u043c\u043e\u0434\u0435\u043c (RNDIS)",
                "USB tethering"});
        modes[3] = new AppController();
        CollectionsKt.listOf(modes);
    }
}
