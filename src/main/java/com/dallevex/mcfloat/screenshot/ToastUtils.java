/*
 * Shows toasts while reusing one Toast object, so a new message replaces the one on screen instead
 * of queueing behind it. The showToast and showText methods post to the main looper, so any thread
 * can call them; they share currentToast under a lock and centre it. The showSingle methods run on
 * the calling thread and share a separate toast field without a lock or gravity change.
 */
package com.dallevex.mcfloat.screenshot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps the Context of the call that first created it; later calls change only its text and
	 * duration.
	 */
	private static Toast currentToast = null;
	private static Object lock = new Object();

	public static void showToast(final Context context, final int res) {
		showToastWithDuration(context, res, Toast.LENGTH_SHORT);
	}

	public static void showToastWithDuration(final Context context,
			final int res, final int duration) {
		mainHandler.post(new Runnable() {
			public void run() {
				synchronized (lock) {
					if (null != currentToast) {
						currentToast.setText(res);
						currentToast.setDuration(duration);
					} else {
						// 创建一个toast对象
						currentToast = Toast.makeText(context, res, duration);
					}
					// 设置这个XToast显示的位置
					currentToast.setGravity(Gravity.CENTER, 0, 0);
					// 显示这个XToast
					currentToast.show();
				}
			}
		});
	}

	public static void showText(Context context, final String text) {
		showTextWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	public static void showTextWithDuration(final Context context,
			final String text, final int duration) {
		// Null or blank text posts nothing.
		if (!StringUtils.isEmpty(text)) {
			mainHandler.post(new Runnable() {
				public void run() {
					synchronized (lock) {
						if (null != currentToast) {
							currentToast.setText(text);
							currentToast.setDuration(duration);
						} else {
							// 创建一个toast对象
							currentToast = Toast.makeText(context, text,
									duration);
						}
						// 设置这个XToast显示的位置
						currentToast.setGravity(Gravity.CENTER, 0, 0);
						// 显示这个XToast
						currentToast.show();
					}
				}
			});
		}
	}

	/**
	 * Separate from currentToast; it is created and shown on the calling thread, and any exception
	 * there is only printed.
	 */
	private static Toast toast;

	public static void showSingleToast(Context context, int res) {
		if (null == context) {
			return;
		}
		try {
			if (null == toast) {
				toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
			} else {
				toast.setText(res);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showSingleText(Context context, String str) {
		if (null == context) {
			return;
		}
		try {
			if (null == toast) {
				toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
			} else {
				toast.setText(str);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showSingleTextWithDuration(Context context, String str,
			int dur) {
		if (null == context) {
			return;
		}
		try {
			if (null == toast) {
				// dur counts only when the toast is first created; later calls keep its current
				// duration.
				toast = Toast.makeText(context, str, dur);
			} else {
				toast.setText(str);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
