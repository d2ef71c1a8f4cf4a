/*
 * Assigns a string value to an object's field by reflection, converting the text to the field's
 * declared type first; a companion method runs the same type dispatch for reading. Both force the
 * field accessible so private fields work, and both compare the field type against primitive and
 * wrapper classes by identity.
 */
package com.solvadex.android.phone.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: FieldUtils
 * @Description: 处理变量的工具类
 */
public class FieldUtils {

	/**
	 * 设置变量的值
	 * 
	 * @param field
	 * @param obj
	 * @param value
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void setValueToFiled(Field field, Object obj, String value)
			throws IllegalArgumentException, IllegalAccessException {
		// Makes non-public fields writable; without it Field.set throws IllegalAccessException for
		// private members.
		field.setAccessible(true);
		Class<?> fieldClz = field.getType();
		// Primitive and wrapper share a branch, so "42" sets 42 on either an int or an Integer
		// field; an unparsable or null value throws NumberFormatException out of the method.
		if (int.class == fieldClz || Integer.class == fieldClz) {
			field.set(obj, Integer.parseInt(value));
		} else if (String.class == fieldClz) {
			field.set(obj, value);
		} else if (long.class == fieldClz || Long.class == fieldClz) {
			field.set(obj, Long.parseLong(value));
		} else if (float.class == fieldClz || Float.class == fieldClz) {
			field.set(obj, Float.parseFloat(value));
		} else if (short.class == fieldClz || Short.class == fieldClz) {
			field.set(obj, Short.parseShort(value));
		} else if (double.class == fieldClz || Double.class == fieldClz) {
			field.set(obj, Double.parseDouble(value));
		} else if (char.class == fieldClz) {
			// Only the first character is kept, so "abc" sets 'a'; an empty value throws
			// StringIndexOutOfBoundsException.
			field.set(obj, value.charAt(0));
		} else if (Date.class == fieldClz) {
			// The text must match yyyy-MM-dd HH:mm:ss; on a parse error the exception is printed
			// and the field keeps its old value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(value);
				field.set(obj, date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Boolean.class == fieldClz) {
			field.set(obj, Boolean.parseBoolean(value));
		}

	}

	/**
	 * 获取属性的值
	 * 
	 * @param field
	 * @param obj
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void getValueFromField(Field field, Object obj)
			throws IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> fieldClz = field.getType();
		if (int.class == fieldClz || Integer.class == fieldClz) {
			field.getInt(obj);
		} else if (String.class == fieldClz) {
			String value = String.valueOf(field.get(obj));
		} else if (Short.class == fieldClz) {
			field.getShort(obj);
		} else if (Long.class == fieldClz) {
			field.getLong(obj);
		} else if (Float.class == fieldClz) {
			field.getFloat(obj);
		} else if (Double.class == fieldClz) {
			field.getDouble(obj);
		} else if (Character.class == fieldClz) {
			field.getChar(obj);
		} else if (Date.class == fieldClz) {
			String value = String.valueOf(field.get(obj));
		} else if (Boolean.class == fieldClz) {
			field.getBoolean(obj);
		}

	}
}
