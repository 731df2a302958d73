/*
 * Plays audio files through a SoundPool. play() only starts loading the file. The load-complete
 * listener, registered in the constructor, plays each loaded sample at a volume scaled to the
 * music stream and then unloads it. A released flag is shared by play, release and the listener.
 * It makes play and a second release throw, and it stops the listener from playing or unloading
 * after release.
 */
package com.dorvania.app.feature.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;

import com.dorvania.app.utils.Logger;

public class YublSoundPlayer implements SoundPlayer
{

    private static final String TAG = "YublSoundPlayer";
    private static final int PRIORITY = 1;
    private static final int NO_LOOP = 0;

    private final SoundPool soundPool;
    private final AudioManager audioManager;
    private final Logger logger;
    private boolean released = false;

    public YublSoundPlayer(
            @NonNull SoundPool soundPool,
            @NonNull AudioManager audioManager,
            Logger logger)
    {
        this.soundPool = soundPool;
        this.audioManager = audioManager;
        this.logger = logger;
        soundPool.setOnLoadCompleteListener(loadCompleteListener);
    }

    @Override public void play(@NonNull String path)
    {
        if (released)
            throw new IllegalStateException("Cannot play after release, path = " + path);
        final String audioFilePath = path.replaceFirst("file://", "");
        soundPool.load(audioFilePath, PRIORITY);
    }

    private final SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener()
    {
        @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
        {
            if (!released && isLoadSuccessful(status))
            {
                // Volume is the music stream's current level divided by its maximum; for example,
                // 5 of 15 gives about 0.33, which is used for both left and right.
                final float volume = (float) audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                logger.debug(TAG, "Volume = " + volume);

                soundPool.play(sampleId, volume, volume, PRIORITY, NO_LOOP, 0f);
            }
            // Each play loads its own sample, so it is unloaded once it has been started.
            if (!released)
                soundPool.unload(sampleId);
        }

        private boolean isLoadSuccessful(int status)
        {
            // Only status 0 counts as success; any other status skips playback, but the sample is
            // still unloaded.
            return status == 0;
        }
    };

    @Override public void release()
    {
        if (released)
            throw new IllegalStateException("Already released");
        soundPool.release();
        released = true;
    }

    @Override public boolean isReleased()
    {
        return released;
    }
}
