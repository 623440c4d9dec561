package com.lanraren.advertising.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The adverts one screen may show, in the order they were added.
 */
public class FATAdBundle {
    public List<FATAdDefinition> adverts = new ArrayList<FATAdDefinition>();

    public void addAdvert(FATAdDefinition advert) {
        adverts.add(advert);
    }
}
