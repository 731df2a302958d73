// Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm, not served by any
// registry): a service that takes each c2dm RECEIVE intent it is started with and hands its extras,
// less the sender, to onMessageReceived on a background thread, as the library does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                String from = data.getString(EXTRA_FROM);
                data.remove(EXTRA_FROM);
                onMessageReceived(from, data);
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
