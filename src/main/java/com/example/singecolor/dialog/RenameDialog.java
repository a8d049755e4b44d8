/*
 * Asks the user for a new name in a text field and hands it to an OnSureClickListener when OK is
 * pressed with non-blank text. setCreateHint sets the hint shown in the empty field, either before
 * the dialog is built or while it is showing.
 */
package com.example.singecolor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.example.singecolor.R;

public class RenameDialog extends DialogFragment {

	private String name = "";
	private EditText editName;

	public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
		this.onSureClickListener = onSureClickListener;
	}

	/**
	 * Stored for onCreateDialog and, if the view already exists, applied at once.
	 */
	public void setCreateHint(String name) {
		this.name = name;
		if (editName != null) {
			editName.setHint(name);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
		editName = (EditText) dialogView.findViewById(R.id.rename_name);
		editName.setHint(name);
		dialogView.findViewById(R.id.rename_ok).setOnClickListener(renameClickListener);
		dialogView.findViewById(R.id.rename_cancel).setOnClickListener(renameClickListener);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		return dialog;
	}

	private OnClickListener renameClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = editName.getText().toString();
			switch (v.getId()) {
			case R.id.rename_ok:
				// Whitespace-only input is ignored, but a non-blank name is passed untrimmed,
				// including any leading or trailing spaces.
				if (onSureClickListener != null && !TextUtils.isEmpty(name.trim())) {
					onSureClickListener.onClick(name);
				}
				break;

			// Cancel and any other button fall through to dismissal without a callback.
			default:
				break;
			}
			RenameDialog.this.dismiss();
		}
	};

	public interface OnSureClickListener {
		void onClick(String name);
	}

	private OnSureClickListener onSureClickListener;
}
