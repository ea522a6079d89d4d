/*
 * Holds at most one toast and one each of the wait, input and alert dialogs in static fields. Each
 * show method builds its object only when the field is empty. Each miss method dismisses the
 * object and clears the field, so the next show builds a fresh one. Dialogs are shown before their
 * text is set, because their views exist only after onCreate.
 */
package com.ixvetor.rookie.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.rallevel.takeout.R;

public class ToastUtils {
	/**
	 * One Toast is shared by all callers, built with the context of the first showToast call.
	 */
	private static Toast mToast;
	/**
	 * Bound to the looper of the thread that first loads this class; the delayed cancels run
	 * there.
	 */
	private static Handler mHandler = new Handler();
	private static Context mContext;
	private static Runnable r = new Runnable() {
		public void run() {
			mToast.cancel();
		}
	};
	
	/**
	 * 显示Toast信息
	 * @param mContext
	 * @param text
	 * @param duration
	 */
	public static void showToast(Context mContext, String text, int duration) {
		// Drops the earlier call's pending cancel. For example, a call at 0 ms with 2000 and
		// another at 1500 ms with 2000 cancel at 3500 ms, not 2000.
		mHandler.removeCallbacks(r);
		if (mToast != null)
			mToast.setText(text);
		else
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mHandler.postDelayed(r, duration);
		mToast.show();
	}
	public static void showToast(Context mContext, int resId, int duration) {
		// The resource id is resolved through the given context.
		showToast(mContext, mContext.getResources().getString(resId), duration);
	}
	
	//这边把loginWaitDialog定义为一个全局变量。如果有多处的loginWaitDialog,会导致这里loginWaitDialog不为空，导致console无法取消
	private static DialogUtil loginWaitDialog;
	
	
	public static void showWaitDialog(Context context, String info, boolean cancelable) {
		// While a wait dialog exists, further calls are ignored, including their text.
		if (loginWaitDialog == null){
			// Type 1 selects the loading layout.
			loginWaitDialog = new DialogUtil(context, R.style.FullHeightDialog,1);
			loginWaitDialog.show();
			// Kept for missWaitDialog's finishing check.
			mContext = context;
			loginWaitDialog.setCancelable(cancelable);
			// A cancel goes through missWaitDialog so the field is cleared.
			loginWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					missWaitDialog();
				}
			});
			loginWaitDialog.setMyLoadingText(info);	
		}
	}
	
	public static boolean isWaitDialogShow() {
		// True only when a wait dialog exists and is on screen.
		if (loginWaitDialog!=null && loginWaitDialog.isShowing()) {
			return true;
		}
		return false;
	}
	
	public static void missWaitDialog() {
		// The cast requires the context to be an Activity. If it is finishing, nothing is
		// dismissed, but the reference is cleared so that the next call can show a new one.
		if (loginWaitDialog!=null && mContext!=null && !((Activity)mContext).isFinishing()) {
			loginWaitDialog.dismiss();
		}
		loginWaitDialog = null;
	}
	
	//自己的InputDialog对象
	private static AlertDialogUtil inputDialog = null;
	
	public static void showInputDialog(Context context, String info) {
		if (null == inputDialog) {
			// False selects input mode, with the number check on confirm.
			inputDialog = new AlertDialogUtil(context, R.style.FullHeightDialog, false);
			inputDialog.show();
			inputDialog.setTitle(info);
			// Not cancelable, so this listener fires only on an explicit cancel() call.
			inputDialog.setCancelable(false);
			inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					missInputDialog();
				}
			});
			inputDialog.setCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					missInputDialog();
				}
			});
		}
	}
	
	public static void setInputDialogConfirmListener(
			AlertDialogUtil.InputDialogConfirmClick inputDialogConfirmClick) {
		// Works only after showInputDialog has built the dialog. The callback must call
		// missInputDialog itself, since confirming does not close it.
		if (null != inputDialog) {
			inputDialog.setInputDialogConfirmClick(inputDialogConfirmClick);
		}
	}
	
	public static void missInputDialog() {
		if (null != inputDialog) {
			inputDialog.dismiss();
			inputDialog = null;
		}
	}
	
	//自己的AlertDIalog对象
	private static AlertDialogUtil alertDialog = null;
	
	public static void showAlertDialog(Context context, String info) {
		if (null == alertDialog) {
			// This field is shared with showOnlyConfirmAlertDialog, so only one alert exists at a
			// time.
			alertDialog = new AlertDialogUtil(context, R.style.FullHeightDialog, true);
			alertDialog.show();
			alertDialog.setShowText(info);
			alertDialog.setCancelable(false);
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					missAlertDialog();
				}
			});
			// Confirm has no action here until setAlertDialogConfirmListener sets one.
			alertDialog.setCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					missAlertDialog();
				}
			});
		} else if (!alertDialog.isShowing()) {
			// This path is reached when the dialog was dismissed without missAlertDialog. Earlier
			// listeners and a hidden cancel button carry over.
			alertDialog.show();
			alertDialog.setShowText(info);
			alertDialog.setCancelable(false);
		}
	}
	
	/**
	 * 显示对话框，包含一个确认按钮
	 * @param context
	 * @param info
	 */
	public static void showOnlyConfirmAlertDialog(Context context, String info) {
		if (null == alertDialog) {
			alertDialog = new AlertDialogUtil(context, R.style.FullHeightDialog, true);
			alertDialog.show();
			alertDialog.setShowText(info);
			alertDialog.hideCancleBtn();
			alertDialog.setCancelable(false);
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					missAlertDialog();
				}
			});
			alertDialog.setCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					missAlertDialog();
				}
			});
			// By default confirm just closes the dialog; setAlertDialogConfirmListener replaces
			// this, so its listener must close it too.
			alertDialog.setConfirmClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					missAlertDialog();
				}
			});
		} else if (!alertDialog.isShowing()) {
			alertDialog.show();
			alertDialog.setShowText(info);
			alertDialog.hideCancleBtn();
			alertDialog.setCancelable(false);
		}
	}
	
	public static void setAlertDialogConfirmListener(View.OnClickListener mListener) {
		if (null != alertDialog) {
			alertDialog.setConfirmClickListener(mListener);
		}
	}
	
	public static void setAlertDialogCancelListener(View.OnClickListener mListener) {
		if (null != alertDialog) {
			alertDialog.setCancelClickListener(mListener);
		}
	}
	
	public static void missAlertDialog() {
		if (null != alertDialog) {
			// Clearing the field lets the next show call build a new dialog.
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
}
