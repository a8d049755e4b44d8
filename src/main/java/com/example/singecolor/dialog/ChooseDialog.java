/*
 * Shows a small menu of rename, edit and delete for one list item and reports the choice, with the
 * item's position, to an OnChooseClickListener. The caller constructs it with isDefault, then
 * calls setOnChooseClickList to supply the listener, name and position before showing it. A
 * default item gets no rename entry.
 */
package com.example.singecolor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.example.singecolor.R;

public class ChooseDialog extends DialogFragment {

	private String name;
	private int position;

	/**
	 * The name is passed only to renameClick, while the position goes to all three callbacks.
	 */
	public void setOnChooseClickList(OnChooseClickListener onChooseClickListener, String name, int position) {
		this.onChooseClickListener = onChooseClickListener;
		this.name = name;
		this.position = position;
	}

	private boolean isDefault = false;

	/**
	 * isDefault is kept in the arguments when the system recreates the fragment through the
	 * constructor below; the listener is lost then.
	 */
	public ChooseDialog(boolean isDefault) {
		this.isDefault = isDefault;
		Bundle arguments = new Bundle();
		arguments.putBoolean("isDefault", isDefault);
		setArguments(arguments);
	}

	public ChooseDialog() {
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read from the arguments rather than the field so that a recreated instance hides the
		// same entries.
		isDefault = getArguments().getBoolean("isDefault");
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
		// The rename entry and its divider line are hidden together for default items, leaving
		// only edit and delete.
		if (isDefault) {
			dialogView.findViewById(R.id.choosedialog_rename).setVisibility(View.GONE);
			dialogView.findViewById(R.id.choosedialog_line).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.choosedialog_rename).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.choosedialog_line).setVisibility(View.VISIBLE);
		}
		dialogView.findViewById(R.id.choosedialog_rename).setOnClickListener(dialogClickListener);
		dialogView.findViewById(R.id.choosedialog_edit).setOnClickListener(dialogClickListener);
		dialogView.findViewById(R.id.choosedialog_del).setOnClickListener(dialogClickListener);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		return dialog;
	}

	private OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a listener a click still closes the dialog but reports nothing.
			if (onChooseClickListener != null) {
				switch (v.getId()) {
				case R.id.choosedialog_rename:
					onChooseClickListener.renameClick(position, name);
					break;
				case R.id.choosedialog_edit:
					onChooseClickListener.editClick(position);
					break;
				case R.id.choosedialog_del:
					onChooseClickListener.delClick(position);
					break;

				default:
					break;
				}
			}

			// Every click, whichever entry it hits, dismisses the dialog after the callback
			// returns.
			ChooseDialog.this.dismiss();
		}
	};

	public interface OnChooseClickListener {
		void renameClick(int position, String name);

		void editClick(int position);

		void delClick(int position);
	}

	private OnChooseClickListener onChooseClickListener;
}
