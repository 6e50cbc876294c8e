/*
 * Holds one comment, with its id, author name, avatar, text, time, title and an image list, and
 * carries it between Android components as a Parcelable. writeToParcel writes the six strings and
 * then the list. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.mivara.wanfantian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentBean implements Parcelable {
    public String id;
    public String userName;
    public String avatar;
    public String content;
    public String time;
    /**
     * Raw list; on unparceling it comes back as an ArrayList loaded with this class's loader.
     */
    public List images;
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List getImages() {
        return images;
    }

    public void setImages(List images) {
        this.images = images;
    }

    public void setId(String id) {
        this.id = id;

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no file descriptors among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeString(this.time);
        dest.writeString(this.title);
        // The list is written last; its elements must be types Parcel.writeList can write, such as
        // Strings.
        dest.writeList(this.images);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new CommentBeanCreator();

    /**
     * Package-private so the creator in this package can call it; the reads must match
     * writeToParcel's order exactly.
     */
    CommentBean(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        this.time = in.readString();
        this.title = in.readString();
        this.images = in.readArrayList(CommentBean.class.getClassLoader());
    }

    /**
     * Leaves every field null, for filling through the setters or public fields.
     */
    public CommentBean() {
    }

}
