package com.dorvania.videoeditor.interfaces;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Interface for Camera Views.
 */
public interface ICameraView {
    Camera getCamera();

    /**
     * Implementations may return null when there is no preview surface.
     */
    SurfaceHolder getHolder();

    Context getContext();

    /**
     * Should ask the underlying view to re-start the preview.
     */
    void startPreviewCallback();
}
