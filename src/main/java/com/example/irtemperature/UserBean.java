/*
 * Carries a user's name, details and head image, and flattens them into a Parcel field by field;
 * the Parcel constructor rebuilds them through CREATOR in the same order.
 */
package com.example.irtemperature;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user of the list; travels to the user page inside an intent, head image included.
 */
public class UserBean implements Parcelable {

    private String username;
    private String gender;
    private int age;
    private int userNumber;
    private String time;
    private Bitmap headImage;

    /**
     * Leaves gender and time null, age and number zero, and no head image.
     */
    public UserBean(String name) {
        this.username = name;
    }

    public UserBean(String name, String gender, int age, int number, String time) {
        this.username = name;
        this.gender = gender;
        this.age = age;
        this.userNumber = number;
        this.time = time;
    }

    /**
     * Reads must follow writeToParcel exactly: the strings and ints interleaved as written, then
     * the image. A change to either order must be made in the other.
     */
    protected UserBean(Parcel in) {
        username = in.readString();
        gender = in.readString();
        age = in.readInt();
        userNumber = in.readInt();
        time = in.readString();
        // A null image written by writeParcelable comes back as null here.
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeInt(userNumber);
        dest.writeString(time);
        dest.writeParcelable(headImage, flags);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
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

    public String getTime() {
        return time;
    }

    public Bitmap getHeadImage() {
        return headImage;
    }

    public void setHeadImage(Bitmap headImage) {
        this.headImage = headImage;
    }
}
