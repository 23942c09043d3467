/*
 * Categories of worn pieces and scenery, of which only FITTING has no display label.
 */
package com.selsaria.heng.mith3.classes;

public enum WearType {
    TOP,
    PANT,
    COAT,
    DRESS,
    SKIRT,
    NECKLACE,
    SHOES,
    BACKGROUND,
    MODEL,
    SCARF,
    FITTING,
    BAG,
    GLASSES
}
