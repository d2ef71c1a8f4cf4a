/*
 * Shows one post with its comment list. init reads the "id" extra and loads the post through GET
 * /post/{id}; updateView then stores it in info and fills the list header and the adapter. The
 * like, comment and send actions post JSON to /like, /comment or /reply, and on success a comment
 * or reply reloads the post. A KeyboardLayout listener keeps keystate in step with the soft
 * keyboard and shows the input bar only while the keyboard is up. m_Handle messages open or close
 * the keyboard according to that state.
 */
package com.solvadex.android.phone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.solvadex.android.phone.R;
import com.solvadex.android.phone.adapter.CommentAdapter;
import com.solvadex.android.phone.entity.CommentsInfo;
import com.solvadex.android.phone.entity.ObjectBean;
import com.solvadex.android.phone.entity.PostInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.net.ResponseUtils;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.ImageLoaderUtils;
import com.solvadex.android.phone.view.KeyboardLayout;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DetialActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Bound through ViewInject; click="onClick" routes taps on the send text and the back button
	 * to onClick below.
	 */
	@ViewInject(id=R.id.layout_et)
	private LinearLayout layout_et;
	@ViewInject(id=R.id.et_reply_content)
	private EditText et_reply_content;
	@ViewInject(id=R.id.tv_send,click="onClick")
	private TextView tv_send;
	@ViewInject(id=R.id.ivTitleBtnLeft,click="onClick")
	private ImageButton ivTitleBtnLeft;
	private KeyboardLayout mainView;
	private ImageView iv_like,iv_pic,iv_head,iv_comment;
	private TextView tv_distance,tv_price;
	private ListView listView1;
	private CommentAdapter adapter;
	private PostInfo info;
	/**
	 * Last keyboard state reported by mainView. m_Handle reads it because toggleSoftInput flips
	 * the keyboard either way, so a toggle must run only when the current state is the opposite of
	 * the wanted one.
	 */
	private int keystate = KeyBoard_State_Hide;
	private static final int Handler_KeyBoard_Show = 1;
	// 软键盘隐藏状态
	private static final int KeyBoard_State_Hide = KeyboardLayout.KEYBOARD_STATE_HIDE;
	// 软键盘弹出状态
	private static final int KeyBoard_State_Show = KeyboardLayout.KEYBOARD_STATE_SHOW;
	private static final int Handler_KeyBoard_Hide = 2;
	/**
	 * id is the post id from the launching intent. commentId is the comment being replied to, or
	 * empty for a plain comment.
	 */
	private String id = "",commentId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detial);
		init();
	}

	@Override
	protected void init() {
		keyboardlistener();
		id = getIntent().getStringExtra("id");
		listView1 = (ListView) findViewById(R.id.listView1);
		adapter =new CommentAdapter(this);
		View head = View.inflate(this, R.layout.item_lv_comment_top, null);
		iv_pic = (ImageView) head.findViewById(R.id.iv_pic);
		iv_like = (ImageView) head.findViewById(R.id.iv_like);
		iv_head = (ImageView) head.findViewById(R.id.iv_head);
		tv_distance = (TextView) head.findViewById(R.id.tv_distance);
		tv_price = (TextView) head.findViewById(R.id.tv_price);
		iv_comment = (ImageView) head.findViewById(R.id.iv_comment);
		iv_like.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view takes list position 0, so comment rows are shifted by one:
				// tapping position 1 reads adapter item 0, and taps on the header are ignored.
				if(position-1>=0){
					CommentsInfo comments = adapter.getItem(position-1);
					// Only the post's author or the comment's author may reply; for anyone else
					// the tap does nothing.
					if (getLoginUserId().equals(info.getCreatedby().getId()) || getLoginUserId().equals(comments.getUserid())) {
						commentId = comments.getCommentid();
						m_Handle.sendEmptyMessageDelayed(Handler_KeyBoard_Show, 10);
					}
				}
			}
		});
		// Tapping the list hides the keyboard, and through the keyboard listener that also hides
		// the input bar.
		setSoftInput(listView1);
		listView1.addHeaderView(head);
		listView1.setAdapter(adapter);
		getPost(id);
	}
	
	private void getPost(String id) {
		RequestParams params = new RequestParams();
		params.put("userid", getLoginUserId());
		HttpRestClient.get("/post/"+id,params, new ResponseUtils() {
			@Override
			public void getResult(int httpCode, String result) {
				// Errors and failures are ignored. If the first load fails, info stays null and
				// send, reply and like do nothing.
				ObjectBean<PostInfo> bean = FastJsonUtils.json2obj(result, new TypeReference<ObjectBean<PostInfo>>(){});
				info=bean.getResult();
				updateView();
			}
			@Override
			public void getError(int httpCode, String result) {
			}
			@Override
			public void getFailure(int httpCode, String result) {
			}
		}); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.tv_send:
			String content = et_reply_content.getText().toString().trim();
			if("".equals(content)){
				showShortToast("说点什么...");
				return;
			}
			// commentId is cleared only by the comment button, so once a row is chosen, later
			// sends stay replies to that comment.
			if("".equals(commentId)){
				send(content);//评论
			}else{
				reply(content);//回复
			}
			break;
		case R.id.iv_like:
			if (toLogin()) {
				like();
			}
			break;
		case R.id.iv_comment:
			if (toLogin()) {
				commentId="";
				// Opens the keyboard for a new comment. The input bar appears once the keyboard
				// listener reports the keyboard shown.
				m_Handle.sendEmptyMessageDelayed(Handler_KeyBoard_Show, 10);
			}
			break;
		default:
			break;
		}
	}
	
	private void reply(String content) {
		if (info != null) {
			JSONObject jb = new JSONObject();
			jb.put("userid",getLoginUserId());
			jb.put("postid",info.getId());
			jb.put("commentid",commentId);
			jb.put("content",content);
			RequestParams params = new RequestParams();
			// The whole JSON object goes as one form parameter named "reply"; send and like use
			// "comment" and "like" the same way.
			params.put("reply",jb);
			HttpRestClient.post("/reply",params, new ResponseUtils() {
				@Override
				public void getResult(int httpCode, String result) {
					m_Handle.sendEmptyMessageDelayed(Handler_KeyBoard_Hide, 10);
					et_reply_content.setText("");
					// Reloading the post refreshes the comment list so the new reply shows; before
					// that the keyboard is hidden and the text box cleared.
					getPost(id);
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

	private void send(String content) {
		if (info != null) {
			JSONObject jb = new JSONObject();
			jb.put("userid",getLoginUserId());
			jb.put("postid",info.getId());
			jb.put("content",content);
			RequestParams params = new RequestParams();
			params.put("comment",jb);
			HttpRestClient.post("/comment",params, new ResponseUtils() {
				@Override
				public void getResult(int httpCode, String result) {
					m_Handle.sendEmptyMessageDelayed(Handler_KeyBoard_Hide, 10);
					et_reply_content.setText("");
					getPost(id);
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

	private void like() {
		if (info != null) {
			JSONObject jb = new JSONObject();
			jb.put("userid",getLoginUserId());
			jb.put("postid",info.getId());
			RequestParams params = new RequestParams();
			params.put("like",jb);
			HttpRestClient.post("/like",params, new ResponseUtils() {
				@Override
				public void getResult(int httpCode, String result) {
					// The tag mirrors the like state set by updateView ("0" unliked, "1" liked).
					// On success the tag and icon flip to the other state without refetching the
					// post.
					String tag =	(String) iv_like.getTag();
					if("0".equals(tag)){
						iv_like.setTag("1");
						iv_like.setImageResource(R.drawable.like2x);
					}else{
						iv_like.setTag("0");
						iv_like.setImageResource(R.drawable.unlike2x);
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
	}

	private void updateView() {
		if(info!=null){
			ImageLoaderUtils.getInstance(this).displayImage(this, info.getCreatedby().getAvatar(), iv_head);
			ImageLoaderUtils.getInstance(this,R.drawable.much2x).displayImage(this, info.getContent(), iv_pic);
			// Only the exact string "false" means not liked; any other value shows the post as
			// liked.
			if("false".equals(info.getYoulikeit())){
				iv_like.setTag("0");
				iv_like.setImageResource(R.drawable.unlike2x);
			}else{
				iv_like.setTag("1");
				iv_like.setImageResource(R.drawable.like2x);
			}
			// A distance of "0" shows a dash; otherwise the value gets a metres suffix, so "120"
			// becomes "120米".
			if("0".equals(info.getDistance())){
				tv_distance.setText("-");
			}else{
				tv_distance.setText(info.getDistance()+"米");
			}
			// The price line is the post's title with a currency sign in front.
			tv_price.setText("￥"+info.getTitle());
			
			List<CommentsInfo> lists = info.getComments();
			
			adapter.setLists(lists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 软键盘监听
	 */
	private void keyboardlistener() {
		mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyBoard_State_Show:
					keystate = KeyBoard_State_Show;
					layoutchange(true);
					break;
				case KeyBoard_State_Hide:
					keystate = KeyBoard_State_Hide;
					layoutchange(false);
					break;
				default:
					break;
				}
			}
		});

	}
	private Handler m_Handle = new Handler() {
		public void handleMessage(Message msg) {

			if (Handler_KeyBoard_Show == msg.what) {
				// 软键盘隐藏时将其弹出
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (keystate == KeyBoard_State_Hide) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			} else if (Handler_KeyBoard_Hide == msg.what) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// 隐藏软键盘.
				if (imm.isActive() && keystate == KeyBoard_State_Show) {
					// Toggling here hides the keyboard, because the check above lets it run only
					// while the keyboard is shown.
					imm.toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		};
	};
	private void layoutchange(boolean show) {
		// The reply input bar is visible only while the keyboard is up.
		if (show)
			layout_et.setVisibility(View.VISIBLE);
		else
			layout_et.setVisibility(View.GONE);
	}
}
