/*
 * Hooks an analytics plugin implements. Begin hooks pair with completion hooks for init, login and
 * purchase; role hooks take UGRoleData and purchase hooks take a UGOrder.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.IPlugin;

import java.util.Map;

/**
 * An analytics plugin: told every SDK event through UGAnalytics.
 */
public interface IAnalytics extends IPlugin {

    void onCompleteTutorial(int taskSerial, String taskName);

    void onCreateRole(UGRoleData roleData);

    void onCustomEvent(String eventName, Map<String, Object> eventValues);

    void onEnterGame(UGRoleData roleData);

    void onInitBegin();

    void onInitSuc();

    void onLevelup(UGRoleData roleData);

    void onLogin();

    void onLoginBegin();

    void onPurchase(UGOrder order);

    void onPurchaseBegin(UGOrder order);

    void onRegister(int accountType);
}
