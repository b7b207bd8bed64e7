package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's CameraKitEventCallback (com.wonderkiln.camerakit), which no registry
 * serves.
 */
public interface CameraKitEventCallback<T extends CameraKitEvent> {

    void callback(T event);
}
