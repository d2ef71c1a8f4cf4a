package com.solvadex.android.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.net.HttpRestClient;
import com.solvadex.android.phone.server.ApiServer;
import com.solvadex.android.phone.slidemenu.MainActivity;
import com.solvadex.android.phone.util.BitmapUtil;
import com.solvadex.android.phone.util.FastJsonUtils;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.PreferencesUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the API server replacement once, empties it before each test and logs nobody in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ApiServer server;

	@Before
	public void resetServer() throws Exception {
		if (server == null) {
			server = ApiServer.start();
		}
		server.clear();
		HttpRestClient.UserID = "";
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the answers the app waits for have arrived. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Calls the API server directly, as another client would, and answers its result. */
	protected static JSONObject api(String method, String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(HttpRestClient.BASE_URL + path).openConnection();
		http.setRequestMethod(method);
		if (form != null) {
			http.setDoOutput(true);
			OutputStream out = http.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = http.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) {
			body.write(n);
		}
		return JSON.parseObject(body.toString("UTF-8")).getJSONObject("result");
	}

	/** Registers a user on the server and answers its id. */
	protected static String user(String name) throws Exception {
		return api("POST", "/user/register", "username=" + name + "&password=pw").getString("id");
	}

	/** Registers a user and stores it as the logged-in user, as the login screen does. */
	protected static String login(String name) throws Exception {
		LoginInfo info = FastJsonUtils.json2obj(api("POST", "/user/register", "username=" + name + "&password=pw")
				.toJSONString(), LoginInfo.class);
		FinalDbUtils.updateLoginInfo(context(), info);
		PreferencesUtils.putString(context(), "userid", info.getId());
		return info.getId();
	}

	protected static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the location permission request, when there is one
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list that the shown screen or fragment holds, and the view of one of its rows (headers included). */
	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	protected static View row(Activity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Answers the camera, then the crop with a picture, as those apps would; answers the picture. */
	protected static File takePhoto(Activity activity) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		File photo = BitmapUtil.getFile(activity, "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	/** Posts a picture priced title as the given user and answers the post's id. */
	protected static String post(String userid, String title) throws Exception {
		return api("POST", "/post", "post[title]=" + title + "&post[content]=AAEC&post[createdby]=" + userid
				+ "&post[longitude]=&post[latitude]=&post[from]=0").getString("id");
	}
}
