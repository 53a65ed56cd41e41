/*
 * Describes one app release that travels two ways: Jackson reads it from JSON through the
 * no-argument constructor and setters, and Android moves it between components as a Parcelable.
 * The Parcel constructor must read the fields in exactly the order and types that writeToParcel
 * writes them, since a Parcel carries no field names. Adding a field therefore means changing both
 * places in step, or every later field is read wrong.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Version implements Parcelable {

    /**
     * Android finds this static CREATOR to rebuild a Version from a Parcel and to allocate arrays
     * of them.
     */
    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    private String versionName;
    private int versionCode;
    private String path;
    private String releaseNotes;
    private boolean forceUpdate;

    public Version() {
    }

    protected Version(Parcel in) {
        versionName = in.readString();
        versionCode = in.readInt();
        path = in.readString();
        releaseNotes = in.readString();
        // The flag goes over as one byte, 1 or 0, and any non-zero byte reads back as true.
        forceUpdate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(path);
        dest.writeString(releaseNotes);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
