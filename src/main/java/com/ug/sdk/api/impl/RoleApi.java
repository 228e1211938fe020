/*
 * Uploads a snapshot of a game role to the server through a signed ApiRequest. It tells the
 * listener only whether the upload succeeded and discards the body of the reply.
 */
package com.ug.sdk.api.impl;

import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.data.UGRoleData;

import org.json.JSONObject;

public class RoleApi {
    public static void upload(UGRoleData roleData, final IApiListener listener) {
        // A blank roleName, serverName, vip or extraData falls back to "", which addParam then
        // drops, so those keys are omitted; a blank roleLevel is sent as "1". type, uid and the
        // two times become text by concatenation, and channelID is fixed at "0".
        new ApiRequest.Builder("/user/role/upload").addParam("type", "" + roleData.getType())
                .addParam("uid", "" + roleData.getUid())
                .addParam("serverID", roleData.getServerID())
                .addParam("roleID", roleData.getRoleID())
                .addParam("channelID","0")
                .addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "1" : roleData.getRoleLevel())
                .addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName())
                .addParam("vip", TextUtils.isEmpty(roleData.getVip()) ? "" : roleData.getVip())
                .addParam("createTime", "" + roleData.getCreateTime())
                .addParam("lastLevelUpTime", "" + roleData.getLastLevelUpTime())
                .addParam("extraData", !TextUtils.isEmpty(roleData.getExtraData()) ? roleData.getExtraData() : "").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply is not inspected; success always passes null.
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });

    }
}
