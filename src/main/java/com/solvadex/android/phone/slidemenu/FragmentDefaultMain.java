/*
 * Shows a paged feed of posts from the /post endpoint in a list that supports pull-to-refresh and
 * load-more at its foot. Refresh and load-more both call load_data and differ only in the shared
 * offset field. Refresh sets offset to 0, and the response then replaces the list. Load-more
 * advances offset by size, and the response appends to the list. Each response uses the page
 * length to decide whether the foot view stays and whether the empty layout shows. Tapping a row
 * opens the detail screen for that post, and a photo result from the host activity opens the
 * publish screen.
 */
package com.solvadex.android.phone.slidemenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.activity.DetialActivity;
import com.solvadex.android.phone.activity.MyApplication;
import com.solvadex.android.phone.activity.PublishActivity;
import com.solvadex.android.phone.adapter.MuchAdapter;
import com.solvadex.android.phone.entity.ListBean;
import com.solvadex.android.phone.entity.PostInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.BitmapUtil;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.LogUtil;
import com.solvadex.android.phone.util.PreferencesUtils;
import com.solvadex.android.phone.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDefaultMain extends Fragment implements View.OnClickListener {

	MainActivity mainActivity;
	private MyListView listView1;
	private LinearLayout layout_empty;
	private MuchAdapter adapter;

	
	/**
	 * Index of the first post requested by load_data. It grows by size for each load-more, and the
	 * response compares it with 0 to choose between replacing and appending.
	 */
	private int offset = 0;
	/**
	 * Page size sent with each request. A response holding exactly this many posts is taken to
	 * mean more may follow.
	 */
	private int size = 10;
	/**
	 * Accumulated posts in display order. The adapter is handed this same list, and row clicks
	 * index into it.
	 */
	private List<PostInfo> lists = new ArrayList<PostInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		BitmapUtil.delFiles(getActivity());
		View view = inflater.inflate(R.layout.fragment_yixin, container, false);
		layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
		// Hidden until the first response decides whether the feed is empty.
		layout_empty.setVisibility(View.GONE);
		listView1 = (MyListView) view.findViewById(R.id.listView1);
		adapter = new MuchAdapter(getActivity());
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 maps to no post, so each later position p opens lists.get(p - 1). For
				// example, a tap at position 3 opens the third post.
				if(position-1>=0){
					Intent intent = new Intent();
					PostInfo bean = lists.get(position-1);
					LogUtil.e(bean.toString());
					intent.putExtra("id", bean.getId());
					intent.setClass(getActivity(), DetialActivity.class);
					startActivityForResult(intent, 10);
				}
			}
		});
		listView1.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload runs one second later on a Handler bound to the calling thread's
				// looper.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Resetting offset before loading makes the response clear lists and
						// rebuild from the first page.
						offset = 0;
						load_data();
					}
				}, 1000);

			}
		});
		listView1.setonMoreListener(new MyListView.OnMoreListener() {
			@Override
			public void onMore() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// With size 10, successive load-more requests ask for offsets 10, 20 and
						// 30.
						offset = offset + size;

						load_data();

					}
				}, 1000);
			}
		});
		
		mainActivity.setPhotoListener(new MainActivity.PhotoListener() {
			
			@Override
			public void photoResult() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PublishActivity.class);
				startActivity(intent);
			}
		});
		
		LogUtil.e("oncreate..");
		// The first load is posted 400 ms after the view is built rather than run inline.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				load_data();
			}
		}, 400);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("onresume----");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e("onStart----");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e("onStop----");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("onPause----");
	}

	private void load_data() {
		RequestParams params = new RequestParams();
		// All parameters go as strings. Longitude and latitude come from preferences and default
		// to "".
		params.put("offset", offset + "");
		params.put("size", size + "");
		params.put("userid", mainActivity.getLoginUserId());
		params.put("longitude", PreferencesUtils.getString(MyApplication.getContext(), "longitude", ""));
		params.put("latitude", PreferencesUtils.getString(MyApplication.getContext(), "latitude", ""));
		params.put("range", mainActivity.getRange());
		params.put("from", mainActivity.getFrom());
		HttpRestClient.get("/post", params, new ResponseUtils() {
			public void getResult(int httpCode, String result) {

				// Both indicators are ended on every response, so one callback serves refresh and
				// load-more alike.
				listView1.onRefreshComplete();
				listView1.onMoreComplete();

				ListBean<PostInfo> bean = FastJsonUtils.json2obj(result,
						new TypeReference<ListBean<PostInfo>>() {
						});
				List<PostInfo> posts = bean.getResult();
				// On the first page, the old posts are dropped before the new ones are appended,
				// so a refresh does not duplicate entries.
				if (offset == 0) {
					lists.clear();
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();
				}

				for (PostInfo s : posts) {
					lists.add(s);
				}
				adapter.setLists(lists);
				adapter.notifyDataSetChanged();

				// A full page, such as 10 posts with size 10, keeps the foot view so another
				// load-more can be asked for. A short page, such as 7 of 10, or an empty page
				// removes it.
				if (posts.size() != 0 && posts.size() == size) {
					layout_empty.setVisibility(View.GONE);

					listView1.addFootView();
				} else {

					listView1.removeFootView();
					// The empty layout is only touched on the first page, so an empty later page
					// leaves the loaded posts visible.
					if (offset == 0) {

						layout_empty.setVisibility(posts.size() == 0 ? View.VISIBLE : View.GONE);
					}
				}
			};
			@Override
			public void getError(int httpCode, String result) {
				// An error response is handled exactly like a transport failure.
				getFailure(httpCode, result);
			}
			@Override
			public void getFailure(int httpCode, String result) {
				// A failed load ends both indicators too; a failed "more" gives its page back so
				// the next one asks for it again.
				listView1.onRefreshComplete();
				listView1.onMoreComplete();
				if (offset > 0) {
					offset = offset - size;
				}
			}
		});
	}

	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
