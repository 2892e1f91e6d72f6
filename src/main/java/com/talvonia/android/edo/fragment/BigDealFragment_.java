/*
 * Wraps BigDealFragment so that its lifecycle binds the fm_big_deal views, the refresh button and
 * gallery selection, and moves some work between threads. In onCreate it reads three strings and
 * registers itself with its own OnViewChangedNotifier. onCreateView keeps the root view, and
 * onViewCreated fires the notifier, which calls onViewChanged to fill the view fields and then run
 * initViews. initData and countTime run their base versions on a BackgroundExecutor thread, while
 * init and startCountTime post theirs to the main thread. Each of the four returns at once, and
 * the base work runs later.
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
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.ui.widget.SlideOnePageGallery;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks, string resources and thread switching for BigDealFragment.
 */
public final class BigDealFragment_ extends BigDealFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, and
     * findViewById returns null in both cases.
     */
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a posted runnable runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so the registration made in
        // registerListeners lands on this fragment's viewNotifier. The old notifier is put back
        // after super.onCreate so that later fragments register with their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerListeners(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void registerListeners(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The strings are read before super.onCreate, so they are already set when the base
        // onCreate runs. getActivity() must be attached at this point or this line fails.
        downLoading = getActivity().getResources().getString(R.string.down_loading);
        indate = getActivity().getResources().getString(R.string.indate);
        strCountTime = getActivity().getResources().getString(R.string.count_time);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated with attachToRoot false, because the fragment manager adds the returned
            // view to the container itself.
            rootView = inflater.inflate(R.layout.fm_big_deal, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups made during the base teardown already get null.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged below only once the view exists, so every findViewById there
        // searches rootView.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        noDataContainer = hasViews.findViewById(R.id.noDataContainer);
        noDataView = ((ImageView) hasViews.findViewById(R.id.noDataView));
        tvFootPrint = ((TextView) hasViews.findViewById(R.id.tv_foot_print));
        tvUsetime = ((TextView) hasViews.findViewById(R.id.continue_use_time));
        tvGain = ((TextView) hasViews.findViewById(R.id.continue_use_time_gain));
        mLoadingView = hasViews.findViewById(R.id.progressContainer);
        mGallery = ((SlideOnePageGallery) hasViews.findViewById(R.id.gallery_big_deal));
        View view = hasViews.findViewById(R.id.btn_refresh);
        // A view missing from the layout comes back null, so a listener is attached only when the
        // view is found.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BigDealFragment_.this.onReloadData();
                }
            });
        }
        if (mGallery != null) {
            mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelectChange(true, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // -1 marks that no gallery item is selected.
                    onItemSelectChange(false, -1);
                }
            });
        }
        // Called last so that it sees every field bound above.
        initViews();
    }

    @Override
    void initData(final String result) {
        // Runs the base initData off the UI thread, and the call returns before that work
        // finishes. This task and the one in countTime share the id "big_data_init".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("big_data_init", 0, "") {
            @Override
            public void execute() {
                BigDealFragment_.super.initData(result);
            }
        });
    }

    @Override
    void countTime(final Wallpaper wallpaper) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("big_data_init", 0, "") {
            @Override
            public void execute() {
                BigDealFragment_.super.countTime(wallpaper);
            }
        });
    }

    @Override
    void init(final ArrayList wallpapers, final String result) {
        // The base init runs on the UI thread after the current message, whichever thread calls
        // this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BigDealFragment_.super.init(wallpapers, result);
            }
        });
    }

    @Override
    void startCountTime(final Wallpaper wallpaper, final long millisInFuture) {
        // Like init, the base countdown start runs on the UI thread. wallpaper and millisInFuture
        // are captured as given.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BigDealFragment_.super.startCountTime(wallpaper, millisInFuture);
            }
        });
    }
}
