/*
 * Builds preset AlertDialog builders for a confirm prompt, an item list and a single-choice list,
 * each with a cancel button that only closes the dialog. The builders are returned unshown, so
 * callers can add more before calling show. All of them start from getDialog, and the untitled
 * list builder calls the titled one with an empty title.
 */
package com.obtetro.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 对话框辅助类：确认、选择、单选对话框（返回 Builder，由调用者 show）
 */
public class DialogHelp {

	/** 一个普通的对话框 Builder */
	public static AlertDialog.Builder getDialog(Context context) {
		return new AlertDialog.Builder(context);
	}

	/** 确认对话框：消息、"确定"（执行 onOkClickListener）和"取消" */
	public static AlertDialog.Builder getConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener onOkClickListener) {
		// A null listener on the cancel button means the button only closes the dialog.
		return getDialog(context)
				.setMessage(message)
				.setPositiveButton("确定", onOkClickListener)
				.setNegativeButton("取消", null);
	}

	/** 带标题的选择对话框 */
	public static AlertDialog.Builder getSelectDialog(Context context, String title,
			String[] arrays, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = getDialog(context);
		builder.setItems(arrays, onClickListener);
		// A blank title, including the empty one passed by the untitled overload, leaves the
		// dialog without a title.
		if (!StringUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// The cancel button takes the positive slot here, while the other builders put it in the
		// negative slot.
		builder.setPositiveButton("取消", null);
		return builder;
	}

	/** 不带标题的选择对话框 */
	public static AlertDialog.Builder getSelectDialog(Context context, String[] arrays,
			DialogInterface.OnClickListener onClickListener) {
		return getSelectDialog(context, "", arrays, onClickListener);
	}

	/** 单选对话框，selectIndex 为初始选中项 */
	public static AlertDialog.Builder getSingleChoiceDialog(Context context, String[] arrays,
			int selectIndex, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = getDialog(context);
		// selectIndex marks which row is checked when the dialog opens, and -1 checks none.
		builder.setSingleChoiceItems(arrays, selectIndex, onClickListener);
		builder.setNegativeButton("取消", null);
		return builder;
	}
}
