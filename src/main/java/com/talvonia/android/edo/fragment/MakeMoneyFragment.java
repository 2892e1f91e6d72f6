/*
 * Tab container with three titled pages. Index 0 is BigDealFragment, 1 is LittleDealFragment, and
 * any other index is LocalDealFragment, in the order of the titles.
 */
package com.talvonia.android.edo.fragment;

import android.support.v4.app.Fragment;

import com.talvonia.android.edo.R;

/**
 * 赚钱栏目：大买卖、小买卖、我的广告
 */
public class MakeMoneyFragment extends TabsFragment {

    public static MakeMoneyFragment newInstance() {
        return new MakeMoneyFragment();
    }

    @Override
    int[] getTitles() {
        return new int[]{R.string.big_deal_tab, R.string.little_deal_tab, R.string.local_deal_tab};
    }

    @Override
    Fragment createPage(int index) {
        switch (index) {
            case 0:
                return BigDealFragment.newInstance();
            case 1:
                return LittleDealFragment.newInstance();
            default:
                return LocalDealFragment.newInstance();
        }
    }
}
