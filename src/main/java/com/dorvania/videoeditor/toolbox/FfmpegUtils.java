package com.dorvania.videoeditor.toolbox;

import android.text.TextUtils;

import com.dorvania.videoeditor.data.VideoSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * FFmpeg utility class <br>
 */
public class FfmpegUtils {

    private static final String TAG = FfmpegUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String VIDEO_OUT_CODEC = "libx264";
    private static final String VIDEO_OUT_FRAME_RATE = "29.97";
    private static final String AUDIO_OUT_CODEC = "aac";

    private static final String CONSTANT_RATE_FACTOR = "30";
    private static final String AUDIO_SAMPLE_RATE = "44100";
    private static final String AUDIO_QUALITY = "32k";
    private static final String AUDIO_CHANNELS = "1";

    /**
     * Returns a command that creates a video part <br>
     *
     * @param videoSegment    The video segment
     * @param targetMpegFile  Whether create an MPEG TS file as a target
     * @param targetFilePath  The target file path
     * @return The command that creates a video part
     */
    public static String[] getCreateVideoSegmentCommand(VideoSegment videoSegment, boolean targetMpegFile,
                                                        String targetFilePath) {
        // timeStart and duration are in milliseconds.
        String startTime = videoDurationFormat(videoSegment.timeStart);
        String duration = videoDurationFormat((long) videoSegment.duration);

        List<String> cmdBuild = new ArrayList<>(50);
        cmdBuild.add("-y");
        // Placing -ss before -i makes ffmpeg seek the input before decoding, rather than decoding
        // and discarding the skipped part.
        cmdBuild.add("-ss");
        cmdBuild.add(startTime);
        cmdBuild.add("-i");
        cmdBuild.add(videoSegment.sourceUri);

        // This lets ffmpeg use encoders it marks as experimental, such as the built-in aac encoder
        // on some builds.
        cmdBuild.add("-strict");
        cmdBuild.add("experimental");

        // Video Codec
        cmdBuild.add("-vcodec");
        cmdBuild.add(VIDEO_OUT_CODEC);

        // Audio Codec
        cmdBuild.add("-acodec");
        cmdBuild.add(AUDIO_OUT_CODEC);

        // Frame rate
        cmdBuild.add("-r");
        cmdBuild.add(VIDEO_OUT_FRAME_RATE);

        cmdBuild.add("-s");
        cmdBuild.add("640x640");

        // Constant Rate Factor
        cmdBuild.add("-crf");
        cmdBuild.add(CONSTANT_RATE_FACTOR);

        // This cuts a square from the top-left corner with a side equal to the shorter dimension,
        // then scales it. For example, 1280x720 is cropped to 720x720 at (0,0) and scaled to
        // 640x640.
        cmdBuild.add("-vf");
        cmdBuild.add("crop='min(iw,ih)':'min(iw,ih)':0:0,scale=640:640");

        // Baseline profile
        cmdBuild.add("-profile:v");
        cmdBuild.add("baseline");

        // Audio Bit-Rate
        cmdBuild.add("-b:a");
        cmdBuild.add(AUDIO_QUALITY);

        // Audio Sample Rate
        cmdBuild.add("-ar");
        cmdBuild.add(AUDIO_SAMPLE_RATE);

        // Audio Channels
        cmdBuild.add("-ac");
        cmdBuild.add(AUDIO_CHANNELS);

        // Duration
        cmdBuild.add("-t");
        cmdBuild.add(duration);

        // Audio/Video sync method
        cmdBuild.add("-async");
        cmdBuild.add("1");

        if (targetMpegFile) {
            // Use the MPEG H264 Stream filter (needed for MPEG TS concatenation)
            cmdBuild.add("-bsf:v");
            cmdBuild.add("h264_mp4toannexb");

            // MPEG TS output, so the parts can be concatenated later.
            cmdBuild.add("-f");
            cmdBuild.add("mpegts");
        }

        // Threads / Speed flag and outputFile.
        cmdBuild.add("-threads");
        cmdBuild.add("5");
        cmdBuild.add("-preset");
        cmdBuild.add("ultrafast");

        // Output File location
        cmdBuild.add(targetFilePath);

        String[] comm = new String[cmdBuild.size()];
        comm = cmdBuild.toArray(comm);

        return comm;
    }

    /**
     * Returns a command that concatenates video parts <br>
     * The parts should be <b>MPEG TS</b> format
     *
     * @param sourceFilePaths  The list of concatenated video parts
     * @param targetFilePath   The target file path
     * @return                 The command that concatenates video parts
     */
    public static String[] getConcatenateVideosCommand(String[] sourceFilePaths, String targetFilePath) {
        // ffmpeg's concat protocol joins the inputs byte by byte, for example "concat:a.ts|b.ts".
        // A path that contains "|" would therefore be split into two inputs.
        String concatFileName = "concat:" + TextUtils.join("|", sourceFilePaths);
        // Streams are copied without re-encoding. aac_adtstoasc converts the ADTS audio carried in
        // MPEG TS into the form the output container expects.
        String[] comm = {
                "-y",
                "-i", concatFileName,
                "-c", "copy",
                "-bsf:a", "aac_adtstoasc",
                targetFilePath
        };
        return comm;
    }

    /**
     * Returns a command that reads a video's meta-data <br>
     *
     * @param sourceFilePath The video source path
     * @return  The command that reads a video's meta-data
     */
    public static String[] getVideoMetaData(String sourceFilePath) {
        // Only the first 0.1 s is processed and the output is thrown away. Running this mainly
        // makes ffmpeg print the input's stream information.
        String[] comm = {
                "-t", "0.1",
                "-i", sourceFilePath,
                "-f", "null",
                "/dev/null"
        };
        return comm;
    }
    
    /**
     * The duration format used in ffmpeg
     *
     * @param duration The duration in ms
     * @return         The duration as hh:mm:ss.mmm
     */
    public static String videoDurationFormat(long duration) {
        // For example, 72345 ms gives "00:01:12.345".
        long durationHour = TimeUnit.MILLISECONDS.toHours(duration);
        long durationMin = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        long durationSec = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        long durationMilli = duration % 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", durationHour, durationMin, durationSec, durationMilli);
    }
}
