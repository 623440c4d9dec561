/*
 * Holds query parameters so that add keeps each name unique: an existing pair with the same name
 * is removed before the new one is appended, so the latest value wins and moves to the end.
 * getQuerystring URL-encodes the pairs in list order behind a leading "?".
 */
package com.lanraren.buschecker.providers.fat;

import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

public class UniqueNameValuePairList
{
	public ArrayList<BasicNameValuePair> nameValuePairs;
	
	public UniqueNameValuePairList()
	{
		nameValuePairs = new ArrayList<BasicNameValuePair>();
	}

	public void add(String name, String value) {
		
		// Example: add("a","1"), add("b","2"), add("a","3") leaves the pairs in the order b=2,
		// a=3, so getQuerystring gives "?b=2&a=3".
		deleteName(name);
		
		nameValuePairs.add(new BasicNameValuePair(name, value));
	}

	public boolean hasName(String name) {
		return getItemByName(name) != null;
	}
	
	public void deleteName(String name) {
		BasicNameValuePair item = getItemByName(name);
		
		if(name != null) {
			// When no pair has that name the item is null, and removing null changes nothing
			// because the list only ever receives non-null pairs through add.
			nameValuePairs.remove(item);
		}
	}

	public String getQuerystring() {
		
		String querystring = "?" + URLEncodedUtils.format(nameValuePairs, "UTF8");
	    
		return querystring;
	}
	
	BasicNameValuePair getItemByName(String name) {
		
		for (BasicNameValuePair namevaluepair : nameValuePairs) {
		   // Names are compared case-sensitively, so "Key" and "key" count as different
		   // parameters.
		   if(namevaluepair.getName().equals(name)) {
		       return namevaluepair;
		   }
		}
		
		return null;
	}
}
