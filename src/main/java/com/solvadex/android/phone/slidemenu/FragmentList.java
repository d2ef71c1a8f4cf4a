/*
 * Lets the logged-in user edit nickname, gender, city, phone and avatar. getUser fills the fields
 * from the /user record and keeps that record in info. Tapping the avatar opens a sheet that
 * starts PhotoUtils. The host's photo callback loads photo.jpg into the avatar and sets isUpdate.
 * The host's user callback triggers updateUser, which sends the edited fields with a PUT, then
 * copies the returned nickname and avatar into the locally stored login record and calls
 * mainActivity.updateDB().
 */
package com.solvadex.android.phone.slidemenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.entity.UserInfo;
import com.solvadex.android.phone.entity.UserUpdateInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.BitmapUtil;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.ImageLoaderUtils;
import com.solvadex.android.phone.util.PhotoUtils;
import com.solvadex.android.phone.view.ActionSheetDialog;

import java.io.File;

public class FragmentList extends Fragment {

	MainActivity mainActivity;
	private EditText et_nickname, et_sex, et_city, et_phone;
	private ImageView iv_head;

	/**
	 * Set when a new photo is loaded and cleared only on a successful save. It decides whether the
	 * avatar is sent, so after a failed save the photo is sent again next time.
	 */
	private boolean isUpdate = false;
	/**
	 * The decoded photo, shown in the avatar and Base64-encoded for upload. It is recycled in
	 * onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * The last fetched user record, null until getUser succeeds. updateUser is skipped while it is
	 * null because the PUT needs its id.
	 */
	private UserInfo info;
	private PhotoUtils mPhotoUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		mPhotoUtils = new PhotoUtils(getActivity());
		View view = inflater.inflate(R.layout.fragment_center, container, false);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		et_nickname = (EditText) view.findViewById(R.id.et_nickname);
		et_sex = (EditText) view.findViewById(R.id.et_sex);
		et_city = (EditText) view.findViewById(R.id.et_city);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet can be cancelled, including by touching outside it. The first item
				// calls showNew(true, 0) and the second calls showNew(true, 1).
				new ActionSheetDialog(getActivity()).builder()
						.setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							public void onClick(int which) {
								mPhotoUtils.showNew(true, 0);
							}
						})
						.addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							public void onClick(int which) {
								mPhotoUtils.showNew(true, 1);
							}
						}).show();
			}
		});

		mainActivity.setUserListener(new MainActivity.UserListener() {

			@Override
			public void sure() {
				if(info != null){
					updateUser();
				}
			}
		});
		
		mainActivity.setPhotoListener(new MainActivity.PhotoListener() {
			
			@Override
			public void photoResult() {
				isUpdate = true;
				// The picked image is read back from photo.jpg through BitmapUtil.getFile rather
				// than passed in the callback.
				File file = BitmapUtil.getFile(getActivity(), "photo.jpg");
				bitmap = BitmapFactory.decodeFile(file.getPath());
				iv_head.setImageBitmap(bitmap);
			}
		});
		getUser();
		return view;
	}

	private void getUser() {
		HttpRestClient.get("/user/" + mainActivity.getLoginUserId(),new ResponseUtils() {
					public void getResult(int httpCode, String result) {
						ObjectBean<UserInfo> bean = FastJsonUtils.json2obj(result,new TypeReference<ObjectBean<UserInfo>>() {});
						info = bean.getResult();
						updateUI();
					};

					@Override
					public void getError(int httpCode, String result) {
					}

					@Override
					public void getFailure(int httpCode, String result) {
					}
				});
	}

	private void updateUser() {

		JSONObject jb = new JSONObject();
		jb.put("_id", info.getId());
		// Field text is trimmed, so a blank field is sent as "".
		jb.put("nickname", et_nickname.getText().toString().trim());
		jb.put("gender", et_sex.getText().toString().trim());
		if(isUpdate){
			jb.put("avatar", BitmapUtil.bitmapToBase64(bitmap));
		}
		jb.put("city", et_city.getText().toString().trim());
		jb.put("phone", et_phone.getText().toString().trim());
		RequestParams params = new RequestParams();
		// The whole object goes as the single user parameter of the PUT.
		params.put("user", jb);
		HttpRestClient.put("/user",params, new ResponseUtils() {
			public void getResult(int httpCode, String result) {
				// Cleared first, so a later save sends the avatar again only if a new photo is
				// picked.
				isUpdate = false;
				ObjectBean<UserUpdateInfo> bean = FastJsonUtils.json2obj(result,new TypeReference<ObjectBean<UserUpdateInfo>>() {});
				UserUpdateInfo info = bean.getResult();
				// Only nickname and avatar from the response are copied into the stored login
				// record for the logged-in id. Its other stored fields stay as they were.
				LoginInfo in = FinalDbUtils.getLoginInfo(getActivity(), mainActivity.getLoginUserId());
				in.setNickname(info.getNickname());
				in.setAvatar(info.getAvatar());
				FinalDbUtils.updateLoginInfo(getActivity(), in);
				mainActivity.updateDB();
			}

			@Override
			public void getError(int httpCode, String result) {
			}

			@Override
			public void getFailure(int httpCode, String result) {
			}
		});
	}

	private void updateUI() {
		// With no record, the fields keep whatever the layout inflated with.
		if (info != null) {
			ImageLoaderUtils.getInstance(getActivity()).displayImage(getActivity(), info.getAvatar(), iv_head);
			et_nickname.setText(info.getNickname());
			et_sex.setText(info.getGender());
			et_city.setText(info.getCity());
			et_phone.setText(info.getPhone());
		}
	}

	@Override
	public void onDestroy() {

		// The bitmap is recycled only if a photo was decoded during this fragment's life.
		if (bitmap != null) {
			bitmap.recycle();
		}
		BitmapUtil.delFiles(getActivity());
		super.onDestroy();
	}
}
