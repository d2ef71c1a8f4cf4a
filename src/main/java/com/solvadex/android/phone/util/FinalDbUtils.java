/*
 * Reads, inserts or updates, and deletes LoginInfo rows through afinal's FinalDb, matching rows on
 * the id column in a hand-built where clause whose value first goes through escapeSql.
 */
package com.solvadex.android.phone.util;

import android.content.Context;

import com.solvadex.android.phone.entity.LoginInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * afinal 数据库相关工具类
 */
public class FinalDbUtils {

	public static LoginInfo getLoginInfo(Context context, String userid) {
		FinalDb db = FinalDb.create(context);
		List<LoginInfo> lists = db.findAllByWhere(LoginInfo.class, "id='"
				+ escapeSql(userid) + "'");
		LoginInfo info = null;
		// Returns the first matching row, or null when the lookup yields no rows or a null list.
		if (lists != null && lists.size() > 0) {
			info = lists.get(0);
		}
		return info;
	}

	/**
	 * 保存登陆用户信息
	 */
	public static void updateLoginInfo(Context context, LoginInfo info) {
		FinalDb db = FinalDb.create(context);
		// The same escaped id drives both the lookup and the update clause, so the row found is
		// the row updated; with no match the object is saved as a new row.
		String id = escapeSql(String.valueOf(info.getId()));
		//判断 如果有该条记录则更新 没有则保存
		List<LoginInfo> lists = db.findAllByWhere(LoginInfo.class, "id='"
				+ id + "'");
		if (lists.size()>0) {
			db.update(info, "id='" + id + "'");
		}else {
			db.save(info);
		}
	}

	/**
	 * 删除登陆用户信息
	 */
	public static void delLoginInfo(Context context, String userid) {
		FinalDb db = FinalDb.create(context);
		db.deleteByWhere(LoginInfo.class, "id='" + escapeSql(userid) + "'");
	}

	/** 转义单引号，防止拼接到 where 条件中的值破坏语句 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside the quoted literal, e.g. a'b becomes a''b;
		// null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
