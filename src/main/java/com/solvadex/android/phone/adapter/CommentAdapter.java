/*
 * Renders the comments and replies on a detail page, one TextView per row. Each row's text is an
 * HTML string built by TxtUtils and parsed with Html.fromHtml. A plain comment shows the nickname
 * and content. A reply also shows the nickname it answers. setLists only swaps the list reference.
 */
package com.solvadex.android.phone.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.CommentsInfo;
import com.solvadex.android.phone.util.TxtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页的评论和回复列表
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentsInfo> lists;

	public CommentAdapter(Context context) {
		this.context = context;
		lists = new ArrayList<CommentsInfo>();
	}

	public void setLists(List<CommentsInfo> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public CommentsInfo getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lv_comment, null);
		}
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		CommentsInfo info = lists.get(position);
		// A null or empty replyto marks a top-level comment, which uses return_blue_black. Any
		// other value makes the row a reply, which goes to return_blue_gray with that name. For
		// example, replyto "A" passes the nickname, "A" and the content.
		if (TextUtils.isEmpty(info.getReplyto())) {
			tv_content.setText(Html.fromHtml(TxtUtils.return_blue_black(context, info.getNickname(), info.getContent())));
		} else {
			tv_content.setText(Html.fromHtml(TxtUtils.return_blue_gray(context, info.getNickname(), info.getReplyto(),
					info.getContent())));
		}
		return convertView;
	}
}
