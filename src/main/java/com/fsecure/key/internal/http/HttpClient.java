/*
 * Holds the app-wide Retrofit services. setBaseUrl builds the backend API for a given base url,
 * and getTwitterService builds the Twitter API for its fixed host on first use. Both are built
 * with one shared callback executor that each setBaseUrl call replaces, and every accessor holds
 * the class lock.
 */
package com.fsecure.key.internal.http;

import app.activation.MainThreadExecutor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services with Gson bodies; callbacks arrive through MainThreadExecutor.
 */
public final class HttpClient {
    private static final String TWITTER_URL = "https://api.twitter.com/";
    private static MainThreadExecutor callbackExecutor;
    private static BackendApi backendApi;
    private static TwitterService twitterService;

    private HttpClient() {
    }

    /** Points the backend calls at url (ending in "/"); the setting that runs and tests give. */
    public static synchronized void setBaseUrl(String url) {
        callbackExecutor = new MainThreadExecutor();
        backendApi = build(url).create(BackendApi.class);
        // Cleared so that the next getTwitterService call rebuilds it with the executor just
        // created.
        twitterService = null;
    }

    public static synchronized BackendApi getBackendApi() {
        // Null until setBaseUrl has run.
        return backendApi;
    }

    public static synchronized TwitterService getTwitterService() {
        if (twitterService == null) {
            twitterService = build(TWITTER_URL).create(TwitterService.class);
        }
        return twitterService;
    }

    private static Retrofit build(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(callbackExecutor)
                .build();
    }
}
