/*
 * Wraps LittleDealFragment. onCreate reads two strings and registers the fragment with its own
 * OnViewChangedNotifier, and onViewCreated fires that notifier. onViewChanged then binds the
 * fm_little_deal grid and status views, makes the empty-state area reload on tap, and calls
 * initViews. initData runs its base version on a BackgroundExecutor thread, while init posts its
 * base version to the main thread, so both return at once.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks, string resources and thread switching for LittleDealFragment.
 */
public final class LittleDealFragment_ extends LittleDealFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the registration in registerListeners go to
        // viewNotifier. The previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerListeners(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void registerListeners(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate, so the base already sees the strings. The activity must be
        // attached here.
        downLoading = getActivity().getResources().getString(R.string.down_loading);
        indate = getActivity().getResources().getString(R.string.indate);
    }

    @Override
    public View findViewById(int id) {
        // rootView is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view.
            rootView = inflater.inflate(R.layout.fm_little_deal, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPullRefreshGridView = ((PullToRefreshGridView) hasViews.findViewById(R.id.gv_little_deal));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        // The whole empty-state container, not a button, triggers onReloadData when tapped. The
        // listener is wired only if the container is found.
        if (noDataContainer != null) {
            noDataContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LittleDealFragment_.this.onReloadData();
                }
            });
        }
        // Called after all fields above are bound.
        initViews();
    }

    @Override
    void initData(final String result) {
        // The base initData runs off the UI thread under the id "little_data_init". Its effects
        // are not visible when this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("little_data_init", 0, "") {
            @Override
            public void execute() {
                LittleDealFragment_.super.initData(result);
            }
        });
    }

    @Override
    void init(final String result, final ArrayList<Wallpaper> list) {
        // The base init runs on the UI thread after the current message, with result and list
        // passed as given.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LittleDealFragment_.super.init(result, list);
            }
        });
    }
}
