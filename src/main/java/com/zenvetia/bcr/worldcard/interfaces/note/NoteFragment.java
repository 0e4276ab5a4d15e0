/*
 * Hosts the note editor for a card inside a NoteActivity and keeps the activity's mContentEditing
 * equal to the editor text on every change. onAttach stores the host and restores the card ID,
 * onCreateView builds the editor and toolbar, and onActivityCreated fills them, so mEditText and
 * mButtonSave must exist before that last step runs. In edit mode 0 the card's note is loaded from
 * the database, and the save button is shown. In any other mode the editor shows whatever
 * mContentEditing the activity already holds, and the save button is hidden. The back and save
 * buttons hand control to the activity's finishChecking and finishSaving.
 */
package com.zenvetia.bcr.worldcard.interfaces.note;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.TimeZone;

/**
 * Fragment for Note
 *
 */
public class NoteFragment extends Fragment {
    /**
     * The host is cast to NoteActivity throughout, so attaching this fragment to any other
     * activity throws ClassCastException.
     */
    private Activity mActivity;
    private EditText mEditText;
    private FrameLayout mButtonSave;
    /**
     * Set by newInstance, but reread from the arguments in onAttach because a fragment rebuilt by
     * the framework through its no-argument constructor loses this field.
     */
    private String mCardID;

    /**
     * Creates a fragment for the given card. The ID is kept in a field and in the arguments, and
     * used only in edit mode 0, to read that card's note from the database.
     */
    public static synchronized NoteFragment newInstance(String cardID) {
        NoteFragment fragment = new NoteFragment();
        fragment.mCardID = cardID;
        Bundle args = new Bundle();
        args.putString("card_id", cardID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        if (getArguments() != null) {
            mCardID = getArguments().getString("card_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_note, container, false);

        mEditText = (EditText) root.findViewById(R.id.editText_Note);
        // Only onTextChanged does work: it copies the whole text into the activity on every edit.
        // This also fires for the setText calls below.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((NoteActivity) getActivity()).mContentEditing = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //----- Left Tool bar area -----//
        FrameLayout mButtonBack = (FrameLayout) root.findViewById(R.id.frameLayout_BackButton);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NoteActivity) getActivity()).finishChecking();
            }
        });

        //----- Right Tool bar area -----//
        FrameLayout mButtonAppendDate = (FrameLayout) root.findViewById(R.id.frameLayout_DateButton);
        mButtonAppendDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inserted text is a newline plus a 10-character slash-separated date in the
                // default time zone, 11 characters in all.
                String dateTimeText = "\n" + DateTimeUtil.getCurrentDate("yyyy'/'MM'/'dd", TimeZone.getDefault());
                // Example: with the cursor at 5, the text is inserted at index 5 and the cursor is
                // then moved to 5 + 11 = 16, just past the date.
                int cursorPosition = mEditText.getSelectionStart();
                ((NoteActivity) getActivity()).mContentEditing = new StringBuilder(((NoteActivity) getActivity()).mContentEditing).insert(cursorPosition, dateTimeText).toString();
                // setText triggers onTextChanged, which writes the same string back to
                // mContentEditing.
                mEditText.setText(((NoteActivity) getActivity()).mContentEditing);
                mEditText.setSelection(cursorPosition + dateTimeText.length());
            }
        });

        mButtonSave = (FrameLayout) root.findViewById(R.id.frameLayout_SaveButton);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NoteActivity) getActivity()).finishSaving();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only edit mode 0 reads the stored note. Other modes keep the activity's existing draft.
        if (((NoteActivity) mActivity).mEditMode == 0) {
            ((NoteActivity) mActivity).mContentEditing = DBManager.mCard.queryCardNote(mCardID);
            // A non-empty note gets a leading line separator. mContentSaved is set to the same
            // prefixed string, so the text loaded here matches the saved copy.
            if (StringUtil.isValid(((NoteActivity) mActivity).mContentEditing)) {
                ((NoteActivity) mActivity).mContentEditing = System.getProperty("line.separator") + ((NoteActivity) mActivity).mContentEditing;
            }
            ((NoteActivity) mActivity).mContentSaved = ((NoteActivity) mActivity).mContentEditing;
        }

        mEditText.setText(((NoteActivity) mActivity).mContentEditing);

        if (((NoteActivity) mActivity).mEditMode == 0) {
            mButtonSave.setVisibility(View.VISIBLE);
            // The button's space is restored to the standard toolbar width when it is shown. When
            // it is hidden, the width is shrunk to 1 pixel while staying INVISIBLE.
            mButtonSave.getLayoutParams().width = (int) getResources().getDimension(R.dimen.width_toolbar_button_area);
        } else {
            mButtonSave.setVisibility(View.INVISIBLE);
            mButtonSave.getLayoutParams().width = 1;
        }
    }
}
