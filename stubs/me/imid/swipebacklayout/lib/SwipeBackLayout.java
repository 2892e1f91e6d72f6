package me.imid.swipebacklayout.lib;

import android.app.Activity;

/**
 * Stand-in for the SwipeBackLayout library (not served by Maven Central). It holds only what the
 * app calls: scrollToFinishActivity(), which closes the screen it is attached to.
 */
public class SwipeBackLayout {

    private Activity mActivity;

    public void attachToActivity(Activity activity) {
        mActivity = activity;
    }

    public void scrollToFinishActivity() {
        mActivity.finish();
    }
}
