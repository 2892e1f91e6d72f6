package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvonia.android.edo.R;

/**
 * 首页一个栏目的容器：上方一排标签，下方放该栏目的页面。
 * Pages sit on the child fragment manager and are swapped by hide/show, so each keeps its state.
 */
abstract class TabsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final int[] TAB_IDS = {R.id.tab_0, R.id.tab_1, R.id.tab_2};

    /** Title of each page, in tab order. */
    abstract int[] getTitles();

    abstract Fragment createPage(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_tabs, container, false);
        int[] titles = getTitles();
        for (int i = 0; i < TAB_IDS.length; i++) {
            RadioButton tab = (RadioButton) view.findViewById(TAB_IDS[i]);
            if (i < titles.length) {
                tab.setText(titles[i]);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
        RadioGroup group = (RadioGroup) view.findViewById(R.id.tab_group);
        if (savedInstanceState == null) {
            // check() reports the change twice; the first page is added once, before the listener is set
            group.check(TAB_IDS[0]);
            onCheckedChanged(group, TAB_IDS[0]);
        }
        group.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * MainActivity calls this by hand when its tab is left (the fragment is still resumed then): it is handed on to
     * the page that is shown, so that a deal page sends its click counts. A real pause reaches the pages by itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isResumed()) {
            for (int i = 0; i < TAB_IDS.length; i++) {
                Fragment page = getChildFragmentManager().findFragmentByTag("page" + i);
                if (page != null && !page.isHidden()) {
                    page.onPause();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment page = fm.findFragmentByTag("page" + i);
            if (TAB_IDS[i] == checkedId) {
                if (page == null) {
                    transaction.add(R.id.tab_content, createPage(i), "page" + i);
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        transaction.commit();
    }
}
