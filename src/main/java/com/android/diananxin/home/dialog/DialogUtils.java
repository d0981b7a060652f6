/*
 * Builds dialogs in the transparent frame style that sit at the bottom of the screen, span its
 * full width and wrap their content in height. createListDialog inflates a list layout and wires
 * in the caller's adapter and item click listener, while createViewDialog wraps any view the
 * caller supplies. Both return the dialog unshown, so the caller decides when to call show.
 */
package com.android.diananxin.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.ui.BaseListAdapter;
import com.android.diananxin.R;

public class DialogUtils {

	public static Dialog createListDialog(Activity context, BaseListAdapter<?> adapter, AdapterView.OnItemClickListener onItemClickListener) {
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle1);
		View view = context.getLayoutInflater().inflate(R.layout.home_listview_padding250, null);
		// A touch handled by the layout's root itself, rather than by the list, hides the dialog
		// and is consumed. Hide keeps the dialog object, so the same instance can be shown again.
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				dialog.hide();
				return true;
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listView);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setGravity(Gravity.BOTTOM); // 把工具栏显示在底部

		// These are the window's own attributes. Setting width and height on them and passing them
		// to onWindowAttributesChanged makes the dialog span the screen width.
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.FILL_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);

		dialog.onWindowAttributesChanged(p);

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	public static Dialog createViewDialog(Activity context,View view) {
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle1);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 把工具栏显示在底部
		dialog.setCanceledOnTouchOutside(true);
		
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.FILL_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		dialog.onWindowAttributesChanged(p);
		
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
}
