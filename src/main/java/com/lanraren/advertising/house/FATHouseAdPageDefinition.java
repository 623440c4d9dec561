package com.lanraren.advertising.house;

/**
 * One page of a house ad: texts, image and colours ("#RRGGBB"), and its timing in milliseconds.
 * The page's exit starts transitionOutOverlapWithNextMS before the next page begins to enter.
 */
public class FATHouseAdPageDefinition {
    public String mainText;
    public String subText;
    public int imageResourceID;
    public String backgroundColor;
    public String mainTextColor;
    public String subTextColor;
    public int displayDurationMS;
    public int transitionInMS;
    public int transitionOutMS;
    public int transitionOutOverlapWithNextMS;
}
