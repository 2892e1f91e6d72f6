/*
 * Extends TaskFragment with view binding and thread switching for the task list. After onCreate
 * registers it on its own notifier, onViewCreated triggers onViewChanged. That binds the
 * pull-to-refresh list and the loading and empty-state views, sends a tap on the empty state to
 * onReloadData and an item tap to onItemClick, and then calls initViews. initData runs the base
 * method on a BackgroundExecutor worker, while init is posted to the main thread, so init can be
 * called from a worker with a result string and a list.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.model.Task;
import com.talvonia.android.edo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks and thread switching for TaskFragment.
 */
public final class TaskFragment_ extends TaskFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Main-looper handler that init uses to reach the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Fallback layout, inflated only when the base class supplies no view.
            rootView = inflater.inflate(R.layout.fm_task, container, false);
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
        mListView = ((PullToRefreshListView) hasViews.findViewById(R.id.lv_task));
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        // Tapping the empty-state container reloads; if the container is missing, no listener is
        // set.
        if (noDataContainer != null) {
            noDataContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskFragment_.this.onReloadData();
                }
            });
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is forwarded; parent, view and id are dropped.
                    TaskFragment_.this.onItemClick(position);
                }
            });
        }
        initViews();
    }

    @Override
    void initData(final String result) {
        // Queued on a worker under the id task_data_init with no delay. The call returns at once,
        // and result is captured as a final for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_data_init", 0, "") {
            @Override
            public void execute() {
                TaskFragment_.super.initData(result);
            }
        });
    }

    @Override
    void init(final String result, final ArrayList<Task> list) {
        // Posted even when the caller is already on the main thread, so the base init runs only
        // after the caller returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskFragment_.super.init(result, list);
            }
        });
    }
}
