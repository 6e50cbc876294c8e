/*
 * Plain contact holder whose Parcel form is the id as an int, followed by the name and phone
 * strings; CREATOR rebuilds an instance by reading them back in that same order.
 */
package com.mivara.wanfantian.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase contact (id, name, phone) from /user/phone; handed between the contact screens as a
 * Parcelable extra.
 */
public class ContactBean implements Parcelable {
    private int id;
    private String name;
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ContactBean(Parcel); swapping name and
        // phone on one side would swap them on the other.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
    }

    /**
     * Android finds the unparceller through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };

    ContactBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
    }

    /**
     * Leaves id at 0 and name and phone null until the setters run.
     */
    public ContactBean() {
    }
}
