/*
 * Builds the invite screen. On creation it reads the stored invite code and builds the share text,
 * share link and weibo text from it. Once views are bound it queues an invite-stats request and
 * rewrites the HTML links in rules two and three as spans that open CommonWebActivity. The server
 * reply fills the price, total gain, invite count and rule one, and updates the price handed to
 * the SMS invite screen. Three dialogs (QR image, invite code, share targets) are built on first
 * use, and their buttons all route back through this fragment's onClick. Pending tasks are
 * cancelled when the view is destroyed.
 */
package com.talvonia.android.edo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.CommonWebActivity;
import com.talvonia.android.edo.activity.InviteContacts_;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.Invite;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.util.ScreenUtils;
import com.talvonia.android.edo.util.ShareUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Implements OnClickListener so the buttons inside the dialogs, which are not annotation-bound
 * views, share a single switch in onClick.
 */
@EFragment(R.layout.fm_recommend)
public class RecommendFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = RecommendFragment.class.getSimpleName();

	@ViewById(R.id.iv_invite_icon)
	ImageView ivCode;

	@ViewById(R.id.tv_invite_rule_one)
	TextView tvRuleOne;

	@ViewById(R.id.tv_invite_rule_two)
	TextView tvRuleTwo;

	@ViewById(R.id.tv_invite_rule_three)
	TextView tvRuleThree;

	@ViewById(R.id.tv_invite_total_gain)
	TextView tvTotalGain;

	@ViewById(R.id.tv_invite_number)
	TextView tvNumber;

	// 一次邀请的收益
	@ViewById(R.id.tv_invite_price)
	TextView tvPrice;

	@StringRes(R.string.invite_share_tips_1)
	String shareTips1;

	@StringRes(R.string.invite_share_tips_2)
	String shareTips2;

	String shareSina;

	private String content;
	/**
	 * Reward per invite passed to the SMS invite screen. It starts at 30 and is replaced only by a
	 * non-zero price from the server.
	 */
	private int price = 30;
	/**
	 * Read in setDetail. While it is empty, onResume reads it again.
	 */
	private String inviteCode; // 邀请码
	/**
	 * Built on first click and reused afterwards. onClick dismisses these dialogs through their
	 * fields, and their buttons exist only once the dialog has been built.
	 */
	private Dialog iconDialog;
	private Dialog inviteDialog;

	/**
	 * Share link built from the invite code. Every share case in onClick except SMS receives it.
	 */
	private String targetUrl;

	/**
	 * Share controller passed to every ShareUtil call. onActivityResult also uses it to look up
	 * the SSO handler.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	public static RecommendFragment newInstance() {
		return new RecommendFragment_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so the share strings are ready before the stats arrive.
		setDetail();
	}

	/**
	 * Derives every share string from the invite code. The content and weibo texts substitute it
	 * through String.format (the weibo format receives it twice), and the link appends it as the m
	 * query value. With an empty code the strings still build, and onResume calls this again
	 * later.
	 */
	private void setDetail() {
		inviteCode = User.getInviteCode(getActivity());
		content = String.format(getString(R.string.invite_content_tips),
				inviteCode);
		shareSina = String.format(getString(R.string.invite_sina_weibo), inviteCode,inviteCode);
		targetUrl = "http://lockapp.example/d?m=" + inviteCode;
	}

	@AfterViews
	void initViews() {
		// Queues the request before decorating the links. The reply arrives through callback and
		// is applied in initData.
		loadData();
		
		// Html.fromHtml turns the anchor into a URLSpan. The block below replaces it so a tap
		// opens the page inside the app.
		tvRuleTwo
				.setText(Html
						.fromHtml("2.推荐好友仅针对疯狂锁屏目前 <a href=http://www.lockapp.example:8088/mobile/recommendcity/><u>已开通城市</u></a>。"));

		tvRuleThree
				.setText(Html
						.fromHtml("3.如何赚到手抽筋？戳一戳 <a href=http://www.lockapp.example:8088/mobile/recommendhelp/><u>推荐攻略</u></a>。"));

		// LinkMovementMethod is needed for taps to reach a ClickableSpan.
		tvRuleTwo.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence ruleTwoText = tvRuleTwo.getText();
		if (ruleTwoText instanceof Spannable) {

			int end = ruleTwoText.length();

			Spannable sp = (Spannable) tvRuleTwo.getText();

			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			// The copy carries the text and its spans. clearSpans then removes the copied URLSpan
			// so that only the spans added below cover the link range.
			SpannableStringBuilder style = new SpannableStringBuilder(ruleTwoText);

			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {

				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

				// Start and end are read from the original sp, because clearSpans removed the span
				// from style.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// TextAppearanceSpan applies InviteTextAppearance over the same range, and
				// MyURLSpan adds link colour and underline.
				style.setSpan(
						new TextAppearanceSpan(getActivity(),
								R.style.InviteTextAppearance),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tvRuleTwo.setText(style);
		}


		// Same rewrite as for rule two, applied to the link in rule three.
		tvRuleThree.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence ruleThreeText = tvRuleThree.getText();
		if (ruleThreeText instanceof Spannable) {

			int end = ruleThreeText.length();

			Spannable sp = (Spannable) tvRuleThree.getText();

			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			SpannableStringBuilder style = new SpannableStringBuilder(ruleThreeText);

			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {

				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				style.setSpan(
						new TextAppearanceSpan(getActivity(),
								R.style.InviteTextAppearance),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tvRuleThree.setText(style);
		}

	}

	private void loadData() {
		// Queued with this fragment as owner, so cancelAll(this) in onDestroyView can drop it.
		TaskQueue.getDefault().add(getCallable(), callback, this);
	}

	/**
	 * onTaskStarted is empty, so no loading indicator appears. On failure only a toast is shown,
	 * and the stat views keep their layout values.
	 */
	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {

		@Override
		public void onTaskStarted(String tag, Bundle extras) {
		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			initData(result);
		}

		@Override
		public void onTaskFailure(Throwable e, Bundle extras) {
			UIHelper.showToast(getActivity(), "网络错误,请检查网络重试~");
		}
	};

	/**
	 * Parses the JSON reply into Invite and writes price, gain and count as plain numbers. Rule
	 * one is formatted from price and fgain.
	 */
	private void initData(String result) {
		Invite data = Invite.parseJson(result);
		tvPrice.setText(String.valueOf(data.getPrice()));
		tvTotalGain.setText(String.valueOf(data.getGain()));
		tvNumber.setText(String.valueOf(data.getNum()));

		tvRuleOne.setText(String.format(getString(R.string.invate_rule_one),
				data.getPrice(),data.getFgain()));
		// A zero price from the server keeps the previous value. With price 30, a reply of 0
		// leaves 30, while a reply of 50 sets 50, and that is what the SMS screen receives.
		price = data.getPrice() == 0 ? price : data.getPrice();
	}

	/**
	 * Builds the background task that POSTs mobile and password to the invite-stats endpoint and
	 * returns the raw response string.
	 */
	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {
			@Override
			public String call() throws Exception {
				String url = getSerUrl() + "/api/user/getinvitestat.ashx";
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", getMobile());
				params.put("pwd", User.getPwd(getActivity()));
				return AppClient.post(url, params);
			}
		}.putExtra("index", 0);
	}

	/**
	 * 显示二维码
	 */
	@Click(R.id.iv_invite_icon)
	void onClickInviteIcon() {
		// Built once and reused. The close image routes to the dialog_img_close case in onClick.
		if (iconDialog == null) {
			iconDialog = new Dialog(getActivity(), R.style.CustomDialog);
			iconDialog.setContentView(R.layout.dialog_invite_erweima);
			iconDialog.setCanceledOnTouchOutside(true);
			iconDialog.findViewById(R.id.dialog_img_close).setOnClickListener(
					this);
		}
		iconDialog.show();
	}

	private Dialog codedialog;

	/**
	 * 我的收益
	 */
	@Click(R.id.tv_invite_total_gain)
	void onClickinviteGain() {
		// Appends the uid as a query value, so the in-app web page shows this user's coin log.
		Intent intent = new Intent(getActivity(), CommonWebActivity.class);
		intent.putExtra("common_url", "http://www.lockapp.example:8088/mobile/recommendcoinlog?uid="
				+ getUid());
		startActivity(intent);
	}

	/**
	 * 已邀请的人数
	 */
	@Click(R.id.tv_invite_number)
	void onClickinviteNumber() {
		Intent intent = new Intent(getActivity(), CommonWebActivity.class);
		intent.putExtra("common_url", "http://www.lockapp.example:8088/mobile/recommendlog?uid="
				+ getUid());
		startActivity(intent);
	}

	/**
	 * 显示邀请码
	 */
	@Click(R.id.tv_invite_code)
	void onClickMyCode() {
		// With no mobile number stored, the toast and openDrawer run instead of showing the code
		// dialog.
		if(StringUtils.isEmpty(getMobile())){
			UIHelper.showToast(getActivity(), "请先注册或登录~");
			openDrawer();
		}else{
			if (codedialog == null) {
				codedialog = new Dialog(getActivity(), R.style.MyDialog);
				codedialog.setContentView(R.layout.dialog_invite_code);
				codedialog.setCanceledOnTouchOutside(true);
				TextView code = (TextView) codedialog.findViewById(R.id.tv_my_invite_code);
				// The code is written only when the dialog is first built. A code read later by
				// onResume does not reach a dialog that already exists.
				code.setText(inviteCode);
				codedialog.findViewById(R.id.btn_copy_invite_code)
						.setOnClickListener(this);
			}
			codedialog.show();
		}
	}

	/**
	 * 邀请
	 */
	@Click(R.id.rl_invite)
	void onClickinvite() {
		if (inviteDialog == null) {
			inviteDialog = new Dialog(getActivity(), R.style.MyDialog);
			inviteDialog.setContentView(R.layout.dialog_invite);
			inviteDialog.setCanceledOnTouchOutside(true);

			// Centres the window and sizes it to 80% of the screen width with wrapped height. For
			// example, 1080 px gives 864 px.
			Window window = inviteDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams wmParams = window.getAttributes();
			wmParams.width = (int) (ScreenUtils.screenWidth(getActivity()) * 0.8);
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wmParams);

			inviteDialog.findViewById(R.id.ll_share_wechatmoments)
					.setOnClickListener(this);
			inviteDialog.findViewById(R.id.ll_share_wechat).setOnClickListener(
					this);
			inviteDialog.findViewById(R.id.ll_share_qq).setOnClickListener(
					this);
			inviteDialog.findViewById(R.id.ll_share_qzone).setOnClickListener(
					this);
			inviteDialog.findViewById(R.id.ll_share_sinaweibo)
					.setOnClickListener(this);
			inviteDialog.findViewById(R.id.tv_share_sms).setOnClickListener(
					this);
		}
		inviteDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each share case dismisses the share dialog first and builds the same icon image. The
		// wechatmoments and qzone cases use shareTips1 as the title and the wechat and qq cases
		// use shareTips2. The weibo case sends shareSina in place of content.
		switch (v.getId()) {

		// 朋友圈
		case R.id.ll_share_wechatmoments:
			inviteDialog.dismiss();
			UMImage urlImage = new UMImage(getActivity(), R.drawable.icon_invite);
			ShareUtil.shareToWeChatCircle(getActivity(), mController,
					shareTips1, content, targetUrl, urlImage, null);
			break;

		// 微信
		case R.id.ll_share_wechat:
			inviteDialog.dismiss();
			urlImage = new UMImage(getActivity(), R.drawable.icon_invite);
			ShareUtil.shareToWeChat(getActivity(), mController, shareTips2,
					content, targetUrl, urlImage);
			break;
		// qq
		case R.id.ll_share_qq:
			inviteDialog.dismiss();
			urlImage = new UMImage(getActivity(), R.drawable.icon_invite);
			ShareUtil.shareToQQ(getActivity(), mController, shareTips2,
					content, targetUrl, urlImage);
			break;
		// qqzone
		case R.id.ll_share_qzone:
			inviteDialog.dismiss();
			urlImage = new UMImage(getActivity(), R.drawable.icon_invite);
			ShareUtil.shareToQZone(getActivity(), mController, shareTips1,
					content, targetUrl, urlImage);
			break;
		// 新浪微博
		case R.id.ll_share_sinaweibo:

			inviteDialog.dismiss();
			urlImage = new UMImage(getActivity(), R.drawable.icon_invite);
			ShareUtil.shareToSina(getActivity(), mController, shareSina,
					targetUrl, urlImage);
			break;

		// 短信
		case R.id.tv_share_sms:
			inviteDialog.dismiss();
			// Hands price and inviteCode to the contacts screen through the generated intent
			// builder.
			InviteContacts_.intent(this).myPrice(price).myCode(inviteCode).start();
			break;
			
		case R.id.btn_copy_invite_code:// 复制邀请码
			codedialog.dismiss();
			// This is the android.text ClipboardManager, which stores plain text through setText.
			ClipboardManager cm = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(inviteCode);
			UIHelper.showToast(getActivity(), "已复制到剪贴板~");
			break;

		// 关闭二维码dialog
		case R.id.dialog_img_close:
			iconDialog.dismiss();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the share controller finish an SSO authorization started while sharing. Request
		// codes with no matching handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels tasks queued with this fragment as owner, so callback does not write into views
		// that are being torn down.
		TaskQueue.getDefault().cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the invite code again on each resume while it is empty. This lets the share text
		// pick up a code stored after the fragment was created.
		if (StringUtils.isEmpty(inviteCode)) {
			setDetail();
		}
	}

	/**
	 * ClickableSpan that opens its URL in CommonWebActivity. As an inner class, it needs the
	 * fragment to be attached for getActivity.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the paint's link colour plus an underline, so the span still looks like a link.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(getActivity(), CommonWebActivity.class);
			intent.putExtra("common_url", mUrl);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
