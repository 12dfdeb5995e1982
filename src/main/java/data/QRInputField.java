/*
 * Carries a field's id, type, label and current value, and can be passed between components as a
 * Parcelable. Only value can change after construction.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field a visitor fills in at check-in, with the value typed or chosen.
 */
public class QRInputField implements Parcelable {
    private final int id;
    private final int type;
    private final String label;
    private String value;

    public QRInputField(int id, int type, String label) {
        this.id = id;
        this.type = type;
        this.label = label;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, type, label, value. The two must change
     * together, or values land in the wrong fields.
     */
    protected QRInputField(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        label = in.readString();
        // value may be null, which writeString and readString carry through unchanged.
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<QRInputField> CREATOR = new Creator<QRInputField>() {
        @Override
        public QRInputField createFromParcel(Parcel in) {
            return new QRInputField(in);
        }

        @Override
        public QRInputField[] newArray(int size) {
            return new QRInputField[size];
        }
    };
}
