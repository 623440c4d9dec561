package com.lanraren.buschecker.providers.fat;

/**
 * A GET request to the app API, relative to the base the FATClientV3 is given.
 */
public class FATRequestV3 extends FATRequestV2 {

    public FATRequestV3(String relativePath) {
        super(relativePath);
    }
}
