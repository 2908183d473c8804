/*
 * Holds one station's four fields and can write them to, and rebuild them from, a Parcel.
 */
package com.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One station: its index in the list, name, stream URL and category. Parcelable, so the list
 * travels to RadioService inside the start intent.
 */
public class RadioObject implements Parcelable {
    private int id;
    private String name;
    private String streamUrl;
    private String category;

    public RadioObject(int id, String name, String streamUrl, String category) {
        this.id = id;
        this.name = name;
        this.streamUrl = streamUrl;
        this.category = category;
    }

    protected RadioObject(Parcel in) {
        // Reads the fields in the order writeToParcel writes them; changing one order without the
        // other mixes up the strings.
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(streamUrl);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used to rebuild stations from a parcel; Host reads the list back with this class's loader
     * set on the intent's extras.
     */
    public static final Creator<RadioObject> CREATOR = new Creator<RadioObject>() {
        @Override
        public RadioObject createFromParcel(Parcel in) {
            return new RadioObject(in);
        }

        @Override
        public RadioObject[] newArray(int size) {
            return new RadioObject[size];
        }
    };
}
