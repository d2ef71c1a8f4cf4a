/*
 * Backs the list of followed users. Each row shows a user's avatar, nickname and a follow button.
 * A tap on the button is passed to the BtnListener together with that row's Button and UserInfo,
 * so the caller can act on it and restyle the button. setLists only swaps the list reference.
 * setListener must be called before any row is tapped, because onClick calls the listener without
 * a null check.
 */
package com.solvadex.android.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.UserInfo;
import com.solvadex.android.phone.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注列表
 */
public class AttentionAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> lists;
	private BtnListener listener;

	public AttentionAdapter(Context context) {
		this.context = context;
		lists = new ArrayList<UserInfo>();
	}

	public void setLists(List<UserInfo> lists) {
		this.lists = lists;
	}

	public void setListener(BtnListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView is the only case that inflates a new row. Recycled rows are reused,
		// and their child views are looked up again on every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lv_attention, null);
		}
		ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
		TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
		final Button btn_attent = (Button) convertView.findViewById(R.id.btn_attent);
		final UserInfo info = lists.get(position);
		ImageLoaderUtils.getInstance(context).displayImage(context, info.getAvatar(), iv_head);
		tv_nickname.setText(info.getNickname());
		// Tag and background are reset on every bind because a recycled row may still carry the
		// state a listener gave the previous user's button. Each row starts as followed, with tag
		// "0".
		btn_attent.setTag("0");
		btn_attent.setBackgroundResource(R.drawable.followed2x);
		// A new click listener is made on each bind and captures this row's info, so a recycled
		// button reports the user it now shows.
		btn_attent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.attent(btn_attent, info);
			}
		});
		return convertView;
	}

	public interface BtnListener {
		void attent(Button btn, UserInfo info);
	}
}
