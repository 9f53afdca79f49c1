/*
 * Extends BaseResponse with a VipData payload describing a user's VIP state: general VIP, plus and
 * premium flags, each with an expiry time, and the product id and purchase type. VipData is a
 * plain mutable holder with a getter and setter per field and a toString that lists every field.
 */
package com.zenrimex.cyvabex.http.model;

public class PurchaseResponse extends BaseResponse<PurchaseResponse.VipData> {

    /**
     * Named values for VipData.purchaseType; nothing in this class checks that the field holds one
     * of them.
     */
    public static final String PURCHASE_TYPE_PRODUCT = "product";
    public static final String PURCHASE_TYPE_SUB = "sub";

    @Override
    public String toString() {
        // Wraps the base result, reason and data text so log output shows which response type
        // produced it.
        return "PurchaseResponse{" + super.toString() + "}";
    }

    public static class VipData {

        private String uid;
        private String vipType;
        /**
         * isPlus and isPremium each have their own expiry field besides isVip and expireTime;
         * nothing here links them, so each is set and read on its own.
         */
        private boolean isVip;
        private long expireTime;
        private String productId;
        private String purchaseType;
        private boolean isPlus;
        private boolean isPremium;
        private long plusExpireTime;
        private long premiumExpireTime;
        /**
         * Deprecated, but it still has a getter and setter and still appears in toString.
         */
        @Deprecated
        private int userType;

        public long getExpireTime() {
            return expireTime;
        }

        public long getPlusExpireTime() {
            return plusExpireTime;
        }

        public long getPremiumExpireTime() {
            return premiumExpireTime;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseType() {
            return purchaseType;
        }

        public String getUid() {
            return uid;
        }

        public int getUserType() {
            return userType;
        }

        public String getVipType() {
            return vipType;
        }

        public boolean isPlus() {
            return isPlus;
        }

        public boolean isPremium() {
            return isPremium;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        /**
         * Setters for the is-prefixed booleans drop the prefix, as setPlus for isPlus, so by
         * JavaBean rules the properties are vip, plus and premium.
         */
        public void setPlus(boolean plus) {
            isPlus = plus;
        }

        public void setPlusExpireTime(long plusExpireTime) {
            this.plusExpireTime = plusExpireTime;
        }

        public void setPremium(boolean premium) {
            isPremium = premium;
        }

        public void setPremiumExpireTime(long premiumExpireTime) {
            this.premiumExpireTime = premiumExpireTime;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setVip(boolean vip) {
            isVip = vip;
        }

        public void setVipType(String vipType) {
            this.vipType = vipType;
        }

        @Override
        public String toString() {
            return "VipData{" +
                    "uid='" + uid + '\'' +
                    ", vipType='" + vipType + '\'' +
                    ", isVip=" + isVip +
                    ", expireTime=" + expireTime +
                    ", productId='" + productId + '\'' +
                    ", purchaseType='" + purchaseType + '\'' +
                    ", isPlus=" + isPlus +
                    ", isPremium=" + isPremium +
                    ", plusExpireTime=" + plusExpireTime +
                    ", premiumExpireTime=" + premiumExpireTime +
                    ", userType=" + userType +
                    '}';
        }
    }
}
