/*
 * Extends LoginActivity to bind the mobile and password inputs of act_login, wire the login,
 * forgot-password and register buttons, and move login work between threads. onCreate registers
 * this activity on its own notifier around the base onCreate and then sets the layout, so
 * onViewChanged binds the fields and buttons. loginSuccess and loginFailed post the base methods
 * to the main thread, while saveUserInfo runs the base method on a background executor, so the
 * login outcome can be reported from a worker thread. IntentBuilder_ starts the screen from a
 * Context or a support Fragment.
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

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.ui.widget.MyEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, click handlers and thread switching for LoginActivity.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by loginSuccess and loginFailed to run their base methods on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_login);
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both inputs are MyEditText; a layout missing either id leaves that field null.
        mobile = ((MyEditText) hasViews.findViewById(R.id.et_mobile));
        password = ((MyEditText) hasViews.findViewById(R.id.et_password));
        {
            View view = hasViews.findViewById(R.id.btn_login);
            // Each button is wired only if found, so a missing button is skipped and the others
            // still get listeners.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onLogin();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_forget_password);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.forgetPassword();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_register_now);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.registerRightNow();
                    }

                }
                );
            }
        }
    }

    @Override
    public void loginSuccess() {
        // Posting makes the call return at once; the base loginSuccess runs later on the UI
        // thread, in the order posts were made relative to loginFailed.
        handler.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.loginSuccess();
            }

        }
        );
    }

    @Override
    public void loginFailed() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.loginFailed();
            }

        }
        );
    }

    @Override
    public void saveUserInfo(final String json, final String password) {
        // onDestroy cancels this task by its id.
        BackgroundExecutor.execute(new Task("save_user_info", 0, "") {

            @Override
            public void execute() {
                // json and password are captured as finals and passed unchanged to the base method
                // on a background thread with no delay.
                LoginActivity_.super.saveUserInfo(json, password);
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // intent(fragment) is called.
            super(fragment.getActivity(), LoginActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment, when one is set, receives onActivityResult.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                // Builders made from a Context have no fragment and start for result from that
                // context.
                super.startForResult(requestCode);
            }
        }

    }

}
