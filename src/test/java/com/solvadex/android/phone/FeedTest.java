/*
 * Exercises the feed in MainActivity, the post screen DetialActivity and PublishActivity against
 * the server's lists. Tests seed those lists through api, post and comment, or edit them directly.
 * List counts include the header row and, while more pages remain, a footer row. The helpers fake
 * input the shadows don't supply: a downward drag for pull to refresh, and a shrinking root for
 * the soft keyboard. openPost waits until the post's header row has its price.
 */
package com.solvadex.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvadex.android.phone.activity.DetialActivity;
import com.solvadex.android.phone.activity.LoginActivity;
import com.solvadex.android.phone.activity.PublishActivity;
import com.solvadex.android.phone.slidemenu.MainActivity;
import com.solvadex.android.phone.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTestBase {

	/**
	 * Sends a down at y 10, then a move and an up at y 400, all at x 50 and at one timestamp. That
	 * is a 390-pixel downward drag fed straight to the list. The action is kept as a float in the
	 * table and cast back to int.
	 */
	private static void pullToRefresh(ListView list) {
		long now = SystemClock.uptimeMillis();
		for (float[] touch : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], 50, touch[1], 0));
		}
	}

	/** Shrinks the screen's root, as the soft keyboard does when it shows. */
	private static void showKeyboard(Activity activity) {
		// The first layout gives the full 800-pixel height, so the second one reads as a 300-pixel
		// drop.
		View root = activity.findViewById(R.id.keyboardLayout1);
		root.layout(0, 0, 480, 800);
		root.layout(0, 0, 480, 500);
	}

	/**
	 * Prefixes each field name with the type. For type comment, userid=5&content=hi becomes
	 * comment[userid]=5&comment[content]=hi, posted to /comment.
	 */
	private static void comment(String type, String fields) throws Exception {
		api("POST", "/" + type, fields.replaceAll("(\\w+)=", type + "[$1]="));
	}

	private static DetialActivity openPost(final String id) throws Exception {
		final DetialActivity detail = open(DetialActivity.class, new Intent().putExtra("id", id));
		// Waits until the header row's price starts with ￥, which marks the post as shown.
		until(() -> text(row(detail, 0), R.id.tv_price).startsWith("￥"));
		return detail;
	}

	@Test
	public void theFeedPagesByTenRefreshesAndShowsWhenEmpty() throws Exception {
		final MainActivity main = start();
		// With no posts on the server the empty layout shows.
		until(() -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		String ann = user("ann");
		for (int i = 1; i <= 12; i++) {
			// The titles 1 to 12 are the prices; the newest, 12, comes first.
			post(ann, "" + i);
		}
		final ListView list = list(main);
		pullToRefresh(list);
		// Twelve rows: the header, the first page of ten posts and a footer for more.
		until(() -> list.getAdapter().getCount() == 12 && list.getFooterViewsCount() == 1);
		assertEquals("￥12", text(row(main, 1), R.id.tv_price));
		// a "more" that the server fails (a record without coordinates) can be tapped again for the same page
		JSONObject broken = new JSONObject();
		server.posts.add(broken);
		// The footer is row 11, after the header and ten posts.
		final View more = row(main, 11);
		more.performClick();
		until(() -> "加载更多".equals(((TextView) more).getText().toString()));
		server.posts.remove(broken);
		more.performClick();
		// Thirteen rows: the header and all twelve posts. The second page held only two, so the
		// footer is removed.
		until(() -> list.getAdapter().getCount() == 13);
		assertEquals("￥1", text(row(main, 12), R.id.tv_price));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
		pullToRefresh(list);
		until(() -> list.getAdapter().getCount() == 12 && list.getFooterViewsCount() == 1);
		assertEquals("￥12", text(row(main, 1), R.id.tv_price));
		// Refreshing drops back to the first page, so rows 1 to 10 hold 12 down to 3.
		assertEquals("￥3", text(row(main, 10), R.id.tv_price));
	}

	@Test
	public void aRowShowsThePostWithUpToThreeComments() throws Exception {
		// Four comments, one like and a newer post 7 put post 25 second of the two, at row 2.
		String ann = user("ann"), bob = user("bob"), id = post(ann, "25");
		for (int i = 1; i <= 4; i++) {
			comment("comment", "userid=" + bob + "&postid=" + id + "&content=c" + i);
		}
		api("POST", "/like", "like[userid]=" + bob + "&like[postid]=" + id);
		post(ann, "7");
		server.users.get(ann).put("avatar", "https://127.0.0.1:1/ann.jpg");
		final MainActivity main = start();
		until(() -> list(main).getAdapter().getCount() == 3);
		View row = row(main, 2);
		// The image loader's key for a view is the URI followed by an underscore and the target
		// size, so only the prefix is compared.
		String avatar = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv_head));
		assertTrue(avatar.startsWith("https://127.0.0.1:1/ann.jpg_"));
		// With four comments the third slot shows c3. The distance is a dash because post() sends
		// empty coordinates.
		String[] shown = { "ann", "-", "￥25", "4", "1", "bob", "c3" };
		int[] ids = { R.id.tv_nickname, R.id.tv_distance, R.id.tv_price, R.id.tv_comments, R.id.tv_likes,
				R.id.tv_comment3, R.id.tv_content3 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(row, ids[i]));
		}
		assertEquals(View.GONE, row.findViewById(R.id.layout_comment_empty).getVisibility());
		// a row reused for a post without comments shows none of the earlier ones
		row = list(main).getAdapter().getView(1, row, list(main));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_comment_empty).getVisibility());
		for (int gone : new int[] { R.id.tv_comment1, R.id.tv_content1, R.id.tv_comment3, R.id.tv_content3 }) {
			assertEquals(View.GONE, row.findViewById(gone).getVisibility());
		}
	}

	@Test
	public void tappingARowOpensThePostWithItsComments() throws Exception {
		String ann = user("ann"), id = post(ann, "25");
		// Coordinates are set straight on the stored post. The viewer below is 0.003 degrees of
		// latitude north: 0.003 × 111,195 m is about 334 metres.
		server.posts.get(0).put("longitude", "116.4");
		server.posts.get(0).put("latitude", "39.9");
		comment("comment", "userid=" + ann + "&postid=" + id + "&content=hi");
		login("me");
		PreferencesUtils.putString(context(), "longitude", "116.4");
		PreferencesUtils.putString(context(), "latitude", "39.903");
		final MainActivity main = start();
		until(() -> list(main).getAdapter().getCount() == 2);
		assertEquals("334米", text(row(main, 1), R.id.tv_distance));
		// Position 1 skips the header. The click only records the start of DetialActivity, which
		// is then built from the captured intent.
		list(main).performItemClick(row(main, 1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(id, intent.getStringExtra("id"));
		DetialActivity detail = openPost(intent.getStringExtra("id"));
		View head = row(detail, 0);
		assertEquals("￥25", text(head, R.id.tv_price));
		assertEquals("334米", text(head, R.id.tv_distance));
		// The like icon's tag holds 0 or 1; me has not liked this post.
		assertEquals("0", head.findViewById(R.id.iv_like).getTag());
		assertEquals("ann: hi", text(row(detail, 1), R.id.tv_content));
	}

	@Test
	public void likeNeedsALoginThenFlipsTheIconAndTheServersCount() throws Exception {
		String id = post(user("ann"), "9");
		DetialActivity detail = openPost(id);
		final View like = row(detail, 0).findViewById(R.id.iv_like);
		// Signed out, the tap starts LoginActivity instead of sending a like.
		like.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		String me = login("me");
		like.performClick();
		// Each tap toggles the server's like, kept as user/post, and the tag follows it.
		until(() -> "1".equals(like.getTag()));
		assertTrue(server.likes.contains(me + "/" + id));
		like.performClick();
		until(() -> "0".equals(like.getTag()));
		assertTrue(server.likes.isEmpty());
	}

	@Test
	public void aCommentNeedsTextAndShowsInTheReloadedList() throws Exception {
		login("me");
		final DetialActivity detail = openPost(post(user("ann"), "9"));
		// The keyboard showing reveals the reply bar.
		showKeyboard(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_et).getVisibility());
		// Sending with an empty field only shows a toast.
		detail.findViewById(R.id.tv_send).performClick();
		assertEquals("说点什么...", ShadowToast.getTextOfLatestToast());
		// The spaces around the text are gone in the shown comment.
		type(detail, R.id.et_reply_content, " nice ");
		detail.findViewById(R.id.tv_send).performClick();
		// Two rows after the reload: the header and the new comment.
		until(() -> list(detail).getAdapter().getCount() == 2);
		assertEquals("me: nice", text(row(detail, 1), R.id.tv_content));
	}

	@Test
	public void theAuthorRepliesToAComment() throws Exception {
		// me is the post's author. Tapping bob's comment at row 1 makes the next send a reply to
		// it, listed right after that comment.
		String me = login("me"), id = post(me, "5");
		comment("comment", "userid=" + user("bob") + "&postid=" + id + "&content=hi");
		final DetialActivity detail = openPost(id);
		until(() -> list(detail).getAdapter().getCount() == 2);
		list(detail).performItemClick(row(detail, 1), 1, 1);
		type(detail, R.id.et_reply_content, "thanks");
		detail.findViewById(R.id.tv_send).performClick();
		until(() -> list(detail).getAdapter().getCount() == 3);
		assertEquals("me回复bob: thanks", text(row(detail, 2), R.id.tv_content));
	}

	@Test
	public void aCroppedPhotoFromTheCameraIsPublishedAndShownInTheFeed() throws Exception {
		String me = login("me");
		// These preference coordinates are the ones the server stores on the published post.
		PreferencesUtils.putString(context(), "longitude", "116.4");
		PreferencesUtils.putString(context(), "latitude", "39.9");
		final MainActivity main = start();
		until(() -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.ivTitleBtnRight).performClick();
		// The first dialog item is the camera, started for a result with the capture action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
		// takePhoto answers the camera and then the crop. MainActivity then starts
		// PublishActivity, which is built here from that intent.
		takePhoto(main);
		final PublishActivity publish = open(PublishActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(((BitmapDrawable) ((ImageView) publish.findViewById(R.id.iv_pic)).getDrawable()).getBitmap() != null);
		View sure = publish.findViewById(R.id.btn_sure);
		// The confirm button is enabled only while the price field is non-empty; typing and then
		// clearing must disable it again.
		assertFalse(sure.isEnabled());
		type(publish, R.id.et_price, "3");
		type(publish, R.id.et_price, "");
		assertFalse(sure.isEnabled());
		type(publish, R.id.et_price, "30");
		assertTrue(sure.isEnabled());
		showKeyboard(publish);
		assertEquals("软键盘弹起", ShadowToast.getTextOfLatestToast());
		sure.performClick();
		// The stored post holds the price as its title, the preference coordinates, from 0 and the
		// author. Its content is the key of the stored picture.
		until(publish::isFinishing);
		JSONObject post = server.posts.get(0);
		assertEquals("30|116.4|39.9|0|" + me, post.getString("title") + "|" + post.getString("longitude") + "|"
				+ post.getString("latitude") + "|" + post.getString("from") + "|" + post.getString("createdby"));
		assertTrue(server.pictures.get(post.getString("content")).length > 0);
		pullToRefresh(list(main));
		until(() -> list(main).getAdapter().getCount() == 2);
		assertEquals("￥30", text(row(main, 1), R.id.tv_price));
		assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
	}
}
