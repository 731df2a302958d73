/*
 * Dagger module that supplies the Yubl feature's objects: two Retrofit services against the host's
 * server address, a SoundPool built for the running API level, an AudioManager, a sound player, an
 * element factory, an asset manager and a navigation object. Every provider here is static and
 * marked PerActivity. The navigation object turns web links, location buttons and vote taps into
 * Intents started from the injected Activity.
 */
package com.dorvania.app.feature.yubl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.assetmanager.YublAssetManager;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.feature.interactions.InteractionsActivity;
import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.feature.sound.YublSoundPlayer;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.ui.YublViewNavigation;
import com.dorvania.app.location.UserLocation;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.animation.Animator;
import com.dorvania.app.views.animation.YublViewAnimator;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.YublElementFactory;
import com.dorvania.app.views.yubl.interactions.Springs;

import dagger.Provides;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class YublModule {

    /**
     * Adds a Gson converter and the host's server address to the injected Retrofit builder, then
     * creates a YublApi from the built Retrofit.
     */
    @PerActivity
    @Provides static YublApi provideYublApi(Host host, Gson gson, Retrofit.Builder builder) {
        return builder
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getServerAddress())
                .build()
                .create(YublApi.class);
    }

    /**
     * Same setup as provideYublApi, producing the element service instead.
     */
    @PerActivity
    @Provides static YublElementApi provideYublElementApi(Host host, Gson gson, Retrofit.Builder builder) {
        return builder
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getServerAddress())
                .build()
                .create(YublElementApi.class);
    }

    @SuppressWarnings("deprecation")
    @PerActivity
    @Provides static SoundPool provideSoundPool() {
        SoundPool soundPool;

        // Before Lollipop the builder API does not exist, so the deprecated constructor is used,
        // allowing one stream at a time on the music stream; the suppression above covers this
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            // From Lollipop on, sounds are tagged by usage and content type instead of naming a
            // stream type.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
        }

        return soundPool;
    }

    @PerActivity
    @Provides static AudioManager provideAudioManager(Context context) {
        return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @PerActivity
    @Provides static SoundPlayer provideSoundPlayer(AudioManager audioManager,
                                                             SoundPool soundPool,
                                                             Logger logger) {
        // The constructor takes the pool before the audio manager, the reverse of this method's
        // parameter order.
        return new YublSoundPlayer(soundPool, audioManager, logger);
    }

    @PerActivity
    @Provides static YublElementFactory provideYublElementFactory(VideoProvider videoProvider,
                                                                         Logger logger,
                                                                         RecyclePool recyclePool) {
        // A fresh animator and springs object are built here on each call rather than injected,
        // and are passed only to the element factory.
        Animator animator = new YublViewAnimator(logger);
        Springs springs = new Springs();
        return new YublElementFactory(animator, logger, videoProvider, springs, recyclePool);
    }

    @PerActivity
    @Provides static AssetManager provideYublAssetManager(Context context,
                                                                   BitmapCache bitmapCache,
                                                                   Logger logger,
                                                                   RxScheduler scheduler) {
        return new YublAssetManager(context, bitmapCache, logger, scheduler);
    }

    @PerActivity
    @Provides static YublViewNavigation provideYublViewNavigation(Activity context) {
        // Anonymous implementation that captures the injected Activity, so every method starts its
        // screen from that activity.
        return new YublViewNavigation() {
            @Override
            public void openWebLink(@NonNull String link) {
                String scheme;
                // URI.create throws IllegalArgumentException on strings it cannot parse, such as
                // ones with spaces; android's Uri parser then serves as a fallback to read the
                // scheme.
                try {
                    scheme = URI.create(link).getScheme();
                } catch (IllegalArgumentException e) {
                    scheme = Uri.parse(link).getScheme();
                }
                if(scheme == null) {
                    link = "http://" + link;
                }

                Intent intent = InAppBrowserActivity.getIntent(context, link);
                // setFlags replaces any flags the intent already had from getIntent with NEW_TASK
                // alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void showSharedLocations(@NonNull String conversationId,
                                            @NonNull String yublId,
                                            @NonNull String elementId) {
                // Both location methods build the same kind of intent and differ in the label
                // passed last; this one adds no location list.
                Intent intent = IntentUtils.newLocationIntent(
                        context,
                        conversationId,
                        yublId,
                        elementId,
                        "iAmHereWhereAreYouButton");
                context.startActivity(intent);
            }

            @Override
            public void showPinPointLocation(@NonNull String conversationId,
                                             @NonNull String yublId,
                                             @NonNull String elementId,
                                             @NonNull LatLng location) {
                Intent intent = IntentUtils.newLocationIntent(
                        context,
                        conversationId,
                        yublId,
                        elementId,
                        "simpleLocationButton");

                // The pinned point is wrapped as a one-element UserLocation list, with a null
                // second argument and the current time, and passed under the locations extra.
                ArrayList<UserLocation> locations = new ArrayList<>(1);
                UserLocation userLocation = new UserLocation(location, null, new Date());
                locations.add(userLocation);
                intent.putParcelableArrayListExtra("locations", locations);

                context.startActivity(intent);
            }

            @Override
            public void showVotes(@NonNull String groupId,
                                  @NonNull String optionId,
                                  @Nullable String optionText,
                                  int total,
                                  int percentage) {
                // Hands the option id, its text (which may be null), the vote total and the
                // percentage to the interactions screen; unlike openWebLink, no task flag is set
                // here.
                Intent intent = InteractionsActivity.createIntent(
                        context,
                        groupId,
                        optionId,
                        optionText,
                        total,
                        percentage);
                context.startActivity(intent);
            }
        };
    }

}
