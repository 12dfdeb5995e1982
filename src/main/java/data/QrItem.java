/*
 * Holds one check-in record that travels between screens as a Parcelable and is stored in QRData
 * through QRDataDao_Impl. Parceling covers every field, the input fields included; the database
 * stores all fields except the input fields. A new item has pkId 0, which the insert turns into a
 * database-assigned key.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One check-in: the QR it is for, where it happened and the fields to fill in. Stored in QRData
 * while offline, identified there by pkId.
 */
public class QrItem implements Parcelable {
    /**
     * Stays 0 until the item is loaded from QRData; delete uses it to find the row.
     */
    private int pkId;
    private String qrCodeId;
    private String sntId;
    private String returnMessage;
    private String latitude;
    private String longitude;
    private String formTitle;
    /**
     * Nullable, so an unset value is stored and parceled as null rather than 0.
     */
    private Integer allowMultipleScan;
    private Integer showInputAsButton;
    /**
     * Final and shared: both list getters return this same list, so callers fill it in place.
     */
    private final List<QRInputField> inputFields = new ArrayList<>();

    public QrItem(String qrCodeId, String sntId, String returnMessage) {
        this.qrCodeId = qrCodeId;
        this.sntId = sntId;
        this.returnMessage = returnMessage;
    }

    protected QrItem(Parcel in) {
        pkId = in.readInt();
        qrCodeId = in.readString();
        sntId = in.readString();
        returnMessage = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        formTitle = in.readString();
        // readValue pairs with writeValue and restores null as well as a number.
        allowMultipleScan = (Integer) in.readValue(Integer.class.getClassLoader());
        showInputAsButton = (Integer) in.readValue(Integer.class.getClassLoader());
        // Appends to the list, which is still empty here; it must stay last to match
        // writeToParcel.
        in.readTypedList(inputFields, QRInputField.CREATOR);
    }

    public int getPkId() {
        return pkId;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public String getQrCodeId() {
        return qrCodeId;
    }

    public String getSntId() {
        return sntId;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The heading shown above the check-in form.
     */
    public String getMessage() {
        // Returns formTitle, which QRDataDao_Impl stores in the formTitle column.
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public Integer getAllowMultipleScan() {
        return allowMultipleScan;
    }

    public void setAllowMultipleScan(Integer allowMultipleScan) {
        this.allowMultipleScan = allowMultipleScan;
    }

    /**
     * 0 shows the fields as text inputs, anything else as one group of choice buttons.
     */
    public Integer getInputType() {
        return showInputAsButton;
    }

    public void setShowInputAsButton(Integer showInputAsButton) {
        this.showInputAsButton = showInputAsButton;
    }

    public List<QRInputField> getInputFields() {
        return inputFields;
    }

    /**
     * The same list as getInputFields, not a copy.
     */
    public List<QRInputField> getFields() {
        return inputFields;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field.
        dest.writeInt(pkId);
        dest.writeString(qrCodeId);
        dest.writeString(sntId);
        dest.writeString(returnMessage);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(formTitle);
        dest.writeValue(allowMultipleScan);
        dest.writeValue(showInputAsButton);
        dest.writeTypedList(inputFields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QrItem> CREATOR = new Creator<QrItem>() {
        @Override
        public QrItem createFromParcel(Parcel in) {
            return new QrItem(in);
        }

        @Override
        public QrItem[] newArray(int size) {
            return new QrItem[size];
        }
    };
}
