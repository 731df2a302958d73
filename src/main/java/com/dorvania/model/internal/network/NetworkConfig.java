/*
 * Holds the network settings: server address, timeout and its unit, thread count, cache size and
 * directory, and the Volley Network. The constructor checks every argument in turn and throws
 * IllegalArgumentException on the first bad one, so any instance that exists has passed every
 * check. After that the class only exposes getters.
 */
package com.dorvania.model.internal.network;

import com.android.volley.Network;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NetworkConfig
{
    // Minimum cache directory size: 1MB.
    public static final int CACHE_DIR_MIN_SIZE = 1 * 1024 * 1024;

    private final String serverAddress;
    private final int requestTimeout;
    private final TimeUnit requestTimeoutUnit;
    private final int cacheDirSizeBytes;
    private final File cacheDirectory;
    private final Network network;

    private int maxRequestThreads;

    public NetworkConfig(String serverAddress, int requestTimeout, TimeUnit requestTimeoutUnit, int maxRequestThreads,
            int cacheDirSizeBytes, File cacheDirectory, Network network) throws IllegalArgumentException
    {
        // Null and empty addresses are both rejected; the address is not checked for format.
        if (serverAddress == null || serverAddress.length() <= 0)
        {
            throw new IllegalArgumentException("Config: Invalid server address: " + serverAddress);
        }
        // The timeout is counted in requestTimeoutUnit, so 1 with TimeUnit.SECONDS is the smallest
        // timeout allowed in seconds.
        if (requestTimeout < 1)
        {
            throw new IllegalArgumentException("Config: Request timeout cannot be less than 1");
        }
        if (requestTimeoutUnit == null)
        {
            throw new IllegalArgumentException("Config: Request timeout unit cannot be null");
        }
        // Allowed range is 1 to 4 inclusive; e.g. 4 passes, while 0 and 5 throw.
        if (maxRequestThreads < 1 || maxRequestThreads > 4)
        {
            throw new IllegalArgumentException("Config: Max request threads cannot be less than 1 or more than 4");
        }
        // Must be at least 1048576 bytes; e.g. 524288 (512 KB) throws, while exactly 1 MB passes.
        if (cacheDirSizeBytes < CACHE_DIR_MIN_SIZE)
        {
            throw new IllegalArgumentException("Config: Cache dir size must be at least: " + CACHE_DIR_MIN_SIZE);
        }
        // The directory is only checked for null, not for existence or writability.
        if (cacheDirectory == null)
        {
            throw new IllegalArgumentException("Config: Cache directory cannot be null");
        }
        if (network == null)
        {
            throw new IllegalArgumentException("Config: Network cannot be null");
        }

        this.serverAddress = serverAddress;
        this.requestTimeout = requestTimeout;
        this.requestTimeoutUnit = requestTimeoutUnit;
        this.maxRequestThreads = maxRequestThreads;
        this.cacheDirSizeBytes = cacheDirSizeBytes;
        this.cacheDirectory = cacheDirectory;
        this.network = network;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public int getRequestTimeout()
    {
        return requestTimeout;
    }

    public TimeUnit getRequestTimeoutUnit()
    {
        return requestTimeoutUnit;
    }

    public int getCacheDirSizeBytes()
    {
        return cacheDirSizeBytes;
    }

    public File getCacheDirectory()
    {
        return cacheDirectory;
    }

    public Network getNetwork()
    {
        return network;
    }

    public int getMaxRequestThreads()
    {
        return maxRequestThreads;
    }
}
