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
 * Tells the user no controller was found, with a retry button.
 */
public class NoConnectionDialog extends DialogFragment {

	/**
	 * Held only by this instance; with no listener set, retry just dismisses.
	 */
	public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
		this.onRetryClickListener = onRetryClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because the dialog becomes its parent in setContentView below.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_noconnection, null);
		dialogView.findViewById(R.id.d_noconnection_retry).setOnClickListener(retryClickListener);
		Dialog dialog = new Dialog(getActivity());
		// Must come before setContentView; Android does not allow window features to be requested
		// after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own background be the visible shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		return dialog;
	}

	private OnClickListener retryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed before the listener runs, so the caller can show this dialog again when
			// the retry times out.
			NoConnectionDialog.this.dismiss();
			if (onRetryClickListener != null) {
				onRetryClickListener.onClick();
			}
		}
	};

	public interface OnRetryClickListener {
		void onClick();
	}

	private OnRetryClickListener onRetryClickListener;
}
