/*
 * Resolves the server address each time it is asked, so a changed property takes effect on the
 * next call. getBaseUrl reads the system property, falls back to the default when the property is
 * missing or blank, trims it and strips trailing slashes. The API and object-store URLs append
 * their fixed suffixes to that result.
 */
package com.cydalin.transmore.config;

/**
 * The one server setting: every API base URL and the object-store endpoint derive from it.
 * Read in one place: System property "transmore.server" (tests and the start command set it to the
 * stand-in server on this machine), default "http://localhost:8080".
 */
public final class ServerConfig {
    public static final String PROPERTY = "transmore.server";
    public static final String DEFAULT_SERVER = "http://localhost:8080";

    private ServerConfig() {
    }

    /** Base URL of the server, without a trailing slash, e.g. "http://localhost:8080". */
    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** API base URL ending with "/v1/" (the app's paths are relative to it, e.g. "transfer/create"). */
    public static String getApiUrl() {
        return getBaseUrl() + "/v1/";
    }

    /** Object-store endpoint (the stand-in server serves stored objects under /oss). */
    public static String getOssEndpoint() {
        return getBaseUrl() + "/oss";
    }
}
