package com.dorvania.framework.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import com.dorvania.app.YublAndroidApp;

/**
 * Plays short sounds through one shared SoundPool. The first play of a sound happens in the
 * load-complete callback; later plays reuse the loaded sample.
 */
public class SoundUtils
{

    private static final String TAG = SoundUtils.class.getSimpleName ();

    private static final int SIMULTANEOUS_SOUNDS = 10;

    private static AudioManager audioManager;

    private static final Map<String, Integer> soundIds = new HashMap<> ();

    /**
     * Created during class initialisation, so the load-complete listener is in place before any
     * sample is loaded.
     */
    private static final SoundPool soundPool = createSoundPool ();

    public static AudioManager getAudioManager ()
    {
        if (audioManager == null)
        {
            audioManager = (AudioManager) YublAndroidApp.getApp ().getSystemService (Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Loads the sound at the given path; it is played once loading completes.
     *
     * @param sourceUri path of the sound to play.
     */
    public static void playSound (String sourceUri)
    {
        // Each uri is loaded once; repeated plays of the same uri reuse the loaded sample.
        Integer soundId = soundIds.get (sourceUri);
        if (soundId == null || soundId == 0)
        {
            soundIds.put (sourceUri, getSoundId (sourceUri));
            // The SoundPool.onLoadCompleteListener will play for us.
        }
        else
        {
            playLoaded (soundId);
        }
    }

    /**
     * Vibrates the device briefly.
     *
     * @param context used to access the vibrator service.
     */
    public static void vibrate (final Context context)
    {
        ((Vibrator) context.getSystemService (Context.VIBRATOR_SERVICE)).vibrate (300);
    }

    private static SoundPool createSoundPool ()
    {
        SoundPool newSoundPool;

        // SoundPool.Builder and AudioAttributes need API 21. Older versions use the constructor
        // with the notification stream and SIMULTANEOUS_SOUNDS streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder ()
                    .setUsage (AudioAttributes.USAGE_GAME)
                    .setContentType (AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build ();

            newSoundPool = new SoundPool.Builder ()
                    .setMaxStreams (SIMULTANEOUS_SOUNDS)
                    .setAudioAttributes (audioAttributes)
                    .build ();
        }
        else
        {
            newSoundPool = new SoundPool (SIMULTANEOUS_SOUNDS, AudioManager.STREAM_NOTIFICATION, 0);
        }
        newSoundPool.setOnLoadCompleteListener (new SoundPool.OnLoadCompleteListener ()
        {
            @Override
            public void onLoadComplete (SoundPool soundPool, int sampleId, int status)
            {
                playLoaded (sampleId);
            }
        });
        return newSoundPool;
    }

    private static void playLoaded (int sampleId)
    {
        // getAudioManager() must run first because the next line reads the audioManager
        // field directly. Volume follows the ring stream: 5 of 7 gives about 0.71, capped
        // at 0.99.
        float curVolume = getAudioManager ().getStreamVolume (AudioManager.STREAM_RING);
        float maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_RING);
        float volume   = curVolume/maxVolume;
        volume = Math.min (0.99f, volume);
        soundPool.play (sampleId, volume, volume, 1, 0, 1);
    }

    private static int getSoundId (String sourceUri)
    {
        return soundPool.load (sourceUri, 1);
    }
}
