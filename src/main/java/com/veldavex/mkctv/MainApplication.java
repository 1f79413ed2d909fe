package com.veldavex.mkctv;

import android.app.Application;

import app.core.data.io.loading.request.EpgConfig;

import java.io.File;

import okhttp3.Cache;

/**
 * The application: holds what the whole app shares, the current configuration, the default user
 * agent and the HTTP cache of the player.
 */
public class MainApplication extends Application {
    /** The configuration of the last activation, set by the activation screen. */
    public static EpgConfig config;
    /** The user agent used where a playlist names none. */
    public static String userAgent;
    public static File httpCacheDir;
    public static Cache httpCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // http.agent can be unset or empty. "Android" is used then.
        userAgent = System.getProperty("http.agent");
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = "Android";
        }
        httpCacheDir = new File(getCacheDir(), "http");
        // At most 50 MB (52,428,800 bytes), in the http folder of the cache directory.
        httpCache = new Cache(httpCacheDir, 50L * 1024 * 1024);
    }
}
