/*
 * Wraps a single WearType and gives its display label, which HrListAdapter uses to build its rows.
 */
package com.selsaria.heng.mith3.classes;

public class WearImageView {
    WearType type;

    public WearImageView(WearType wearType) {
        this.type = wearType;
    }

    public String getTypeName() {
        // Uses the same labels as WearCompos.getTypeName. FITTING falls through to null, and a
        // null type throws NullPointerException.
        switch (this.type) {
            case MODEL:
                return "模特兒";
            case TOP:
                return "上衣";
            case PANT:
                return "褲子";
            case SKIRT:
                return "裙子";
            case DRESS:
                return "洋裝";
            case NECKLACE:
                return "項鍊";
            case SHOES:
                return "鞋子";
            case SCARF:
                return "圍巾";
            case COAT:
                return "外套";
            case BAG:
                return "包包";
            case GLASSES:
                return "眼鏡";
            case BACKGROUND:
                return "背景";
        }
        return null;
    }
}
