/*
 * Extends PersonalCenterFragment with the wiring the base class leaves out: it inflates
 * fm_personal_center when the base returns no view, binds the base class's view fields, attaches
 * click listeners that call its handlers, and moves three methods onto other threads. The
 * lifecycle drives it in order: onCreate registers this fragment with its own
 * OnViewChangedNotifier, onViewCreated fires that notifier, and onViewChanged then fills the
 * fields and calls initViews. findViewById reads from the kept root view, so lookups only work
 * between onCreateView and onDestroyView. setUserFace is moved to the main thread, while
 * loadUserFace and addAliasAndTag run on BackgroundExecutor worker threads.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.UserFace;
import com.talvonia.android.edo.ui.widget.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, wires clicks and switches threads for PersonalCenterFragment. The
 * drawer of act_main names it.
 */
public final class PersonalCenterFragment_ extends PersonalCenterFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of the fragment's layout; it is null before onCreateView and after onDestroyView, and
     * findViewById returns null at those times.
     */
    private View rootView;
    /**
     * Notifier owned by this instance, so onViewChanged is registered here and not on whatever
     * notifier another component has made current.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the old one,
        // so the registration below, and any made during super.onCreate, land on it. The old one
        // is put back afterwards, which keeps the swap from leaking into other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; fm_personal_center is inflated only when the base
        // returns null, and with attachToRoot false because the fragment manager adds the returned
        // view to container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_personal_center, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so any lookup from here on returns null rather than a view from
        // the destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment now that rootView is set, so its findViewById calls
        // can resolve.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field becomes null when its id is missing from the layout; a cast fails only if a
        // view of another type carries the id.
        bindStatus = ((TextView) hasViews.findViewById(R.id.tv_bind_status));
        ivFace = ((CircleImageView) hasViews.findViewById(R.id.iv_face));
        nickName = ((TextView) hasViews.findViewById(R.id.tv_nick));
        tvSexBg = ((TextView) hasViews.findViewById(R.id.tv_sex_bg));
        vsCenter = hasViews.findViewById(R.id.vs_personal_center);
        vsNotLogin = hasViews.findViewById(R.id.vs_not_login);
        View view_login = hasViews.findViewById(R.id.login);
        // A listener is attached only when its view exists, so a layout without one of these ids
        // just skips that click handler.
        if (view_login!= null) {
            view_login.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.onLoginClick();
                }

            }
            );
        }
        View view_vs_face = hasViews.findViewById(R.id.vs_face);
        if (view_vs_face!= null) {
            view_vs_face.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.setFace();
                }

            }
            );
        }
        View view_vs_nick = hasViews.findViewById(R.id.vs_nick);
        if (view_vs_nick!= null) {
            view_vs_nick.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.setNickName();
                }

            }
            );
        }
        View view_vs_mobile = hasViews.findViewById(R.id.vs_mobile);
        if (view_vs_mobile!= null) {
            view_vs_mobile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.bindMobile();
                }

            }
            );
        }
        View view_vs_change_psw = hasViews.findViewById(R.id.vs_change_psw);
        if (view_vs_change_psw!= null) {
            view_vs_change_psw.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.onChangePassClick();
                }

            }
            );
        }
        View view_vs_sex_bg = hasViews.findViewById(R.id.vs_sex_bg);
        if (view_vs_sex_bg!= null) {
            view_vs_sex_bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.onSexBgClick();
                }

            }
            );
        }
        View view_vs_feedback = hasViews.findViewById(R.id.vs_feedback);
        if (view_vs_feedback!= null) {
            view_vs_feedback.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.onFeedbackClick();
                }

            }
            );
        }
        View view_vs_setting = hasViews.findViewById(R.id.vs_setting);
        if (view_vs_setting!= null) {
            view_vs_setting.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalCenterFragment_.this.onSettingClick();
                }

            }
            );
        }
        // Runs after every field is bound.
        initViews();
    }

    @Override
    public void setUserFace(final UserFace face) {
        // Always posted, even from the main thread, so the base method runs on a later pass of the
        // main loop and not inside the caller.
        handler.post(new Runnable() {

            @Override
            public void run() {
                PersonalCenterFragment_.super.setUserFace(face);
            }

        }
        );
    }

    /**
     * Runs the base method on a BackgroundExecutor worker with no delay under the id
     * pserson_center_data_init; the call returns before loading finishes.
     */
    @Override
    public void loadUserFace(final String path, final String url) {
        // onDestroyView cancels this task by its id.
        BackgroundExecutor.execute(new Task("pserson_center_data_init", 0, "") {

            @Override
            public void execute() {
                PersonalCenterFragment_.super.loadUserFace(path, url);
            }

        }
        );
    }

    @Override
    public void addAliasAndTag() {
        // Same hand-off to a worker thread as loadUserFace, but the task is created with an empty
        // id.
        BackgroundExecutor.execute(new Task("", 0, "") {

            @Override
            public void execute() {
                PersonalCenterFragment_.super.addAliasAndTag();
            }

        }
        );
    }

}
