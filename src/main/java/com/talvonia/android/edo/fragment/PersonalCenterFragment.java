/*
 * Drives the personal-center screen, which shows either a login prompt or the signed-in user's
 * profile (nickname, bound mobile, wallet cover and avatar), chosen by the login state. Every
 * server edit (nickname change, user validation before mobile binding, avatar upload) goes through
 * the default TaskQueue serially, and all of them report to one shared callback that branches on
 * an integer index attached to each task. The avatar change is a chain of activity results:
 * gallery or camera (request 2 or 1), then the system crop screen (request 0), then the upload.
 * Successful changes are broadcast to other screens as plain strings on the default EventBus.
 * Pending queue tasks and the background avatar load are cancelled when the view is destroyed.
 */
package com.talvonia.android.edo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.ChangePassword_;
import com.talvonia.android.edo.activity.FeedbackActivity;
import com.talvonia.android.edo.activity.LoginActivity_;
import com.talvonia.android.edo.activity.SettingActivity_;
import com.talvonia.android.edo.activity.ValidateMobile_;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.image.ImageUtils;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserFace;
import com.talvonia.android.edo.service.UserFaceService;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.CircleImageView;
import com.talvonia.android.edo.ui.widget.MyEditText;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_personal_center)
public class PersonalCenterFragment extends BaseFragment {
    /**
     * Tag given to each TaskCallable built in this fragment.
     */
    private static final String TAG = PersonalCenterFragment.class
            .getSimpleName();

    @ViewById(R.id.tv_bind_status)
    TextView bindStatus;

    @ViewById(R.id.iv_face)
    CircleImageView ivFace;

    @ViewById(R.id.tv_nick)
    TextView nickName;

    @ViewById(R.id.tv_sex_bg)
    TextView tvSexBg;

    @ViewById(R.id.vs_personal_center)
    View vsCenter;

    @ViewById(R.id.vs_not_login)
    View vsNotLogin;

    private ProgressDialog mProgressDialog;
    /**
     * Position in this array is the stored cover index: showPersonCenter reads the label at
     * user.getBg(), and onSexBgClick saves the tapped position 0 to 2.
     */
    private final String[] bgArray = {"匆匆那年", "阳光沙滩", "浩瀚苍穹"};
    private AlertDialog nameAlertDialog;
    private AlertDialog sexBgAlertDialog;
    private AlertDialog sameAlertDialog;
    /**
     * Written by the nickname dialog before the request is queued and read back in callback case
     * 0, so the label and preferences get the value that was actually sent.
     */
    private String newNick = null;
    /**
     * Milliseconds at the last successful user validation; it starts at 0, so the first bindMobile
     * call always passes the 60-second check.
     */
    private long time;
    /**
     * Created on the first avatar tap in setFace; the crop and upload steps dereference it and are
     * reached only through the pickers that setFace opens.
     */
    private UserFaceService faceService;
    /**
     * Thumbnail built in uploadFace and kept so callback case 4 can show it once the server
     * accepts the file.
     */
    private Bitmap portraitBitmap;
    private AlertDialog faceAlertDialog;

    /**
     * One callback shared by every queued task; each task carries an "index" extra (0 nickname, 3
     * validation, 4 avatar) that picks the branch in onTaskSuccess.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {

        public void onTaskStarted(String tag, Bundle extras) {
            showProgressDialog();
        }

        public void onTaskSuccess(String result, Bundle extras) {
            cancelProgressDialog();
            // The index set with putExtra in getCallable or getUploadCallable; any other value
            // ends in default and only the progress dialog closes.
            int index = extras.getInt("index");
            switch (index) {
                case 0:
                    // The nickname endpoint answers "0" for success and "1" when the name is
                    // taken, which opens hasSameName; any other reply shows a retry toast.
                    if ("0".equals(result)) {
                        nickName.setText(newNick);
                        SharePreferenceUtil.getInstance(getActivity()).setNick(
                                newNick);
                        UIHelper.showToast(getActivity(), "修改成功~");
                        EventBus.getDefault().post("change_nick");
                    } else if ("1".equals(result)) {
                        hasSameName();
                    } else {
                        UIHelper.showToast(getActivity(), "修改失败,请重试~");
                    }

                    break;
                case 3:
                    // 验证用户后跳转至绑定手机页
                    if ("0".equals(result)) {
                        // Starts the 60-second throttle checked in bindMobile; the binding screen
                        // returns with request code 5, handled by updateVerifyStatus.
                        time = System.currentTimeMillis();
                        ValidateMobile_.intent(PersonalCenterFragment.this)
                                .myMobile(getMobile()).myFlag(3)
                                .startForResult(5);
                    } else {
                        UIHelper.showToast(getActivity(), "验证失败,请重试~");
                    }
                    break;
                case 4:
                    // A reply longer than five characters counts as a successful upload and is
                    // saved with the local portrait path; shorter replies are treated as failure.
                    if (result.length() > 5) {
                        ivFace.setImageBitmap(portraitBitmap);
                        UIHelper.showToast(getActivity(), "上传成功~");
                        SharePreferenceUtil.getInstance(getActivity()).setFace(
                                result,
                                faceService.portraitPath);
                        EventBus.getDefault().post("change_face");
                    } else {
                        UIHelper.showToast(getActivity(), "图像上传失败,请重试~");
                    }
                    break;
                default:
                    break;
            }
        }

        public void onTaskFailure(Throwable ex, Bundle extras) {
            cancelProgressDialog();
            UIHelper.showToast(getActivity(), "网络错误,请检查网络并重试~");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    public void initViews() {
        // Called after view injection, so the two stub views exist; the same choice is made again
        // in onActivityResult after a login returns.
        if (User.isLogin(getActivity())) {
            showPersonCenter();
        } else {
            showLogin();
        }

    }

    private void showLogin() {
        vsNotLogin.setVisibility(View.VISIBLE);
        vsCenter.setVisibility(View.GONE);
    }

    private void showPersonCenter() {
        vsNotLogin.setVisibility(View.GONE);
        vsCenter.setVisibility(View.VISIBLE);
        // Reads the saved user; the mobile text shows the overlaid number only when the user is
        // validated, otherwise the unbound label.
        User user = User.getUser(getActivity());
        nickName.setText(user.getNick());
        if (user.isValidate()) {
            bindStatus.setText(StringUtils.overlay(user.getMobile(), "****", 3,
                    7));
        } else {
            bindStatus.setText("未绑定");
        }
        // Indexes bgArray directly, so the stored cover index must be 0, 1 or 2.
        tvSexBg.setText(bgArray[user.getBg()]);
        loadUserFace(user.getLocalFace(), user.getFace());
        // The progress dialog exists only after this method runs; showProgressDialog and
        // cancelProgressDialog check for null because the logged-out layout never creates it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 的进度条是否不明确
        mProgressDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        mProgressDialog.setCancelable(false);
    }

    /**
     * Runs off the UI thread under a fixed id so onDestroyView can cancel it by that id; the
     * result is handed to setUserFace, which touches views.
     */
    @Background(id = "pserson_center_data_init")
    void loadUserFace(String path, String url) {
        UserFace face = UserFaceService.loadUserFace(path, url);
        setUserFace(face);
    }

    @UiThread
    void setUserFace(UserFace face) {
        // Keeps the current image when no bitmap was loaded; a non-empty path is saved as the
        // local face so later loads can use it.
        if (face.getBitmap() != null) {
            ivFace.setImageBitmap(face.getBitmap());
        }
        if (StringUtils.isNotEmpty(face.getPath())) {
            SharePreferenceUtil.getInstance(getActivity()).setLocalFace(
                    face.getPath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Click(R.id.login)
    void onLoginClick() {
        // Request code 6 brings the result back to onActivityResult, which rebuilds the profile
        // and registers push alias and tag.
        LoginActivity_.intent(this).startForResult(6);
    }

    @Click(R.id.vs_face)
    void setFace() {
        // Created lazily and reused, so the temp files it hands out stay with the same service for
        // the crop and upload steps.
        if (faceService == null) {
            faceService = new UserFaceService(getActivity());
        }

        if (faceAlertDialog == null) {
            faceAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("设置头像")
                    .setItems(new String[]{"相册", "拍照"},
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            // 本地相册
                                            Intent intent = new Intent(
                                                    Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("image/*");
                                            // Request code 2 returns the picked image's Uri in the
                                            // result Intent, which case 2 of onActivityResult
                                            // crops.
                                            startActivityForResult(
                                                    Intent.createChooser(intent,
                                                            "选择图片"),
                                                    2);
                                            break;
                                        case 1:
                                            // 拍照
                                            Intent captureIntent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The camera writes to the service's temp file, so its
                                            // result Intent carries no data; case 1 crops
                                            // faceService.origUri instead.
                                            captureIntent
                                                    .putExtra(
                                                            MediaStore.EXTRA_OUTPUT,
                                                            faceService.getCameraTempFile());
                                            startActivityForResult(
                                                    captureIntent,
                                                    1);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", null).create();
        }
        faceAlertDialog.show();
    }

    @Click(R.id.vs_nick)
    void setNickName() {
        // Dialog is built once and reused; the edit text is prefilled with the nickname only at
        // that first build.
        if (nameAlertDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_edit_nick_name, null);
            final MyEditText editText = (MyEditText) view
                    .findViewById(R.id.et_nick);
            editText.setText(nickName.getText().toString());
            nameAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("修改昵称")
                    .setView(view)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            newNick = editText.getText().toString();
                            // An unchanged nickname closes the dialog without a request.
                            if (newNick.equals(nickName.getText().toString()))
                                return;
                            // Only a nickname accepted by UIHelper.validateNick is sent; the
                            // request carries mobile, new nickname and stored password and is
                            // tagged with index 0.
                            if (UIHelper.validateNick(getActivity(), newNick)) {
                                mProgressDialog.setMessage("正在修改...");
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("mobile", getMobile());
                                map.put("nickname", newNick);
                                map.put("pwd",
                                        User.getPwd(getActivity()));
                                String url = getSerUrl()
                                        + "/api/user/changenickname.ashx";
                                TaskQueue.getDefault()
                                        .addSerially(getCallable(url, map, 0),
                                                callback, PersonalCenterFragment.this);
                            }
                        }
                    }).create();
        }
        nameAlertDialog.show();
    }

    /**
     * Shown when the server answers "1"; its positive button reopens the nickname dialog so the
     * user can try another name.
     */
    private void hasSameName() {
        if (sameAlertDialog == null) {
            sameAlertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("昵称被人抢了,换一个吗?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setNickName();
                        }
                    }).create();
        }
        sameAlertDialog.show();
    }

    @Click(R.id.vs_mobile)
    void bindMobile() {
        // Does nothing once the mobile is validated; otherwise at least 60000 ms must pass since
        // the last validation success, e.g. with time at 100000, a tap at 150000 shows the wait
        // toast and one at 160000 queues the index 3 request.
        if (!User.isValidateMobile(getActivity())) {
            if (System.currentTimeMillis() - time >= 60 * 1000) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("mobile", getMobile());
                mProgressDialog.setMessage("正在验证...");
                String url = getSerUrl() + "/api/user/isvaliduser.ashx";
                TaskQueue.getDefault().addSerially(getCallable(url, map, 3),
                        callback, this);
            } else {
                UIHelper.showToast(getActivity(), "距离上次获取验证码时间不足60秒,请稍后在获取~");
            }
        }
    }

    @Click(R.id.vs_change_psw)
    void onChangePassClick() {
        ChangePassword_.intent(this).start();
    }

    @Click(R.id.vs_sex_bg)
    void onSexBgClick() {
        // Built once; picking a cover updates the label, saves the position as the wallet
        // background and posts change_wallet_bg whichever item was tapped.
        if (sexBgAlertDialog == null) {
            sexBgAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("选择封面")
                    .setItems(bgArray, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            tvSexBg.setText(bgArray[which]);
                            switch (which) {
                                case 0:
                                    SharePreferenceUtil.getInstance(getActivity())
                                            .setWalletBg(0);
                                    break;
                                case 1:
                                    SharePreferenceUtil.getInstance(getActivity())
                                            .setWalletBg(1);
                                    break;
                                case 2:
                                    SharePreferenceUtil.getInstance(getActivity())
                                            .setWalletBg(2);
                                    break;

                                default:
                                    break;
                            }
                            EventBus.getDefault().post("change_wallet_bg");
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
        }
        sexBgAlertDialog.show();
    }

    @Click(R.id.vs_feedback)
    void onFeedbackClick() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Click(R.id.vs_setting)
    void onSettingClick() {
        SettingActivity_.intent(this).start();
    }

    /**
     * Wraps a form POST through AppClient.post; the map is captured as passed, and the index extra
     * routes the reply in the shared callback.
     */
    private Callable<String> getCallable(final String url,
                                         final HashMap<String, Object> params, int index) {
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                return AppClient.post(url, params);
            }
        }.putExtra("index", index);
    }

    /**
     * Triggered from onTaskStarted for each queued task, with the message each caller set just
     * before queuing.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

    }

    /**
     * Cancels only a dialog that is showing, so success and failure paths can both call it.
     */
    private void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so an abandoned pick, crop or login leaves the
        // screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the crop screen started by startActionCrop, whose output file is
                // what uploadFace reads.
                case 0:
                    uploadFace();
                    break;
                case 1:
                    startActionCrop(faceService.origUri);
                    break;
                case 2:
                    startActionCrop(data.getData());
                    break;
                case 5:
                    updateVerifyStatus();
                    break;
                case 6:
                    // Login activity may return OK without a stored login; only a confirmed login
                    // switches the layout and notifies others.
                    if (User.isLogin(getActivity())) {
                        showPersonCenter();
                        EventBus.getDefault().post("login_success");
                        addAliasAndTag();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Background
    void addAliasAndTag() {
        try {
            PushAgent mPushAgent = PushAgent.getInstance(getActivity());
            // 第一个参数是用户ID，第二个参数是别名类型
            mPushAgent.addAlias(User.getMobile(getActivity()), "EXAMPLEAPP99");
            mPushAgent.getTagManager().add(User.getCityTag(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 开始裁剪图片,跳至裁剪图片页
    public void startActionCrop(Uri data) {
        // Asks a crop activity for a square 1:1 crop scaled to 160 by 160 pixels, written to the
        // service's upload temp file for the picked Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// 设置要裁剪的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                faceService.getUploadTempFile(data));
        intent.putExtra("crop", "true");// 显示View可裁剪
        intent.putExtra("aspectX", 1);// X方向上的比例
        intent.putExtra("aspectY", 1);// Y方向上的比例
        intent.putExtra("outputX", 160);// 裁剪区的宽
        intent.putExtra("outputY", 160);// 裁剪区的高
        intent.putExtra("scale", true);// 是否保留比例
        intent.putExtra("scaleUpIfNeeded", true);// 需要时是否放大

        // Request code 0 sends the cropped result to uploadFace through onActivityResult.
        startActivityForResult(intent,
                0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued tasks registered with this fragment and interrupts the background avatar
        // load, so no callback touches views after they are gone.
        TaskQueue.getDefault().cancelAll(this);
        BackgroundExecutor.cancelAll("pserson_center_data_init", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached after the binding screen returns OK; it shows getMobile again through the same
     * overlay used in showPersonCenter.
     */
    private void updateVerifyStatus() {
        UIHelper.showToast(getActivity(), "绑定成功~");
        bindStatus.setText(StringUtils.overlay(getMobile(), "****", 3, 7));
    }

    private void uploadFace() {
        // Builds a 120 by 120 thumbnail only when the portrait path is set and the file exists;
        // otherwise it shows a not-found toast and nothing is uploaded.
        if (!StringUtils.isEmpty(faceService.portraitPath)
                && faceService.portraitFile.exists()) {
            portraitBitmap = ImageUtils.loadImgThumbnail(
                    faceService.portraitPath,
                    120, 120);
        } else {
            portraitBitmap = null; // no upload of an earlier picture
            UIHelper.showToast(getActivity(), "图像不存在");
        }

        // The upload is queued with index 4 so the shared callback can swap in the thumbnail on
        // success.
        if (portraitBitmap != null) {
            mProgressDialog.setMessage("正在上传...");
            TaskQueue.getDefault().addSerially(
                    getUploadCallable("https://avt.sample-app.example/api/user/changeavatar.ashx",
                            faceService.portraitFile, 4), callback, this);

        }
    }

    /**
     * Unlike getCallable, the mobile and password are read inside call(), when the queue runs the
     * task, and sent with the file through AppClient.upLoadFile.
     */
    private Callable<String> getUploadCallable(final String url, final File file,
                                          int index) {
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", getMobile());
                params.put("pwd",
                        User.getPwd(getActivity()));
                return AppClient.upLoadFile(url, file, params);
            }
        }.putExtra("index", index);
    }
}
