/*
 * Hosts the main screen: a sliding menu, a title bar, and one fragment at a time in content_frame.
 * init builds the menu, stores the last known location, fills the menu header from the local login
 * record and shows home. Menu taps pass through onClick to showFragment, which records the page in
 * current. The right title button depends on that page. onActivityResult passes every result to
 * PhotoUtils first. It then notifies the PhotoListener after a successful crop and refreshes the
 * header after request code 10.
 */
package com.solvadex.android.phone.slidemenu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.activity.BaseActivity;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.ImageLoaderUtils;
import com.solvadex.android.phone.util.PhotoUtils;
import com.solvadex.android.phone.util.PreferencesUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 主界面：标题栏和内容区，侧边栏菜单切换首页、我的内容、我的关注和个人资料
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	// PhotoUtils 裁剪完成的请求码
	private static final int CROP_PICTURE = 3;

	@ViewInject(id = R.id.ivTitleBtnLeft, click = "onClick")
	private ImageButton ivTitleBtnLeft;
	@ViewInject(id = R.id.ivTitleBtnRight, click = "onClick")
	private ImageButton ivTitleBtnRight;
	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;

	private ImageView iv_head;
	private TextView tv_nickname;
	private PhotoUtils mPhotoUtils;
	private PhotoListener photoListener;
	private UserListener userListener;
	// 当前显示页面对应的菜单项
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	@Override
	protected void init() {
		mPhotoUtils = new PhotoUtils(this);
		// The menu must exist before the next lookups. iv_head, tv_nickname and the item views
		// live in layout_menu, not activity_main.
		menu = new SlidingMenu(this);
		menu.setMenu(R.layout.layout_menu);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		iv_head = (ImageView) menu.findViewById(R.id.iv_head);
		tv_nickname = (TextView) menu.findViewById(R.id.tv_nickname);
		for (int id : new int[] { R.id.tv_home, R.id.tv_mypost, R.id.tv_follow, R.id.tv_profile }) {
			menu.findViewById(id).setOnClickListener(this);
		}
		// Order matters here: updateDB needs the menu header views, and showFragment reads the
		// home item's text from the menu for the title.
		saveLocation();
		updateDB();
		showFragment(R.id.tv_home);
	}

	/**
	 * 保存设备最近的位置，供首页和发表使用
	 */
	private void saveLocation() {
		// Without the permission, the method requests it with code 1 and returns. Nothing is
		// stored until onRequestPermissionsResult calls it again.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are asked. The first one with a cached fix wins and is stored as
		// strings. If no provider has a fix, the earlier stored values stay.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				PreferencesUtils.putString(this, "longitude", String.valueOf(location.getLongitude()));
				PreferencesUtils.putString(this, "latitude", String.valueOf(location.getLatitude()));
				return;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any request code is accepted. A grant of the first permission retries saveLocation,
		// while a denial or an empty result does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveLocation();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			menu.toggle();
			break;
		case R.id.ivTitleBtnRight:
			// On home, the button opens the picture picker. On the profile page, it calls
			// UserListener.sure. userListener may be null if no fragment registered one.
			if (current == R.id.tv_home) {
				mPhotoUtils.showPicturePicker(true);
			} else if (userListener != null) {
				userListener.sure();
			}
			break;
		case R.id.tv_home:
			showFragment(R.id.tv_home);
			break;
		default:
			// 其余页面需要登录
			if (toLogin()) {
				showFragment(v.getId());
			}
			break;
		}
	}

	private void showFragment(int id) {
		Fragment fragment;
		// Any other id, including tv_home, falls back to FragmentDefaultMain.
		switch (id) {
		case R.id.tv_mypost:
			fragment = new FragmentFriend();
			break;
		case R.id.tv_follow:
			fragment = new FragmentGroup();
			break;
		case R.id.tv_profile:
			fragment = new FragmentList();
			break;
		default:
			fragment = new FragmentDefaultMain();
			break;
		}
		current = id;
		// The id must belong to a view in the menu, since the title copies that item's text.
		tv_title.setText(((TextView) menu.findViewById(id)).getText());
		// 首页为拍照按钮，个人资料页为保存按钮
		ivTitleBtnRight.setVisibility(id == R.id.tv_home || id == R.id.tv_profile ? View.VISIBLE : View.INVISIBLE);
		ivTitleBtnRight.setImageResource(id == R.id.tv_home ? R.drawable.title_camera : R.drawable.title_save);
		// A new fragment replaces the current one even if the same page is chosen again.
		// showContent then closes the menu.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		menu.showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPhotoUtils.onActivityResult(requestCode, resultCode, data);
		// A cancelled crop or a missing listener skips photoResult, even when the request code
		// matches.
		if (requestCode == CROP_PICTURE && resultCode == RESULT_OK && photoListener != null) {
			photoListener.photoResult();
		}
		// 登录页返回
		if (requestCode == 10) {
			updateDB();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 菜单显示登录用户的头像和昵称
	 */
	public void updateDB() {
		// When no LoginInfo is stored for the current id, the header is left as it was, not
		// cleared.
		LoginInfo info = FinalDbUtils.getLoginInfo(this, getLoginUserId());
		if (info != null) {
			ImageLoaderUtils.getInstance(this).displayImage(this, info.getAvatar(), iv_head);
			tv_nickname.setText(info.getNickname());
		}
	}

	public void setPhotoListener(PhotoListener photoListener) {
		this.photoListener = photoListener;
	}

	public void setUserListener(UserListener userListener) {
		this.userListener = userListener;
	}

	/**
	 * 首页请求的范围，空为不限
	 */
	public String getRange() {
		return "";
	}

	/**
	 * 首页请求的来源，空为不限
	 */
	public String getFrom() {
		return "";
	}

	public interface PhotoListener {
		void photoResult();
	}

	public interface UserListener {
		void sure();
	}
}
