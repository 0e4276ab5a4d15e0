package com.zenvetia.mapmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Hashtable;

/**
 * Contents of a marker's info window: the contact's avatar, the marker's title and snippet. The
 * avatar comes from the path stored under the marker's id; without a readable image the given
 * drawable is shown, or none when it is 0.
 */
public class ContactInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    private Activity mActivity;
    private int mDefaultAvatarDrawableID;
    private Hashtable<String, String> mAvatarPathTable;

    public ContactInfoWindowAdapter(Activity activity, int defaultAvatarDrawableID, Hashtable<String, String> avatarPathTable)
    {
        mActivity = activity;
        mDefaultAvatarDrawableID = defaultAvatarDrawableID;
        mAvatarPathTable = avatarPathTable;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // null keeps the map's own window frame around getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        View view = mActivity.getLayoutInflater().inflate(R.layout.map_info_window, null);
        ImageView imageViewAvatar = (ImageView) view.findViewById(R.id.imageView_MapInfoAvatar);
        ((TextView) view.findViewById(R.id.textView_MapInfoTitle)).setText(MapUtil.filterNull(marker.getTitle()));
        ((TextView) view.findViewById(R.id.textView_MapInfoSnippet)).setText(MapUtil.filterNull(marker.getSnippet()));

        String avatarPath = mAvatarPathTable.get(marker.getId());
        Bitmap avatar = avatarPath == null || avatarPath.length() == 0 ? null : BitmapFactory.decodeFile(avatarPath);
        if (avatar != null)
        {
            imageViewAvatar.setImageBitmap(avatar);
        }
        else if (mDefaultAvatarDrawableID > 0)
        {
            imageViewAvatar.setImageResource(mDefaultAvatarDrawableID);
        }
        else
        {
            imageViewAvatar.setVisibility(View.GONE);
        }
        return view;
    }
}
