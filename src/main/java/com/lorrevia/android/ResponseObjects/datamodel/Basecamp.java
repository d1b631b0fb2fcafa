/*
 * Gson-mapped record of one basecamp: location, name, ID, address, type and image link, plus a
 * selection flag that toggle and setIsSelected change. A list of these is checked with
 * isAnyChannelSelected, and toString gives the name for any text display of an entry.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Basecamp {
    /**
     * Gson reads and writes this under the key "Status", with a capital S, since no SerializedName
     * renames it.
     */
    private String Status;

    private String lat;
    /**
     * The JSON key is "long", which is a Java keyword and so cannot be a field name.
     */
    @SerializedName("long")
    private String lng;
    private String city;
    private String baseCampName;
    private String basecampID;
    private String adress;
    private String baseCampType;
    private String imageUrl;
    private boolean isSelected;

    /**
     * Scans in list order and returns true at the first selected entry. An empty list gives false,
     * and a null list or a null entry throws NullPointerException.
     */
    public static boolean isAnyChannelSelected(ArrayList<Basecamp> newValue) {

        for(Basecamp basecamp : newValue) {

            if(basecamp.isSelected) {
                return true;
            }
        }
        return false;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getBasecampID() {
        return basecampID;
    }

    public void setBasecampID(String basecampID) {
        this.basecampID = basecampID;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getBaseCampName() {
        return baseCampName;
    }

    public void setBaseCampName(String baseCampName) {
        this.baseCampName = baseCampName;
    }

    public String getBaseCampType() {
        return baseCampType;
    }

    public void setBaseCampType(String baseCampType) {
        this.baseCampType = baseCampType;
    }

    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns just the name, or null if it is unset, so any text view of a Basecamp shows
     * baseCampName.
     */
    @Override
    public String toString() {
        return baseCampName;
    }

    public void toggle()
    {
        this.isSelected = !this.isSelected;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
