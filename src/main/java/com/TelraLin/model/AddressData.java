/*
 * Holds one delivery address and passes it between Android components as a Parcelable. Fields come
 * from the nine-argument constructor or from setters. writeToParcel packs them into three arrays:
 * nine strings, two ints and one boolean. The Parcel constructor unpacks those arrays by fixed
 * index, so the two methods must change together. The address type travels as its enum ordinal, so
 * reordering the AddressType constants changes how already-parceled data is read back.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressData implements Parcelable{

    private String pincode;
    private String city;
    private String state;
    private String name;
    private String street;
    private String mobileNumber;
    private AddressType addressType;
    private String email;
    private String landmark;
    private String label;
    private int addressId;
    private boolean defaultAddress;

    /* Constructors*/
    public AddressData(){
        //Empty
    }

    /**
     * label, addressId and defaultAddress are not set here and stay null, 0 and false until
     * their setters are called.
     */
    public AddressData(String pincode, String city, String state, String name,
                       String street, String mobileNumber, AddressType addressType, String email, String landmark){
        this.pincode = pincode;
        this.city = city;
        this.state = state;
        this.name = name;
        this.street = street;
        this.mobileNumber = mobileNumber;
        this.addressType = addressType;
        this.email = email;
        this.landmark = landmark;
    }

    /* Getters & Setters */
    public String getPincode(){
        return pincode;
    }

    public void setPincode(String pincode){
        this.pincode = pincode;
    }

    public String getCity(){
        return city;
    }

    public void setCity(String city){
        this.city = city;
    }

    public String getState(){
        return state;
    }

    public void setState(String state){
        this.state = state;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getStreet(){
        return street;
    }

    public void setStreet(String street){
        this.street = street;
    }

    public String getMobileNumber(){
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber){
        this.mobileNumber = mobileNumber;
    }

    public AddressType getAddressType(){
        return addressType;
    }

    public void setAddressType(AddressType addressType){
        this.addressType = addressType;
    }

    public String getEmail(){
        return email;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getLandmark(){
        return landmark;
    }

    public void setLandmark(String landmark){
        this.landmark = landmark;
    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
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
        // The order of this array sets the indices the Parcel constructor reads, from pincode at 0
        // to label at 8. addressType moves to the int array, so email takes index 6 and landmark
        // index 7.
        dest.writeStringArray(new String[]{pincode,city,
                state,name,street,mobileNumber,email,landmark,label});
        // addressType must be set before parceling, because calling ordinal() on a null type
        // throws NullPointerException. That happens for an object built with the no-arg
        // constructor when setAddressType was never called.
        dest.writeIntArray(new int[]{addressType.ordinal(),addressId});
        dest.writeBooleanArray(new boolean[]{defaultAddress});
    }

    public AddressData(Parcel parcel){
        // The sizes 9, 2 and 1 must equal the lengths written. Parcel's readStringArray,
        // readIntArray and readBooleanArray fill a pre-sized array and throw if the stored length
        // differs.
        String[] stringArray = new String[9];
        parcel.readStringArray(stringArray);
        this.pincode = stringArray[0];
        this.city = stringArray[1];
        this.state = stringArray[2];
        this.name = stringArray[3];
        this.street = stringArray[4];
        this.mobileNumber = stringArray[5];
        this.email = stringArray[6];
        this.landmark = stringArray[7];
        this.label= stringArray[8];

        int[] intArray = new int[2];
        parcel.readIntArray(intArray);
        // Turns the stored ordinal back into a constant, so ordinal 1 gives
        // AddressType.values()[1]. An ordinal past the current constants throws
        // ArrayIndexOutOfBoundsException.
        this.addressType = AddressType.values()[intArray[0]];
        this.addressId = intArray[1];

        boolean[] booleanArray = new boolean[1];
        parcel.readBooleanArray(booleanArray);
        this.defaultAddress = booleanArray[0];

    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds an AddressData from a
     * Parcel.
     */
    public static final Creator CREATOR = new AddressDataCreator();

}
