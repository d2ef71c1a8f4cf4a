/*
 * Shows the logged-in user's avatar and nickname in a header above that user's own posts, grouped
 * by day. getUser fetches the user record, fills the header and only then calls load_data. If the
 * user request errors or fails, the post list is not requested. load_data rebuilds the maps field
 * on each response and hands the whole map to the adapter. Because maps is a LinkedHashMap, groups
 * appear in the order their first post arrives from the server.
 */
package com.solvadex.android.phone.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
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

public class FragmentFriend extends Fragment {
	
	MainActivity mainActivity;
	private ListView listView1;
	private CenterAdapter adapter;
	/**
	 * Maps the date part of a timestamp to the posts created that day. Insertion order is kept, so
	 * adapter groups follow server order.
	 */
	private Map<String, List<PostInfo>> maps = new LinkedHashMap<String, List<PostInfo>>();
	private ImageView iv_head;
	private TextView tv_nickname;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_friend, container, false);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		adapter = new CenterAdapter(getActivity());
		// The header is inflated on its own, and its avatar and nickname views are kept as fields
		// so updateUI can fill them later.
		View child = View.inflate(getActivity(), R.layout.item_lv_center_top, null);
		iv_head = (ImageView) child.findViewById(R.id.iv_head);
		tv_nickname = (TextView) child.findViewById(R.id.tv_nickname);
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		listView1.addHeaderView(child);
		listView1.setAdapter(adapter);
		getUser();
		return view;
	}
	
	private void updateUI(UserInfo info){
		ImageLoaderUtils.getInstance(getActivity()).displayImage(getActivity(), info.getAvatar(), iv_head);
		tv_nickname.setText(info.getNickname());
	}
	
	private void getUser(){
		HttpRestClient.get("/user/" + mainActivity.getLoginUserId(),new ResponseUtils() {
					public void getResult(int httpCode, String result) {

						ObjectBean<UserInfo> bean = FastJsonUtils.json2obj(result,new TypeReference<ObjectBean<UserInfo>>() {});
						UserInfo info = bean.getResult();
						// A null result skips the header update, but the post list still loads.
						if (info != null) {
							updateUI(info);
						}
						load_data();
					};
					@Override
					public void getError(int httpCode, String result) {
					}
					@Override
					public void getFailure(int httpCode, String result) {
					}
				});
	}
	
	private void load_data() {
		HttpRestClient.get("/mypost/" + mainActivity.getLoginUserId(), new ResponseUtils() {
			public void getResult(int httpCode, String result) {

				ListBean<PostInfo> bean = FastJsonUtils.json2obj(result,new TypeReference<ListBean<PostInfo>>() {});
				// Clearing first makes each response replace the grouping instead of adding to it.
				maps.clear();
				// group posts by the date part of their creation timestamp
				for(PostInfo info : bean.getResult()){
					// Text before the first "T" is the key, so a value "xxxxTyyyy" is grouped
					// under "xxxx". A value with no "T" is keyed by the whole string.
					String time = info.getCreated().split("T")[0];
					if(maps.containsKey(time)){
						List<PostInfo> ls = maps.get(time);
						ls.add(info);
						maps.put(time, ls);
					}else{
						List<PostInfo> ls = new ArrayList<PostInfo>();
						ls.add(info);
						maps.put(time, ls);
					}
				}
				adapter.setLists(maps);
				adapter.notifyDataSetChanged();
			};

			@Override
			public void getError(int httpCode, String result) {
			}
			
			@Override
			public void getFailure(int httpCode, String result) {
			}
		});
	}
}
