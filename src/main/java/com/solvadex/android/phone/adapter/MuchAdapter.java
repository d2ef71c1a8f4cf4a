/*
 * Binds each post to a feed row showing the poster's avatar and nickname, distance, the post
 * image, price text, comment and like counts, and up to three comment previews. setLists swaps in
 * the backing list, and getView reuses rows through a ViewHolder. State left by an earlier post
 * must therefore be overwritten on each bind. Tapping the avatar opens PersonActivity for that
 * poster unless the poster is the logged-in user, which requires the adapter's context to be a
 * MainActivity.
 */
package com.solvadex.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvadex.android.phone.R;
import com.solvadex.android.phone.activity.PersonActivity;
import com.solvadex.android.phone.entity.CommentsInfo;
import com.solvadex.android.phone.entity.PostInfo;
import com.solvadex.android.phone.slidemenu.MainActivity;
import com.solvadex.android.phone.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class MuchAdapter extends BaseAdapter {
	private Context context;
	private List<PostInfo> lists;

	public MuchAdapter(Context context) {
		this.context = context;
		lists = new ArrayList<PostInfo>();
	}

	/**
	 * The list is kept as given, not copied; an empty list gives zero rows.
	 */
	public void setLists(List<PostInfo> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public PostInfo getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_lv_much, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.layout_comment_empty = (LinearLayout) convertView.findViewById(R.id.layout_comment_empty);
			holder.tv_comment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
			holder.tv_comment2 = (TextView) convertView.findViewById(R.id.tv_comment2);
			holder.tv_comment3 = (TextView) convertView.findViewById(R.id.tv_comment3);
			holder.tv_content1 = (TextView) convertView.findViewById(R.id.tv_content1);
			holder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
			holder.tv_content3 = (TextView) convertView.findViewById(R.id.tv_content3);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
			holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PostInfo info = lists.get(position);
		
		if(null != info){
			// A fresh listener is attached on every bind so a recycled row never opens the profile
			// of the post it showed before.
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast throws ClassCastException unless the adapter was built with a
					// MainActivity context.
					MainActivity mainActivity=(MainActivity) context;
					// Tapping your own avatar does nothing; other users' ids are passed under the
					// "userid" extra.
					if(!mainActivity.getLoginUserId().equals(info.getCreatedby().getId())){
						Intent intent = new Intent();
						intent.putExtra("userid", info.getCreatedby().getId());
						intent.setClass(context, PersonActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
			ImageLoaderUtils.getInstance(context).displayImage(context,
					info.getCreatedby().getAvatar(), holder.iv_head);
			
			// The post image comes from the content field, loaded through an instance obtained
			// with the much2x drawable.
			ImageLoaderUtils.getInstance(context, R.drawable.much2x).displayImage(context,
					info.getContent(), holder.iv_pic);

			holder.tv_nickname.setText(info.getCreatedby().getNickname());
			holder.tv_distance.setText(info.getDistance_str());
			// The title field is displayed as the price after a currency sign.
			holder.tv_price.setText("￥"+info.getTitle());
			// The comment count is the size of the comments list, not a separate field.
			holder.tv_comments.setText(String.valueOf(info.getComments().size()));
			holder.tv_likes.setText(info.getLikes());
			// All three comment slots are hidden first so a recycled row that showed more comments
			// does not keep them; the loop below then reveals only the slots used.
			holder.tv_comment1.setVisibility(View.GONE);
			holder.tv_content1.setVisibility(View.GONE);
			holder.tv_comment2.setVisibility(View.GONE);
			holder.tv_content2.setVisibility(View.GONE);
			holder.tv_comment3.setVisibility(View.GONE);
			holder.tv_content3.setVisibility(View.GONE);
			// The empty-comments layout and the slots are exclusive: with no comments only the
			// placeholder shows.
			if(info.getComments().size()!=0){
				holder.layout_comment_empty.setVisibility(View.GONE);
				// Slot i shows comment i; e.g. five comments fill slots one to three, and the
				// fourth and fifth fall to the default branch and are not shown.
				for(int i=0;i<info.getComments().size();i++){
					CommentsInfo in=info.getComments().get(i);
					switch (i) {
					case 0:
						holder.tv_comment1.setVisibility(View.VISIBLE);
						holder.tv_content1.setVisibility(View.VISIBLE);
						holder.tv_comment1.setText(in.getNickname());
						holder.tv_content1.setText(in.getContent());
						break;
					case 1:
						holder.tv_comment2.setVisibility(View.VISIBLE);
						holder.tv_content2.setVisibility(View.VISIBLE);
						holder.tv_comment2.setText(in.getNickname());
						holder.tv_content2.setText(in.getContent());
						break;
					case 2:
						holder.tv_comment3.setVisibility(View.VISIBLE);
						holder.tv_content3.setVisibility(View.VISIBLE);
						holder.tv_comment3.setText(in.getNickname());
						holder.tv_content3.setText(in.getContent());
						break;
					default:
						break;
					}
				}
			}else{
				holder.layout_comment_empty.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;// 头像
		ImageView iv_pic;// 图像
		TextView tv_nickname;// 昵称
		TextView tv_distance;// 距离
		LinearLayout layout_comment_empty;// 空布局
		TextView tv_comment1;// 评论人
		TextView tv_content1;// 评论内容
		TextView tv_comment2;// 评论人
		TextView tv_content2;// 评论内容
		TextView tv_comment3;// 评论人
		TextView tv_content3;// 评论内容
		TextView tv_price;// 钱
		TextView tv_comments;// 评论数
		TextView tv_likes;// 赞数
	}

}
