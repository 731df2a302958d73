/*
 * Joins a list of recorded segments into one MP4 by running ffmpeg commands strictly one after
 * another. For each segment it first reads the metadata to pick up the rotation, then writes a
 * cropped temporary file next to the output; a last step concatenates those files into the output.
 * Each queued step starts on a new thread and hands ffmpeg a continuation, which the success
 * callback runs to pop the next step. When the queue empties, or a command fails, the temporary
 * files are deleted and the listener is told through the handler. The static init must run before
 * any composer issues a command.
 */
package com.dorvania.videoeditor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dorvania.videoeditor.data.VideoSegment;
import com.dorvania.videoeditor.toolbox.FfmpegUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the response handler of each command it issues, so the callbacks below
 * belong to the command most recently started through callFfmpeg.
 */
public class VideoComposer implements FFmpegExecuteResponseHandler {

    private final static String TAG = VideoComposer.class.getSimpleName();
    private final static boolean LOGGING = false;
    /**
     * Cap on retries while another ffmpeg command is still running; each retry waits 1000 ms,
     * giving about two minutes.
     */
    private static final int MAX_SECONDS = 120;

    /**
     * substring(1) drops the leading dot, so the suffix is "_crop.mp4".
     */
    private final static String EXTENSION_CROPPED = "_crop." + Constants.EXTENSION_MP4_VIDEO.substring(1);

    /**
     * Shared by all composers and set only by init; callFfmpeg uses it, so init must come first.
     */
    private static FFmpeg ffmpeg;

    private int elapsedSeconds = 0;

    /**
     * Weak, so the composer does not keep the Application alive; if it has been collected,
     * createFromSegments does nothing and the listener is never called.
     */
    private WeakReference<Application> appContext;
    private File outputFile;
    private double totalTime;

    private Handler handler;
    private Event videoComposerListener;
    private List<VideoSegment> videoSegments;
    /**
     * Pending steps in run order; popQueueTask takes them from the front.
     */
    private List<Runnable> queue;
    /**
     * Continuation for the command in flight, run by onSuccess.
     */
    private Runnable currentRunnable;
    /**
     * Output lines of the current command, cleared in onStart and read by the orientation step.
     */
    private List<String> output;

    public interface Event {
        void onComplete(String videoFile);

        void onProgress(double progress);

        void onError();
    }


    /**
     * Gets the library instance and asks it to load its binary. The load callbacks do nothing, so
     * true only means loadBinary did not throw FFmpegNotSupportedException.
     */
    public static boolean init(Context context){
        boolean result;
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
            result = true;
        } catch (FFmpegNotSupportedException e) {
            Log.e(TAG, "FFmpegNotSupportedException ", e);
            result = false;
        }
        return result;
    }

    public VideoComposer(Application appContext, List<VideoSegment> videoSegments) {
        this.output = new ArrayList<String>();
        this.queue = new ArrayList<Runnable>();
        this.appContext = new WeakReference<Application>(appContext);
        // A no-argument Handler binds to the constructing thread's Looper, so the composer must be
        // built on a thread that has one; listener callbacks are posted back there.
        this.handler = new Handler();
        this.videoSegments = videoSegments;
        this.totalTime = 0;
        for( VideoSegment videoSegment : videoSegments){
            this.totalTime += videoSegment.duration;
        }

    }

    /**
     * name is the final output file; its directory also receives the temporary cropped files,
     * whose names are derived from it.
     */
    public void createFromSegments(File name, Event videoComposerListener) {

        final Context context = appContext.get();
        if (context == null) {
            return;
        }

        this.outputFile = name;
        this.videoComposerListener = videoComposerListener;
        this.createQueue();
        this.popQueueTask();
    }

	/*
     * Ffmpeg callbacks
	 */

    @Override
    public void onStart() {
        // Clears output so it holds only the lines of the command now starting.
        output.clear();
    }

    @Override
    public void onProgress(String message) {
        output.add(message);
    }

    @Override
    public void onFailure(String message) {
        Log.e(TAG, "onFailure: " + message);
        notifyError();
    }

    @Override
    public void onSuccess(String message) {
        // Runs the step's continuation on the thread that delivers this callback; every
        // continuation ends by popping the next queued step.
        currentRunnable.run();
    }

    @Override
    public void onFinish() {
        // Resets the retry counter after each command, so the retry cap applies per command.
        elapsedSeconds = 0;
    }

	/*
     * Processing flow
	 */

    private void createQueue() {
        // For two segments the queue is: orientation 0, crop 0, orientation 1, crop 1,
        // concatenate. Each orientation step runs before its crop, so the crop command is built
        // from a segment whose rotation has already been read.
        for (int i = 0; i < videoSegments.size(); i++) {

            final int index = i;

            // Get the orientation
            queue.add(new Runnable() {
                public void run() {
                    getOrientation(videoSegments.get(index), index);
                }
            });

            // Crop the video
            queue.add(new Runnable() {
                public void run() {
                    createVideoSegment(videoSegments.get(index), index);
                }
            });
        }

        // Concatenate the streams
        queue.add(new Runnable() {
            public void run() {
                concatenateStreams();
            }
        });
    }

    private void popQueueTask() {
        if (queue == null) {
            return;
        }

        // An empty queue means the concatenation has finished, so this is the success end of the
        // chain.
        if (queue.isEmpty()) {
            notifyComplete();
        } else {
            // Removes the head before starting it, and runs it on a new thread rather than the
            // caller's.
            Runnable popped = queue.get(0);
            queue.remove(0);
            Thread t = new Thread(popped);
            t.start();
        }
    }

    private void getOrientation(final VideoSegment videoSegment, int pos) {
        String[] commandStr = FfmpegUtils.getVideoMetaData(videoSegment.sourceUri);
        callFfmpeg(commandStr, new Runnable() {
            public void run() {

                // Parse the rotation meta data
                Pattern rotationDataPattern = Pattern.compile(Constants.FFMPEG_METADATA_ROTATION_REGEXP);
                // Walks the output from the end, so the last rotation line wins; for example
                // "rotate : 90" sets rotation to 90. If no line matches, the segment keeps its
                // current rotation.
                for (int j = output.size() - 1; j >= 0; j--) {
                    final String outputLine = output.get(j);
                    final Matcher ratioMatcher = rotationDataPattern.matcher(outputLine);
                    if (ratioMatcher.find()) {
                        final String rotationDataStr = ratioMatcher.group(1);
                        videoSegment.rotation = Integer.valueOf(rotationDataStr);
                        break;
                    }
                }
                popQueueTask();
            }
        });
    }

    private void createVideoSegment(final VideoSegment videoSegment, final int pos) {
        String outFile = getTempFileName(pos, EXTENSION_CROPPED);
        String[] commandStr = FfmpegUtils.getCreateVideoSegmentCommand(videoSegment, true, outFile);
        callFfmpeg(commandStr, new Runnable() {
            public void run() {
                popQueueTask();
            }
        });
    }

    /**
     * Builds a temp path in the output's directory from its name and the index: output
     * "/v/out.mp4" with pos 2 gives "out.mp4_2", then "out_mp4_2", then "/v/out_mp4_2_crop.mp4".
     * Crop, concatenation and cleanUp each recompute the name this way, so they agree as long as
     * outputFile is unchanged.
     */
    private String getTempFileName(int pos, String extension) {
        String sourceFileName = outputFile.getName() + "_" + pos;
        sourceFileName = sourceFileName.replace('.', '_');
        sourceFileName = sourceFileName + extension;
        File rsp = new File(outputFile.getParentFile(), sourceFileName);
        return rsp.toString();
    }


    private void concatenateStreams() {
        // Set the file names
        int filesCount = videoSegments.size();
        // Lists the crop files in segment order, which is the order they are joined in.
        String[] filenames = new String[filesCount];
        for (int i = 0; i < filesCount; i++) {
            filenames[i] = getTempFileName(i, EXTENSION_CROPPED);
        }

        String[] commandStr = FfmpegUtils.getConcatenateVideosCommand(filenames, outputFile.toString());
        Runnable wrapUp = new Runnable() {
            public void run() {
                popQueueTask();
            }
        };
        callFfmpeg(commandStr, wrapUp);
    }

    /**
     * Deletes every crop file, on success or failure; the delete result is ignored, so files never
     * written are simply skipped.
     */
    private void cleanUp() {
        for (int i = videoSegments.size() - 1; i >= 0; i--) {
            File crop = new File(getTempFileName(i, EXTENSION_CROPPED));
            deleteFile(crop);
        }
    }

    private void deleteFile(File file) {
        file.delete();
    }

    /**
     * Stores the continuation before execute, since onSuccess runs whatever currentRunnable holds.
     * If a command is still running, it kills it, waits one second and retries recursively.
     */
    private void callFfmpeg(String[] commandStr, Runnable nextRunnable) {

        // Set the runnable
        this.currentRunnable = nextRunnable;

        try {
            ffmpeg.execute(commandStr, this);

        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "FFmpegCommandAlreadyRunningException ", e);
            ffmpeg.killRunningProcesses();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Post-increment compares the old count, so retries continue for counts 0 to 119, 120
            // in all, before the failure path reports an error.
            if (elapsedSeconds++ < MAX_SECONDS) callFfmpeg(commandStr, nextRunnable);
            else onFailure(e.getMessage());
        }
    }

    private double getProgress() {
        if (queue == null || queue.size() == 0) return 100.0d;

        // Queue size changes with segments creation (subtract intermediate steps)
        int videosGenerated = videoSegments.size() - (queue.size() - 1);
        double encodedTime = 0.0d;
        for (int i = videosGenerated - 1; i >= 0; i--) {
            VideoSegment videoSegment = videoSegments.get(i);
            encodedTime += videoSegment.duration;
        }

        // Add padding to prevent reaching 100% early
        double encodingProgress = encodedTime / (totalTime + Constants.MIN_VIDEO_DURATION);
        double progress = encodingProgress * 100;
        return progress;
    }

    /**
     * cleanUp runs on the calling thread; only the listener call is posted to the handler.
     */
    private void notifyError() {
        cleanUp();
        handler.post(new Runnable() {
            public void run() {
                videoComposerListener.onError();
            }
        });
    }

    /**
     * Removes the temporary crop files before the listener receives the output path on the
     * handler's thread.
     */
    private void notifyComplete() {
        cleanUp();
        handler.post(new Runnable() {
            public void run() {
                videoComposerListener.onComplete(outputFile.toString());
            }
        });
    }

}
