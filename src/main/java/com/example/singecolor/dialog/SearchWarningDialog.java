/*
 * Builds a dialog with no title bar around the search-warning layout, with a transparent window so
 * only the layout's own drawing shows. The caller registers an OnSearchWraningClickListener before
 * showing it. Confirm and cancel share one click handler: confirm calls onSureClic first, and then
 * either button dismisses the dialog.
 */
package com.example.singecolor.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.example.singecolor.R;

/**
 * Asks for confirmation before searching lamps again in a room that is already configured.
 */
public class SearchWarningDialog extends DialogFragment {

	public void setOnSearchWraningClickListener(OnSearchWraningClickListener onSearchWraningClickListener) {
		this.onSearchWraningClickListener = onSearchWraningClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so any layout params on its root are ignored
		// and the dialog window decides its size.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_searchwarning, null);
		dialogView.findViewById(R.id.searchwarning_ok).setOnClickListener(searchWarningClickListener);
		dialogView.findViewById(R.id.searchwarning_cancel).setOnClickListener(searchWarningClickListener);
		Dialog dialog = new Dialog(getActivity());
		// requestWindowFeature has to run before setContentView, because the framework throws once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		return dialog;
	}

	private OnClickListener searchWarningClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only confirm calls the listener; cancel and confirm both dismiss.
			if (v.getId() == R.id.searchwarning_ok && onSearchWraningClickListener != null) {
				onSearchWraningClickListener.onSureClic();
			}
			SearchWarningDialog.this.dismiss();
		}
	};

	public interface OnSearchWraningClickListener {
		void onSureClic();
	}

	/**
	 * Stays null until a listener is set; the click handler checks for null, so a dialog shown
	 * without a listener only dismisses.
	 */
	private OnSearchWraningClickListener onSearchWraningClickListener;
}
