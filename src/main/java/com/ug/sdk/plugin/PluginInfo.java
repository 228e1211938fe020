/*
 * Holds one entry from the plugin config: its type, class name, display name, string parameters
 * and the instance built from the class name. UGPlugins fills each field while parsing, and
 * UGAnalytics uses the class name to reject duplicate registrations.
 */
package com.ug.sdk.plugin;

import com.ug.sdk.data.UGParams;

public class PluginInfo {

    private String clazz;
    private String name;
    private UGParams params;
    private IPlugin plugin;
    private String type;

    public String getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }

    public UGParams getParams() {
        return params;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public String getType() {
        return type;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(UGParams params) {
        this.params = params;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }

    public void setType(String type) {
        this.type = type;
    }
}
