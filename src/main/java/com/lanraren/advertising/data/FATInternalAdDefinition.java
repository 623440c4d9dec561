/*
 * Pairs the price point and identifier of every advert with the house ad to show;
 * MediatedAdFragment passes such definitions to FATInternalAdContainer and, on a tap, to the host.
 */
package com.lanraren.advertising.data;

import com.lanraren.advertising.house.FATHouseAdDefinition;

/**
 * A house ad, shown by the app itself.
 */
public class FATInternalAdDefinition extends FATAdDefinition {
    public FATHouseAdDefinition houseAdDefinition;

    public FATInternalAdDefinition(double pricePoint, String identifier, FATHouseAdDefinition houseAdDefinition) {
        super(pricePoint, identifier);
        this.houseAdDefinition = houseAdDefinition;
    }
}
