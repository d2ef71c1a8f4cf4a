/*
 * Unit checks of three helpers. FieldUtils.setValueToFiled writes strings into fields of many
 * types. FinalDbUtils.delLoginInfo removes one stored login. PhotoUtils handles camera, album and
 * crop results, with LoginActivity only as its host.
 */
package com.solvadex.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvadex.android.phone.activity.LoginActivity;
import com.solvadex.android.phone.entity.LoginInfo;
import com.solvadex.android.phone.util.FieldUtils;
import com.solvadex.android.phone.util.FinalDbUtils;
import com.solvadex.android.phone.util.PhotoUtils;

import org.junit.Test;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

public class UtilTest extends AppTestBase {

	/**
	 * One field for each type the parser is checked against, boxed and primitive.
	 */
	static class Fields {
		int i;
		Integer boxed;
		String s;
		long l;
		float f;
		short sh;
		double d;
		char c;
		Date date;
		Boolean b;
	}

	@Test
	public void setValueToFiledParsesEachTypeItHandles() throws Exception {
		Fields fields = new Fields();
		// 9000000000 is past the int range, so l proves a long parse. xy keeps only its first
		// character, and TRUE reads as true.
		String[][] values = { { "i", "7" }, { "boxed", "8" }, { "s", "text" }, { "l", "9000000000" }, { "f", "1.5" },
				{ "sh", "3" }, { "d", "2.25" }, { "c", "xy" }, { "date", "2026-01-05 13:04:05" }, { "b", "TRUE" } };
		for (String[] value : values) {
			FieldUtils.setValueToFiled(Fields.class.getDeclaredField(value[0]), fields, value[1]);
		}
		assertEquals("7 8 text 9000000000 1.5 3 2.25 x true", fields.i + " " + fields.boxed + " " + fields.s + " "
				+ fields.l + " " + fields.f + " " + fields.sh + " " + fields.d + " " + fields.c + " " + fields.b);
		// The deprecated constructor counts years from 1900 and months from 0.
		assertEquals(new Date(126, 0, 5, 13, 4, 5), fields.date);
	}

	@Test
	public void delLoginInfoRemovesOnlyThatUser() throws Exception {
		// The second name holds an apostrophe; deleting by bob's id must still leave ann's record.
		String ann = login("ann"), bob = login("o'bob");
		FinalDbUtils.delLoginInfo(context(), bob);
		assertNull(FinalDbUtils.getLoginInfo(context(), bob));
		assertEquals("ann", FinalDbUtils.getLoginInfo(context(), ann).getNickname());
	}

	@Test
	public void cameraAndAlbumResultsKeepTheScaledPictureAndACropKeepsItsFile() throws Exception {
		Activity activity = open(LoginActivity.class, null);
		PhotoUtils photos = new PhotoUtils(activity);
		// Without a crop the camera is started for a result with EXTRA_OUTPUT. The test writes a
		// 30 by 20 JPEG there before answering.
		photos.showNew(false, 0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// As this test drives it, request code 0 answers the camera and 1 the album. Codes 2 and 3
		// answer the camera and then the crop.
		photos.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(30, photos.bigbitmap.getWidth());
		// Cleared so that the album result must set it anew.
		photos.bigbitmap = null;
		photos.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(output));
		assertNotNull(photos.bigbitmap);
		// with a crop, the path is the cropped file's
		photos.showNew(true, 0);
		shadowOf(activity).getNextStartedActivityForResult();
		// This camera result starts the crop. The test fills the crop's output file before
		// answering with code 3.
		photos.onActivityResult(2, Activity.RESULT_OK, null);
		Uri cropped = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		out = new FileOutputStream(cropped.getPath());
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		photos.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(cropped));
		assertEquals(cropped.getPath(), photos.getFilePath());
	}
}
