package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvonia.android.edo.activity.MainActivity;
import com.talvonia.android.edo.model.User;
import com.umeng.analytics.MobclickAgent;

/**
 * Base fragment for MainActivity screens that reports page start and end to analytics using the
 * page name. The host must be a MainActivity, because every helper casts q() to it.
 */
public class MainFragment extends Fragment {

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void I() {
        super.I();
        // onPageStart here and onPageEnd below must stay paired, so each start is matched by an
        // end under the same name.
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void J() {
        super.J();
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
    }

    @Override
    public void j() {
        super.j();
    }

    @Override
    public void K() {
        super.K();
    }

    /**
     * Defaults to the runtime class, so a generated subclass reports its own name, such as one
     * ending in "_".
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    protected User getCurrentUser() {
        return ((MainActivity) q()).getCurrentUser();
    }

    protected String getSessionToken() {
        return ((MainActivity) q()).getSessionToken();
    }

    protected String getUserNick() {
        return ((MainActivity) q()).getUserNick();
    }

    protected String getUserEmail() {
        return ((MainActivity) q()).getUserEmail();
    }

    protected void onRefreshRequested() {
        ((MainActivity) q()).refresh();
    }

    protected void onSyncRequested() {
        ((MainActivity) q()).sync();
    }


}
