/*
 * Subclass of RichListFragment that binds its views and the retry click, then starts the first
 * load. onCreate installs this instance's notifier around registerListeners so the fragment
 * registers for view changes. onViewCreated fires that notifier, and onViewChanged looks up each
 * field by id, attaches the retry listener to noDataContainer when present and calls loadData.
 * rootView lives from onCreateView until onDestroyView, which clears it before the parent cancels
 * work. The nested builder produces instances that carry the builder's arguments.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RichListFragment_ extends RichListFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously installed notifier so it can be restored once registration is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerListeners(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the view lifetime, because rootView is only set between creation
        // and onDestroyView().
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fm_rich_list unattached when the parent returns no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_rich_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so findViewById returns null while the parent cancels its tasks.
        rootView = null;
        super.onDestroyView();
    }

    private void registerListeners(Bundle savedInstanceState) {
        // No resources are read here, so only the view-change registration is needed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Delivers onViewChanged only to listeners registered on this notifier during onCreate,
        // which means this fragment.
        viewNotifier.notifyViewChanged(this);
    }

    public static RichListFragmentBuilder builder() {
        return new RichListFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // noDataContainer and noDataView are looked up by ids that match their field names,
        // because their annotations give no id.
        myRanking = ((TextView) hasViews.findViewById(R.id.tv_my_ranking));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        progressContainer = hasViews.findViewById(R.id.progressContainer);
        beatOther = ((TextView) hasViews.findViewById(R.id.tv_beat_other));
        toFirst = ((TextView) hasViews.findViewById(R.id.tv_to_first));
        richList = ((ListView) hasViews.findViewById(R.id.rich_list));
        // The retry listener is set only when the container exists in the layout.
        if (noDataContainer!= null) {
            noDataContainer.setOnClickListener(new RichListRetryClickListener(this));
        }
        // Called last so showRank finds every view bound.
        loadData();
    }

    public static class RichListFragmentBuilder
        extends FragmentBuilder
    {


        @Override
        public Object build() {
            return createFragment();
        }

        public RichListFragment createFragment() {
            RichListFragment_ fragment_ = new RichListFragment_();
            // Carries the builder's argument Bundle into the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
