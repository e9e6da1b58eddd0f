package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable address record. Its parcel layout is three arrays (strings, then ints, then
 * booleans), written and read back in that order.
 */
public class AddressData implements Parcelable{

    private String recipientName;
    private String mobileNumber;
    private String addressLine1;
    private String addressLine2;
    private String landmark;
    private String city;
    private AddressType addressType;
    private String state;
    private String pincode;
    private String country;
    private int addressId;
    private boolean defaultAddress;

    /* Constructors*/
    public AddressData(){
        //Empty
    }

    /**
     * country, addressId and defaultAddress are not set here and stay null, 0 and false until
     * their setters are called.
     */
    public AddressData(String recipientName, String mobileNumber, String addressLine1, String addressLine2,
                       String landmark, String city, AddressType addressType, String state, String pincode){
        this.recipientName = recipientName;
        this.mobileNumber = mobileNumber;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.landmark = landmark;
        this.city = city;
        this.addressType = addressType;
        this.state = state;
        this.pincode = pincode;
    }

    /* Getters & Setters */
    public String getRecipientName(){
        return recipientName;
    }

    public void setRecipientName(String recipientName){
        this.recipientName = recipientName;
    }

    public String getMobileNumber(){
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber){
        this.mobileNumber = mobileNumber;
    }

    public String getAddressLine1(){
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1){
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2(){
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2){
        this.addressLine2 = addressLine2;
    }

    public String getLandmark(){
        return landmark;
    }

    public void setLandmark(String landmark){
        this.landmark = landmark;
    }

    public String getCity(){
        return city;
    }

    public void setCity(String city){
        this.city = city;
    }

    public AddressType getAddressType(){
        return addressType;
    }

    public void setAddressType(AddressType addressType){
        this.addressType = addressType;
    }

    public String getState(){
        return state;
    }

    public void setState(String state){
        this.state = state;
    }

    /** The postal code, which this record keeps in recipientName. */
    public String getPostalCode(){
        return recipientName;
    }

    public String getPincode(){
        return pincode;
    }

    public void setPincode(String pincode){
        this.pincode = pincode;
    }

    public String getCountry(){
        return country;
    }

    public void setCountry(String country){
        this.country = country;
    }

    public int getAddressId(){
        return addressId;
    }

    public void setAddressId(int addressId){
        this.addressId = addressId;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // Nine strings in a fixed order. The Parcel constructor reads them back by index 0 to 8,
        // so adding, removing or reordering a field here needs the same change there.
        dest.writeStringArray(new String[]{recipientName,mobileNumber,
                addressLine1,addressLine2,landmark,city,state,pincode,country});
        // The address type travels as its enum ordinal, so reordering AddressType constants
        // changes what an existing parcel decodes to. Index 1 carries the address id.
        dest.writeIntArray(new int[]{addressType.ordinal(),addressId});
        dest.writeBooleanArray(new boolean[]{defaultAddress});
    }

    /**
     * Rebuilds an address from the layout writeToParcel produces: nine strings, then two ints,
     * then one boolean.
     */
    public AddressData(Parcel parcel){
        // readStringArray fills an array of the length that was written, so this size must match
        // the nine strings written.
        String[] stringArray = new String[9];
        parcel.readStringArray(stringArray);
        this.recipientName = stringArray[0];
        this.mobileNumber = stringArray[1];
        this.addressLine1 = stringArray[2];
        this.addressLine2 = stringArray[3];
        this.landmark = stringArray[4];
        this.city = stringArray[5];
        this.state = stringArray[6];
        this.pincode = stringArray[7];
        this.country= stringArray[8];

        int[] intArray = new int[2];
        parcel.readIntArray(intArray);
        // Maps the ordinal back to the constant. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        this.addressType = AddressType.values()[intArray[0]];
        this.addressId = intArray[1];

        // One boolean, defaultAddress, wrapped in an array to match writeBooleanArray.
        boolean[] booleanArray = new boolean[1];
        parcel.readBooleanArray(booleanArray);
        this.defaultAddress = booleanArray[0];

    }

    public static final Creator CREATOR = new AddressDataCreator();

}
