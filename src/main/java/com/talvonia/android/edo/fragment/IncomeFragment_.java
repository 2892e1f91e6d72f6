/*
 * Subclass of IncomeFragment that does the view binding, resource lookup and click wiring that its
 * annotations ask for. onCreate installs this instance's notifier while registerListeners
 * registers the fragment and reads moneyUnit. onCreateView keeps the root view, and onViewCreated
 * fires the notifier, whose onViewChanged looks up every field by id, attaches the row click
 * listeners and finally calls loadData. onDestroyView clears rootView before the parent cancels
 * its request, so findViewById returns null from then on. The nested builder creates instances
 * that carry the builder's arguments.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncomeFragment_ extends IncomeFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    /**
     * Per-instance notifier; only listeners registered while it is installed during onCreate hear
     * that the view exists.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so
        // registrations inside registerListeners land on viewNotifier; the old one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerListeners(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view exists or after onDestroyView clears rootView, so lookups outside the
     * view lifetime find nothing rather than failing.
     */
    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one, otherwise inflates fm_income_detail without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_income_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so the parent's cancel runs while findViewById
        // already returns null.
        rootView = null;
        super.onDestroyView();
    }

    private void registerListeners(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read once here, so showDetail can format amounts without another resource lookup;
        // getActivity() must be non-null at onCreate.
        moneyUnit = getActivity().getResources().getString(R.string.money_unit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, so every view field is bound
        // before loadData starts a request.
        viewNotifier.notifyViewChanged(this);
    }

    public static IncomeFragmentBuilder builder() {
        return new IncomeFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assignment order does not matter because nothing reads these fields until loadData at
        // the end; a missing id leaves its field null.
        appSignin = ((TextView) hasViews.findViewById(R.id.tv_app_signin));
        wallpaperGain = ((TextView) hasViews.findViewById(R.id.tv_wallpaper_gain));
        expenditure = ((TextView) hasViews.findViewById(R.id.tv_expenditure));
        yesterdayGain = ((TextView) hasViews.findViewById(R.id.tv_yesterday_gain));
        discoverGain = ((TextView) hasViews.findViewById(R.id.tv_discover_gain));
        taskGain = ((TextView) hasViews.findViewById(R.id.tv_task_gain));
        totalGain = ((TextView) hasViews.findViewById(R.id.tv_total_gain));
        otherGain = ((TextView) hasViews.findViewById(R.id.tv_other_gain));
        // Each clickable row is optional: a layout without that id simply gets no listener.
        View view_app_income = hasViews.findViewById(R.id.layout_app_income);
        if (view_app_income!= null) {
            view_app_income.setOnClickListener(new AppIncomeClickListener(this));
        }
        View view_discover_income = hasViews.findViewById(R.id.layout_discover_income);
        if (view_discover_income!= null) {
            view_discover_income.setOnClickListener(new DiscoverIncomeClickListener(this));
        }
        View view_layout_other_income = hasViews.findViewById(R.id.layout_other_income);
        if (view_layout_other_income!= null) {
            view_layout_other_income.setOnClickListener(new OtherIncomeClickListener(this));
        }
        View view_task_income = hasViews.findViewById(R.id.layout_task_income);
        if (view_task_income!= null) {
            view_task_income.setOnClickListener(new TaskIncomeClickListener(this));
        }
        View view_expenditure = hasViews.findViewById(R.id.layout_expenditure);
        if (view_expenditure!= null) {
            view_expenditure.setOnClickListener(new ExpenditureClickListener(this));
        }
        View view_wallpaper_income = hasViews.findViewById(R.id.layout_wallpaper_income);
        if (view_wallpaper_income!= null) {
            view_wallpaper_income.setOnClickListener(new WallpaperIncomeClickListener(this));
        }
        // Called last so the request starts only after all views and click listeners are in place.
        loadData();
    }

    public static class IncomeFragmentBuilder
        extends FragmentBuilder
    {


        @Override
        public Object build() {
            return createFragment();
        }

        public IncomeFragment createFragment() {
            IncomeFragment_ fragment_ = new IncomeFragment_();
            // args is the Bundle held by FragmentBuilder, so arguments put on the builder reach
            // the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
