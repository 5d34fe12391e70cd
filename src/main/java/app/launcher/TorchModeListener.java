/*
 * Keeps Torch.torchOn in step with torch changes made by any app, for the cached camera only, and
 * asks the registered menu listener to update. Events for other cameras, or events before a camera
 * is cached, are ignored.
 */
package app.launcher;

import android.hardware.camera2.CameraManager;

import app.MainMenuActions;

import kotlin.jvm.internal.Intrinsics;

public final class TorchModeListener extends CameraManager.TorchCallback {
    @Override // android.hardware.camera2.CameraManager.TorchCallback
    public final void onTorchModeChanged(String cameraId, boolean enabled) {
        Intrinsics.checkNotNullParameter(cameraId, "id");
        if (cameraId.equals(Torch.torchCameraId)) {
            Torch.torchOn = enabled;
            MainMenuActions mainMenuActions = Torch.onStateChanged;
            if (mainMenuActions != null) {
                mainMenuActions.invoke();
            }
        }
    }
}
