/*
 * Shows the profile page of the user whose id arrives in the "userid" intent extra. init builds a
 * list with a header row, then a chain of requests runs: getUserInfo fetches the viewed user,
 * getUserSelf (only when someone is logged in) fetches the logged-in user to hide the favorite
 * button if the viewed user is already a favorite, and load_data fetches the viewed user's posts.
 * Posts are grouped by the date part of their creation time into maps and handed to CenterAdapter.
 * Tapping the right title button posts a favorite and hides the button on success.
 */
package com.solvadex.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.adapter.CenterAdapter;
import com.solvadex.android.phone.entity.ListBean;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.entity.PostInfo;
import com.solvadex.android.phone.entity.UserInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人页面
 * 
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The afinal annotation binds this field to the view id and sends its clicks to onClick below.
	 */
	@ViewInject(id = R.id.ivTitleBtnLeft, click = "onClick")
	private ImageButton ivTitleBtnLeft;
	@ViewInject(id = R.id.ivTitleBtnRight, click = "onClick")
	private ImageButton ivTitleBtnRight;

	private CenterAdapter adapter;
	/**
	 * Keys are date strings, and LinkedHashMap keeps the groups in the order their first post
	 * arrives from the server.
	 */
	private Map<String, List<PostInfo>> maps = new LinkedHashMap<String, List<PostInfo>>();

	/**
	 * Replaced in init by the "userid" extra; every request path in this class except getUserSelf
	 * is built from it.
	 */
	private String userid = "";

	private ImageView iv_head;
	private TextView tv_nickname;

	private ListView listView1;
	
	/**
	 * Holds the viewed user, set in getUserInfo and drawn only after the chain reaches updateUI.
	 */
	private UserInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		init();
	}

	@Override
	protected void init() {
		// An empty login id means no one is logged in, so there is no self id to send with a
		// favorite and the button is hidden.
		if (getLoginUserId().equals("")) {
			ivTitleBtnRight.setVisibility(View.INVISIBLE);
		}

		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");

		listView1 = (ListView) findViewById(R.id.listView1);

		adapter = new CenterAdapter(this);

		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		View headview = View.inflate(this, R.layout.item_lv_center_top, null);

		iv_head = (ImageView) headview.findViewById(R.id.iv_head);
		tv_nickname = (TextView) headview.findViewById(R.id.tv_nickname);

		listView1.addHeaderView(headview);
		listView1.setAdapter(adapter);

		// Starts the request chain; the header and list stay empty until it completes.
		getUserInfo();
	}

	private void getUserInfo() {
		// Error and failure callbacks are empty, so a failed request leaves the page blank and
		// never calls load_data.
		HttpRestClient.get("/user/" + userid, new ResponseUtils() {

			@Override
			public void getResult(int httpCode, String result) {
				ObjectBean<UserInfo> userInfo = FastJsonUtils.json2obj(
						result, new TypeReference<ObjectBean<UserInfo>>() {
						});
				info = userInfo.getResult();
				// The logged-in case defers drawing to getUserSelf so the favorite check runs
				// first; both branches end in updateUI then load_data.
				if (!getLoginUserId().equals("")) {
					getUserSelf();
				} else {
					updateUI(info);
					load_data();
				}

			}

			@Override
			public void getError(int httpCode, String result) {

			}

			@Override
			public void getFailure(int httpCode, String result) {

			}
		});
	}

	private void getUserSelf() {
		HttpRestClient.get("/user/" + getLoginUserId(), new ResponseUtils() {

			@Override
			public void getResult(int httpCode, String result) {
				ObjectBean<UserInfo> userInfo = FastJsonUtils.json2obj(result,
						new TypeReference<ObjectBean<UserInfo>>() {
						});
				// This local shadows the field; it holds the logged-in user, while updateUI below draws
				// the viewed user.
				UserInfo info = userInfo.getResult();
				List<UserInfo> lists = info.getFavs();
				// Hides the button if any favorite's id matches the viewed id, e.g. userid "7"
				// with favorite ids "3" and "7" hides it.
				for (UserInfo user : lists) {
					if (userid.equals(user.getId())) {
						ivTitleBtnRight.setVisibility(View.INVISIBLE);
					}
				}
				// Draws the field, not the local, so the header shows the viewed user.
				updateUI(PersonActivity.this.info);
				load_data();

			}

			@Override
			public void getError(int httpCode, String result) {

			}

			@Override
			public void getFailure(int httpCode, String result) {

			}
		});
	}
	
	

	private void load_data() {
		HttpRestClient.get("/mypost/" + userid, new ResponseUtils() {

			@Override
			public void getResult(int httpCode, String result) {
				ListBean<PostInfo> listBean = FastJsonUtils.json2obj(result,
						new TypeReference<ListBean<PostInfo>>() {
						});
				List<PostInfo> lists = listBean.getResult();
				for (PostInfo info : lists) {
					// Keeps the text before the first "T", so a creation time of the form
					// yyyy-MM-ddThh:mm:ss is grouped under yyyy-MM-dd.
					String time = info.getCreated().split("T")[0];
					// 数据整理
					if (maps.containsKey(time)) {
						List<PostInfo> ls = maps.get(time);
						ls.add(info);
						maps.put(time, ls);
					} else {
						List<PostInfo> ls = new ArrayList<PostInfo>();
						ls.add(info);
						maps.put(time, ls);
					}
				}
				// The whole map is handed over, then notifyDataSetChanged makes the list redraw
				// with the new groups.
				adapter.setLists(maps);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void getError(int httpCode, String result) {

			}

			@Override
			public void getFailure(int httpCode, String result) {

			}
		});
	}

	private void updateUI(UserInfo info) {
		ImageLoaderUtils.getInstance(this).displayImage(this, info.getAvatar(),
				iv_head);
		tv_nickname.setText(info.getNickname());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.ivTitleBtnRight:
			like();// 点击收藏按钮
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the viewed id and the logged-in id as one JSON object under the "fav" parameter; the
	 * button hides only after the server answers with a result.
	 */
	public void like() {
		JSONObject jb = new JSONObject();
		jb.put("userid", userid);
		jb.put("selfid", getLoginUserId());
		RequestParams params = new RequestParams();
		params.put("fav", jb);
		HttpRestClient.post("/fav", params, new ResponseUtils() {

			@Override
			public void getResult(int httpCode, String result) {
				ivTitleBtnRight.setVisibility(View.INVISIBLE);
			}

			@Override
			public void getError(int httpCode, String result) {

			}

			@Override
			public void getFailure(int httpCode, String result) {

			}
		});
	}


}
