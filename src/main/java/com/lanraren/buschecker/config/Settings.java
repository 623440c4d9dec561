/*
 * Exposes typed application settings read from remote config through a FirebaseConfigFetcher
 * supplied after construction. Key names are held in static fields, and ad placement keys are
 * built from a prefix, a key part and the ad type. Boolean and long settings fall back to local
 * defaults when the remote string is empty, and list settings are parsed from comma-separated
 * numbers. Coverage areas come from a Base64 GeoJSON string that is cached once it parses. Most
 * getters dereference the fetcher directly, so setRemoteConfig must come before them.
 */
package com.lanraren.buschecker.config;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {

    private static final String TAG = Settings.class.getSimpleName();

    /**
     * Shared prefix for the per-ad-type keys built by priorityKey and unitIdKey.
     */
    static String adSettingsPrefix = "adSettings";

    static String priorityKeyPart       = "priority";
    static String unitIdKeyPart         = "unitid";

    static String googleMapsApiKeySetting = "genSettingsMapGoogleMapsAPIKey";
    static String bgPanoramasSetting = "genSettingsMapEnableBGPanoramas";
    static String googleBrowserKeySetting = "genSettingsGoogleAPIBrowserKey";
    static String fatApiKeySetting    = "genSettingsFATAPIKey";
    static String appApiKeySetting    = "genSettingsAppAPIKey";
    static String fatApiEndpointSetting = "genSettingsFATAPIEndpoint";
    static String appApiEndpointSetting = "genSettingsAppAPIEndpoint";
    static String whatsNewEndpointSetting = "genSettingsWhatsNewEndpoint";
    static String twitterKeySetting = "genSettingsTwitterKey";
    static String twitterSecretSetting = "genSettingsTwitterSecret";
    static String rtiEnabledModesSetting = "genSettingsRTIEnabledModes";
    static String displayableStopModesSetting = "genSettingsDisplayableStopModes";
    static String coverageAreasSetting = "genSettingsCoverageAreas";

    /**
     * Keys read through getBooleanSetting and getLongSetting, which fall back to the defaults
     * below when the remote value is empty.
     */
    static String adsEnabledByDefaultSetting = "adSettingsAdsEnabledByDefault";
    static String noInterstitialsDaysSetting = "adSettingsNoInterstitialsForDaysSinceLaunch";
    static String ignoreFirstInterstitialsSetting = "adSettingsIgnoreFirstNumberOfInterstitialRequests";
    static String capInterstitialsMinsSetting = "adSettingsCapInterstitialsFrequencyMins";
    static String delayInterstitialSecsSetting = "adSettingsDelayBeforeInterstitialSecs";
    static String noInterstitialIfArrivingSetting = "adSettingsNoInterstitialIfVehicleArrivingWithinSeconds";

    /**
     * Fallbacks for getLongSetting; for example getNoInterstitialsDaysSinceLaunch returns 14 when
     * its key has no remote value.
     */
    final long defaultNoInterstitialsDays = 14;
    final long defaultIgnoreFirstRequests = 3;
    final long defaultCapFrequencyMins = 12;
    final long defaultDelaySecs = 6;
    final long defaultArrivingSeconds = 60;

    final Boolean defaultBgPanoramasEnabled = false;
    final Boolean defaultAdsEnabled = false;

    FirebaseConfigFetcher remoteConfig;
    FeatureCollection coverageAreas = null;

    /**
     * logAppInfo runs before setRemoteConfig, so it logs nothing until a remote config is set.
     */
    public Settings() {
        logAppInfo();
    }

    protected void setRemoteConfig(FirebaseConfigFetcher remoteConfigToSet) {
        remoteConfig = remoteConfigToSet;
        logAppInfo();
    }

    void logAppInfo() {
        if (DebugFlags.enabled && getRemoteConfig() != null) {
            Log.i(TAG, "App ID:" + getRemoteConfig().getString("app id"));
            Log.i(TAG, "Platform:" + getRemoteConfig().getString("platform"));
        }
    }

    private FirebaseConfigFetcher getRemoteConfig() {
        return this.remoteConfig;
    }
    
    public double getPriority(String adType) {
        return getRemoteConfig().getDouble(priorityKey(adType));
    }
    
    String priorityKey(String adType) {
        // For adType "banner" this gives adSettings_priority_banner; unitIdKey follows the same
        // pattern with unitid.
        return  adSettingsPrefix + "_" + priorityKeyPart + "_" + adType; 
    }

    public String getUnitId(String adType) {
        return getRemoteConfig().getString(unitIdKey(adType));
    }

    String unitIdKey(String adType) {
        return  adSettingsPrefix + "_" + unitIdKeyPart + "_" + adType;
    }

    public FeatureCollection getCoverageAreas() {
        // Only a non-null parse result is kept, so a missing or invalid setting is re-read and
        // re-parsed on every call.
        if (coverageAreas == null) {
            this.coverageAreas = parseCoverageAreas();
        }
        return this.coverageAreas;
    }

    FeatureCollection parseCoverageAreas() {
        JSONObject jsonObj;
        FeatureCollection ret = null;

        String coverageAreasStr = null;
        // With the setting empty the string stays null, and null is returned.
        coverageAreasStr = getDecodedSetting(coverageAreasSetting, coverageAreasStr);
        if (coverageAreasStr == null) {
            return ret;
        }

        try {
            // A decoded string that is not a JSON object ends here, returning null after a debug
            // warning.
            jsonObj = new JSONObject(coverageAreasStr);
        } catch (JSONException e) {
            // Error parsing JSON string
            if (DebugFlags.enabled) {
                Log.w(TAG, "Warning: error parsing JSON returned from Coverage Areas string.");
            }
            return ret;
        }

        // Only a FeatureCollection is accepted; other GeoJSON types give a null cast result, which
        // is logged and returned.
        GeoJSONObject geoJsonObject = GeoJSON.parse(jsonObj);
        ret = TypeUtils.castOrNull(geoJsonObject, FeatureCollection.class);

        if (ret == null) {
            if (DebugFlags.enabled) {
                Log.w(TAG, "Warning - Retrieved GeoJSON was not of type FeatureCollection.");
            }
        }

        return ret;
    }

    public String getGoogleAnalyticsPropertyId() {
        return getRemoteConfig().getString("genSettingsGAPropertyID");
    }

    public String getRtiEnabledModes() {
        return getRemoteConfig().getString(rtiEnabledModesSetting);
    }

    public ArrayList<Integer> getRtiEnabledModeList() {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        // Tokens are kept exactly as written: "1,2,x" gives [1, 2], and " 3" is dropped because
        // parseInt rejects the space. An empty setting yields an empty list.
        for (String s : TextUtils.split(getRtiEnabledModes(), ",")) {
            try {
                ret.add(Integer.parseInt(s));
            } catch (NumberFormatException nfe) {
            };
        }

        return ret;
    }
    public String getDisplayableStopModes() {
        return getRemoteConfig().getString(displayableStopModesSetting);
    }


    public List<VehicleTypes> getDisplayableStopModeList() {
        ArrayList<VehicleTypes> ret = new ArrayList<>();
        for (String s : TextUtils.split(getDisplayableStopModes(), ",")) {
            try {
                // Parsed like getRtiEnabledModeList, then each number is mapped through
                // VehicleTypes.fromValue; non-numeric tokens are skipped.
                Integer vehicleOrdinal = Integer.parseInt(s);
                ret.add(VehicleTypes.fromValue(vehicleOrdinal));
            } catch (NumberFormatException nfe) {
            };
        }

        return ret;
    }

    public boolean isAdsEnabledByDefault() {
        return getBooleanSetting(adsEnabledByDefaultSetting, defaultAdsEnabled);
    }

    public long getNoInterstitialsDaysSinceLaunch() {
        return getLongSetting(noInterstitialsDaysSetting, defaultNoInterstitialsDays);
    }

    public long getIgnoreFirstInterstitialRequests() {
        return getLongSetting(ignoreFirstInterstitialsSetting, defaultIgnoreFirstRequests);
    }

    public long getCapInterstitialsFrequencyMins() {
        return getLongSetting(capInterstitialsMinsSetting, defaultCapFrequencyMins);
    }

    public long getDelayBeforeInterstitialSecs() {
        return getLongSetting(delayInterstitialSecsSetting, defaultDelaySecs);
    }

    public boolean isBgPanoramasEnabled() {
        return getBooleanSetting(bgPanoramasSetting, defaultBgPanoramasEnabled);
    }

    public String getFatApiKey() {
        return getRemoteConfig().getString(fatApiKeySetting);
    }

    public String getFatApiEndpoint() {
        String ret;
        // With DebugFlags.enabled a fixed development endpoint is returned and the remote setting
        // is not read.
        if (DebugFlags.enabled) {
            ret = "http://internal.dev.api.transitdata.example/api/1"; //Dev
        } else {
            ret = getRemoteConfig().getString(fatApiEndpointSetting); //Prod, get from Firebase
        }

        return ret;
    }

    public String getAppApiKey() {
        return getRemoteConfig().getString(appApiKeySetting);
    }

    public String getAppApiEndpoint() {
        String ret;
        // Same rule as getFatApiEndpoint: the debug flag selects a fixed development address over
        // the remote value.
        if (DebugFlags.enabled) {
            ret = "http://dev.app-api.transitdata.example/api/3-a"; //Dev
        } else {
            ret = getRemoteConfig().getString(appApiEndpointSetting); //Prod, get from Firebase
        }
        return ret;
    }

    public String getWhatsNewEndpoint() {
        return getRemoteConfig().getString(whatsNewEndpointSetting);
    }

    public String getTwitterKey() {
        return getRemoteConfig().getString(twitterKeySetting);
    }

    public String getTwitterSecret() {
        return getRemoteConfig().getString(twitterSecretSetting);
    }
    
    private String getRemoteString(String key) {
        // Turns a null from remote config into an empty string, so the typed getters below only
        // need to test emptiness.
        String ret = getRemoteConfig().getString(key);
        return (ret != null) ? ret : "";
    }

    Boolean getBooleanSetting(String key, Boolean defaultValue) {
        // An empty remote string selects the local default; otherwise remote config parses the
        // boolean. With adsEnabledByDefault unset, this returns defaultAdsEnabled, which is false.
        return !getRemoteString(key).isEmpty() ? getRemoteConfig().getBoolean(key) : defaultValue;
    }

    Long getLongSetting(String key, Long defaultValue) {
        // Same rule for longs: an unset cap-frequency key yields 12, while a remote "30" yields
        // 30.
        return getRemoteString(key).isEmpty() ? defaultValue : getRemoteConfig().getLong(key);
    }

    /**
     * defaultValue is returned unchanged when the setting is empty or the UTF-8 conversion fails.
     * Otherwise the text is Base64-decoded with the DEFAULT flag and read as UTF-8.
     */
    String getDecodedSetting(String key, String defaultValue) {
        String ret = defaultValue;
        String encodedValue = remoteConfig.getString(key);

        if (!TextUtils.isEmpty(encodedValue)) {
            try {
                byte[] data = Base64.decode(encodedValue, Base64.DEFAULT);
                ret = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException ee) {
                if (DebugFlags.enabled) {
                    Log.w(TAG, "Could not decode to the specified encoding.");
                }
            }
        }

        return ret;
    }
    

}
