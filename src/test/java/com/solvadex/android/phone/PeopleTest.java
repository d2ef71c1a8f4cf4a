/*
 * Covers the people screens against the server: an author's PersonActivity reached from the feed,
 * and the menu's my posts, follows and profile fragments in MainActivity. Posts, follows and users
 * are seeded through the api helpers or edited in the server's maps. The checks read both the rows
 * and what the server recorded. startOn clicks a menu entry without opening the menu, then idles
 * so its fragment is shown. person waits until the page has more than its header row.
 */
package com.solvadex.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvadex.android.phone.activity.PersonActivity;
import com.solvadex.android.phone.slidemenu.MainActivity;
import com.solvadex.android.phone.util.FinalDbUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PeopleTest extends AppTestBase {

	/**
	 * The server records the follow as selfid/userid in follows, the form the checks below read.
	 */
	private static void follow(String selfid, String userid) throws Exception {
		api("POST", "/fav", "fav[selfid]=" + selfid + "&fav[userid]=" + userid);
	}

	private static MainActivity startOn(int entry) throws Exception {
		MainActivity main = start();
		main.findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static PersonActivity person(String userid) throws Exception {
		final PersonActivity person = open(PersonActivity.class, new Intent().putExtra("userid", userid));
		until(() -> list(person).getAdapter().getCount() > 1);
		return person;
	}

	@Test
	public void anAuthorsPageGroupsTheirPostsByDayAndFollowsThem() throws Exception {
		String me = login("me"), ann = user("ann");
		post(me, "1");
		post(ann, "2");
		post(ann, "3");
		// Index 1 is ann's first post; giving it an older created day makes her page show two day
		// rows.
		server.posts.get(1).put("created", "2026-01-05T10:00:00");
		final MainActivity main = start();
		// Four rows: the header and three posts, newest first, so row 1 is ann's 3 and row 3 is my
		// own 1.
		until(() -> list(main).getAdapter().getCount() == 4);
		row(main, 3).findViewById(R.id.iv_head).performClick();
		// Tapping my own avatar starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		row(main, 1).findViewById(R.id.iv_head).performClick();
		PersonActivity person = person(shadowOf(main).getNextStartedActivity().getStringExtra("userid"));
		assertEquals("ann", text(row(person, 0), R.id.tv_nickname));
		// Row 1 is today's row with 3, and row 2 is the older day holding 2. Its day and month
		// labels come from created.
		View day = row(person, 2);
		assertEquals("05|1月|￥2", text(day, R.id.tv_date) + "|" + text(day, R.id.tv_month) + "|"
				+ text(((GridLayout) day.findViewById(R.id.layout_view)).getChildAt(0), R.id.tv_price));
		final View fav = person.findViewById(R.id.ivTitleBtnRight);
		// Logged in and not yet following ann, so the button shows. After the tap it is hidden and
		// the server holds me/ann.
		assertEquals(View.VISIBLE, fav.getVisibility());
		fav.performClick();
		until(() -> fav.getVisibility() == View.INVISIBLE);
		assertTrue(server.follows.contains(me + "/" + ann));
	}

	@Test
	public void theFollowButtonIsHiddenWithoutALoginOrWhenFollowing() throws Exception {
		String ann = user("ann");
		post(ann, "2");
		// Signed out, the button is hidden. The second page opens after me already follows ann,
		// and it stays hidden there too.
		assertEquals(View.INVISIBLE, person(ann).findViewById(R.id.ivTitleBtnRight).getVisibility());
		follow(login("me"), ann);
		assertEquals(View.INVISIBLE, person(ann).findViewById(R.id.ivTitleBtnRight).getVisibility());
	}

	@Test
	public void myPostsShowMeOverMyPostsByDay() throws Exception {
		String me = login("me");
		post(me, "7");
		post(user("ann"), "8");
		// Two rows: my header and one day row; ann's post is left out.
		final MainActivity main = startOn(R.id.tv_mypost);
		until(() -> list(main).getAdapter().getCount() == 2);
		assertEquals("me", text(row(main, 0), R.id.tv_nickname));
		GridLayout grid = (GridLayout) row(main, 1).findViewById(R.id.layout_view);
		assertEquals(1, grid.getChildCount());
		assertEquals("￥7", text(grid.getChildAt(0), R.id.tv_price));
		// the tab's view built again shows each post once
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Detaching and attaching rebuilds the tab's view, and the grid must not gain the post a
		// second time.
		main.getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		until(() -> list(main).getAdapter().getCount() == 2);
		assertEquals(1, ((GridLayout) row(main, 1).findViewById(R.id.layout_view)).getChildCount());
	}

	@Test
	public void myFollowsListThemAndTheirButtonSendsAFav() throws Exception {
		String me = login("me");
		follow(me, user("ann"));
		final MainActivity main = startOn(R.id.tv_follow);
		until(() -> list(main).getAdapter().getCount() == 1);
		View row = row(main, 0);
		assertEquals("ann", text(row, R.id.tv_nickname));
		final View button = row.findViewById(R.id.btn_attent);
		// ann is already followed, so the button's fav toggles the follow off on the server and
		// the tag becomes 1.
		button.performClick();
		until(() -> "1".equals(button.getTag()));
		assertTrue(server.follows.isEmpty());
	}

	@Test
	public void myProfileSavesItsFieldsAndANewAvatarOnlyWhenPicked() throws Exception {
		final String me = login("me");
		final MainActivity main = startOn(R.id.tv_profile);
		// Waits until the profile has loaded the nickname into its field.
		until(() -> "me".equals(text(main.findViewById(R.id.content_frame), R.id.et_nickname)));
		main.findViewById(R.id.content_frame).findViewById(R.id.iv_head).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The sheet's first option, under the content's first child, is the camera.
		TextView camera = (TextView) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertEquals("拍照", camera.getText().toString());
		camera.performClick();
		takePhoto(main);
		ImageView head = (ImageView) main.findViewById(R.id.content_frame).findViewById(R.id.iv_head);
		assertTrue(head.getDrawable() instanceof BitmapDrawable);

		// The profile is saved twice, but a picture is picked only before the first save, so the
		// server ends with one stored picture.
		for (String nickname : new String[] { "meme", "m3" }) {
			type(main, R.id.et_nickname, nickname);
			type(main, R.id.et_city, "北京");
			main.findViewById(R.id.ivTitleBtnRight).performClick();
			until(() -> nickname.equals(FinalDbUtils.getLoginInfo(main, me).getNickname()));
		}
		assertEquals("北京", server.users.get(me).getString("city"));
		assertEquals(1, server.pictures.size());
		// The avatar path the server assigned is also in the local login record, and the menu
		// shows the latest nickname.
		assertEquals(server.users.get(me).getString("avatar"), FinalDbUtils.getLoginInfo(main, me).getAvatar());
		assertEquals("m3", text(main.getWindow().getDecorView(), R.id.tv_nickname));
	}
}
