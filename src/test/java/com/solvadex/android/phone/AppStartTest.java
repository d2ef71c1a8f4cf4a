/*
 * Drives MainActivity on Robolectric against the API server that AppTestBase clears before each
 * test. One test grants location, fakes a GPS fix and checks three things: the home feed, the
 * longitude saved to preferences and a post's distance. The other opens the slide menu as a
 * signed-out user and follows the login request it starts. It then switches the content frame
 * through four fragments.
 */
package com.solvadex.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solvadex.android.phone.activity.LoginActivity;
import com.solvadex.android.phone.slidemenu.FragmentDefaultMain;
import com.solvadex.android.phone.slidemenu.FragmentFriend;
import com.solvadex.android.phone.slidemenu.FragmentGroup;
import com.solvadex.android.phone.slidemenu.FragmentList;
import com.solvadex.android.phone.slidemenu.MainActivity;
import com.solvadex.android.phone.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AppStartTest extends AppTestBase {

	/**
	 * Idles the main looper first so that a fragment transaction committed by a click has run
	 * before the content frame is read.
	 */
	private static Class<?> shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
	}

	@Test
	public void startsOnTheHomeFeedWithTheLastKnownLocation() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The post below sits 0.01 degrees further east at the same latitude. 0.01 × 111,195 m ×
		// cos 39.9° (about 0.767) gives the 853 metres checked at the end.
		here.setLongitude(116.40);
		here.setLatitude(39.90);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		api("POST", "/post", "post[title]=12&post[content]=AAEC&post[longitude]=116.41&post[latitude]=39.90&post[createdby]="
				+ user("ann"));
		final MainActivity main = start();
		// Two rows: the list's header at 0 and the one post at 1.
		until(() -> list(main).getAdapter().getCount() == 2);
		assertEquals(FragmentDefaultMain.class, shown(main));
		// The fix's longitude, 116.40, is read back from preferences as the string 116.4.
		assertEquals("116.4", PreferencesUtils.getString(main, "longitude", ""));
		assertEquals("853米", text(row(main, 1), R.id.tv_distance));
	}

	@Test
	public void theMenuOpensEachScreenAskingForALoginFirst() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertTrue(main.findViewById(R.id.tv_mypost).isShown());
		main.findViewById(R.id.tv_mypost).performClick();
		// Without a login the entry starts LoginActivity for a result and leaves the home fragment
		// in place.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(FragmentDefaultMain.class, shown(main));

		login("ann");
		// Handing back result code 10 after the login is what lets the menu header show ann's
		// nickname.
		shadowOf(main).receiveResult(request.intent, 10, null);
		assertEquals("ann", text(main.getWindow().getDecorView(), R.id.tv_nickname));
		int[] entries = { R.id.tv_mypost, R.id.tv_follow, R.id.tv_profile, R.id.tv_home };
		Class<?>[] screens = { FragmentFriend.class, FragmentGroup.class, FragmentList.class, FragmentDefaultMain.class };
		// Entries and screens pair by index. Each click must show its fragment and close the menu,
		// ending back on the home feed.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i], shown(main));
			assertFalse(main.findViewById(R.id.tv_mypost).isShown());
		}
	}
}
