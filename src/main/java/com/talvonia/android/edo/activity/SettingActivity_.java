/*
 * Adds view binding, click wiring and thread hops to SettingActivity; this screen reads no extras.
 * onCreate swaps in this activity's notifier, registers itself, runs the base onCreate, restores
 * the previous notifier and inflates act_setting. That inflation fires onViewChanged, which binds
 * the switches, text rows and images, attaches a click listener to each action row that exists,
 * and finally calls initViews. Cache work is split across threads: countCacheSize and clearCache
 * run their base bodies on a background thread, while setCacheSize and clearSuccess run theirs on
 * the main thread. IntentBuilder_ starts the screen from a context or a support fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.switchbutton.SwitchButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that shows act_setting, binds its switches, rows and clicks and moves work between threads.
 */
public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the view-changed event from every setContentView variant below, which leads to
     * onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler through which setCacheSize and clearSuccess reach the UI thread,
     * whatever thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is captured and put back after super.onCreate, so the swap covers
        // only the registration and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so the view fields are bound only after
        // super.onCreate has returned.
        setContentView(R.layout.act_setting);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies after the base call, so the new hierarchy is in place before onViewChanged runs
        // its findViewById lookups.
        super.setContentView(layoutResID);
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

    public static SettingActivity_.IntentBuilder_ intent(Context context) {
        // Builder from a plain context; there are no extra setters because this screen reads no
        // extras.
        return new SettingActivity_.IntentBuilder_(context);
    }

    public static SettingActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        // Builder from a support fragment; startForResult on it reports back to that fragment.
        return new SettingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from act_setting leaves its field null, and initViews then receives that
        // null.
        sbLockOn = ((SwitchButton) hasViews.findViewById(R.id.setting_lock_on_check));
        sbReceive = ((SwitchButton) hasViews.findViewById(R.id.setting_receive_message_check));
        sbStatusBar = ((SwitchButton) hasViews.findViewById(R.id.setting_status_bar_onoff));
        sbVolice = ((SwitchButton) hasViews.findViewById(R.id.setting_volice_onoff));
        sbKill = ((SwitchButton) hasViews.findViewById(R.id.setting_prevent_kill_onoff));
        tvCache = ((TextView) hasViews.findViewById(R.id.setting_clear_image_cache));
        appVerson = ((TextView) hasViews.findViewById(R.id.tv_app_verson));
        newVerson = ((ImageView) hasViews.findViewById(R.id.iv_new_verson));
        tvKillTips = ((TextView) hasViews.findViewById(R.id.tv_open_unkill_tips));
        killView = hasViews.findViewById(R.id.setting_prevent_kill);
        tvHelpLine = ((TextView) hasViews.findViewById(R.id.tv_help_line));
        tvCity = ((TextView) hasViews.findViewById(R.id.tv_weather_city));
        {
            // Each block below looks up one row and attaches a listener only if the row exists. A
            // layout lacking a row, for example setting_miui_permission, drops that action instead
            // of throwing.
            View view = hasViews.findViewById(R.id.setting_clear_image_cache_layout);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked view is ignored; every listener calls a no-argument handler
                        // on the outer instance, on the main thread where clicks arrive.
                        SettingActivity_.this.onClearImageCacheClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_weather_current_city);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onSetCityClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_double_lock);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onDoubleLock();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_miui_permission);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onMiUiClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_help_line);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onHelpLineClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_normal_problem);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onNormalProblemClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_feed_back);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onFeedbackClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_support_us);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onSupportUsClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_share_to_friends);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onShareClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_update_version);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onCheckUpdateClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_about_us);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onAboutUsClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_agreement);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.onAgreementClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_exit_login);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The logout button is wired the same way as the rows: it is bound only if
                        // present, and the call runs on the main thread.
                        SettingActivity_.this.exitLogin();
                    }
                });
            }
        }
        // Last step, after all twelve fields are assigned and all thirteen listeners have been
        // attempted.
        initViews();
    }

    @Override
    void setCacheSize(final CharSequence size) {
        // Returns immediately and can be called from any thread, including a BackgroundExecutor
        // task. The base setCacheSize then runs on the main thread with the same size object.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SettingActivity_.super.setCacheSize(size);
            }
        });
    }

    @Override
    void clearSuccess(final boolean status) {
        // Same hop for the clear result: status reaches the base clearSuccess unchanged, on the
        // main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SettingActivity_.super.clearSuccess(status);
            }
        });
    }

    @Override
    void countCacheSize() {
        // Runs the base countCacheSize on a background thread with no delay; the call returns
        // before the count is done.
        BackgroundExecutor.execute(new Task("setting_load_data", 0, "") {
            @Override
            public void execute() {
                SettingActivity_.super.countCacheSize();
            }
        });
    }

    @Override
    void clearCache() {
        // Uses the same task id as countCacheSize, so both background tasks carry one label in
        // BackgroundExecutor.
        BackgroundExecutor.execute(new Task("setting_load_data", 0, "") {
            @Override
            public void execute() {
                SettingActivity_.super.clearCache();
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SettingActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's host activity; the fragment is kept so startForResult
            // can route the result to its onActivityResult.
            super(fragment.getActivity(), SettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Built from a fragment, the result goes to that fragment; otherwise the base builder
            // starts the activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
