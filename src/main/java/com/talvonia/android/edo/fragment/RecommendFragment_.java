/*
 * Extends RecommendFragment with view binding and click wiring for the invite screen. It loads two
 * share-tip strings in onCreate and inflates fm_recommend when the base class returns no view. On
 * onViewCreated it binds the image and text fields, hooks five click targets to the base class's
 * handlers, and then calls initViews. The per-instance notifier is what links onViewCreated to
 * onViewChanged, and findViewById only resolves while rootView is set.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, clicks and string resources for RecommendFragment.
 */
public final class RecommendFragment_ extends RecommendFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Runs while this fragment's notifier is current, so the listener is registered on it. The
        // strings are read here, before super.onCreate, so the base class already has them at that
        // point.
        registerListeners(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void registerListeners(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here because onCreate runs only after the fragment has been
        // attached.
        shareTips1 = getActivity().getResources().getString(R.string.invite_share_tips_1);
        shareTips2 = getActivity().getResources().getString(R.string.invite_share_tips_2);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated without attaching; the fragment manager puts the returned view into
            // container.
            rootView = inflater.inflate(R.layout.fm_recommend, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so later findViewById calls return null rather than stale views.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that rootView holds the layout.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivCode = ((ImageView) hasViews.findViewById(R.id.iv_invite_icon));
        tvRuleOne = ((TextView) hasViews.findViewById(R.id.tv_invite_rule_one));
        tvRuleTwo = ((TextView) hasViews.findViewById(R.id.tv_invite_rule_two));
        tvRuleThree = ((TextView) hasViews.findViewById(R.id.tv_invite_rule_three));
        tvTotalGain = ((TextView) hasViews.findViewById(R.id.tv_invite_total_gain));
        tvNumber = ((TextView) hasViews.findViewById(R.id.tv_invite_number));
        tvPrice = ((TextView) hasViews.findViewById(R.id.tv_invite_price));
        // These fields also serve as click targets, so each listener is guarded by a null check in
        // case its id is absent from the layout.
        if (ivCode != null) {
            ivCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onClickInviteIcon();
                }
            });
        }
        if (tvTotalGain != null) {
            tvTotalGain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onClickinviteGain();
                }
            });
        }
        if (tvNumber != null) {
            tvNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onClickinviteNumber();
                }
            });
        }
        // tv_invite_code and rl_invite are only click targets, so they are looked up into locals
        // rather than fields.
        View code = hasViews.findViewById(R.id.tv_invite_code);
        if (code != null) {
            code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onClickMyCode();
                }
            });
        }
        View invite = hasViews.findViewById(R.id.rl_invite);
        if (invite != null) {
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onClickinvite();
                }
            });
        }
        // Called last, once every field and listener is in place.
        initViews();
    }
}
