/*
 * Stand-in for afinal's FinalActivity (afinal is served by no registry reached here): after each
 * setContentView it binds every @ViewInject field to its view and the view's click to the named method.
 * It extends support-v4's FragmentActivity, so that activities can host support fragments.
 */
package net.tsz.afinal;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> clazz = getClass(); clazz != FinalActivity.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					bind(field, findViewById(inject.id()), inject.click());
				}
			}
		}
	}

	private void bind(Field field, View view, String click) {
		try {
			field.setAccessible(true);
			field.set(this, view);
			if (click.length() > 0) {
				final Method method = getClass().getMethod(click, View.class);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(FinalActivity.this, v);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot bind " + field.getName(), e);
		}
	}
}
