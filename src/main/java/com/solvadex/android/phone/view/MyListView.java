/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView, using text-only header and footer rows.
 * onTouchEvent tracks a drag that starts at the top. Releasing past the threshold sets refreshing
 * and calls OnRefreshListener; no new refresh starts until onRefreshComplete. A footer tap sets
 * loadingMore and calls OnMoreListener until onMoreComplete. The footer appears only after
 * addFootView. Every touch still reaches ListView for normal scrolling.
 */
package com.solvadex.android.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView，第 0 行为下拉刷新的头部
 */
public class MyListView extends ListView {
	// 下拉超过该距离（dp）松开即刷新
	private static final int PULL_DISTANCE = 60;

	private TextView headView, footView;
	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;
	private float startY;
	private boolean pulled, refreshing, loadingMore, hasFoot;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new TextView(context);
		headView.setText("下拉刷新");
		addHeaderView(headView, null, false);
		footView = new TextView(context);
		footView.setText("加载更多");
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null && !loadingMore) {
					loadingMore = true;
					footView.setText("加载中...");
					moreListener.onMore();
				}
			}
		});
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setonMoreListener(OnMoreListener listener) {
		this.moreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && getFirstVisiblePosition() == 0) {
				// The threshold scales with density: at density 2, a drag must pass 120 px below
				// the touch-down point. Moving back above that line turns pulled off again.
				pulled = ev.getY() - startY > PULL_DISTANCE * getResources().getDisplayMetrics().density;
				headView.setText(pulled ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release while pulled starts a refresh. pulled is cleared either way, so a
			// later tap alone cannot refresh.
			if (pulled && !refreshing) {
				refreshing = true;
				headView.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			pulled = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headView.setText("下拉刷新");
	}

	public void onMoreComplete() {
		loadingMore = false;
		footView.setText("加载更多");
	}

	public void addFootView() {
		// hasFoot stops the same footer being added twice.
		if (!hasFoot) {
			addFooterView(footView, null, false);
			hasFoot = true;
		}
	}

	public void removeFootView() {
		removeFooterView(footView);
		hasFoot = false;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}
}
