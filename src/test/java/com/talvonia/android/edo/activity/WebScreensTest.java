/*
 * Checks that each web-page activity hands its WebView the right URL, and what each row of the
 * about screen does. The url helper reads the last URL a screen's shadow WebView was asked to
 * load, and start builds a screen through its full lifecycle with one string extra. The first test
 * opens the rule and FAQ pages from the home screen and builds the rest directly. The second taps
 * each about row and checks the intent or clipboard it leaves.
 */
package com.talvonia.android.edo.activity;

import static com.talvonia.android.edo.activity.AccountSteps.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each web-page screen asks its WebView for its own URL; the about screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Robolectric loads nothing, so the shadow's last requested URL is what the screen asked for.
     */
    private static String url(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.base_webview)).getLastLoadedUrl();
    }

    /**
     * The feedback screen gets an empty key and value, since its URL comes from the user's uid and
     * not from an extra.
     */
    private static <T extends Activity> T start(Class<T> cls, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void webScreensLoadTheirUrls() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.start();
        StandIn.login(context, "13800000013", "secret1");
        // The rule and help texts of the home screen each start a screen; open() builds it, and
        // its WebView must load a fixed page.
        MainActivity home = Robolectric.buildActivity(MainActivity_.class).setup().get();
        home.findViewById(R.id.tv_right_rule).performClick();
        assertEquals("http://www.company.example:8088/blogshow/sharehelp", url(open(home, DiscoverRuleActivity.class)));
        home.findViewById(R.id.tv_right_help).performClick();
        assertEquals("http://www.company.example:8088/webfeedback/index", url(open(home, FAQActivity.class)));
        // The feedback page appends the logged-in user's uid as a query parameter.
        assertEquals("http://www.company.example:8088/webfeedback/getfeedback?uid=" + User.getUid(context),
                url(start(FeedbackActivity.class, "", "")));
        // These three screens must load the URL passed under their own extra key, unchanged.
        assertEquals("http://g.example/1", url(start(StoreWebActivity.class, "goods_url", "http://g.example/1")));
        assertEquals("http://g.example/2", url(start(CommonWebActivity.class, "common_url", "http://g.example/2")));
        assertEquals("http://g.example/3", url(start(InComeDetailWeb.class, "income_detail_url", "http://g.example/3")));
    }

    @Test
    public void aboutRowsDialOpenPagesAndCopyTheWechatId() {
        // The about screen needs no login or server, so this test starts neither.
        Activity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        about.findViewById(R.id.rl_call_server).performClick();
        // The phone row must dial, not call, and the number comes from the gov_call_number string
        // resource.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.gov_call_number), dial.getDataString());
        about.findViewById(R.id.rl_web_server).performClick();
        // The web and weibo rows open a screen with the target page in the common_url extra.
        assertEquals("http://company.example", shadowOf(about).getNextStartedActivity().getStringExtra("common_url"));
        about.findViewById(R.id.rl_weibo_server).performClick();
        assertEquals("http://weibo.cn/example_account",
                shadowOf(about).getNextStartedActivity().getStringExtra("common_url"));
        about.findViewById(R.id.rl_wechat_server).performClick();
        // The wechat row copies only after the dialog's positive button; the main looper is idled
        // so the copy has run before the clipboard is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_wechat01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
