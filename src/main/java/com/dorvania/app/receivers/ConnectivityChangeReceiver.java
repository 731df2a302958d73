package com.dorvania.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorvania.model.toolbox.NetworkUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Turns android.net.conn.CONNECTIVITY_CHANGE broadcasts into a stream of ConnectivityChange
 * values. Registered at run time by Connectivity, not in the manifest.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

  /**
   * Replays the latest state to each new subscriber, so callers taking first() get the current
   * state. The broadcast is sticky, so a value arrives right after registration.
   */
  private final BehaviorSubject<ConnectivityChange> connectivitySubject = BehaviorSubject.create();

  @Override
  public void onReceive(Context context, Intent intent) {
    connectivitySubject.onNext(new ConnectivityChange(NetworkUtils.isOnline(context)));
  }

  @NonNull
  public Observable<ConnectivityChange> getConnectivityObservable() {
    return connectivitySubject;
  }

  public static class ConnectivityChange {
    private final boolean connected;

    ConnectivityChange(boolean connected) {
      this.connected = connected;
    }

    public boolean isConnected() {
      return connected;
    }
  }
}
