/*
 * Kinds of composer source media: a PNG image, a JPEG image or a video file.
 */
package com.dorvania.app.composer;

public enum ComposerSourceDataType {
    ImagePngFile,
    ImageJpgFile,
    VideoFile
}
