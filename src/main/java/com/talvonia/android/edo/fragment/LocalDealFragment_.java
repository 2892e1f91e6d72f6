/*
 * Wraps LocalDealFragment so that its lifecycle binds the fm_local_deal list, marquee tips and
 * empty-state views, and forwards row clicks by position. loadData runs its base version on a
 * BackgroundExecutor thread. initData and noData post theirs to the main thread, so those two can
 * be called from any thread, including the loadData task, and still touch views on the UI thread.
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
import android.widget.ListView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.ui.MarqueeTextView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, item clicks and thread switching for LocalDealFragment.
 */
public final class LocalDealFragment_ extends LocalDealFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Because of the swap on the line before, this registration goes to viewNotifier. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
            rootView = inflater.inflate(R.layout.fm_local_deal, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups during the base teardown already get null.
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
        mListView = ((ListView) hasViews.findViewById(R.id.lv_local_img));
        tvTips = ((MarqueeTextView) hasViews.findViewById(R.id.tv_local_tips));
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        // The click listener is set only if the list exists in the layout.
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the adapter position reaches onItemClick.
                    LocalDealFragment_.this.onItemClick(position);
                }
            });
        }
        // Runs once every field above is bound.
        initViews();
    }

    @Override
    void loadData() {
        // The base loadData runs off the UI thread under the id "local_data_init", and this call
        // returns before loading ends.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("local_data_init", 0, "") {
            @Override
            public void execute() {
                LocalDealFragment_.super.loadData();
            }
        });
    }

    @Override
    void initData(final List<Wallpaper> list) {
        // The base initData runs on the UI thread after the current message, with the list passed
        // as given.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalDealFragment_.super.initData(list);
            }
        });
    }

    @Override
    void noData() {
        // Posted like initData, so the empty state is shown on the UI thread whichever thread
        // calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalDealFragment_.super.noData();
            }
        });
    }
}
