/*
 * Stand-in for SlidingMenu (served by no registry reached here), with the members the app calls:
 * the menu lies behind the activity's content, which slides aside to show it and back to hide it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	// 菜单占屏幕宽度的比例
	private static final float MENU_WIDTH = 0.8f;

	private View menu, content;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(int res) {
		menu = inflate(getContext(), res, null);
		menu.setVisibility(View.GONE);
		addView(menu, 0, new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * MENU_WIDTH),
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 把 activity 的内容放到菜单之上
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		content.animate().translationX(menu.getLayoutParams().width);
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
		content.animate().translationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
