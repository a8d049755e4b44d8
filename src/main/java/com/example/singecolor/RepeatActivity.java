/*
 * Lets the user pick the weekdays a schedule repeats on. Seven boolean extras, mon to sun, arrive
 * in the starting intent and are shown as seven toggles plus an every-day toggle. They are
 * returned under the same keys with result code 60 when the screen is left. countChoose keeps the
 * every-day toggle in step with the seven days.
 */
package com.example.singecolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.singecolor.view.ChangeView;

public class RepeatActivity extends SCActivity {

	private ChangeView every;
	/**
	 * Index 0 is Monday and index 6 is Sunday, matching the order of ids, the extra keys and the
	 * layout cases below.
	 */
	private ChangeView[] week = new ChangeView[7];
	private final int RES_REPEAT = 60;
	private int[] ids = { R.id.repeart_mon, R.id.repeart_tue, R.id.repeart_wed, R.id.repeart_thu, R.id.repeart_fri, R.id.repeart_sat, R.id.repeart_sun };

	private View.OnClickListener everyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips the every-day toggle and copies its new state to all seven days, selecting or
			// clearing the whole week at once; countChoose is not needed since the result is all
			// or none.
			every.setChecked(!every.isChecked());
			for (int i = 0; i < 7; i++) {
				week[i].setChecked(every.isChecked());
			}
		}
	};

	private View.OnClickListener layoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicks arrive on the row layouts, not on the toggles. Each row flips its own day,
			// then countChoose re-derives the every-day state; for example, unchecking one day of
			// a full week clears it.
			switch (v.getId()) {
			case R.id.repeart_layoutmon:
				week[0].setChecked(!week[0].isChecked());
				break;
			case R.id.repeart_layouttue:
				week[1].setChecked(!week[1].isChecked());
				break;
			case R.id.repeart_layoutwed:
				week[2].setChecked(!week[2].isChecked());
				break;
			case R.id.repeart_layoutthu:
				week[3].setChecked(!week[3].isChecked());
				break;
			case R.id.repeart_layoutfri:
				week[4].setChecked(!week[4].isChecked());
				break;
			case R.id.repeart_layoutsat:
				week[5].setChecked(!week[5].isChecked());
				break;
			case R.id.repeart_layoutsun:
				week[6].setChecked(!week[6].isChecked());
				break;
			default:
				break;
			}
			countChoose();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeart);

		every = (ChangeView) findViewById(R.id.repeart_every);

		for (int i = 0; i < 7; i++) {
			week[i] = (ChangeView) findViewById(ids[i]);
		}
		// getExtras() must be non-null; a missing key reads as false, so an intent without these
		// keys opens with no days chosen.
		week[0].setChecked(getIntent().getExtras().getBoolean("mon"));
		week[1].setChecked(getIntent().getExtras().getBoolean("tue"));
		week[2].setChecked(getIntent().getExtras().getBoolean("wed"));
		week[3].setChecked(getIntent().getExtras().getBoolean("thu"));
		week[4].setChecked(getIntent().getExtras().getBoolean("fri"));
		week[5].setChecked(getIntent().getExtras().getBoolean("sat"));
		week[6].setChecked(getIntent().getExtras().getBoolean("sun"));

		countChoose();

		findViewById(R.id.back).setOnClickListener(backClickListener);
		findViewById(R.id.repeart_layoutevery).setOnClickListener(everyClickListener);
		findViewById(R.id.repeart_layoutmon).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layouttue).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layoutwed).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layoutthu).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layoutfri).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layoutsat).setOnClickListener(layoutClickListener);
		findViewById(R.id.repeart_layoutsun).setOnClickListener(layoutClickListener);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before finishing, and back() does that for the system back key
		// too.
		back();
		super.onBackPressed();
	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("mon", week[0].isChecked());
		intent.putExtra("tue", week[1].isChecked());
		intent.putExtra("wed", week[2].isChecked());
		intent.putExtra("thu", week[3].isChecked());
		intent.putExtra("fri", week[4].isChecked());
		intent.putExtra("sat", week[5].isChecked());
		intent.putExtra("sun", week[6].isChecked());

		// Result code RES_REPEAT (60) carries the seven flags under the same keys they arrived
		// with.
		setResult(RES_REPEAT, intent);

		this.finish();
	}

	private void countChoose() {
		int count = 0;
		for (int i = 0; i < 7; i++) {
			if (week[i].isChecked()) {
				count++;
			}
		}
		// The every-day toggle is checked only when all seven days are checked.
		if (count == 7) {
			every.setChecked(true);
		} else {
			every.setChecked(false);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back:
				back();
				break;

			default:
				break;
			}
		}
	};
}
