/*
 * Sends each analytics event to every plugin added through registerPlugin, in the order they were
 * added. Each event method loops over analyticPlugins and wraps each call in its own try/catch, so
 * a plugin that throws an Exception is logged with its class name and the later plugins still get
 * the event. The map and the list are filled together in registerPlugin and are never emptied
 * here. Events sent before any registration reach nobody.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGAnalytics {

    private static UGAnalytics instance;

    /**
     * Keyed by class name and used only to detect duplicates; the first PluginInfo for a class is
     * the one kept.
     */
    private Map<String, PluginInfo> plugins = new HashMap<>();

    /**
     * Instances in registration order, which is the order in which every event is delivered.
     */
    private List<IAnalytics> analyticPlugins = new ArrayList<>();

    /**
     * 私有化构造函数
     */
    private UGAnalytics() {
    }

    /**
     * 单例构造函数，获取实例
     *
     * @return UGAnalytics 实例
     */
    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }

        return instance;
    }

    public void onCompleteTutorial(int taskSerial, String taskName) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                // Only Exception is caught. An Error thrown by a plugin propagates to the caller
                // and stops delivery to the plugins after it.
                analytic.onCompleteTutorial(taskSerial, taskName);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onCompleteTutorial failed." + analytic.getClass().getName());
            }
        }
    }

    public void onCreateRole(UGRoleData roleData) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onCreateRole(roleData);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onCreateRole failed." + analytic.getClass().getName());
            }
        }
    }

    public void onCustomEvent(String eventName, Map<String, Object> eventValues) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                // Every plugin gets the same map object, so any change one plugin makes to it is
                // seen by the plugins after it.
                analytic.onCustomEvent(eventName, eventValues);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onCustomEvent failed." + analytic.getClass().getName());
            }
        }
    }

    public void onEnterGame(UGRoleData roleData) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onEnterGame(roleData);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onEnterGame failed." + analytic.getClass().getName());
            }
        }
    }

    public void onInitBegin() {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                // SDKManager.init sends this before it requests the config; onInitSuc follows only
                // when that request succeeds.
                analytic.onInitBegin();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onInitBegin failed." + analytic.getClass().getName());
            }
        }
    }

    public void onInitSuc() {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onInitSuc();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onInitSuc failed." + analytic.getClass().getName());
            }
        }
    }

    public void onLevelup(UGRoleData roleData) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onLevelup(roleData);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onLevelup failed." + analytic.getClass().getName());
            }
        }
    }

    public void onLogin() {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onLogin();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onLogin failed." + analytic.getClass().getName());
            }
        }
    }

    public void onLoginBegin() {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onLoginBegin();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onLoginBegin failed." + analytic.getClass().getName());
            }
        }
    }

    public void onPurchase(UGOrder order) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onPurchase(order);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onPurchase failed." + analytic.getClass().getName());
            }
        }
    }

    public void onPurchaseBegin(UGOrder order) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                analytic.onPurchaseBegin(order);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onPurchaseBegin failed." + analytic.getClass().getName());
            }
        }
    }

    public void onRegister(int accountType) {
        for (IAnalytics analytic : analyticPlugins) {
            try {
                // SDKManager sends this only for users flagged as new accounts, and always just
                // before onLogin.
                analytic.onRegister(accountType);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("UGSDK", "analytic plugin onRegister failed." + analytic.getClass().getName());
            }
        }
    }

    /**
     * 添加一个新的插件
     *
     * @param plugin 待添加的插件
     */
    public void registerPlugin(PluginInfo plugin) {
        // The instance is checked as well as the holder, because UGPlugins leaves the instance
        // null when the class name is empty.
        if (plugin == null || plugin.getPlugin() == null) {
            Log.w("UGSDK", "registerPlugin in UGAnalytics failed. plugin is null");
            return;
        }

        // A type analytics entry that does not implement IAnalytics is rejected here, although
        // UGPlugins still calls init on it.
        if (!(plugin.getPlugin() instanceof IAnalytics)) {
            Log.w("UGSDK", "registerPlugin in UGAnalytics failed. plugin is not implement IAnalytics");
            return;
        }

        // Duplicates are detected by class name. For example, two config entries with the same
        // class register only once, so that plugin receives each event once.
        if (!plugins.containsKey(plugin.getClazz())) {
            plugins.put(plugin.getClazz(), plugin);
            analyticPlugins.add((IAnalytics) plugin.getPlugin());
        }
    }
}
