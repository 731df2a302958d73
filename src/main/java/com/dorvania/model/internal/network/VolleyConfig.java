/*
 * Holds the process-wide Volley RequestQueue in a lazily created singleton. initialise builds and
 * starts the queue from a NetworkConfig, and requestQueue hands it out. Calls after the first
 * initialise are ignored, and requestQueue returns null until initialise has run.
 */
package com.dorvania.model.internal.network;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;

/**
 * Volley configuration and request queue getter.
 */
public final class VolleyConfig {
    private RequestQueue requestQueue;


    private VolleyConfig() {}

    /**
     * Initialises static global instance of the Volley request queue.
     */
    public static void initialise(final NetworkConfig networkConfig) {
        VolleyConfig config = Loader.instance;
        if (config.requestQueue == null) {
            config.initialiseInstance(networkConfig);
        }
    }

    private void initialiseInstance(final NetworkConfig networkConfig) {
        if(requestQueue == null){
            Cache cache = new DiskBasedCache(networkConfig.getCacheDirectory(), networkConfig.getCacheDirSizeBytes());
            requestQueue = new RequestQueue(cache, networkConfig.getNetwork(), networkConfig.getMaxRequestThreads());
            requestQueue.start();
        }
    }


    /**
     * Global instance of the Volley request queue.
     */
    public static RequestQueue requestQueue() {
        return Loader.instance.requestQueue;
    }


    /**
     * The JVM creates the instance only when Loader.instance is first read.
     */
    private static final class Loader {
        private static final VolleyConfig instance = new VolleyConfig();
    }
}
