/*
 * Subclass that wires up WallpaperActivity at runtime: it reads the wallpaper extra, finds the
 * annotated views and attaches click listeners once content is set, then calls bindViews. onCreate
 * makes this instance's notifier current around super.onCreate, and each setContentView overload
 * fires it, which leads to onViewChanged. WallpaperIntentBuilder stores the wallpaper under the
 * same key and starts the screen from an activity or a fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.Wallpaper;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WallpaperActivity_
    extends WallpaperActivity
    implements HasViews, OnViewChangedListener
{

    public final static String EXTRA_DOWNLOAD_WALLPAPER = "download_wallpaper";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current so init_ registers on it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views and listeners are assigned only inside this call, so the parent's onCreate, which
        // runs earlier, must not touch views.
        setContentView(R.layout.act_wallpaper);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The extras are read before super.onCreate, so wallpaper is already set when the parent's
        // code runs.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after super.setContentView so findViewById can resolve the views; the other two
        // overloads follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WallpaperActivity_ .WallpaperIntentBuilder newIntent(Context context) {
        return new WallpaperActivity_ .WallpaperIntentBuilder(context);
    }

    public static WallpaperActivity_ .WallpaperIntentBuilder newIntentFromFragment(Fragment fragment) {
        return new WallpaperActivity_ .WallpaperIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    // Below SDK 5 the back key is sent to onBackPressed by hand; super.onKeyDown
                    // still runs for every key afterwards.
                    if (SdkVersionHelper.getSdkInt() < 5) {
                        onBackPressed();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups may return null when the layout lacks an id; each listener below is attached
        // only if its view exists.
        adDetail = ((TextView) hasViews.findViewById(R.id.tv_ad_detail));
        adImage = ((ImageView) hasViews.findViewById(R.id.iv_ad_img));
        downloadButton = ((Button) hasViews.findViewById(R.id.tv_ad_download));
        supportButton = ((ImageButton) hasViews.findViewById(R.id.iv_btn_ad_support));
        adTitle = ((TextView) hasViews.findViewById(R.id.tv_ad_title));
        {
            if (downloadButton!= null) {
                downloadButton.setOnClickListener(new DownloadClickListener(this));
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_btn_left_back);
            if (view!= null) {
                view.setOnClickListener(new BackClickListener(this));
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_btn_ad_share);
            if (view!= null) {
                view.setOnClickListener(new ShareClickListener(this));
            }
        }
        {
            if (supportButton!= null) {
                supportButton.setOnClickListener(new SupportClickListener(this));
            }
        }
        // Called last, after all view fields are assigned, because bindViews reads them.
        bindViews();
    }

    /**
     * Leaves wallpaper unchanged when there are no extras or the key is missing.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXTRA_DOWNLOAD_WALLPAPER)) {
                wallpaper = ((Wallpaper) extras_.getSerializable(EXTRA_DOWNLOAD_WALLPAPER));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces wallpaper, but the views are not rebound here.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class WallpaperIntentBuilder
        extends ActivityIntentBuilder<WallpaperActivity_ .WallpaperIntentBuilder>
    {

        /**
         * Set only by the fragment constructor; startForResult uses it to pick where the result is
         * delivered.
         */
        private Fragment fragment;

        public WallpaperIntentBuilder(Context context) {
            super(context, WallpaperActivity_ .class);
        }

        public WallpaperIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), WallpaperActivity_ .class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment!= null) {
                // Started through the fragment, so the result goes to that fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public WallpaperActivity_ .WallpaperIntentBuilder setWallpaper(Wallpaper wallpaper) {
            // Stored as a Serializable extra, which readExtras reads back with getSerializable.
            return super.extra(EXTRA_DOWNLOAD_WALLPAPER, wallpaper);
        }

    }

}
