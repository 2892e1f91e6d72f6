/*
 * Reports each visible period of a screen under one page name, and passes user data and refresh or
 * sync requests through to the host activity.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvonia.android.edo.activity.MainActivity;
import com.talvonia.android.edo.model.User;
import com.umeng.analytics.MobclickAgent;

/**
 * Base fragment for MainActivity screens that reports page start and end to analytics using the
 * page name. The host must be a MainActivity, because every helper casts getActivity() to it.
 */
public class MainFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is read on every call, so an override of getPageName must return the same
        // value in onResume and onPause for the start and end to pair up.
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void K() {
        super.K();
    }

    protected String getPageName() {
        // getClass() gives the runtime class, so an instance of a subclass named Foo_ reports as
        // "Foo_".
        return this.getClass().getSimpleName();
    }

    protected User getCurrentUser() {
        return ((MainActivity) getActivity()).getCurrentUser();
    }

    protected String getSessionToken() {
        return ((MainActivity) getActivity()).getSessionToken();
    }

    protected String getUserNick() {
        return ((MainActivity) getActivity()).getUserNick();
    }

    protected String getUserEmail() {
        return ((MainActivity) getActivity()).getUserEmail();
    }

    /**
     * Callers must be attached, since getActivity() is null otherwise and the call throws.
     */
    protected void onRefreshRequested() {
        ((MainActivity) getActivity()).refresh();
    }

    protected void onSyncRequested() {
        ((MainActivity) getActivity()).sync();
    }


}
