/*
 * Tab container with two titled pages. Tab 0 is StoreFragment, and any other index gets a
 * MoreExcFragment_ made through its builder so that its view binding runs.
 */
package com.talvonia.android.edo.fragment;

import android.support.v4.app.Fragment;

import com.talvonia.android.edo.R;

/**
 * 兑换栏目：积分商城、更多兑换
 */
public class ExchangeFragment extends TabsFragment {

    public static ExchangeFragment newInstance() {
        return new ExchangeFragment();
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.store_tab, R.string.more_exc_tab};
    }

    @Override
    Fragment createPage(int index) {
        if (index == 0) {
            return StoreFragment.newInstance();
        }
        return (Fragment) MoreExcFragment_.builder().build();
    }
}
