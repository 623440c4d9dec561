package com.lanraren.buschecker.providers.fat;

/**
 * A request to the FAT API: a path relative to the API base, query keys and, for a POST, a JSON
 * body.
 */
public class FATRequestV2 {

    final String relativePath;
    final FATClientHTTPMethods method;
    final UniqueNameValuePairList keys = new UniqueNameValuePairList();
    String postObject;

    public FATRequestV2(String relativePath) {
        this(relativePath, FATClientHTTPMethods.HttpGet);
    }

    public FATRequestV2(String relativePath, FATClientHTTPMethods method) {
        this.relativePath = relativePath;
        this.method = method;
    }

    /**
     * A key added again replaces the earlier value.
     */
    public void addKey(String name, String value) {
        keys.add(name, value);
    }

    public void addPostObject(String json) {
        postObject = json;
    }

    String getUrl(String baseUrl) {
        return baseUrl + "/" + relativePath + keys.getQuerystring();
    }
}
