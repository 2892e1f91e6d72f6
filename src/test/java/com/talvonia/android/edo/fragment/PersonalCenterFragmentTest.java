/*
 * Tests the personal centre in the home drawer for a user logged in during setUp, which also
 * builds MainActivity_ for every test, so the drawer shows the logged-in view and not the login
 * prompt. The tests cover the wallet background chosen from a dialog, nick changes checked for a
 * taken name, format and length, the password change in ChangePassword_, and binding the phone
 * through ValidateMobile_ with the result handed back to the main activity. The last test follows
 * the face picture from picker through crop to upload. Results are read from the drawer's text
 * views, the latest toast or dialog, and SharePreferenceUtil, which these screens write to.
 */
package com.talvonia.android.edo.fragment;

import static com.talvonia.android.edo.activity.AccountSteps.await;
import static com.talvonia.android.edo.activity.AccountSteps.awaitToast;
import static com.talvonia.android.edo.activity.AccountSteps.open;
import static com.talvonia.android.edo.activity.AccountSteps.setNick;
import static com.talvonia.android.edo.activity.AccountSteps.submitCode;
import static com.talvonia.android.edo.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.StandIn;
import com.talvonia.android.edo.activity.ChangePassword;
import com.talvonia.android.edo.activity.ChangePassword_;
import com.talvonia.android.edo.activity.MainActivity;
import com.talvonia.android.edo.activity.MainActivity_;
import com.talvonia.android.edo.activity.ValidateMobile;
import com.talvonia.android.edo.activity.ValidateMobile_;
import com.talvonia.android.edo.util.MD5Util;
import com.talvonia.android.edo.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** The home drawer's personal centre, logged in as 13800000067 (nick 用户0067). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    private static final String MOBILE = "13800000067";
    private ActivityController<MainActivity_> home;
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        StandIn.login(context, MOBILE, "secret1");
        home = Robolectric.buildActivity(MainActivity_.class).setup();
        main = home.get();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy(); // its EventBus subscription must not outlive the test
    }

    /**
     * Reads a TextView of the main activity as a plain string.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndPicksTheWalletBackground() throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.vs_personal_center).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vs_not_login).getVisibility());
        assertEquals("用户0067", text(R.id.tv_nick));
        assertEquals("未绑定", text(R.id.tv_bind_status));
        main.findViewById(R.id.vs_sex_bg).performClick();
        // Item 1 of the background dialog sets the label shown in the drawer and stores 1 in the
        // preferences.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("阳光沙滩", text(R.id.tv_sex_bg));
        assertEquals(1, SharePreferenceUtil.getInstance(main).getWalletBg());
    }

    @Test
    public void changesTheNickByTheRules() throws Exception {
        // With a second user registered, asking for the nick 用户0068 brings up the taken-nick
        // dialog, which is dismissed before the next checks.
        StandIn.user("13800000068", "secret1");
        setNick(main, "用户0068");
        await(() -> "昵称被人抢了,换一个吗?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // These two toasts are read without await, so they come straight from the click: a space
        // is rejected as bad format, nine characters as too long.
        setNick(main, "nick name");
        assertEquals("昵称格式不正确~", ShadowToast.getTextOfLatestToast());
        setNick(main, "abcdefghi");
        assertEquals("昵称太长,不能超过8位~", ShadowToast.getTextOfLatestToast());
        // A valid nick updates both the drawer text and the stored nick once the success toast
        // appears.
        setNick(main, "新昵称");
        awaitToast("修改成功~");
        assertEquals("新昵称", text(R.id.tv_nick));
        assertEquals("新昵称", SharePreferenceUtil.getInstance(main).getNick());
    }

    @Test
    public void changesThePassword() throws Exception {
        main.findViewById(R.id.vs_change_psw).performClick();
        ChangePassword change = open(main, ChangePassword_.class);
        // Submitting empty fields stops at the first check, the missing old password.
        shadowOf(change).clickMenuItem(R.id.menu_submit);
        assertEquals("请输入旧密码~", ShadowToast.getTextOfLatestToast());

        // A wrong old password fails the change; afterwards only the old field is retyped and the
        // new fields keep secret2.
        type(change, R.id.et_old_pwd, "wrong1");
        type(change, R.id.et_new_pwd, "secret2");
        type(change, R.id.et_new_pwd_confirm, "secret2");
        shadowOf(change).clickMenuItem(R.id.menu_submit);
        awaitToast("旧密码错误,修改失败~");

        type(change, R.id.et_old_pwd, "secret1");
        shadowOf(change).clickMenuItem(R.id.menu_submit);
        awaitToast("修改成功~");
        assertTrue(change.isFinishing());
        // The password kept in the preferences is the MD5 of the new password, not the plain text.
        assertEquals(MD5Util.MD5("secret2"), SharePreferenceUtil.getInstance(change).getPwd());
    }

    @Test
    public void bindsThePhone() throws Exception {
        main.findViewById(R.id.vs_mobile).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The bind screen is started with my_flag 3; the await covers a start that arrives after
        // the click.
        assertEquals(3, intent.getIntExtra("my_flag", 0));
        ValidateMobile validate = open(main, ValidateMobile_.class);
        submitCode(validate, MOBILE);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());

        // Robolectric does not route results between activities, so the main activity gets it by
        // hand; it then shows the success toast and masks the middle four digits of the number.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("绑定成功~", ShadowToast.getTextOfLatestToast());
        assertEquals("138****0067", text(R.id.tv_bind_status));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropsThePickedFaceAndUploadsIt() throws Exception {
        // NATIVE graphics mode gives Bitmap real pixel data, which the compress and getPixel
        // checks depend on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.vs_face).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivity();
        // A 400 by 300 PNG filled with the single colour 0xFF43A047, so any crop or scaling keeps
        // that colour.
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap green = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF43A047);
        try (OutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file leads to a crop request with an outputX of 160 and a .png
        // output path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(160, crop.getIntExtra("outputX", 0));
        Uri face = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(face.getPath().endsWith(".png"));
        // No crop app runs, so the test writes the cropped file itself by copying the picked one
        // to the output path.
        Files.copy(picked.toPath(), new File(face.getPath()).toPath());
        // the upload goes over https to its fixed host: the stand-in's TLS side, through its CONNECT listener
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The stored face URL embeds the user id and the hex 43A047, the local face is the crop
        // output, and the drawer's image shows that colour at (60, 60).
        awaitToast("上传成功~");
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(main);
        assertEquals("http://img.server.example/img/face" + prefs.getUserId() + "_43A047.png", prefs.getUserFace());
        assertEquals(face.getPath(), prefs.getLocalFace());
        ImageView shown = (ImageView) main.findViewById(R.id.iv_face);
        assertEquals(0xFF43A047, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(60, 60));

        // a second crop that leaves no file: no upload of the earlier picture after the toast
        main.findViewById(R.id.vs_face).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // picked.jpg is never written, so this round's crop output has no file.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "picked.jpg"))));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        // There is no success to wait for, so the loop gives background work one second, idling
        // the looper every 100 ms, before the last toast is read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("图像不存在", ShadowToast.getTextOfLatestToast());
    }
}
