/*
 * Toggles the device flashlight through CameraManager and returns a status text for display. The
 * camera with a flash is looked up on first use and cached in torchCameraId. A torch callback is
 * then registered once on the main looper, so torchOn also follows changes made elsewhere. All
 * state is static, so every caller shares one cached camera and one on/off flag.
 */
package app.launcher;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import app.MainMenuActions;

import kotlin.jvm.internal.Intrinsics;

public abstract class Torch {
    /**
     * Last known torch state, written both by toggle and by TorchModeListener.
     */
    public static boolean torchOn;
    public static String torchCameraId;
    public static boolean callbackRegistered;
    public static MainMenuActions onStateChanged;
    public static final TorchModeListener torchCallback = new TorchModeListener();

    public static String toggle(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        CameraManager cameraManager = ctx.getSystemService(CameraManager.class);
        if (cameraManager != null) {
            // The lookup runs only while no camera is cached, so a failed search is retried on the
            // next call.
            if (torchCameraId == null) {
                String found = null;
                try {
                    String[] cameraIdList = cameraManager.getCameraIdList();
                    Intrinsics.checkNotNullExpressionValue(cameraIdList, "getCameraIdList(...)");
                    int length = cameraIdList.length;
                    int i = 0;
                    int j = 0;
                    String backCameraId;
                    // Prefer a back-facing camera with a flash unit
                    while (true) {
                        backCameraId = null;
                        if (j >= length) {
                            break;
                        }
                        String cameraId = cameraIdList[j];
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                        Intrinsics.checkNotNullExpressionValue(cameraCharacteristics, "getCameraCharacteristics(...)");
                        // Cameras that fail the FLASH_INFO_AVAILABLE test are skipped before their
                        // LENS_FACING is read; a LENS_FACING of 1 ends the search with that
                        // camera.
                        if (!Intrinsics.areEqual(cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE)) {
                            j++;
                        } else {
                            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                            if (facing != null && facing.intValue() == 1) {
                                backCameraId = cameraId;
                                break;
                            }
                            j++;
                        }
                    }
                    if (backCameraId == null) {
                        // Otherwise take any camera with a flash unit
                        String[] cameraIdList2 = cameraManager.getCameraIdList();
                        Intrinsics.checkNotNullExpressionValue(cameraIdList2, "getCameraIdList(...)");
                        int length2 = cameraIdList2.length;
                        while (true) {
                            if (i >= length2) {
                                break;
                            }
                            String cameraId = cameraIdList2[i];
                            if (Intrinsics.areEqual(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE), Boolean.TRUE)) {
                                found = cameraId;
                                break;
                            }
                            i++;
                        }
                    } else {
                        found = backCameraId;
                    }
                    // If neither pass matches, found stays null and the method reports the torch
                    // as unavailable below.
                    torchCameraId = found;
                } catch (Exception ignored) {
                    // Any camera-service error during the search leaves no cached camera, so the
                    // next call searches again.
                    torchCameraId = null;
                }
            }
            // callbackRegistered stops the same callback from being registered again on later
            // calls; if registration throws, it is tried again next time.
            if (!callbackRegistered && torchCameraId != null) {
                try {
                    cameraManager.registerTorchCallback(torchCallback, new Handler(Looper.getMainLooper()));
                    callbackRegistered = true;
                } catch (Exception ignored) {
                }
            }
            if (torchCameraId == null) {
                return "\u0424\u043e\u043d\u0430\u0440\u0438\u043a \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d";
            }
            // This text is returned as is when setTorchMode throws, and torchOn then keeps its old
            // value.
            String message = "\u0424\u043e\u043d\u0430\u0440\u0438\u043a \u0437\u0430\u043d\u044f\u0442";
            try {
                CameraManager torchManager = ctx.getSystemService(CameraManager.class);
                String cameraId = torchCameraId;
                Intrinsics.checkNotNull(cameraId);
                // The request asks for the opposite of torchOn, which is flipped only after the
                // call succeeds. With torchOn false, the torch is switched on and the matching
                // message is returned.
                torchManager.setTorchMode(cameraId, !torchOn);
                boolean wasOn = torchOn;
                torchOn = !wasOn;
                message = !wasOn ? "\u0424\u043e\u043d\u0430\u0440\u0438\u043a \u0432\u043a\u043b." : "\u0424\u043e\u043d\u0430\u0440\u0438\u043a \u0432\u044b\u043a\u043b.";
            } catch (Exception ignored) {
            }
            return message;
        }
        return "\u0424\u043e\u043d\u0430\u0440\u0438\u043a \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d";
    }
}
