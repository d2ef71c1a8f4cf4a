/*
 * Previews a photo that BitmapUtil saved as "photo.jpg", lets the user type a title into the price
 * field, and posts both to /post. The send button is enabled only while that field has text. A
 * KeyboardLayout listener mirrors the soft keyboard state into keystate, which recolors the price
 * bar and guards the Handler that shows or hides the keyboard. onDestroy recycles the bitmap and
 * deletes the photo files, and a successful post finishes the page.
 */
package com.solvadex.android.phone.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.BitmapUtil;
import com.solvadex.android.phone.util.PreferencesUtils;
import com.solvadex.android.phone.view.KeyboardLayout;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 图片发表页面
 *
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.ivTitleBtnLeft, click = "onClick")
	private ImageView ivTitleBtnLeft;

	/**
	 * Clicks on the field are routed to onClick so the cursor and white background appear only
	 * once the user taps it.
	 */
	@ViewInject(id = R.id.et_price,click="onClick")
	private EditText et_price;

	@ViewInject(id = R.id.btn_cancle,click="onClick")
	private Button btn_cancle;

	@ViewInject(id = R.id.btn_sure,click="onClick")
	private Button btn_sure;

	/**
	 * Bound without a click handler; it only displays the decoded photo.
	 */
	@ViewInject(id = R.id.iv_pic)
	private ImageView iv_pic;

	@ViewInject(id = R.id.layout_all)
	private LinearLayout layout_all;

	@ViewInject(id = R.id.layout_price)
	private LinearLayout layout_price;

	/**
	 * Decoded once in init and reused for both the preview and the Base64 upload, then recycled in
	 * onDestroy.
	 */
	private Bitmap bitmap;

	// 键盘状态：弹起或隐藏
	private int keystate = KeyboardLayout.KEYBOARD_STATE_HIDE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		init();
	}

	@Override
	protected void init() {
		// The listener is registered first so keystate follows the keyboard from the start.
		keyboardlistener();
		setSoftInput(layout_all);
		File file =BitmapUtil.getFile(this, "photo.jpg");
		// BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded,
		// leaving the preview empty and bitmap null.
		bitmap = BitmapFactory.decodeFile(file.getPath());
		iv_pic.setImageBitmap(bitmap);

		//价钱栏点击后才显示光标
		et_price.setCursorVisible(false);

		// 输入监听
		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables sending, spaces included, since the length is checked
				// without trimming; clearing the field disables it again.
				if (s.toString().length()>0) {
					btn_sure.setBackgroundResource(R.color.green_btn);
					btn_sure.setEnabled(true);
				}else {
					btn_sure.setBackgroundResource(R.color.gray_btn);
					btn_sure.setEnabled(false);
				}

			}
		});
	}



	//键盘弹出监听
	private void keyboardlistener() {
		KeyboardLayout mainView = (KeyboardLayout)findViewById(R.id.keyboardLayout1);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			// The KeyboardLayout state is mirrored into keystate. The price bar turns white while
			// the keyboard is up and gray_et when it is down.
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					keystate = KeyboardLayout.KEYBOARD_STATE_SHOW;
					layoutchange(true);
					Toast.makeText(getApplicationContext(), "软键盘弹起", Toast.LENGTH_SHORT).show();
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					keystate = KeyboardLayout.KEYBOARD_STATE_HIDE;
					layoutchange(false);
					Toast.makeText(getApplicationContext(), "软键盘隐藏", Toast.LENGTH_SHORT).show();
					break;
					}
			}
		});
	}

	/**
	 * true paints the bar white as when typing, false returns it to gray_et.
	 */
	private void layoutchange(boolean b) {
		if (b) {
			layout_price.setBackgroundResource(R.color.white);
		}else {
			layout_price.setBackgroundResource(R.color.gray_et);
		}
	}

		/**
		 * toggleSoftInput flips the current state, so each message is guarded by keystate. Message
		 * 1 only shows the keyboard while it is hidden. Message 2 only hides it while it is shown.
		 */
		private Handler m_Handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (1 == msg.what) {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (keystate == KeyboardLayout.KEYBOARD_STATE_HIDE) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else if (2 == msg.what) {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// isActive is checked as well, so the hide message does nothing when the input
					// method is not active.
					if (m.isActive() && keystate == KeyboardLayout.KEYBOARD_STATE_SHOW) {
						m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

		};

	@Override
	protected void onDestroy() {
		// Guards against a failed decode in init, where bitmap stays null.
		if (bitmap!=null) {
			bitmap.recycle();
		}
		//删除拍照的图片
		BitmapUtil.delFiles(this);
		// super.onDestroy runs after the bitmap and the photo files are released.
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		// Tapping the field shows the cursor and whitens the bar at once, before the keyboard
		// listener reports.
		case R.id.et_price:
			//价钱栏输入数字前显示光标
			et_price.setCursorVisible(true);
			layout_price.setBackgroundResource(R.color.white);
			break;
		case R.id.btn_cancle:
			finish();
			break;
		case R.id.btn_sure:
			//发表图片
			JSONObject jb = new JSONObject();
			jb.put("title", et_price.getText().toString());
			// Encodes the same bitmap that is previewed, so a failed decode in init leaves nothing
			// to encode.
			jb.put("content", BitmapUtil.bitmapToBase64(bitmap));
			jb.put("longitude", PreferencesUtils.getString(this, "longitude", ""));
			jb.put("latitude", PreferencesUtils.getString(this, "latitude", ""));
			jb.put("from", "0");
			jb.put("createdby", getLoginUserId());
			RequestParams params = new RequestParams();
			// The whole JSON object is sent as a single "post" request parameter.
			params.put("post",jb);
			HttpRestClient.post("/post", params, new ResponseUtils() {
				@Override
				public void getResult(int httpCode, String result) {
					// The page closes only on success; error and failure leave it open with the
					// same photo and text.
					finish();
				}

				@Override
				public void getError(int httpCode, String result) {

				}

				@Override
				public void getFailure(int httpCode, String result) {

				}
			});
			break;
		default:
			break;
		}
	}

}
