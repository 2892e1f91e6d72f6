/*
 * Tab container with three titled pages. createPage maps index 0 to TaskFragment, 1 to
 * AppSigninFragment and any other index to RecommendFragment, in the same order as the titles.
 */
package com.talvonia.android.edo.fragment;

import android.support.v4.app.Fragment;

import com.talvonia.android.edo.R;

/**
 * 额外赚栏目：任务、应用签到、邀请好友
 */
public class ExtraGainFragment extends TabsFragment {

    public static ExtraGainFragment newInstance() {
        return new ExtraGainFragment();
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.task_tab, R.string.app_signin_tab, R.string.recommend_tab};
    }

    @Override
    Fragment createPage(int index) {
        switch (index) {
            case 0:
                return TaskFragment.newInstance();
            case 1:
                return AppSigninFragment.newInstance();
            default:
                return RecommendFragment.newInstance();
        }
    }
}
