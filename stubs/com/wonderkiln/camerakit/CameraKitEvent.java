package com.wonderkiln.camerakit;

/**
 * Stand-in for CameraKit's CameraKitEvent (com.wonderkiln.camerakit), which no registry serves:
 * what a CameraView hands to its callbacks.
 */
public class CameraKitEvent {
}
