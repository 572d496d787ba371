/*
 * Static endpoint and credential settings that ApiClient and AuthManager read when they build URLs
 * and requests.
 */
package com.cymetec.unicloud.core;

public final class Config
{
    public static String scheme = "https";
    public static String host = "api.service.example";
    public static Integer port = 443;
    public static String path = "/dispatch";
    public static String appId = "";
    public static String appKey = "";

    /**
     * Chooses the path ApiClient.request posts to: the sandbox path when true, the dispatch path
     * otherwise.
     */
    public static void setSandbox(boolean isSandbox)
    {
        if (isSandbox) {
            path = "/sandbox/";
        }
        else {
            path = "/dispatch";
        }
    }
}
