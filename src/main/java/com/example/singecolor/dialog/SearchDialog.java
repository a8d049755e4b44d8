/*
 * Shows a single explanatory image as an untitled dialog and closes it when the image is tapped.
 */
package com.example.singecolor.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.example.singecolor.R;

public class SearchDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ImageView img = new ImageView(getActivity());
		img.setImageResource(R.drawable.lamp_explain_bg);
		img.setOnClickListener(dialogClickListener);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the image visible, without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(img);
		return dialog;
	}

	/**
	 * Any tap on the image dismisses the dialog, and no result is reported.
	 */
	private OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			SearchDialog.this.dismiss();
		}
	};
}
