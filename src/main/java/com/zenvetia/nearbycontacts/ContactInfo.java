package com.zenvetia.nearbycontacts;

import com.zenvetia.mapmanager.model.MapGeoPoint;

/**
 * One row of the nearby-contacts list: a card, the texts shown for it, where it is and how far
 * away in kilometres.
 */
public class ContactInfo
{
    public String mID;
    public String mPrimaryText;
    public String mSecondaryText;
    public String mTertiaryText;
    public MapGeoPoint mGeoPoint;
    public double mDistance;

    public ContactInfo(String id, String primaryText, String secondaryText, String tertiaryText, MapGeoPoint geoPoint, double distance)
    {
        mID = id;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        mTertiaryText = tertiaryText;
        mGeoPoint = geoPoint;
        mDistance = distance;
    }
}
