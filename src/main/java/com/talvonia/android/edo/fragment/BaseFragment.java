package com.talvonia.android.edo.fragment;

import android.support.v4.app.Fragment;

import com.talvonia.android.edo.activity.MainActivity;

/**
 * Base of the fragments shown in MainActivity: the logged-in user's mobile, uid and server URL,
 * and the drawer, all taken from the hosting MainActivity.
 */
public class BaseFragment extends Fragment {

    public String getMobile() {
        return ((MainActivity) getActivity()).getMobile();
    }

    public String getUid() {
        return ((MainActivity) getActivity()).getUid();
    }

    public String getSerUrl() {
        return ((MainActivity) getActivity()).getSerUrl();
    }

    public void openDrawer() {
        ((MainActivity) getActivity()).openDrawer();
    }
}
