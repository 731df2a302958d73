/*
 * Chooses and stores the backend server for a build variant. Subclasses supply the candidate list
 * and a fallback, and the choice is kept under the "server-address" key in the model preferences.
 * getServer matches the stored address against the list. setServer writes both addresses and
 * passes the server to Model when Model is already initialised. clearModelPreferences wipes the
 * whole preference set, so a later getServer finds no stored address and returns the default.
 */
package com.dorvania.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.dorvania.model.Model;
import com.dorvania.model.Server;
import com.dorvania.model.toolbox.PreferenceUtils;

import java.util.List;

public abstract class AbstractBuildFlavour {
    protected abstract List<Server> getServerList();
    protected abstract Server getDefaultServer();

    public Server getServer(Context context) {
        // When nothing is stored this is null, so the loop below finds no match and the default
        // server is returned.
        String serverAddress = getModelPreferences(context).getString("server-address", null);
        List<Server> temporaryServers = getServerList();

        for (int i = 0, length = temporaryServers.size(); i < length; i++) {
            Server server = temporaryServers.get(i);
            if (server.getServerAddress().equals(serverAddress)) {
                return server;
            }
        }

        return getDefaultServer();
    }

    public void switchServers(Context context) {
    }

    public void clearModelPreferences(@NonNull Context context) {
        SharedPreferences preferences = getModelPreferences(context);
        preferences.edit().clear().apply();
    }

    protected SharedPreferences getModelPreferences(Context context) {
        return PreferenceUtils.getModelPreferences(context);
    }

    protected void setServer(Context context, Server server) {
        getModelPreferences(context).edit()
                .putString("server-address", server.getServerAddress())
                .putString("websocket-address", server.getWebSocketAddress())
                .apply();

        // Before Model is initialised, only the preferences are updated.
        if (Model.isInitialised()) {
            Model.setServer(server);
        }
    }
}
