/*
 * Lazily builds one shared OkHttpClient on the first get call and returns the same client on every
 * later call. All callers therefore share its cookie store, its interceptors, and its 120-second
 * connect and read timeouts.
 */
package net.jalnedor.www.gameband.util;

import android.support.annotation.NonNull;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientProvider {

    private static OkHttpClient sHttpClient = null;

    public static OkHttpClient get() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieManager()))
                .addInterceptor(loggingInterceptor())
                .addInterceptor(requestInterceptor())
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        }

        return sHttpClient;
    }

    @NonNull
    private static CookieManager cookieManager() {
        CookieManager cookieManager = new CookieManager();
        // An in-memory CookieManager that accepts all cookies keeps session cookies across
        // requests for as long as the client lives.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        return cookieManager;
    }

    @NonNull
    private static Interceptor loggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass requests through without logging anything.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    @NonNull
    private static Interceptor requestInterceptor() {
        return chain -> {
            Request original = chain.request();

            // header() replaces any User-Agent the caller set, and the method and body are copied
            // over unchanged.
            Request request = original.newBuilder()
                .header("User-Agent", UserAgentProvider.get())
                .method(original.method(), original.body())
                .build();

            return chain.proceed(request);
        };
    }

}
