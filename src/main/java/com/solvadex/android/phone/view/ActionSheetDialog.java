/*
 * Builds a bottom-anchored dialog of text rows in a vertical layout, with a gray cancel row kept
 * last. builder must be called first, because it creates the layout and dialog that every other
 * method uses. Items are then added in order, and show displays the dialog. Each item tap
 * dismisses the dialog before calling its listener with the item's index.
 */
package com.solvadex.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单，最后一项为取消
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout layout;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		dialog = new Dialog(context);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		addItem("取消", Color.GRAY).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * which 从 1 开始，按添加顺序
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// which is the child count before insertion. Since cancel is already present, the first
		// item gets 1, the second 2, and so on.
		final int which = layout.getChildCount();
		addItem(text, Color.parseColor(color.getName())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		return this;
	}

	private TextView addItem(String text, int color) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(color);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 30, 0, 30);
		// 取消总在最后
		layout.addView(item, Math.max(0, layout.getChildCount() - 1));
		return item;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
