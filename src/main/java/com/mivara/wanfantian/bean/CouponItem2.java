/*
 * Mutable bean of private fields behind getters and setters. No method checks or converts its
 * input, except setPrice(double). Several fields are reached through more than one method name, so
 * a value written under one name is read back under every other name bound to that field, and the
 * last write wins.
 */
package com.mivara.wanfantian.bean;

import java.io.Serializable;

/**
 * A coupon as the coupon lists, search and the coupon detail show it, and as the order and payment
 * screens receive it (Intent extra "bean", and inside OrderInfo).
 * <p>
 * Several setters are the names different screens use for one value: the lists set the countdown
 * with setCountdownText/setRemainingText and the detail with setTimeText, all read back with
 * getTimeText/getCountdownText; getStatus is the type (1 on sale, 2 not started); isQualified is
 * whether the user may buy (is_share); getNotice is the coupon_remind text and getRefundMessage
 * the tips shown before a refund; getDeadline is the close time; getDetailHtml the description;
 * the lists set the countdown target with setTargetTime/setTime, which the adapter reads as getEndTime.
 */
public class CouponItem2 implements Serializable {
    private String attendMethod;
    /**
     * Separate from buyText; only setBuy writes it.
     */
    private String buy;
    /**
     * Written only by setSoldText and read by getBuyText.
     */
    private String buyText;
    /**
     * Written by setEditorWord and read by getContent; no setter is named after the field.
     */
    private String content;
    /**
     * Read by getTimeText and getCountdownText, and written by setTimeText, setCountdownText,
     * setRemainingText and setRemaining. For example, calling setRemaining after setCountdownText
     * replaces the countdown text that both getters return.
     */
    private String timeText;
    /**
     * Separate from id; setId does not change it.
     */
    private String couponId;
    private String description;
    private String discount;
    private String distance;
    /**
     * Read by getEndTime, getTargetTime and getTime, and written by setEndTime, setTargetTime and
     * setTime. It is 0 until one of them runs, and it is separate from closeTime.
     */
    private long endTime;
    /**
     * Written by setCloseTime and read only through getDeadline.
     */
    private long closeTime;
    private String forAge;
    private String id;
    /**
     * Shared by getImageUrl and getImg and by setImageUrl and setImg.
     */
    private String imageUrl;
    private String mattersAttention;
    /**
     * Written by setCouponRemind and read by getNotice.
     */
    private String notice;
    private String originalPrice;
    private String originalPriceText;
    private String price;
    private String priceText;
    /**
     * Written by setTips and read only through getRefundMessage.
     */
    private String tips;
    /**
     * Written by both setResidue and setResidueText, and read by getResidue.
     */
    private String residue;
    /**
     * A string kept apart from the qualified flag, so getShare and isShare read different fields
     * and can disagree.
     */
    private String share;
    private long startTime;
    /**
     * Backs getStatus and getType and is written by both setStatus and setType; it is 0 until set.
     */
    private int type;
    private String tag;
    private String title;
    private String useTime;
    /**
     * Read by hasTag, not by getTag; setting tag leaves it unchanged, and it starts false.
     */
    private boolean coupon;
    /**
     * Read by both isShare and isQualified and written only by setIsShare; it is false until set.
     */
    private boolean qualified;
    private int limitNum;
    private int refund;

    public String getAttendMethod() {
        return attendMethod;
    }

    public void setAttendMethod(String attendMethod) {
        this.attendMethod = attendMethod;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getBuyText() {
        return buyText;
    }

    public void setSoldText(String buyText) {
        this.buyText = buyText;
    }

    public String getContent() {
        return content;
    }

    public void setEditorWord(String content) {
        this.content = content;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getCountdownText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setCountdownText(String timeText) {
        this.timeText = timeText;
    }

    public void setRemainingText(String timeText) {
        this.timeText = timeText;
    }

    public void setRemaining(String timeText) {
        this.timeText = timeText;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailHtml() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDeadline() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public String getForAge() {
        return forAge;
    }

    public void setForAge(String forAge) {
        this.forAge = forAge;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImg() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImg(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMattersAttention() {
        return mattersAttention;
    }

    public void setMattersAttention(String mattersAttention) {
        this.mattersAttention = mattersAttention;
    }

    public String getNotice() {
        return notice;
    }

    public void setCouponRemind(String notice) {
        this.notice = notice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOriginalPriceText() {
        return originalPriceText;
    }

    public void setOriginalPriceText(String originalPriceText) {
        this.originalPriceText = originalPriceText;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stores the string as given, so passing null makes getPrice return null.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Stores the decimal text from String.valueOf, so 12.5 gives "12.5" and 12 gives "12.0", which
     * getPrice then returns as is.
     */
    public void setPrice(double price) {
        this.price = String.valueOf(price);
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getRefundMessage() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getResidue() {
        return residue;
    }

    public void setResidue(String residue) {
        this.residue = residue;
    }

    public void setResidueText(String residue) {
        this.residue = residue;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int type) {
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTargetTime() {
        return endTime;
    }

    public long getTime() {
        return endTime;
    }

    public void setTargetTime(long targetTime) {
        this.endTime = targetTime;
    }

    public void setTime(long targetTime) {
        this.endTime = targetTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    /**
     * Returns the coupon flag set by setCoupon, not whether tag holds text.
     */
    public boolean hasTag() {
        return coupon;
    }

    public void setCoupon(boolean coupon) {
        this.coupon = coupon;
    }

    /**
     * Returns the qualified flag set by setIsShare, not the share string.
     */
    public boolean isShare() {
        return qualified;
    }

    public boolean isQualified() {
        return qualified;
    }

    public void setIsShare(boolean qualified) {
        this.qualified = qualified;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }
}
