/*
 * The HTTP verbs a FAT request can be sent with.
 */
package com.lanraren.buschecker.providers.fat;

public enum FATClientHTTPMethods {
    HttpGet,
    HttpPost,
    HttpPut
}
