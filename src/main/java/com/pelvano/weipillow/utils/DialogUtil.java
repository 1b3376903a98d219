/*
 * Builds a full-width dialog anchored to the bottom of the screen, listing the given items with a
 * cancel row as the list footer, and returns it already shown. A tap on any row dismisses the
 * dialog. Only taps on real items reach the listener, which gets the item's index.
 */
package com.pelvano.weipillow.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.weipillow.R;

/**
 * 底部弹出的选项菜单, 最后一行是"取消"
 */
public class DialogUtil {

	public interface AlertDialogItemClickListener {
		void onClick(int id);
	}

	public static Dialog showAlert(int type, Context context, String title, String[] items,
			final AlertDialogItemClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
		View layout = View.inflate(context, R.layout.alert_dialog_menu_layout, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		// A null or empty title hides the title view instead of leaving a blank row.
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

		ListView listView = (ListView) layout.findViewById(R.id.dialog_content_list);
		View cancel = View.inflate(context, R.layout.alert_dialog_eixt_item, null);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		listView.addFooterView(cancel);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_item, R.id.tv_dialog_item, items));
		final int count = items.length;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Footer positions come after the items. With three items, the cancel row is
				// position 3 and fails position < 3, so it only closes the dialog.
				if (position < count) {
					listener.onClick(position);
				}
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setContentView(layout);
		// Touching outside also dismisses the dialog without calling the listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
