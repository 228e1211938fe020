/*
 * Hosts SDK screens as fragments in the content view and relays its lifecycle events and activity
 * results to one ActivityListeners object. Fragments are tagged with their class name, so
 * findOrCreateFragment gets back the same instance after recreation. Results reach the listeners
 * either from the activity itself or from a headless DispatchFragment, depending on which one
 * started the activity.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.ui.utils.UGLoadingUtils;

/**
 * Shows the SDK's screens (fragments) one at a time in the activity's content view, and hands its
 * results and lifecycle events to the registered listeners.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected FragmentManager fragmentManager;

    private final ActivityListeners listeners = new ActivityListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while saved fragments are
        // restored.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment of this class already held (after recreation too), else a new one.
     */
    public <T extends Fragment> T findOrCreateFragment(Class<T> fragmentClass) {
        // The tag is the class name that push uses, so only fragments pushed before can be found
        // here.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; any failure is
                // rethrown unchecked.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return fragmentClass.cast(fragment);
    }

    /**
     * Shows the fragment; every screen after the first goes on the back stack, so Back returns to
     * the one before.
     */
    public void push(Fragment fragment) {
        // Whether the content container is empty decides this: pushing A and then B leaves A off
        // the back stack and puts B on it, so Back shows A and a second Back leaves the activity.
        boolean first = fragmentManager.findFragmentById(android.R.id.content) == null;
        androidx.fragment.app.FragmentTransaction tx = fragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getName());
        if (!first) {
            tx.addToBackStack(null);
        }
        // commit is asynchronous; the fragment is in place only once the main thread has run the
        // transaction.
        tx.commit();
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }

    public ActivityListeners getListeners() {
        return listeners;
    }

    /**
     * A fragment of this activity that hands the results of activities it starts to the listeners.
     */
    public Fragment getDispatchFragment() {
        // Tagged by class name, so repeated calls return the same headless fragment.
        Fragment fragment = fragmentManager.findFragmentByTag(DispatchFragment.class.getName());
        if (fragment == null) {
            fragment = new DispatchFragment();
            // commitNow adds the fragment at once, so the caller can start an activity from it
            // immediately.
            fragmentManager.beginTransaction().add(fragment, DispatchFragment.class.getName()).commitNow();
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by this activity itself reach the listeners here.
        listeners.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listeners.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listeners.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are told before super.onDestroy, while the activity is still intact.
        listeners.onDestroy();
        super.onDestroy();
    }

    /**
     * Static and public with an implicit no-argument constructor, which the fragment manager needs
     * to recreate it.
     */
    public static class DispatchFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // requireActivity throws when detached; the cast relies on the host being a
            // BaseFragmentActivity, as getDispatchFragment arranges.
            super.onActivityResult(requestCode, resultCode, data);
            ((BaseFragmentActivity) requireActivity()).getListeners().onActivityResult(requestCode, resultCode, data);
        }
    }
}
