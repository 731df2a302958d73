/*
 * Configures a flavour with exactly one server, built from the constructor's name and three
 * addresses, and makes it the active server at once through setServer. getServerList builds a
 * fresh one-element list on every call, so a caller can change that list without touching the
 * flavour's own server.
 */
package com.dorvania.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorvania.model.Server;

import java.util.ArrayList;
import java.util.List;

public class BuildFlavour extends AbstractBuildFlavour {
    private final Server defaultServer;

    public BuildFlavour(
        @NonNull Context context,
        @NonNull String name,
        @NonNull String apiAddress,
        @NonNull String wsAddress,
        @NonNull String webAddress
    ) {
        super();
        defaultServer = new Server(name, apiAddress, wsAddress, webAddress);
        setServer(context, defaultServer);
    }

    @Override
    protected Server getDefaultServer() {
        return defaultServer;
    }

    @Override
    protected List<Server> getServerList() {
        final List<Server> serverList = new ArrayList<>();
        serverList.add(defaultServer);
        return serverList;
    }
}
