/*
 * Hosts the app's main screen, where a bottom radio group switches between five tab fragments in
 * one content container, a side drawer holds the personal center, and a custom action bar changes
 * per tab. Tab fragments are created the first time their tab is picked and are then hidden and
 * shown rather than replaced, with onResume and onPause called by hand so each tab learns when it
 * becomes visible. The user's mobile, uid and server URL sit in static fields, filled from User in
 * onCreate and refreshed by EventBus string events, which also drive avatar reloads and the logout
 * reset. At startup an update check runs through TaskQueue, and its result can show an update
 * dialog, mark tabs with badges and refresh the welcome image in the background.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvonia.android.edo.AppManager;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.db.DBHelper;
import com.talvonia.android.edo.fragment.DiscoverFragment;
import com.talvonia.android.edo.fragment.ExchangeFragment;
import com.talvonia.android.edo.fragment.ExtraGainFragment;
import com.talvonia.android.edo.fragment.MakeMoneyFragment;
import com.talvonia.android.edo.fragment.PersonalCenterFragment;
import com.talvonia.android.edo.fragment.WalletFragment;
import com.talvonia.android.edo.model.UpdateInfo;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.model.UserFace;
import com.talvonia.android.edo.service.UpdateManager;
import com.talvonia.android.edo.service.UserFaceService;
import com.talvonia.android.edo.service.WelcomeDownService;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.widget.CircleImageView;
import com.talvonia.android.edo.util.SharePreferenceUtil;
import com.talvonia.android.edo.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_main)
public class MainActivity extends ActionBarActivity implements
        RadioGroup.OnCheckedChangeListener {

	@ViewById(R.id.main_drawer_layout)
	DrawerLayout mDrawerLayout;

	@ViewById(R.id.navigation_drawer)
	View drawerView;

	@ViewById(R.id.home_radio_button_group)
	RadioGroup radioGroup;

	/**
	 * Badge views that the update check makes visible; each one is hidden again once its tab is
	 * opened.
	 */
	@ViewById(R.id.new_makemoney_push_img)
	TextView newMakeMoney;

	@ViewById(R.id.new_extragain_push_img)
	TextView newExtraGain;

	@ViewById(R.id.new_discover_push_img)
	TextView newDiscover;

	@ViewById(R.id.new_exchange_push_img)
	TextView newExchange;

	/**
	 * These views come from the custom action bar layout and are only assigned in setActionBar, so
	 * they stay null until initViews has run.
	 */
	private TextView barTitle;
	private CircleImageView ivUser;
	private TextView tvHelp;
	private TextView tvRule;

	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar mActionBar;

	private WalletFragment walletFragment;
	private MakeMoneyFragment makeMoneyFragment;
	private ExtraGainFragment extraGainFragment;
	private DiscoverFragment discoverFragment;
	private ExchangeFragment exchangeFragment;
	/**
	 * Starts at the wallet tab because initViews adds the wallet fragment as the first visible
	 * page; onCheckedChanged uses it to pause whichever tab was showing before.
	 */
	private int lastCheckedId = R.id.home_tab_my_wallet;

	/**
	 * Cached so showWalletActionBar can restore the wallet title after other tabs have overwritten
	 * barTitle.
	 */
	private CharSequence nickName;

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * the toast.
	 */
	private long mExitTime = 0;
	private UpdateManager mUpdateManager;

	/**
	 * Static, so every MainActivity instance shares one copy; setUserInfo and the logout event are
	 * what change them.
	 */
	private static String mobile = "";
	private static String uid = "";
	private static String serUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state: initViews adds the tab fragments anew, so none is restored beside them.
		super.onCreate(null);

		// initViews reads getMobile to choose between opening the drawer and loading the avatar,
		// so the user fields are loaded first.
		setUserInfo();
		// Registration lets onEvent(String) receive posted strings; onDestroy unregisters to
		// match.
		EventBus.getDefault().register(this);

		AppManager.getInstance().addActivity(this);
	}

	@AfterViews
	void initViews() {

		walletFragment = WalletFragment.newInstance();

		setActionBar();

		mDrawerToggle = new ActionBarDrawerToggle(this, // Host activity
				mDrawerLayout, // DrawerLayout object
				R.drawable.ic_drawer, // nav drawer icon to replace 'Up' caret
				0, // "open drawer"
				0) {
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		radioGroup.setOnCheckedChangeListener(this);

		// Only the wallet fragment is added here; the other tabs are added lazily in
		// onCheckedChanged.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, walletFragment).commit();

		// With no stored mobile the drawer opens so the personal center is shown straight away;
		// otherwise the avatar is loaded in the background.
		if (StringUtils.isEmpty(getMobile())) {
			mDrawerLayout.openDrawer(drawerView);
		} else {
			loadUserFace();
		}

		checkUpdate();
	}

	/**
	 * Hides every created tab, then adds or shows the chosen one, commits, and finally pauses the
	 * previous tab. Example: going from wallet to discover the first time hides wallet, creates
	 * and adds the discover fragment, clears its badge, switches to the discover bar, calls
	 * walletFragment.onPause() and sets lastCheckedId to discover. A newly added fragment gets its
	 * lifecycle from the fragment manager, so onResume is only called by hand for fragments that
	 * already exist.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		hideFragments(transaction);

		switch (checkedId) {
		case R.id.home_tab_my_wallet:
			if (walletFragment == null) {
				walletFragment = WalletFragment.newInstance();
				transaction.add(R.id.main_content, walletFragment);
			} else {
				transaction.show(walletFragment);
				walletFragment.onResume();
			}

			showWalletActionBar();
			break;

		case R.id.home_tab_make_money:
			if (makeMoneyFragment == null) {
				makeMoneyFragment = MakeMoneyFragment.newInstance();
				transaction.add(R.id.main_content, makeMoneyFragment);
			} else {
				transaction.show(makeMoneyFragment);
				makeMoneyFragment.onResume();
			}

			newMakeMoney.setVisibility(View.INVISIBLE);
			hideActionBar();
			break;

		case R.id.home_tab_extra_gain:
			if (extraGainFragment == null) {
				extraGainFragment = ExtraGainFragment.newInstance();
				transaction.add(R.id.main_content, extraGainFragment);
			} else {
				transaction.show(extraGainFragment);
				extraGainFragment.onResume();
			}

			newExtraGain.setVisibility(View.INVISIBLE);
			hideActionBar();
			break;

		case R.id.home_tab_discover:
			if (discoverFragment == null) {
				discoverFragment = DiscoverFragment.newInstance();
				transaction.add(R.id.main_content, discoverFragment);
			} else {
				transaction.show(discoverFragment);
				discoverFragment.onResume();
			}

			newDiscover.setVisibility(View.INVISIBLE);
			showDiscoverActionBar();
			break;

		case R.id.home_tab_exchange:
			if (exchangeFragment == null) {
				exchangeFragment = ExchangeFragment.newInstance();
				transaction.add(R.id.main_content, exchangeFragment);
			} else {
				transaction.show(exchangeFragment);
				exchangeFragment.onResume();
			}

			newExchange.setVisibility(View.INVISIBLE);
			hideActionBar();
			break;

		default:
			break;
		}

		transaction.commit();

		// The previous tab's fragment is non-null here because it was created when that tab was
		// selected, or in initViews for the wallet.
		switch (lastCheckedId) {
		case R.id.home_tab_my_wallet:
			walletFragment.onPause();
			break;

		case R.id.home_tab_make_money:
			makeMoneyFragment.onPause();
			break;

		case R.id.home_tab_extra_gain:
			extraGainFragment.onPause();
			break;

		case R.id.home_tab_discover:
			discoverFragment.onPause();
			break;

		case R.id.home_tab_exchange:
			exchangeFragment.onPause();
			break;

		default:
			break;
		}

		lastCheckedId = checkedId;
	}

	/**
	 * This also hides the fragment about to be shown; the show call later in the same transaction
	 * makes it visible again.
	 */
	private void hideFragments(final FragmentTransaction transaction) {
		if (walletFragment != null) {
			transaction.hide(walletFragment);
		}

		if (makeMoneyFragment != null) {
			transaction.hide(makeMoneyFragment);
		}

		if (extraGainFragment != null) {
			transaction.hide(extraGainFragment);
		}

		if (discoverFragment != null) {
			transaction.hide(discoverFragment);
		}

		if (exchangeFragment != null) {
			transaction.hide(exchangeFragment);
		}
	}

	/**
	 * The id lets onDestroy cancel this load if the activity goes away while it is running.
	 */
	@Background(id = "main_load_user_face")
	void loadUserFace() {
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance(this);
		String face = sp.getLocalFace();
		String userFace = sp.getUserFace();
		UserFace uf = UserFaceService.loadUserFace(face, userFace);
		setUserFace(uf);
	}

	/**
	 * Runs on the UI thread because it touches the view; a null bitmap leaves the current image in
	 * place.
	 */
	@UiThread
	void setUserFace(UserFace uf) {
		if (uf.getBitmap() != null) {
			ivUser.setImageBitmap(uf.getBitmap());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle consume clicks on the home icon before normal menu handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(drawerView);
	}

	/**
	 * Inflates the custom bar and wires its buttons: help opens FAQActivity, the avatar toggles
	 * the drawer and rule opens DiscoverRuleActivity. It then keeps only the custom view on
	 * display and shows the wallet layout. It must run before any show*ActionBar call, since those
	 * dereference the views set here.
	 */
	private void setActionBar() {
		final View v = View.inflate(this, R.layout.actionbar_title_main, null);
		barTitle = (TextView) v.findViewById(R.id.bar_title);
		ivUser = (CircleImageView) v.findViewById(R.id.bar_user_img);
		tvHelp = (TextView) v.findViewById(R.id.tv_right_help);
		tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, FAQActivity.class));
			}
		});
		ivUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mDrawerLayout.isDrawerOpen(drawerView)) {
					mDrawerLayout.closeDrawer(drawerView);
				} else {
					mDrawerLayout.openDrawer(drawerView);
				}
			}
		});

		tvRule = (TextView) v.findViewById(R.id.tv_right_rule);
		tvRule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this,
						DiscoverRuleActivity.class));
			}
		});

		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		mActionBar = getSupportActionBar();

		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background_white));
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		mActionBar.setCustomView(v, params);
		nickName = User.getNick(this);
		showWalletActionBar();
	}

	public void hideActionBar() {
		if (mActionBar != null) {
			mActionBar.hide();
		}
	}

	public void setActionBarTitle(int resid) {
		barTitle.setText(resid);
	}

	public void setActionBarTitle(CharSequence title) {
		barTitle.setText(title);
	}

	/**
	 * Stores the title as well, so a later return to the wallet tab shows it again.
	 */
	public void setWalletActionBarTitle(CharSequence title) {
		nickName = title;
		barTitle.setText(title);
	}

	public void showWalletActionBar() {
		mActionBar.show();
		setWalletActionBarTitle(nickName);
		ivUser.setVisibility(View.VISIBLE);
		tvHelp.setVisibility(View.VISIBLE);
		tvRule.setVisibility(View.GONE);
	}

	/**
	 * The avatar is made INVISIBLE rather than GONE; onEvent checks its visibility to tell whether
	 * the wallet bar is the one on screen.
	 */
	public void showDiscoverActionBar() {
		mActionBar.show();
		setActionBarTitle(R.string.discover_txt);
		ivUser.setVisibility(View.INVISIBLE);
		tvHelp.setVisibility(View.GONE);
		tvRule.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		UIHelper.checkNetWork(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's open or closed state once creation
		// has finished.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the avatar load, drops queued tasks owned by this activity, and closes the
		// database before unregistering from EventBus.
		BackgroundExecutor.cancelAll("main_load_user_face", true);
		TaskQueue.getDefault().cancelAll(this);
		AppManager.getInstance().finishActivity(this);
		DBHelper.getInstance(this).closeDatabase();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Back exits only when pressed twice within 2000 ms. Example: with mExitTime at 0, a press
		// at t=10000 shows the toast and stores 10000; a press at 11500 gives 1500 < 2000 and
		// exits the app.
		if ((System.currentTimeMillis() - mExitTime) >= 2000) {
			UIHelper.showToast(this, "再按一次退出应用");
			mExitTime = System.currentTimeMillis();
		} else {
			AppManager.getInstance().AppExit();
		}
	}

	private void checkUpdate() {

		mUpdateManager = UpdateManager.newInstance(this);

		// Passing this as the owner is what lets onDestroy cancel the check through
		// TaskQueue.cancelAll(this).
		TaskQueue.getDefault().add(getCallable(), callback, this);
	}

	/**
	 * Builds the task that asks the server for update information.
	 */
	private Callable<String> getCallable() {
		return new TaskCallable<String>(TAG) {

			@Override
			public String call() throws Exception {
				// Reads the static mobile and serUrl when the task runs, not when it was queued.
				return mUpdateManager.CheckUpdate(mobile, serUrl);
			}
		};
	}

	/**
	 * Parses the returned JSON and ignores a null result. It may show the update dialog, sets a
	 * badge for each count above zero, and passes the welcome URL to updateWelcome.
	 */
	final TaskCallback<String> callback = new SimpleTaskCallback<String>() {

		@Override
		public void onTaskStarted(String tag, Bundle extras) {

		}

		@Override
		public void onTaskSuccess(String result, Bundle extras) {
			UpdateInfo info = UpdateInfo.parseJson(result);
			if (info != null) {
				if (info.isUpdate()) {
					mUpdateManager.showUpdateDialog(info);
				}

				if (info.getBg() > 0) {
					newMakeMoney.setVisibility(View.VISIBLE);
				}

				if (info.getTask() > 0) {
					newExtraGain.setVisibility(View.VISIBLE);
				}

				if (info.getDiscover() > 0) {
					newDiscover.setVisibility(View.VISIBLE);
				}

				if (info.getExc() > 0) {
					newExchange.setVisibility(View.VISIBLE);
				}

				updateWelcome(info.getWelUrl());
			}
		}

		@Override
		public void onTaskFailure(Throwable ex, Bundle extras) {

		}

	};

	/**
	 * Does nothing when the URL matches the stored one. Otherwise it deletes the old image file
	 * and clears its path, then starts a download only if the new URL is non-empty; for example,
	 * going from a stored URL to an empty one just removes the old image.
	 */
	@Background
	void updateWelcome(String welUrl) {
		SharePreferenceUtil sp = SharePreferenceUtil.getInstance(this);
		if (!welUrl.equals(sp.getWelcomeUrl())) {
			// delete old welcome image
			String oldPath = sp.getWelcomePath();
			if (oldPath != null) {
				File file = new File(oldPath);
				if (file.exists()) {
					file.delete();
				}
				sp.setWelcomePath(null);
			}
			if (StringUtils.isNotEmpty(welUrl)) {
				final Intent intent = new Intent(this, WelcomeDownService.class);
				intent.putExtra("wel_download_url", welUrl);
				startService(intent);
			}
		}
	}

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public String getSerUrl() {
		return serUrl;
	}

	private void setUserInfo() {
		mobile = User.getMobile(this);
		uid = User.getUid(this);
		serUrl = User.getSerUrl(this);
	}

	/**
	 * Handles login, avatar and nick changes, logout and drawer requests. In each case the title
	 * is only rewritten while the wallet bar is showing; otherwise the updated nickName is applied
	 * the next time showWalletActionBar runs.
	 */
	public void onEvent(String event) {
		if ("login_success".equals(event)) {
			setUserInfo();
			nickName = User.getNick(this);
			if (ivUser.getVisibility() == View.VISIBLE) {
				setActionBarTitle(nickName);
			}
			loadUserFace();
			// Passes the login on so other listeners reload their data.
			EventBus.getDefault().post("refresh_app_data");
		} else if ("change_face".equals(event)) {
			loadUserFace();
		} else if ("change_nick".equals(event)) {
			nickName = User.getNick(this);
			if (ivUser.getVisibility() == View.VISIBLE) {
				setActionBarTitle(nickName);
			}
		} else if ("user_exit_login".equals(event)) {
			mobile = "";
			uid = "";
			// After logout the server URL falls back to a fixed default rather than to an empty
			// string.
			serUrl = "http://u0.server.example";
			nickName = "";
			if (ivUser.getVisibility() == View.VISIBLE) {
				setActionBarTitle(nickName);
			}
			ivUser.setImageResource(R.drawable.default_avatar);

			((PersonalCenterFragment) getSupportFragmentManager()
					.findFragmentById(R.id.navigation_drawer)).initViews();
			// Posted after the local reset so listeners see the logged-out state.
			EventBus.getDefault().post("has_exit_login");
		} else if ("open_drawer".equals(event)) {
			openDrawer();
		}
	}
}
