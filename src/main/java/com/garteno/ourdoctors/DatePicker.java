package com.garteno.ourdoctors;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date dialog fragment shown by AppointmentRequest.showDatePickerDialog; it opens on today's date.
 */
public class DatePicker extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, as DatePickerDialog expects, so May is 4.
		return new DatePickerDialog(getActivity(), null, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
}
