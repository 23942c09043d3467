/*
 * Holds one clothing or scene piece as a set of public fields: its category, several picture
 * fields, identifiers, a raw data map and a list of strings. Callers fill it through the setters
 * or by writing the fields directly, and adapters read its type to decide how a row looks.
 * getTypeName turns any WearType passed to it into a display label.
 */
package com.selsaria.heng.mith3.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WearCompos {
    public String GoodsId;
    public String Pic1;
    public String Pic2;
    public String Pic3;
    public String Pic4;
    public String Pic5;
    public String Pic6;
    public String Pic7;
    public String SN;
    public String code;
    /**
     * Stored as given by setData, with no copy made.
     */
    public Map<String, Object> data;
    public String hair;
    public int back_image_id;
    public int hasRule;
    public String model;
    public WearType type;
    /**
     * Starts as an empty list so it can be read before setSharon is called. setSharon replaces the
     * list instead of adding to it.
     */
    public List<String> sharon = new ArrayList();

    /**
     * Labels the type passed in, not necessarily this object's own type. FITTING has no case and
     * returns null. A null argument throws NullPointerException, because a switch on a null enum
     * does.
     */
    public String getTypeName(WearType wearType) {
        switch (wearType) {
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

    public void setCode(String code) {
        this.code = code;
    }

    // 設定種類
    public void setType(WearType type) {
        this.type = type;
    }

    public void setModel(String model) {
        this.model = model;
    }

    // 設定頭髮
    public void setHair(String hair) {
        this.hair = hair;
    }

    public void setGoodsId(String goodsId) {
        this.GoodsId = goodsId;
    }

    public void setSN(String sn) {
        this.SN = sn;
    }

    public void setPic1(String pic1) {
        this.Pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.Pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.Pic3 = pic3;
    }

    public void setPic4(String pic4) {
        this.Pic4 = pic4;
    }

    public void setPic5(String pic5) {
        this.Pic5 = pic5;
    }

    public void setPic6(String pic6) {
        this.Pic6 = pic6;
    }

    public void setPic7(String pic7) {
        this.Pic7 = pic7;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setSharon(List<String> sharon) {
        this.sharon = sharon;
    }

    /**
     * Stores an integer resource id, which starts at 0 until this setter is called.
     */
    public void setBack_image_id(int icon_id) {
        this.back_image_id = icon_id;
    }
}
