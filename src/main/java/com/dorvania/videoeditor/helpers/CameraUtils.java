/*
 * Picks camera preview or picture sizes from a list the camera reports, and works out rotation
 * angles for a camera id. The two size pickers first consider only sizes whose width-to-height
 * ratio is within 0.2 of a target. If none qualify, they fall back to the whole list. The
 * orientation methods read Camera.CameraInfo and add no display rotation.
 */
package com.dorvania.videoeditor.helpers;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    /**
     * Returns null for a null or empty list.
     */
    public static Camera.Size getFrameSizeByRatio(List<Camera.Size> sizes, double ratio, int minShortSide) {
        final double ASPECT_TOLERANCE = 0.2;
        Camera.Size optimalSize = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Width over height, so landscape sizes give ratios above 1.
                double currentRatio = ((double) size.width) / size.height;
                int shortSide = Math.min(size.width, size.height);

                if (Math.abs(currentRatio - ratio) > ASPECT_TOLERANCE) {
                    continue;
                }

                // With a minimum set, the choice moves toward the smallest size whose short side
                // meets it: a size below the minimum is replaced by any size at least as large.
                // Once the choice meets the minimum, it is replaced only by a size that is no
                // larger but still meets it. Example with ratio 16/9 and minimum 720: from
                // 1920x1080, 1280x720 and 640x360 the result is 1280x720. Without a minimum, the
                // last size that matches the ratio wins.
                if (minShortSide > 0 && optimalSize != null &&
                        ((Math.min(optimalSize.width, optimalSize.height) >= minShortSide &&
                                !(shortSide <= Math.min(optimalSize.width, optimalSize.height) && shortSide >= minShortSide)) ||
                        (Math.min(optimalSize.width, optimalSize.height) < minShortSide && shortSide < Math.min(optimalSize.width, optimalSize.height)) )) {
                    continue;
                }

                optimalSize = size;
            }
            // When no size matches the ratio, the result is the last size meeting the minimum, or
            // else the first size in the list.
            if (optimalSize == null) {
                if (!sizes.isEmpty()) {
                    optimalSize = sizes.get(0);
                }
                for (Camera.Size size : sizes) {
                    int shortSide = Math.min(size.width, size.height);

                    if (minShortSide > 0 && shortSide >= minShortSide) {
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }

    public static Camera.Size getClosestFrameSize(List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.2;
        double targetRatio = (double) width / height;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                // The comparison is strict, so among sizes with equal width distance the earliest
                // in the list is kept.
                if (Math.abs(size.width - width) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - width);
                }
            }

            // When no size matches the ratio, the second loop ignores the ratio and compares
            // widths alone.
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.width - width) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.width - width);
                    }
                }
            }
        }
        return optimalSize;
    }

    public static int getCameraOrientation(int camId) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(camId, camInfo);
        int orientation = 0;
        // With orientation fixed at 0, degrees is always 0, so only the sensor orientation counts.
        int degrees = orientation * 90;
        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degrees) % 360;
            // A front camera's angle is mirrored: a sensor orientation of 270 gives 90.
            result = (360 - result) % 360;
        } else {
            result = (camInfo.orientation + degrees + 360) % 360;
        }
        return result;
    }

    public static int getCameraRotation(int cameraId) {
        Camera.CameraInfo camera = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camera);
        int degrees = 0 * 90;

        // Since degrees is 0, both branches return the sensor orientation modulo 360, so a front
        // sensor at 270 gives 270 here.
        return camera.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (camera.orientation + degrees + 360) % 360
                : (camera.orientation + degrees) % 360;
    }

}
