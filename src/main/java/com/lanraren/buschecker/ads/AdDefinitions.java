/*
 * Builds the ad bundles for the map view and the transit view, plus the user info sent with ad
 * requests. Each bundle holds two entries: a FATAdMobAdDefinition and an internal house ad
 * offering the remove-ads purchase. Both entries read their priority from remote settings, and the
 * first also reads its unit ID there, using a placement key such as "MAPVIEW_ADMOB".
 * buildRemoveAdsDefinition builds the two-page house ad that both bundles share. Every method
 * reads MyApplication.instance or a singleton, so these have to be set up before any builder is
 * called.
 */
package com.lanraren.buschecker.ads;

import com.lanraren.advertising.data.FATAdBundle;
import com.lanraren.advertising.data.FATAdMobAdDefinition;
import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.advertising.house.FATHouseAdDefinition;
import com.lanraren.advertising.house.FATHouseAdPageDefinition;
import com.lanraren.advertising.house.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.storage2.UserLocationTracker;

public class AdDefinitions {

    public static FATAdBundle buildMapViewAds() {
        FATAdBundle output = new FATAdBundle();

        // The placement key does three jobs: it looks up the priority, it names the ad, and it
        // looks up the unit ID. A key missing from remote settings therefore affects all three.
        double admobPricePoint = RemoteSettingsManager.getInstance().getSettings2().getPriority("MAPVIEW_ADMOB");
        FATAdMobAdDefinition admobAdDefinition = new FATAdMobAdDefinition(admobPricePoint, "MAPVIEW_ADMOB", RemoteSettingsManager.getInstance().getSettings2().getUnitId("MAPVIEW_ADMOB"));
        output.addAdvert(admobAdDefinition);

        double remapAdPricePoint = RemoteSettingsManager.getInstance().getSettings2().getPriority("MAPVIEW_REMOVEADS");
        MyApplication myApp = MyApplication.instance;
        // The SKU comes from the application, so the house ad's billing target always matches the
        // product the app sells for removing ads.
        FATInternalAdDefinition internalAdDefinition = new FATInternalAdDefinition(remapAdPricePoint, "MAPVIEW_REMOVEADS", buildRemoveAdsDefinition(myApp.getRemoveAdsProductID()));
        output.addAdvert(internalAdDefinition);

        return output;
    }

    public static FATAdBundle buildTransitViewAds() {
        FATAdBundle output = new FATAdBundle();

        double admobPricePoint = RemoteSettingsManager.getInstance().getSettings2().getPriority("TRANSITVIEW_ADMOB");
        FATAdMobAdDefinition admobAdDefinition = new FATAdMobAdDefinition(admobPricePoint, "TRANSITVIEW_ADMOB", RemoteSettingsManager.getInstance().getSettings2().getUnitId("TRANSITVIEW_ADMOB"));
        output.addAdvert(admobAdDefinition);

        double remapAdPricePoint = RemoteSettingsManager.getInstance().getSettings2().getPriority("TRANSITVIEW_REMOVEADS");
        // This is the same construction as the map view, but under the TRANSITVIEW keys, so each
        // screen can be given its own priority.
        FATInternalAdDefinition internalAdDefinition = new FATInternalAdDefinition(remapAdPricePoint, "TRANSITVIEW_REMOVEADS", buildRemoveAdsDefinition(MyApplication.instance.getRemoveAdsProductID()));
        output.addAdvert(internalAdDefinition);

        return output;
    }

    public static FATAdRequestUserInfo buildUserInfo() {

        //user info passed along with the ad request
        FATAdRequestUserInfo info = new FATAdRequestUserInfo();

        //set location if available
        if (UserLocationTracker.getInstance().userLocation != null) {
            // The location is copied only when the tracker has one; otherwise the field on info
            // keeps whatever default FATAdRequestUserInfo gives it.
            info.location = UserLocationTracker.getInstance().userLocation;
        }

        return info;
    }

    public static FATHouseAdDefinition buildRemoveAdsDefinition(String removeAdsSKU) {
        //house ad offering the remove-ads purchase
        FATHouseAdDefinition adDef = new FATHouseAdDefinition();
        // This ties the purchase SKU to a drawable, so tapping the ad can start the in-app
        // purchase for that product.
        adDef.addInAppBillingTarget(removeAdsSKU, R.drawable.ad_fingertap2);

        //make page1
        FATHouseAdPageDefinition pageDef = new FATHouseAdPageDefinition();
        pageDef.mainText = MyApplication.instance.getString(R.string.ad_removeads_p1_title);
        pageDef.subText = MyApplication.instance.getString(R.string.ad_removeads_p1_subtitle);
        pageDef.imageResourceID = R.drawable.ad_scissors;

        // Theme colours are turned into hex strings because the page definition takes its colours
        // as strings.
        pageDef.backgroundColor = MyApplication.instance.getColorAsHexString(R.color.theme_primary_color);
        pageDef.mainTextColor = MyApplication.instance.getColorAsHexString(R.color.theme_primary_color_compliment);
        pageDef.subTextColor = MyApplication.instance.getColorAsHexString(R.color.theme_neutral_color_very_light);

        // Both pages use the same timing: each shows for 7000 ms, takes 800 ms to come in and 600
        // ms to go out, and its exit overlaps the next page's entry by 450 ms.
        pageDef.displayDurationMS = 7000;
        pageDef.transitionInMS = 800;
        pageDef.transitionOutMS = 600;
        pageDef.transitionOutOverlapWithNextMS = 450;

        //make page2
        FATHouseAdPageDefinition pageDef2 = new FATHouseAdPageDefinition();
        pageDef2.mainText = MyApplication.instance.getString(R.string.ad_removeads_p2_title);
        pageDef2.subText = MyApplication.instance.getString(R.string.ad_removeads_p2_subtitle);
        pageDef2.imageResourceID = R.drawable.ad_fingertap2;

        // Unlike the other colours, this background is a fixed hex string rather than a theme
        // resource.
        pageDef2.backgroundColor = "#EEEEEE";
        pageDef2.mainTextColor = MyApplication.instance.getColorAsHexString(R.color.theme_primary_color_dark);
        pageDef2.subTextColor = MyApplication.instance.getColorAsHexString(R.color.theme_secondary_color_dark);

        pageDef2.displayDurationMS = 7000;
        pageDef2.transitionInMS = 800;
        pageDef2.transitionOutMS = 600;
        pageDef2.transitionOutOverlapWithNextMS = 450;

        //add pages to ad
        adDef.addPage(pageDef);
        adDef.addPage(pageDef2);

        return adDef;
    }

}
