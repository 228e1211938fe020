/*
 * Single entry point a game calls into. Each public method forwards its arguments unchanged to the
 * SDKManager singleton, except the SKU detail query, which goes to UGPayManager. The class keeps
 * no state of its own beyond the shared instance, so any rules about the order of calls belong to
 * those managers.
 */
package com.ug.sdk;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.UGPayManager;

import java.util.List;

public class UGPlatform {

    private static UGPlatform instance ;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static UGPlatform getInstance(){
        if(instance == null){
            instance = new UGPlatform();
        }
        return  instance;
    }

    public void init(Activity mActivity, UGInitParams params, UGSDKListener listener){
        SDKManager.getInstance().init(mActivity,params,listener);
    }

    /**
     * Returns nothing; the raw list goes to UGPayManager.getSkuDetails as is.
     */
    public void getAllQuerySkuDetails(List skuIds) {
        UGPayManager.getInstance().getSkuDetails(skuIds);
    }

    public void login(Activity mActivity){
        SDKManager.getInstance().login(mActivity);
    }

    public void pay(Activity mActivity, UGOrder order){
        SDKManager.getInstance().pay(mActivity,order);
    }

    public void submit(Activity mActivity, UGRoleData roleData){
        SDKManager.getInstance().submitGameData(mActivity,roleData);
    }

    public void logout(Activity context){
        SDKManager.getInstance().logout(context);
    }

    public void onResume(Activity context){
        SDKManager.getInstance().onResume(context);
    }

    public void onDestroy(Context context){
        SDKManager.getInstance().onDestroy(context);
    }

}
