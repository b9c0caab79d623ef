package com.wellelor.parameter.bean;

/**
 * Reply of the update server: the newest version and the remote config changed since the caller's
 * timestamp. Either part is null when the server leaves it out.
 */
public class RequestBean {
    private VersionBean version;
    private ConfigBean config;

    public VersionBean getVersion() {
        return version;
    }

    public ConfigBean getConfig() {
        return config;
    }
}
