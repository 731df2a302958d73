/*
 * Holds fixed limits, sizes and patterns shared by the video recorder and the video composer.
 */
package com.dorvania.videoeditor;

public class Constants {

    public static final int MAX_IMAGE_SIZE = 1080;

    public static final double MAX_DURATION = 10000;
    public static final double MIN_SEGMENT_DURATION = 700;

    public static final int TARGET_VIDEO_SIZE = 640;
    public static final int MIN_VIDEO_DURATION = 1000;

    public static final int MIN_VIDEO_VIEW_SIZE = 10;

    public static final String EXTENSION_MP4_VIDEO = ".mp4";
    /**
     * Matches a whole output line such as "rotate : -90", with optional spaces, and captures the
     * signed integer.
     */
    public static final String FFMPEG_METADATA_ROTATION_REGEXP = "^\\s*rotate\\s*:\\s*(-?\\d+)\\s*$";
    public static final double ASPECT_TOLERANCE = 0.2d;
}
