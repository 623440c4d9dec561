/*
 * Keeps one banner ad fragment in an activity's ad container and handles taps on the app's own
 * house ads. addAdFragment reuses any fragment the fragment manager already holds under the shared
 * tag. It creates a new one only while the application says adverts should show, and passes it the
 * ad bundle and user info as JSON. updateAdFragment and removeAdFragment take the banner away once
 * adverts are switched off, using the adFragment field to know what to drop.
 */
package com.lanraren.buschecker.ui.agency;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lanraren.app.R;
import com.lanraren.advertising.MediatedAdFragment;
import com.lanraren.advertising.data.FATAdBundle;
import com.lanraren.advertising.data.FATAdDefinition;
import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.advertising.house.FATHouseAdDefinition;
import com.lanraren.android.productpurchase.ProductPurchaseFragment;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.json.AdDefinitionTypeAdapter;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.ads.AdDefinitions;
import com.lanraren.buschecker.billing.BusCheckerProductPurchaseActivity;

public class AdBannerHelper {
    private static final String logTag = AdBannerHelper.class.getSimpleName();
    /**
     * The fragment this helper added or found; null means none is tracked, so add looks it up
     * again and remove does nothing.
     */
    private MediatedAdFragment adFragment;
    public void addAdFragment(FragmentActivity host) {
        if (adFragment==null) {
            // After the activity is recreated, the fragment manager may already hold the banner
            // under this tag; reusing it avoids a second fragment in the same container.
            adFragment= (MediatedAdFragment) host.getSupportFragmentManager().findFragmentByTag("ad_frag_tag");
            if (adFragment==null) {
                FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
                if (MyApplication.instance.getShouldShowAdverts()) {
                    adFragment = createAdFragment();
                    ft.replace(R.id.adDisplayFragment, adFragment, "ad_frag_tag");
                }
                // Committed even when adverts are off and nothing was replaced, which gives an
                // empty transaction.
                ft.commit();
            }
        }
    }
    /**
     * Only ever removes the banner; turning adverts back on does not re-add it here.
     */
    public void updateAdFragment(FragmentActivity host){
        if (!MyApplication.instance.getShouldShowAdverts()) {
            removeAdFragment(host);
        }
    }
    public void handleHouseAdClick(Activity activity, FATInternalAdDefinition adDefinition){
        FATHouseAdDefinition houseAd = adDefinition.houseAdDefinition;
        // Target types other than these two fall through with no action.
        switch (houseAd.targetType) {
            case WebLink:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(houseAd.target)));
                break;
            case InAppBilling:
                Intent intent = new Intent(activity, BusCheckerProductPurchaseActivity.class);
                intent.putExtra(ProductPurchaseFragment.productIdKey, houseAd.target);
                intent.putExtra(BusCheckerProductPurchaseActivity.imageResIdExtra, houseAd.billingImageResourceID);
                activity.startActivity(intent);
                break;
        }
    }
    public void removeAdFragment(FragmentActivity host){
        if (adFragment!=null) {
            FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
            ft.remove(adFragment);
            // Allowing state loss lets this run after the host has saved its state, where a plain
            // commit would throw.
            ft.commitAllowingStateLoss();
            adFragment = null;
        }
    }
    public void onAdFailed() {
        if (DebugFlags.enabled) Log.w(logTag, "Adverts did fail - hiding banner");
    }
    private MediatedAdFragment createAdFragment() {
        adFragment = new MediatedAdFragment();
        adFragment.setArguments(buildAdArguments());
        return adFragment;
    }
    private Bundle buildAdArguments() {
        FATAdBundle ads = AdDefinitions.buildTransitViewAds();
        FATAdRequestUserInfo userInfo = AdDefinitions.buildUserInfo();
        // The custom adapter handles values declared as FATAdDefinition, so the bundle's ad
        // definitions serialise through it rather than through Gson's default reflection.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().registerTypeAdapter(FATAdDefinition.class, new AdDefinitionTypeAdapter()).create();
        Bundle args = new Bundle();
        args.putString(MediatedAdFragment.AD_BUNDLE_KEY, gson.toJson(ads));
        args.putString(MediatedAdFragment.USER_INFO_KEY, gson.toJson(userInfo));
        return args;
    }
}
