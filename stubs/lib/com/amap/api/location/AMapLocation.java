// Stand-in for AMap Location SDK's AMapLocation: an Android fix with the place names found for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    private String province;
    private String city;
    private String district;
    private String address;
    private String adCode;

    public AMapLocation(Location location) {
        super(location);
    }

    /** Takes the names of the place from a geocoder address; the address line also goes into extras "desc". */
    void setPlace(Address place) {
        province = place.getAdminArea();
        city = place.getLocality() != null ? place.getLocality() : place.getSubAdminArea();
        district = place.getSubLocality();
        address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
        adCode = place.getPostalCode();
        Bundle extras = getExtras() != null ? new Bundle(getExtras()) : new Bundle();
        extras.putString("desc", address);
        setExtras(extras);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }
}
