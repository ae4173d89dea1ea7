package com.tencent.ysdk.shell.framework.network;

/**
 * Maps the configured server URL to the URL requests are sent to. No HTTP-DNS service is
 * configured, so the host name stays in the URL and the system resolver looks it up.
 */
public class HostResolver {
    private static final HostResolver instance = new HostResolver();

    private HostResolver() {
    }

    public static HostResolver getInstance() {
        return instance;
    }

    public String resolve(String url) {
        return url;
    }
}
