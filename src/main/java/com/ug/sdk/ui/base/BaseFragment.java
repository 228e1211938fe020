/*
 * Base class for SDK fragments. It stores the host activity when the fragment is attached, holds
 * an optional back callback, and sends showLoading and hideLoading to UGLoadingUtils' single
 * shared dialog.
 */
package com.ug.sdk.ui.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ug.sdk.ui.utils.UGLoadingUtils;

public class BaseFragment extends Fragment {
    protected BaseFragmentActivity activity;
    protected IBackCallback backCallback;

    protected void hideLoading() {
        UGLoadingUtils.hideLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseFragmentActivity.
        activity = (BaseFragmentActivity) context;
    }

    public void setBackCallback(IBackCallback backCallback) {
        this.backCallback = backCallback;
    }

    protected void showLoading() {
        UGLoadingUtils.showLoading(activity);
    }

    public interface IBackCallback {
        void onBack();
    }
}
