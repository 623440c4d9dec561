package com.lanraren.advertising.data;

/**
 * One advert a bundle can show. Ads are tried from the highest price point down; the identifier
 * names its remote settings entry, e.g. "MAPVIEW_ADMOB".
 */
public abstract class FATAdDefinition {
    public double pricePoint;
    public String identifier;

    protected FATAdDefinition(double pricePoint, String identifier) {
        this.pricePoint = pricePoint;
        this.identifier = identifier;
    }
}
