/*
 * Adds the AdMob ad unit id to the price point and identifier every advert carries.
 */
package com.lanraren.advertising.data;

public class FATAdMobAdDefinition extends FATAdDefinition {
    public String adUnitID;

    public FATAdMobAdDefinition(double pricePoint, String identifier, String adUnitID) {
        super(pricePoint, identifier);
        this.adUnitID = adUnitID;
    }
}
