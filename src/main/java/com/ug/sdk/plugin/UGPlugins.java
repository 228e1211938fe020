/*
 * Reads the JSON array in the asset ug_plugins.json, turns each element into a PluginInfo with an
 * instance built from its class name, and then starts those plugins. loadFromFile calls
 * parsePlugin once per element. initPlugins skips entries that have no instance, registers entries
 * of type analytics with UGAnalytics, and then calls init on each remaining plugin with its
 * params.
 */
package com.ug.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ClassUtils;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.plugin.analytics.UGAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGPlugins {

    private static UGPlugins instance;

    /**
     * 构造函数，私有化
     */
    private UGPlugins() {
    }

    /**
     * 获取 UGPlugins 单例对象
     *
     * @return UGPlugins 单例对象
     */
    public static UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }

        return instance;
    }

    /**
     * 从配置文件中加载 plugins
     *
     * @return List<PluginInfo> plugins
     */
    private List<PluginInfo> loadFromFile(Context context) {
        String jsonStr = ApkHelper.loadAssetFile(context, "ug_plugins.json");
        // A missing or empty asset yields an empty list, so initPlugins then does nothing.
        if (TextUtils.isEmpty(jsonStr)) {
            Log.w("UGSDK", "there is no plugin in ug_plugins.json");
            return new ArrayList<>();
        }

        List<PluginInfo> plugins = new ArrayList<>();
        // A JSONException from the array or from one element ends the whole loop, but plugins
        // parsed before it are still returned.
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                PluginInfo plugin = parsePlugin(array.getJSONObject(i));
                // parsePlugin returns null on any exception, so a bad entry is dropped while the
                // rest still load.
                if (plugin != null) {
                    plugins.add(plugin);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plugins;
    }

    /**
     * 解析 plugin
     *
     * @param obj jsonobject
     * @return PluginInfo
     */
    private PluginInfo parsePlugin(JSONObject obj) {
        try {
            PluginInfo plugin = new PluginInfo();
            plugin.setType(obj.optString("type"));
            plugin.setClazz(obj.optString("class"));
            plugin.setName(obj.optString("name"));
            JSONObject paramsJson = obj.optJSONObject("params");
            if (paramsJson != null) {
                UGParams params = new UGParams();
                Iterator<String> iterator = paramsJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Every value is kept in its string form, so a number 5 in the config is
                    // stored as "5".
                    params.put(key, paramsJson.optString(key, null));
                }
                plugin.setParams(params);
            }

            // An empty or missing class leaves the instance null. The entry is still returned, and
            // initPlugins later logs it and skips it. A class that is not an IPlugin fails the
            // cast, lands in the catch and drops the entry.
            if (!TextUtils.isEmpty(plugin.getClazz())) {
                IPlugin inst = (IPlugin) ClassUtils.doNoArgsInstance(plugin.getClazz());
                plugin.setPlugin(inst);
            }

            return plugin;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("UGSDK", "parse plugin with exception:" + obj.toString());
            return null;
        }
    }

    /**
     * 初始化UG接入的三方插件
     *
     * @param context
     */
    public void initPlugins(Context context) {
        for (PluginInfo plugin : this.loadFromFile(context)) {
            if (plugin.getPlugin() == null) {
                Log.e("UGSDK", "plugin instance failed." + plugin.getClazz());
                continue;
            }

            Log.d("UGSDK", "begin to register a new plugin type:"
                    + plugin.getType() + "; class:" + plugin.getClazz());

            // Registration happens before init, and type analytics is the only type registered
            // anywhere; other types are only initialised.
            if ("analytics".equals(plugin.getType())) {
                UGAnalytics.getInstance().registerPlugin(plugin);
            }

            // params is null when the entry had no params object.
            plugin.getPlugin().init(context, plugin.getParams());
        }
    }
}
