package com.zenvetia.mapmanager.model;

/**
 * An address in parts, from the largest to the smallest, as MapManager.normalizeAddressString
 * takes them. The country is a two-letter code.
 */
public class MapAddress
{
    public String mProvince;
    public String mCity;
    public String mCounty;
    public String mAddress;
    public String mCountry;

    public MapAddress(String province, String city, String county, String address, String country)
    {
        mProvince = province;
        mCity = city;
        mCounty = county;
        mAddress = address;
        mCountry = country;
    }
}
