/*
 * Builds JSON POST requests against a fixed base URL, stamps them with client headers and the
 * account token, and hands them to one shared OkHttp client whose dispatcher queues calls one at a
 * time. post assembles the request, addHeaders fills the headers, and enqueue wraps the two
 * callbacks in a ResponseCallback that decides which one fires.
 */
package com.ralvalor.android.app.ridejoy.util.http;

import com.ralvalor.android.app.ridejoy.util.AccountManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Singleton that sends JSON POST requests under one base URL (ridejoy.api.base if set). Its callbacks
 * run on an OkHttp background thread, not the main thread.
 */
public final class ApiClient {

    public static final ApiClient instance = new ApiClient();
    private static final MediaType jsonMediaType = MediaType.parse("application/json");
    /**
     * The path passed to post is appended verbatim, so with the default base "login" becomes
     * ".../service_root/login".
     */
    private static final String baseUrl = System.getProperty("ridejoy.api.base", "https://api.ridehub.example:1443/service_root/");
    private static final OkHttpClient client;

    static {
        client = new OkHttpClient().newBuilder().readTimeout(30L, TimeUnit.SECONDS).build();
        // Only one request runs at a time
        client.dispatcher().setMaxRequests(1);
    }

    private ApiClient() {

    }

    private void addHeaders(Request.Builder builder) {
        builder.addHeader("User-Agent", "android");
        builder.addHeader("User-Version", "1.3.2");
        final String token = AccountManager.instance.getToken();
        // A null or empty token leaves the request without any token header.
        boolean isEmpty = token == null || token.length() == 0;
        if (isEmpty) {
            builder.removeHeader("token");
            return;
        }

        builder.addHeader("token", AccountManager.instance.getToken());
    }

    /**
     * ResponseCallback takes failure first, then success.
     */
    private void enqueue(Request request, Function1<? super String, Unit> success, Function1<? super IOException, Unit> failure) {
        client.newCall(request).enqueue(new ResponseCallback(failure, success));
    }

    public final void post(
            String url,
            String param,
            Function1<? super String, Unit> success,
            Function1<? super IOException, Unit> failure) {
        String fullUrl = baseUrl + url;
        // param must be non-null; it is sent as UTF-8 bytes under the JSON media type.
        RequestBody body = RequestBody.create(jsonMediaType, param.getBytes(Charsets.UTF_8));
        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        Request request = builder.post(body).url(fullUrl).build();
        enqueue(request, success, failure);
    }

}
