/*
 * Binds MoreExcFragment to its view. onCreate registers the fragment with its own
 * OnViewChangedNotifier, onCreateView keeps the inflated root, and onViewCreated fires the
 * notifier. onViewChanged then hooks ibtn_more_caipiao to onCaiPiaoClick and calls initViews.
 * builder() returns a FragmentBuilder_ whose build() creates this subclass and hands it the
 * arguments gathered by the builder.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.talvonia.android.edo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fm_more_exc and wires the lottery button; its container creates it with builder().build().
 */
public final class MoreExcFragment_ extends MoreExcFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes the next registration go to this fragment's
        // notifier. The old one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view.
            contentView_ = inflater.inflate(R.layout.fm_more_exc, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder, so no arguments are shared between fragments.
     */
    public static MoreExcFragment_.FragmentBuilder_ builder() {
        return new MoreExcFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view = hasViews.findViewById(R.id.ibtn_more_caipiao);
        // The listener is set only if the button is in the layout.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoreExcFragment_.this.onCaiPiaoClick();
                }
            });
        }
        // Runs after the button is wired.
        initViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<MoreExcFragment_.FragmentBuilder_, MoreExcFragment> {

        @Override
        public MoreExcFragment build() {
            // The subclass, not the base, is created so that the binding in this class runs. The
            // declared return type stays MoreExcFragment.
            MoreExcFragment_ fragment_ = new MoreExcFragment_();
            // args is the Bundle the builder filled. It is set here, before the fragment is
            // attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
