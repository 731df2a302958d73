/*
 * Registers a receiver for connectivity-change broadcasts on the application when constructed, and
 * exposes that receiver's stream of changes.
 */
package com.dorvania.app.network;

import android.app.Application;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.dorvania.app.receivers.ConnectivityChangeReceiver;

import rx.Observable;

public class Connectivity {
  private final Observable<ConnectivityChangeReceiver.ConnectivityChange> connectivityObservable;

  public Connectivity(@NonNull Application application) {
    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
    // The receiver is registered on the application rather than on an activity, so it does not
    // depend on any screen's lifecycle.
    application.registerReceiver(receiver, filter);
    connectivityObservable = receiver.getConnectivityObservable();
  }

  public Observable<ConnectivityChangeReceiver.ConnectivityChange> getConnectivityObservable() {
    // asObservable wraps the stream so callers cannot cast it back to its source type.
    return connectivityObservable.asObservable();
  }
}
