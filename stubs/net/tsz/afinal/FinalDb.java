/*
 * Stand-in for afinal's FinalDb (afinal is served by no registry reached here): keeps each class in
 * a table of its name on the device's SQLite, one TEXT column per field; values go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvadex.android.phone.util.FieldUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each class to a table named after it, with every non-static field as a TEXT column,
 * creating the table before each operation; unlike afinal, no field is taken as the primary key,
 * so rows are told apart only by the caller's where strings.
 */
public class FinalDb {
	// 每个数据库文件只打开一次
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath("afinal.db").getPath();
		if (!dbs.containsKey(path)) {
			dbs.put(path, new FinalDb(context));
		}
		return dbs.get(path);
	}

	private String table(Class<?> clazz) {
		StringBuilder sql = new StringBuilder();
		for (Field field : fields(clazz)) {
			sql.append(sql.length() == 0 ? "" : ", ").append(field.getName()).append(" TEXT");
		}
		String name = clazz.getName().replace('.', '_');
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + sql + ")");
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : String.valueOf(value));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	public void update(Object entity, String strWhere) {
		db.update(table(entity.getClass()), values(entity), strWhere, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields(clazz)) {
					String value = cursor.getString(cursor.getColumnIndex(field.getName()));
					// A NULL column leaves the field at whatever the no-argument constructor set.
					if (value != null) {
						FieldUtils.setValueToFiled(field, entity, value);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
