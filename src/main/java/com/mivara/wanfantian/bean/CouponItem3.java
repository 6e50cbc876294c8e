/*
 * Holds one row of the order list, filled through setters. Several getters read a field under
 * another name than its setter, so callers must pair them: setImg with getImageUrl, setTag with
 * isIconShown, setCountText with getNum, and setUsedCount with getUsage. getTime is the only
 * getter that chooses between two fields.
 */
package com.mivara.wanfantian.bean;

/**
 * A row of "my orders" (/coupon/mylist/*). The row's date line (getTime) is the status text on the
 * refund tab and the date description on the others; getNum is the "x3" count text, getImageUrl
 * the image, isIconShown the tag flag and getUsage the number of codes used.
 */
public class CouponItem3 {
    private String couponId;
    private String title;
    private String img;
    private String rid;
    private boolean tag;
    private String phone;
    private String name;
    private int orderType;
    private String description;
    /**
     * getNum returns this text. It is set apart from the int count, and nothing keeps the two in
     * step.
     */
    private String countText;
    private int count;
    private boolean paid;
    private String price;
    private String priceText;
    private int usedCount;
    /**
     * Stays null until setStatusText is called, and while it is null getTime falls back to
     * description.
     */
    private String statusText;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public String getImageUrl() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isIconShown() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        // Example: with statusText never set, this returns description. After setStatusText is
        // given any non-null value, that value is returned and description is ignored.
        return statusText != null ? statusText : description;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getNum() {
        return countText;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(double price) {
        // String.valueOf keeps Java's double form, so setPrice(12) stores "12.0" and setPrice(9.9)
        // stores "9.9". getPrice returns that text unformatted.
        this.price = String.valueOf(price);
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public int getUsage() {
        return usedCount;
    }

    /**
     * Read back through getUsage, which is the only getter for this value.
     */
    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }
}
