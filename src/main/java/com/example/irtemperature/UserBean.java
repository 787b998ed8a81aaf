/*
 * Holds one baby's details and carries them between screens. writeToParcel writes the six fields
 * in a fixed order and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order, so the two must always change together. After construction only the name and the
 * photo can be changed.
 */
package com.example.irtemperature;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One baby: name, gender, age, number, creation date and photo. Parcelable, so that a screen can
 * hand it to another in an Intent, photo included.
 */
public class UserBean implements Parcelable {
    private String username;
    private String gender;
    private int age;
    private int userNumber;
    private String dateString;
    /**
     * Stays null until setHeadImage is called; a null photo still parcels, and readParcelable
     * gives back null for it.
     */
    private Bitmap headImage = null;

    /**
     * Only the name is set: gender and date stay null, and age and number stay 0.
     */
    public UserBean(String username) {
        this.username = username;
    }

    public UserBean(String username, String gender, int age, int userNumber, String dateString) {
        this.username = username;
        this.gender = gender;
        this.age = age;
        this.userNumber = userNumber;
        this.dateString = dateString;
    }

    /**
     * Order must match writeToParcel exactly (string, string, int, int, string, bitmap); one
     * mismatch shifts every later field.
     */
    protected UserBean(Parcel in) {
        username = in.readString();
        gender = in.readString();
        age = in.readInt();
        userNumber = in.readInt();
        dateString = in.readString();
        headImage = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeInt(userNumber);
        dest.writeString(dateString);
        dest.writeParcelable(headImage, flags);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public Bitmap getHeadImage() {
        return headImage;
    }

    public void setHeadImage(Bitmap headImage) {
        this.headImage = headImage;
    }
}
