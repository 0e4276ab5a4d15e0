/*
 * Browses the file system as a list for choosing files. showFolder fills mEntries with a folder's
 * sub-folders and then its matching files, and rebuilds the list. onEntryClick either descends
 * into a folder or toggles a file in mChosen, and refreshChecks redraws the check marks from
 * mChosen after each change. mChosen holds absolute paths and outlives folder changes, so picks
 * from several folders collect together. The language spinner updates mLanguage, which
 * finishWithResult packs into the FEResult with the chosen paths for OK only.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * Lets the user walk the folders below the starting folder of the FEPref and choose files of its
 * extension (up to its maximum count), with a recognition language for them. Done returns
 * RESULT_OK with an FEResult under "FERESULT"; Back returns RESULT_CANCELED with an FEResult that
 * carries only the language chosen.
 */
public class FileExplorerMainActivity extends Activity {

    /**
     * Settings from the launching intent; everything after onCreate's null check relies on them
     * being present.
     */
    private FEPref mPref;
    /**
     * Folder now shown; Back and the sort button work from it.
     */
    private File mFolder;
    /**
     * Rows of the list in display order, so a list position indexes straight into this list.
     */
    private final ArrayList<File> mEntries = new ArrayList<File>();
    /**
     * Chosen files as absolute paths, in the order they were picked; as a set it never counts a
     * path twice.
     */
    private final LinkedHashSet<String> mChosen = new LinkedHashSet<String>();
    private boolean mSortByDate = false;
    private byte mLanguage;

    private ListView mListView;
    private TextView mTextViewPath;
    private ImageButton mButtonSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = (FEPref) getIntent().getSerializableExtra("FILE_EXPLORER_PREF");
        // Without settings there is nothing to show, so the screen cancels at once.
        if (mPref == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mLanguage = mPref.mLanguage;
        setContentView(mPref.mLayoutRes != 0 ? mPref.mLayoutRes : R.layout.mobile_file_explorer_main_layout);

        mTextViewPath = (TextView) findViewById(R.id.textView_fe_path);
        mListView = (ListView) findViewById(R.id.listView_fe_files);
        mListView.setChoiceMode(mPref.mMultiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });

        ImageButton buttonSort = (ImageButton) findViewById(R.id.imageButton_fe_sort);
        setButtonImage(buttonSort, mPref.mSortRes);
        buttonSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortByDate = !mSortByDate;
                showFolder(mFolder);
            }
        });
        mButtonSelectAll = (ImageButton) findViewById(R.id.imageButton_fe_select_all);
        // Select-all is hidden in single-choice mode and when no select image is given.
        setButtonImage(mButtonSelectAll, mPref.mMultiSelect ? mPref.mSelectAllRes : 0);
        mButtonSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: when every file in this folder is already chosen it clears
                // them, otherwise it adds them.
                selectAll(!allChosen());
            }
        });
        Button buttonDone = (Button) findViewById(R.id.button_fe_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_OK);
            }
        });

        setLanguageBar();

        // A missing starting path, or one that is not a folder, falls back to the file system
        // root.
        File root = new File(mPref.mRootPath != null ? mPref.mRootPath : "/");
        showFolder(root.isDirectory() ? root : new File("/"));
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time until it is at the starting folder, where it leaves.
        // Starting at /sdcard and viewing /sdcard/Docs, Back shows /sdcard, and the next Back
        // cancels.
        File parent = mFolder.getParentFile();
        File root = new File(mPref.mRootPath != null ? mPref.mRootPath : "/");
        if (parent != null && !mFolder.equals(root)) {
            showFolder(parent);
        } else {
            finishWithResult(RESULT_CANCELED);
        }
    }

    private void setButtonImage(ImageButton aButton, int aRes) {
        if (aRes == 0) {
            aButton.setVisibility(View.GONE);
        } else {
            aButton.setImageResource(aRes);
        }
    }

    private void setLanguageBar() {
        View bar = findViewById(R.id.linearLayout_language);
        ArrayList<Byte> kernels = mPref.mLanguageKernelList;
        // The bar stays hidden unless language display is on and both the kernel list and the name
        // list are present.
        if (!mPref.mShowLanguage || kernels == null || kernels.isEmpty() || mPref.mLanguageResList == null) {
            bar.setVisibility(View.GONE);
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Integer res : mPref.mLanguageResList) {
            names.add(getString(res));
        }
        Spinner spinner = (Spinner) findViewById(R.id.spinner_fe_language);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselects the entry whose kernel equals the current language, failing that the default
        // language's name, and failing that the first entry. Both lists are used as parallel,
        // position for position.
        int index = kernels.indexOf(mLanguage);
        if (index < 0) {
            index = mPref.mLanguageResList.indexOf(mPref.mDefaultLanguageRes);
        }
        spinner.setSelection(Math.max(index, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position i of the spinner maps to kernel i, so the name list and the kernel list
                // must line up.
                mLanguage = mPref.mLanguageKernelList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Lists the sub-folders, then the files of the wanted extension, of aFolder. */
    private void showFolder(File aFolder) {
        mFolder = aFolder;
        mTextViewPath.setText(aFolder.getAbsolutePath());
        mEntries.clear();
        File[] files = aFolder.listFiles();
        ArrayList<File> folders = new ArrayList<File>();
        ArrayList<File> wanted = new ArrayList<File>();
        // listFiles gives null for an unreadable folder, which shows here as an empty list.
        for (File file : files != null ? Arrays.asList(files) : new ArrayList<File>()) {
            if (file.isHidden() && !mPref.mShowHidden) {
                continue;
            }
            if (file.isDirectory()) {
                folders.add(file);
            } else if (isWanted(file)) {
                wanted.add(file);
            }
        }
        // Date order puts the newest first; name order ignores case. Folders and files are sorted
        // separately so that folders always come first.
        Comparator<File> order = mSortByDate ? new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        } : new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(folders, order);
        Collections.sort(wanted, order);
        mEntries.addAll(folders);
        mEntries.addAll(wanted);

        ArrayList<String> names = new ArrayList<String>();
        for (File entry : mEntries) {
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        // Every row uses the multiple-choice layout, folders included; refreshChecks then sets the
        // checks from mChosen.
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        refreshChecks();
    }

    /**
     * With no extension setting, every file is accepted. Otherwise the setting may list several
     * extensions separated by a comma, semicolon or bar, compared without case: with "jpg; PNG",
     * "Card.JPG" and "a.png" match and "a.jpeg" does not.
     */
    private boolean isWanted(File aFile) {
        String ext = mPref.mExtension;
        if (ext == null || ext.length() == 0) {
            return true;
        }
        String name = aFile.getName().toLowerCase();
        for (String one : ext.toLowerCase().split("[,;|]")) {
            if (name.endsWith("." + one.trim())) {
                return true;
            }
        }
        return false;
    }

    private void onEntryClick(int aPosition) {
        File entry = mEntries.get(aPosition);
        if (entry.isDirectory()) {
            showFolder(entry);
            return;
        }
        String path = entry.getAbsolutePath();
        if (mChosen.contains(path)) {
            mChosen.remove(path);
        } else {
            // Single-choice mode drops the previous pick before adding, so at most one path is
            // held.
            if (!mPref.mMultiSelect) {
                mChosen.clear();
            }
            // At the maximum, the click is refused with a toast. With mMaxCount 3 and three files
            // chosen, a fourth is not added; with mMaxCount 0, every pick is refused.
            if (mChosen.size() >= mPref.mMaxCount) {
                Toast.makeText(this, getString(R.string.fe_max_files, mPref.mMaxCount), Toast.LENGTH_SHORT).show();
            } else {
                mChosen.add(path);
            }
        }
        refreshChecks();
    }

    /**
     * Folders are ignored, so a folder without files counts as all chosen.
     */
    private boolean allChosen() {
        for (File entry : mEntries) {
            if (!entry.isDirectory() && !mChosen.contains(entry.getAbsolutePath())) {
                return false;
            }
        }
        return true;
    }

    private void selectAll(boolean aSelect) {
        for (File entry : mEntries) {
            if (entry.isDirectory()) {
                continue;
            }
            if (!aSelect) {
                mChosen.remove(entry.getAbsolutePath());
            } else if (mChosen.size() < mPref.mMaxCount) {
                mChosen.add(entry.getAbsolutePath());
            }
        }
        refreshChecks();
    }

    private void refreshChecks() {
        for (int i = 0; i < mEntries.size(); i++) {
            mListView.setItemChecked(i, mChosen.contains(mEntries.get(i).getAbsolutePath()));
        }
        // The button shows the unselect image only when every file here is chosen and at least one
        // file is chosen, and only when both images are set.
        if (mPref.mMultiSelect && mPref.mUnSelectAllRes != 0 && mPref.mSelectAllRes != 0) {
            mButtonSelectAll.setImageResource(allChosen() && !mChosen.isEmpty() ? mPref.mUnSelectAllRes : mPref.mSelectAllRes);
        }
    }

    private void finishWithResult(int aResultCode) {
        FEResult result = new FEResult();
        result.mLanguage = mLanguage;
        if (aResultCode == RESULT_OK) {
            // Cancel leaves mAllPath null; OK gives the chosen paths in picking order, which may
            // be an empty array.
            result.mAllPath = mChosen.toArray(new String[0]);
        }
        Intent data = new Intent();
        data.putExtra("FERESULT", result);
        setResult(aResultCode, data);
        finish();
    }
}
