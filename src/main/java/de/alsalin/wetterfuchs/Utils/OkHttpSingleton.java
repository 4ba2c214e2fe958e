/*
 * Lazily builds one OkHttpClient with default settings and hands that same client to every caller
 * through a synchronized accessor, so all requests share its connection pool.
 */
package de.alsalin.wetterfuchs.Utils;

import android.content.Context;

import okhttp3.OkHttpClient;

public class OkHttpSingleton {

    private static OkHttpSingleton sInstance;

    /**
     * Synchronized so two threads arriving at once cannot each build a client; a context passed
     * after the first call has no effect.
     */
    public static synchronized OkHttpSingleton getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpSingleton(context);
        }

        return sInstance;
    }

    private OkHttpSingleton(Context context) {
        client = new OkHttpClient.Builder().build();
    }

    private OkHttpClient client;
    public OkHttpClient getClient() {
        return client;
    }

}
