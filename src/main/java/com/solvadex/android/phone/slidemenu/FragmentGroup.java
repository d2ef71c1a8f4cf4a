/*
 * Lists the UserInfo entries held in the favs field of the logged-in user's record, with one
 * button per row. getUser fetches the record and gives that list to the adapter. A null result
 * leaves the list empty. When a row's button is pressed, the adapter calls back into like. like
 * posts a fav object pairing the row user's id with the logged-in id and, on success, updates that
 * button.
 */
package com.solvadex.android.phone.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.adapter.AttentionAdapter;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.entity.UserInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.FastJsonUtils;

import java.util.List;

public class FragmentGroup extends Fragment {
	
	MainActivity mainActivity;
	private ListView listView1;
	private AttentionAdapter adapter;
	private UserInfo info;
	private List<UserInfo> lists;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		adapter = new AttentionAdapter(getActivity());
		// The callback is set before the adapter is attached, so every row's button reaches like.
		adapter.setListener(new AttentionAdapter.BtnListener() {
			
			@Override
			public void attent(Button btn, UserInfo info) {
				like(btn, info);
			}
		});
		listView1.setAdapter(adapter);
		getUser();
		return view;
	}

	private void getUser(){
		HttpRestClient.get("/user/" + mainActivity.getLoginUserId(),new ResponseUtils() {
					public void getResult(int httpCode, String result) {
						ObjectBean<UserInfo> bean = FastJsonUtils.json2obj(result,new TypeReference<ObjectBean<UserInfo>>() {});
						info = bean.getResult();
						if(info != null){
							// The adapter gets this same list object, not a copy made here.
							lists = info.getFavs();
							adapter.setLists(lists);
							adapter.notifyDataSetChanged();
						}
					};
					@Override
					public void getError(int httpCode, String result) {
					}
					@Override
					public void getFailure(int httpCode, String result) {
					}
				});
	}
	
	/**
	 * btn is final so the success callback can change it. Nothing changes on error or failure, so
	 * the button keeps its old state.
	 */
	public void like(final Button btn, UserInfo info){
		JSONObject jb = new JSONObject();
		// userid is the row's user and selfid the logged-in user. The object is sent whole as the
		// single fav parameter.
		jb.put("userid", info.getId());
		jb.put("selfid", mainActivity.getLoginUserId());
		RequestParams params = new RequestParams();
		params.put("fav", jb);
		HttpRestClient.post("/fav",params, new ResponseUtils() {
			public void getResult(int httpCode, String result) {
				// The tag and background change only after the server acknowledges the post.
				btn.setTag("1");
				btn.setBackgroundResource(R.drawable.follow2x);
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
