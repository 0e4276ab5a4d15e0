package com.zenvetia.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.util.ArrayList;

/**
 * The recognition languages of the camera's language popup, one name (string resource id) a
 * row.
 */
public class CameraLanguageAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Integer> mLanguage;

    public CameraLanguageAdapter(Context aContext, ArrayList<Integer> aLanguage) {
        mContext = aContext;
        mLanguage = aLanguage;
    }

    @Override
    public int getCount() {
        return mLanguage == null ? 0 : mLanguage.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return mLanguage.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        TextView row = (TextView) aConvertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.camera_language_item, aParent, false);
        }
        row.setText(mLanguage.get(aPosition));
        return row;
    }
}
