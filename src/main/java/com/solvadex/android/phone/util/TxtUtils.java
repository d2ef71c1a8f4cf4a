/*
 * Builds HTML font-tag strings that colour a name blue and the following text black or gray,
 * taking the hex colours from color resources.
 */
package com.solvadex.android.phone.util;

import android.content.Context;

import com.solvadex.android.phone.R;

/**
 * @ClassName: TxtUtils
 * @Description: 关于"："前为蓝色，后为黑色的格式化
 */
public class TxtUtils {

	public static String return_blue_black(Context context, String str1,
			String str2) {
		// The slice assumes the color's text form is #AARRGGBB: characters 3 to 8 drop the # and
		// the alpha pair, e.g. "#ff336699" gives "336699".
		String blue = context.getString(R.color.blue_txt).substring(3, 9);
		String black = context.getString(R.color.black).substring(3, 9);
		return "<font color=\"#" + blue + "\">" + str1
				+ ": </font><font color=\"#" + black + "\">" + str2 + "</font>";
	}

	public static String return_blue_gray(Context context, String str1,
			String str2, String str3) {
		String blue = context.getString(R.color.blue_txt).substring(3, 9);
		String gray = context.getString(R.color.gray_txt2).substring(3, 9);

		// Produces str1, then 回复, then str2, a colon and str3, with both names in blue and the
		// reply word and message in gray.
		return "<font color=\"#" + blue + "\">" + str1 + "</font><font color=\"#" + gray + "\">回复</font>"
				+ "<font color=\"#" + blue + "\">" + str2 + "</font><font color=\"#" + gray + "\">: " + str3 + "</font>";

	}

}
