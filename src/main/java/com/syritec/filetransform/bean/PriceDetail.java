/*
 * Describes one purchasable item with an id, name, description, two integer prices, a discount
 * text and a day count. It is built empty and filled field by field through setters, with getters
 * to read the values back and toString to print all seven.
 */
package com.syritec.filetransform.bean;

public class PriceDetail {
    private String goodsId;
    private String goodsName;
    private String goodsDescription;
    /**
     * The int fields default to 0, so an item whose price, priceNow or vipDays was never set reads
     * as 0 rather than as missing.
     */
    private int price;
    /**
     * Kept independently of price; no code here relates the two or checks that one is lower.
     */
    private int priceNow;
    private String discountDescription;
    private int vipDays;

    public PriceDetail() {
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setPriceNow(int priceNow) {
        this.priceNow = priceNow;
    }

    public int getPriceNow() {
        return priceNow;
    }

    public void setDiscountDescription(String discountDescription) {
        this.discountDescription = discountDescription;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }

    public int getVipDays() {
        return vipDays;
    }

    @Override
    public String toString() {
        // Numbers print bare and strings in quotes, e.g. price=0 next to goodsName='null' for an
        // empty instance.
        return "PriceDetail{" +
                "goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDescription='" + goodsDescription + '\'' +
                ", price=" + price +
                ", priceNow=" + priceNow +
                ", discountDescription='" + discountDescription + '\'' +
                ", vipDays=" + vipDays +
                '}';
    }
}
