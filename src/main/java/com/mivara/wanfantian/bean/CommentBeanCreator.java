/*
 * Rebuilds CommentBean objects by passing the Parcel to CommentBean's Parcel constructor; newArray
 * returns an array of nulls of the requested size.
 */
package com.mivara.wanfantian.bean;

import android.os.Parcel;
import android.os.Parcelable;

class CommentBeanCreator implements Parcelable.Creator {

    @Override
    public CommentBean createFromParcel(Parcel source) {
        return new CommentBean(source);
    }

    @Override
    public CommentBean[] newArray(int size) {
        return new CommentBean[size];
    }
}
