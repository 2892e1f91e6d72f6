/*
 * Tests the invite page on the extra-gain tab's third page and the InviteContacts_ screen it
 * opens. A ContentProvider registered under the contacts authority serves a fixed three-row phone
 * book, which the contact list sorts and indexes. One test breaks the server URL to get the
 * network-error toast. The other reads the invite price, opens the SMS share, picks contacts,
 * checks the guest gain and a loader reload, then checks the SENDTO intent's recipients and body.
 * setUp logs in and registers the provider before any activity is built, and each test must assign
 * home for tearDown.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.InviteContacts_;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.loader.SortCursor;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Invites, the third page of the extra-gain tab: the stats, and the invite by SMS to picked contacts. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    private static final String MOBILE = "13800000036";
    private Context context;
    private ActivityController<MainActivity_> home;

    /** The phone book: three numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same three rows, ids 1 to 3, whatever the URI, projection,
            // selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{1, "张三", "13900000003"});
            cursor.addRow(new Object[]{2, "Bob", "13900000001"});
            cursor.addRow(new Object[]{3, "李四", "13900000002"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started; the write methods below change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        StandIn.start();
        context = RuntimeEnvironment.getApplication();
        StandIn.login(context, MOBILE, "secret1");
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    @Test
    public void failedStatsAreToldToTheUser() throws Exception {
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(context);
        // Appending a path segment to the stored server URL makes the stats request fail, which
        // gives the network-error toast.
        prefs.setServerUrl(prefs.getServerUrl() + "/gone");
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        openPage(home.get(), R.id.home_tab_extra_gain, R.id.tab_2, R.id.tv_invite_price);
        awaitToast("网络错误,请检查网络重试~");
    }

    @Test
    public void statsShowAndTheSmsGoesToThePickedContacts() throws Exception {
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        TextView price = (TextView) openPage(home.get(), R.id.home_tab_extra_gain, R.id.tab_2, R.id.tv_invite_price);
        // await polls until the stats reply fills in the price.
        await(() -> "10".equals(price.getText().toString()));

        home.get().findViewById(R.id.rl_invite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_sms).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // The captured intent is replayed by building InviteContacts_ from it, since Robolectric
        // does not start activities on its own.
        ActivityController<InviteContacts_> invite = Robolectric.buildActivity(InviteContacts_.class, intent).setup();
        ListView list = (ListView) invite.get().findViewById(R.id.lv_invite_contacts);
        TextView gain = (TextView) invite.get().findViewById(R.id.tv_invite_guest_gain);
        // sorted by the pinyin initials: Bob, 李四, 张三
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("李四", ((SortCursor.SortEntry) list.getAdapter().getItem(1)).mName);
        // Position 2 holds 张三, whose initial sorts it last.
        assertEquals(2, ((SectionIndexer) list.getAdapter()).getPositionForSection(26)); // the index bar's Z

        shadowOf(invite.get()).clickMenuItem(R.id.menu_submit);
        // With no contact picked, submit writes the prompt into the gain text and opens no dialog.
        assertEquals("请选择推荐人~", gain.getText().toString());

        // Clicks toggle a pick: 2 on, 0 on, 1 on, 0 off leaves positions 1 and 2 picked, 李四 and
        // 张三, and the gain is formatted with 20.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        assertEquals(String.format(context.getString(R.string.guest_gain), 20), gain.getText().toString());
        // the contacts change: the new cursor keeps the picked ones marked
        Object picked = list.getAdapter().getItem(2);
        // forceLoad reruns the query and swaps in new entries; the await waits for a different
        // object at position 2, and its pick flag must have carried over.
        invite.get().getSupportLoaderManager().getLoader(0).forceLoad();
        await(() -> list.getAdapter().getItem(2) != picked);
        assertTrue(((SortCursor.SortEntry) list.getAdapter().getItem(2)).mchoose);

        shadowOf(invite.get()).clickMenuItem(R.id.menu_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_invite_sms).performClick();
        Intent sms = shadowOf(invite.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the two picked numbers go into the smsto URI, separated by a semicolon; Bob, not
        // picked, is left out.
        assertEquals("smsto:13900000003;13900000002", sms.getData().toString());
        String code = User.getInviteCode(context);
        // The body template takes the user's invite code twice.
        assertEquals(String.format(context.getString(R.string.invite_sms_content), code, code), sms.getStringExtra("sms_body"));
        // The invite controller is built in this test, so it is wound down here; tearDown handles
        // only home.
        invite.pause().stop().destroy();
    }
}
