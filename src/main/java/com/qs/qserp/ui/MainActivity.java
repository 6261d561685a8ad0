/*
 * Runs the screen shown after login: a pager with two fragment tabs, a navigation drawer whose
 * header shows user data from AppService.sInititem, and handling of connection-state broadcasts. A
 * logout, whether from the drawer or because no init data is present when the service connects,
 * sets doLogout and asks the service to log out. The disconnect broadcast that follows then opens
 * LoginActivity. A forced-offline state sends the user to the login screen with the logout flag
 * set.
 */
package com.qs.qserp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.adapter.MainPagerAdapter;
import com.qs.qserp.entity.MainPageItem;
import com.qs.qserp.ui.vd.FragInspectRecord;
import com.qs.qserp.ui.vd.HomeInspectFragment;

import java.util.ArrayList;

public class MainActivity extends BaseServiceActivity implements NavigationView.OnNavigationItemSelectedListener {

	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	private FragmentManager mFragmentManager;
	private MainPagerAdapter mPagerAdapter;
	/**
	 * Set only when this screen asked for the logout; it decides whether a disconnect broadcast
	 * leaves the screen.
	 */
	private boolean doLogout = false;

	private TextView tvName, tvInfo, tvAccount;
	private ImageView ivIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initToolbar();
		setTitle(getString(R.string.app_name));

		mFragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabLayout = (TabLayout) findViewById(R.id.tablayout);

		ArrayList<MainPageItem> list = new ArrayList<>(1);
		list.add(new MainPageItem("检测记录", new HomeInspectFragment()));
		list.add(new MainPageItem("视检记录", new FragInspectRecord()));

		// With one page the tab strip is hidden.
		if (list.size() < 2) { // 只有1个tab的时候不显示tablayout
			mTabLayout.setVisibility(View.GONE);
		} else {
			mTabLayout.setVisibility(View.VISIBLE);
		}
		mPagerAdapter = new MainPagerAdapter(mFragmentManager, list);
		mViewPager.setAdapter(mPagerAdapter);
		// The tab titles come from the MainPageItem names through the adapter.
		mTabLayout.setupWithViewPager(mViewPager);

		initDrawerview();

		// 注册连接状态广播
		registReceiver("ACTION_SMACK_STATE");
	}

	private void initDrawerview() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The header is refreshed on every drawer opening, so init data that arrives after
		// onCreate is still shown.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				updateDrawerInfo();
			}
		};
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		View headerView = navigationView.getHeaderView(0);

		tvName = (TextView) headerView.findViewById(R.id.tv_name);
		tvInfo = (TextView) headerView.findViewById(R.id.tv_info);
		tvAccount = (TextView) headerView.findViewById(R.id.tv_account);
		ivIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
	}

	/**
	 * 更新侧栏页面信息
	 */
	private void updateDrawerInfo() {
		// Without a bound service or init data the header keeps its old text. For surname S with
		// role R the name reads "S  (R)"; the role is added only when its id is above 0.
		if (mService != null && AppService.sInititem != null) {
			tvName.setText(AppService.sInititem.getSurname());
			if (AppService.sInititem.getUserRole() != null && AppService.sInititem.getUserRole().getRole_id() > 0) {
				tvName.append("  (");
				tvName.append(AppService.sInititem.getUserRole().getRole_name());
				tvName.append(")");
			}
			tvInfo.setText(AppService.sInititem.getCompanyname());
			tvAccount.setText(AppService.sInititem.getUsername());
			// The avatar is loaded only when its value is non-empty; otherwise the layout's image
			// stays.
			if (!TextUtils.isEmpty(AppService.sInititem.getAvatar())) {
				loadImageToView(ivIcon, AppService.sInititem.getAvatar());
			}
		}
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Once inited is set, later service connections skip this block; the logout branch leaves
		// it unset.
		if (!inited) {

			// Without init data the session is logged out; the disconnect that follows opens the
			// login screen.
			if (AppService.sInititem == null) {// 未登录
				doLogout = true;
				ServiceHelper.logoutServer(mService);
			} else {
				inited = true;
				// 更新menu侧栏的信息
				updateDrawerInfo();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_popup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_message) {
			startActivity(new Intent(this, ActivityChatRoom.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onReceiveBroadcast(Intent intent) {
		if (intent.getAction().equals("ACTION_SMACK_STATE")) {
			int result = intent.getIntExtra("BUNDLE_CONNECTION_STATE", 0);
			switch (result) {
			// The logout extra makes LoginActivity clear the saved password and skip its automatic
			// login.
			case -2: // 账号被强制下线
				Misc.toast("账号在其他地方登录");
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("logout", true);
				startActivity(intent1);
				finish();
				break;
			case 6: // 已断开
				// Only a disconnect this screen asked for leaves this screen. Other disconnects are
				// ignored here.
				if (doLogout) {
					Misc.toast("账号退出登录");
					// 直接退出不需要重连
					Intent intentde = new Intent(this, LoginActivity.class);
					// A session lost without init data keeps the saved password for the automatic login.
					intentde.putExtra("logout", AppService.sInititem != null);
					startActivity(intentde);
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and only otherwise leaves the activity.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// With a service the screen waits for the disconnect broadcast to leave; without one it
		// opens the login screen directly.
		if (item.getItemId() == R.id.nav_logout) {
			doLogout = true;
			if (mService != null) {
				ServiceHelper.logoutServer(mService);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("logout", true);
				startActivity(intent);
				finish();
			}
		}

		// The drawer closes for every item, and returning true marks the selection as handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
