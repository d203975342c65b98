/*
 * Holds one wave file's id, file name, short and long descriptions and URL, plus a selection flag.
 * All of these are filled through setters, since only the implicit no-arg constructor exists. It
 * declares Parcelable, and a set of public static strings hold lower-case names such as _id and
 * short_description.
 */
package com.selvevo.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WaveFileModel implements Parcelable {

    private String waveId;
    private String waveFilename;
    private String waveShortDesc;
    private String waveUrl;
    /**
     * Selection flag that stays false until setSetSelected is called; its accessors are
     * isSetSelected and setSetSelected.
     */
    private boolean setSelected;

    private  String waveLongDesc;


    /**
     * Public and static but not final, so any code can reassign these strings; each holds a plain
     * field-name string such as "_id".
     */
    public static String WAVE_ID = "_id";
    public static String WAVE_FILENAME = "filename";
    public static String WAVE_FILE = "file";
    public static String WAVE_SHORT_DESCRIPTION = "short_description";
    public static String WAVE_LONG_DESC = "long_description";
    public static String WAVE_URL="url";

    public String getWaveId() {
        return waveId;
    }

    public void setWaveId(String waveId) {
        this.waveId = waveId;
    }

    public String getWaveFilename() {
        return waveFilename;
    }

    public void setWaveFilename(String waveFilename) {
        this.waveFilename = waveFilename;
    }

    public String getWaveShortDesc() {
        return waveShortDesc;
    }

    public void setWaveShortDesc(String waveShortDesc) {
        this.waveShortDesc = waveShortDesc;
    }


    public String getWaveUrl() {
        return waveUrl;
    }

    public void setWaveUrl(String waveUrl) {
        this.waveUrl = waveUrl;
    }


    public String getWaveLongDesc() {
        return waveLongDesc;
    }

    public void setWaveLongDesc(String waveLongDesc) {
        this.waveLongDesc = waveLongDesc;
    }



       public boolean isSetSelected() {
             return setSelected;
           }

        public void setSetSelected(boolean setSelected) {
            this.setSelected = setSelected;
           }




    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    private static final long serialVersionUID = 0L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<WaveFileModel>() {
        public WaveFileModel createFromParcel(Parcel in) {
            return new WaveFileModel();
        }

        public WaveFileModel[] newArray(int size) {
            return new WaveFileModel[size];
        }
    };

}
