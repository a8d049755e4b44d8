/*
 * Shows a single warning message with one button that closes the dialog. The text is passed to the
 * constructor and stored in the fragment arguments. onCreateDialog reads it back from there before
 * putting it in the text view.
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
import android.widget.TextView;

import com.example.singecolor.R;

public class RoomWarningDialog extends DialogFragment {

	/**
	 * The message is kept in the arguments when the system recreates the fragment through the
	 * constructor below.
	 */
	public RoomWarningDialog(String warningContent) {
		this.warningContent = warningContent;
		Bundle arguments = new Bundle();
		arguments.putString("warningContent", warningContent);
		setArguments(arguments);
	}

	public RoomWarningDialog() {
	}
	
	private String warningContent;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_roomwarning, null);
		TextView content=(TextView) dialogView.findViewById(R.id.roomwarning_content);
		// Taken from the arguments rather than the field, because a recreated instance has only
		// the arguments.
		warningContent = getArguments().getString("warningContent");
		content.setText(warningContent);
		dialogView.findViewById(R.id.roomwarning_know).setOnClickListener(knowClickListener);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		return dialog;
	}

	/**
	 * This is the dialog's only action, and nothing is reported back to the caller.
	 */
	private OnClickListener knowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RoomWarningDialog.this.dismiss();
		}
	};
}
