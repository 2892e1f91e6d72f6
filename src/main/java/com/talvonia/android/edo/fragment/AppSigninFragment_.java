/*
 * Wraps AppSigninFragment. While the parent's onCreate runs, it routes view-change listeners to
 * this fragment's notifier. onCreateView keeps the root view, taking it from the parent or
 * inflating fm_app_signin, and onViewCreated fires the notifier. onViewChanged then binds the
 * list, the loading and no-data views, and the reload and item clicks, and calls initViews.
 * initData runs the parent's body on a background thread, and init posts the parent's body to the
 * main thread.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.APPModel;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks and thread switching for AppSigninFragment.
 */
public final class AppSigninFragment_ extends AppSigninFragment implements HasViews, OnViewChangedListener {

    /**
     * This is the view that findViewById searches; it is null before onCreateView and after
     * onDestroyView.
     */
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Listeners registered during the parent's onCreate go to this fragment's notifier; the
        // previous one is restored right after.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before the view exists, or after it is destroyed, every lookup returns null instead of
        // throwing.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view. Only if it returns null is fm_app_signin inflated,
        // and it is not attached to the container, since the fragment manager adds it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_app_signin, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that later lookups do not reach into a view hierarchy that has already been
        // destroyed.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only once the view exists, so onViewChanged can find every id in rootView.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((PullToRefreshListView) hasViews.findViewById(R.id.lv_app_signin));
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        // The reload click is wired only if btn_reload is in the layout.
        View view = hasViews.findViewById(R.id.btn_reload);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSigninFragment_.this.onReloadData();
                }
            });
        }
        // The item listener needs the list, so it is skipped when lv_app_signin is missing.
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the parent, view and id are dropped.
                    AppSigninFragment_.this.onItemClick(position);
                }
            });
        }
        initViews();
    }

    @Override
    void initData(final String result) {
        // Runs the parent's body off the main thread as the task named app_data_init, with no
        // delay and no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("app_data_init", 0, "") {
            @Override
            public void execute() {
                AppSigninFragment_.super.initData(result);
            }
        });
    }

    @Override
    void init(final String result, final ArrayList<APPModel> appModels) {
        // Posted to the main looper, so the parent's init runs on the UI thread even when it is
        // called from the background task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppSigninFragment_.super.init(result, appModels);
            }
        });
    }
}
