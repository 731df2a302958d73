/*
 * Static holder of model settings. It builds the NetworkConfig used for server requests and
 * exposes the server and web-socket addresses, cache directory names and preference keys. Both
 * addresses come from Model.getServer().
 */
package com.dorvania.model;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.dorvania.model.internal.network.NetworkConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class Configuration
{
    private static final String NETWORK_CACHE_SUB_DIRECTORY = "volley";
    private static final int NETWORK_MAX_REQUEST_THREADS = 4;
    /**
     * 1024 * 1024 = 1,048,576 bytes, passed as the cache size.
     */
    private static final int NETWORK_CACHE_DIRECTORY_SIZE_BYTES = 1024 * 1024;
    /**
     * Paired with TimeUnit.SECONDS in newNetworkConfig, so this value means 2 seconds.
     */
    private static final int SERVER_REQUEST_TIMEOUT_VALUE_SECONDS = 2;
    private static final String WEB_SOCKET_PROTOCOL = "wss";
    /**
     * Public, unlike the other constants here; 5000 ms is 5 seconds.
     */
    public static final long WEB_SOCKET_PING_FREQUENCY_MILLIS = 5000;
    private static final String RESOURCES_CACHE_DIR = "resources";
    private static final String ASSETS_CACHE_DIR = "assets";

    private Configuration()
    {
    }

    /**
     * Each call builds a new NetworkConfig with a fresh BasicNetwork over HurlStack and a "volley"
     * subdirectory of the app cache dir.
     */
    public static NetworkConfig newNetworkConfig( final Context context )
    {
        final NetworkConfig config = new NetworkConfig( getServerAddress( context ),
                SERVER_REQUEST_TIMEOUT_VALUE_SECONDS,
                TimeUnit.SECONDS,
                NETWORK_MAX_REQUEST_THREADS,
                NETWORK_CACHE_DIRECTORY_SIZE_BYTES,
                new File(context.getCacheDir(), NETWORK_CACHE_SUB_DIRECTORY ),
                new BasicNetwork( new HurlStack() ) );
        return config;
    }

    /**
     * Preference file and key names; nothing in this class reads them.
     */
    public static final String PREFS_MODEL = "model-preferences";
    public static final String PREF_SERVER_ADDRESS = "server-address";
	public static final String PREF_WEBSOCKET_ADDRESS = "websocket-address";
	/** Name of the shared preferences for GCM*/
    public static final String PREF_GCM = "gcm_preferences";
    /** Name of the key for the GCM token*/
    public static final String PREF_GCM_TOKEN = "token";
    /** Name of the key for whether the GCM token was sent*/
    public static final String PREF_GCM_TOKEN_SENT = "token_sent";

    public static String getServerAddress(final Context context )
    {
        return Model.getServer().getServerAddress();
    }

	public static String getWebSocketAddress(final Context context )
	{
		return Model.getServer().getWebSocketAddress();
	}

    public static String getWebSocketProtocol()
    {
        return WEB_SOCKET_PROTOCOL;
    }

    public static String getResourcesCacheDir()
    {
        return RESOURCES_CACHE_DIR;
    }

    public static String getAssetsCacheDir()
    {
        return ASSETS_CACHE_DIR;
    }
}
