/*
 * Lets the user choose which timestamp to filter on and a date range, then checks the range and
 * hands it back to the calling screen. A preset in the range spinner fills both text boxes counted
 * back from today, and the boxes can still be typed into afterwards. On OK, both texts go through
 * isDate and an order check. Only a valid range is put into the result intent and the activity
 * finished; otherwise a toast is shown and the screen stays open.
 */
package com.zenvetia.bcr.worldcard.interfaces.advancedsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.AdvancedSearchDateActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the date condition of the advanced search: created (18) or modified (19) time, and a
 * range (yyyy-MM-dd, either end may stay empty). The range choice (INTENT_DATE_VALUE_TYPE) is
 * 0 any dates typed in, 1 the last 7 days, 2 the last 30 days, 3 the last year. "OK" returns the
 * condition in the result extras.
 */
public class AdvancedSearchDateFragment extends Fragment
{
    /**
     * Days back from today for each range spinner position. Position 0 has no preset and leaves
     * the typed dates alone.
     */
    private static final int[] RANGE_DAYS = { 0, 7, 30, 365 };

    private RadioButton mRadioModified;
    private Spinner mSpinnerRange;
    private EditText mEditTextStart;
    private EditText mEditTextEnd;

    public static synchronized AdvancedSearchDateFragment newInstance()
    {
        return new AdvancedSearchDateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_advancedsearch_date, container, false);

        mRadioModified = (RadioButton) rootView.findViewById(R.id.radioButton_Modified);
        mSpinnerRange = (Spinner) rootView.findViewById(R.id.spinner_Range);
        mEditTextStart = (EditText) rootView.findViewById(R.id.editText_Start);
        mEditTextEnd = (EditText) rootView.findViewById(R.id.editText_End);

        mSpinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only preset positions refill the boxes. For example, position 2 sets the end to
                // today and the start to 30 days earlier, taken from the device calendar's current
                // time.
                if (position > 0 && position < RANGE_DAYS.length) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Calendar calendar = Calendar.getInstance();
                    // The end is written before the calendar is moved back, because the same
                    // Calendar instance then yields the start.
                    mEditTextEnd.setText(format.format(calendar.getTime()));
                    calendar.add(Calendar.DAY_OF_MONTH, -RANGE_DAYS[position]);
                    mEditTextStart.setText(format.format(calendar.getTime()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        rootView.findViewById(R.id.button_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String start = mEditTextStart.getText().toString().trim();
                String end = mEditTextEnd.getText().toString().trim();
                // The range is refused when both ends are empty, when either end is not a real
                // yyyy-MM-dd date, or when the start comes after the end. A plain string compare
                // is enough here because both strings share the same zero-padded yyyy-MM-dd form,
                // so text order equals date order.
                if ((start.length() == 0 && end.length() == 0) || !isDate(start) || !isDate(end)
                        || (start.length() > 0 && end.length() > 0 && start.compareTo(end) > 0)) {
                    Toast.makeText(getActivity(), R.string.Tip_WrongDateRange, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent data = new Intent();
                // 19 when the modified button is checked, otherwise 18 for the created time.
                data.putExtra(AdvancedSearchDateActivity.INTENT_DATE_TYPE, mRadioModified.isChecked() ? 19 : 18);
                data.putExtra(AdvancedSearchDateActivity.INTENT_DATE_VALUE_TYPE, mSpinnerRange.getSelectedItemPosition());
                data.putExtra(AdvancedSearchDateActivity.INTENT_DATE_START, start);
                data.putExtra(AdvancedSearchDateActivity.INTENT_DATE_END, end);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        return rootView;
    }

    /** An empty text or a yyyy-MM-dd date. */
    private static boolean isDate(String aText)
    {
        // A single empty end is allowed here; the caller only refuses both ends being empty.
        if (aText.length() == 0)
            return true;
        // The pattern check keeps out forms the parser would accept, such as a one-digit month or
        // trailing text after the day.
        if (!aText.matches("\\d{4}-\\d{2}-\\d{2}"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Non-lenient parsing rejects out-of-range parts, such as month 13 or day 30 of February,
        // instead of rolling them into a later date.
        format.setLenient(false);
        try {
            format.parse(aText);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
