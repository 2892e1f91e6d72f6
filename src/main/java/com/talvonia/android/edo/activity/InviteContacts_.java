/*
 * Extends InviteContacts to read the price and invite code from the start intent, load the
 * guest_gain text, bind the indexable contact list and its gain label, and route list taps to
 * onItemClick by position. onCreate sets guestGain and the extras before the base onCreate, then
 * sets act_invite_contacts, whose notifier callback binds the views and calls initViews. The
 * screen is started through a support Fragment only.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.IndexableListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the extras, binds the views and wires the item clicks of InviteContacts.
 */
public final class InviteContacts_ extends InviteContacts implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by injectExtras_ and the builder's myPrice and myCode, so both sides must use
     * the same strings.
     */
    public final static String MY_PRICE_EXTRA = "my_price";
    public final static String MY_CODE_EXTRA = "invite_code";

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read from resources before super.onCreate, so guestGain already holds the text while the
        // base onCreate runs.
        guestGain = getResources().getString(R.string.guest_gain);
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_invite_contacts);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static InviteContacts_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InviteContacts_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((IndexableListView) hasViews.findViewById(R.id.lv_invite_contacts));
        tvGain = ((TextView) hasViews.findViewById(R.id.tv_invite_guest_gain));
        // If the layout lacks the list, no item listener is attached and initViews still runs.
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the parent, view and row id are dropped.
                    InviteContacts_.this.onItemClick(position);
                }
            });
        }
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MY_PRICE_EXTRA)) {
                // Bundle.getInt yields 0 if the stored value is not an int, so a price sent as a
                // String reads as 0.
                myPrice = extras_.getInt(MY_PRICE_EXTRA);
            }
            if (extras_.containsKey(MY_CODE_EXTRA)) {
                myCode = extras_.getString(MY_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading means a new intent overwrites myPrice and myCode only for the keys it
        // carries.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<InviteContacts_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // intent() is called.
            super(fragment.getActivity(), InviteContacts_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The only constructor stores the fragment, so results go to that fragment's
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public InviteContacts_.IntentBuilder_ myPrice(int myPrice) {
            return super.extra(MY_PRICE_EXTRA, myPrice);
        }

        public InviteContacts_.IntentBuilder_ myCode(String myCode) {
            return super.extra(MY_CODE_EXTRA, myCode);
        }
    }
}
