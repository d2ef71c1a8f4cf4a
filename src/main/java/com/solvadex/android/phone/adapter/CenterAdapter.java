/*
 * Builds one list row per date key. Each row shows the day and month parsed from its key and lays
 * that key's posts out as equal-width picture cells in a GridLayout. Rows follow the map's key
 * order, which the default LinkedHashMap keeps as insertion order. Screen width is read once in
 * the constructor and sizes every cell.
 */
package com.solvadex.android.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.PostInfo;
import com.solvadex.android.phone.util.DensityUtil;
import com.solvadex.android.phone.util.ImageLoaderUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CenterAdapter extends BaseAdapter {
	private Context context;
	private Map<String, List<PostInfo>> lists;

	private int screenwidth = 0;

	public CenterAdapter(Context context) {
		this.context = context;
		lists = new LinkedHashMap<String, List<PostInfo>>();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenwidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * The map is kept as given, not copied.
	 */
	public void setLists(Map<String, List<PostInfo>> lists) {
		this.lists = lists;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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

			convertView = View.inflate(context, R.layout.item_lv_center, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.layout_view = (GridLayout) convertView
					.findViewById(R.id.layout_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Keys need at least three dash-separated parts or the lookups below throw; the third part
		// becomes the day.
		String key = (String) lists.keySet().toArray()[position];
		holder.tv_date.setText(key.split("-")[2]);
		// Zeros are stripped from a month part that starts with zero, so "05" shows as "5月" while
		// "11" stays "11月".
		holder.tv_month.setText(key.split("-")[1].indexOf("0")==0?key.split("-")[1].replace("0", "")+"月":key.split("-")[1]+"月");
		List<PostInfo> ls = lists.get(key);

		// Recycled rows still hold the previous key's cells, so they are cleared before this key's
		// are added.
		holder.layout_view.removeAllViews();
		// Three columns share the width left after 47dp and three 5dp gaps; with a 1080 px screen
		// and dip2px giving 141 and 15, (1080-141-45)/3 = 298 px per cell.
		int width = screenwidth - DensityUtil.dip2px(context, 47) - DensityUtil.dip2px(context, 5) * 3;
		width = width / 3;
		for (int i = 0; i < ls.size(); i++) {
			final PostInfo info = ls.get(i);

			View view = View.inflate(context, R.layout.item_lv_center_post, null);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
			params.width = width;
			view.setLayoutParams(params);
			LinearLayout layout_img = (LinearLayout) view.findViewById(R.id.layout_img);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);

			// The image box is square, width by width.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width,
					width);
			layout_img.setLayoutParams(params2);
			
			ImageLoaderUtils.getInstance(context, R.drawable.much2x).displayImage(context,
					info.getContent(), iv_pic);

			tv_price.setText("￥"+info.getTitle());
			holder.layout_view.addView(view);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_month;
		GridLayout layout_view;
	}

}
