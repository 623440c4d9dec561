/*
 * Application base that owns process-wide state: a static instance set in the constructor, lazily
 * created session, map, filter and data-provider objects, and counters in default shared
 * preferences that drive the register and review reminders. onCreate sets up the image cache and
 * resume tracking, starts AppInitializer on a background thread, then counts the start. Callers
 * that need initialisation finished use blockUntilInitialized, which waits on initLatch and
 * retries a finished failed attempt. Product options come from resources, and advert and tracker
 * choices come from RemoteSettingsManager. Subclasses supply the application id and the
 * TransitDataProvider.
 */
package com.lanraren.buschecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.util.concurrent.Latch;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.dialogs.BalloonDialogs;
import com.lanraren.android.util.network.NetworkUtils;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.journey.TransitSession;
import com.lanraren.buschecker.journey.VehicleTypeVisibility;
import com.lanraren.buschecker.map.MapOverlays;
import com.lanraren.buschecker.markers.AppInitializer;
import com.lanraren.buschecker.providers.TransitDataProvider;
import com.lanraren.core.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MyApplication extends android.app.Application 
{
    private static final String LOG_TAG = MyApplication.class.getSimpleName(); 

    // Tracking
    private Tracker mAppTracker;
    
    // FAT LIBRARY VERSION
    public final String getLibraryVersionName() {return "2.3.5-twm";}
    public final int getLibraryVersionCode() {return 20305;}
	
	// Do not alter!
    public static String applicationId=null;
	/**
	 * Assigned in the constructor, so getPreferences, getContext and the initialisation thread can
	 * reach the application through it before onCreate runs.
	 */
	public static MyApplication instance = null;
    /**
     * Called from the constructor before any subclass field initialisers run, so an override must
     * return a value that needs no subclass fields, such as a literal.
     */
    public abstract String getApplicationId();
	
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);        
    }

    /**
     * Counts a start only when more than 300000 ms (five minutes) have passed since the last
     * counted one. Example: starts at t and t+200000 count once, because the stored time stays t;
     * a start at t+400000 counts again.
     */
    public void updateAppStarts() {
        long appStartTime = getPreferences().getLong("last_app_start_time_key", 0);
        Long currentAppStartTime = System.currentTimeMillis();

        if (currentAppStartTime > (appStartTime + 300000L)) {
            int appStartCount = getPreferences().getInt("app_start_count_key", 0) + 1;
            SharedPreferences.Editor ed = getPreferences().edit();
            ed.putInt("app_start_count_key", appStartCount);
            ed.putLong("last_app_start_time_key", currentAppStartTime);

            // The default threshold of 2 sets the register reminder flag on the second counted
            // start; onReminderShown later moves the threshold ahead.
            int reminderAppStartCount = getPreferences().getInt("reminder_app_start_count_key", 2);

            if (reminderAppStartCount <= appStartCount) {
                ed.putBoolean("show_register_reminder_key", true);
            }
            // The first editor is applied before the review check because apply updates the
            // in-memory preferences at once, so isShouldShowReminder below already sees a register
            // flag set just above.
            ed.apply();
            ed = getPreferences().edit();

            // From the sixth counted start on, the review flag is set only on starts with no
            // register reminder pending; once set it stays set until clearReviewReminderFlow.
            if (appStartCount > 5) {
                if (!isShouldShowReminder())
                    ed.putBoolean("show_review_reminder_key", true);
            }

            ed.apply();
        }
    }

    /**
     * Clears the pending register reminder and schedules the next one a growing number of starts
     * ahead: the increment starts at 2 and doubles after each showing until it reaches 16.
     * Example: shown at start 3 with increment 2, the next falls at start 5 and the increment
     * becomes 4; later gaps are 4, 8, then 16 for every showing after.
     */
    public void onReminderShown() {
        SharedPreferences.Editor ed = getPreferences().edit();

        ed.putBoolean("show_register_reminder_key", false);

        int nextReminderInc = getPreferences().getInt("next_reminder_inc_key", 2);

        int nextReminderCount = getPreferences().getInt("app_start_count_key", 0) + nextReminderInc;

        ed.putInt("reminder_app_start_count_key", nextReminderCount);

        if (nextReminderInc < 16) {
            int newInc = nextReminderInc * 2;
            android.util.Log.d("Reminder", "app starts to next reminder=[" + newInc + "]");
            ed.putInt("next_reminder_inc_key", newInc);
        }
        ed.apply();
    }

    public void setOkToRemind(boolean enabled) {
        android.util.Log.d("Reminder", "setting ok to remind=[" + enabled + "]");
        SharedPreferences.Editor ed = instance.getPreferences().edit();
        ed.putBoolean("pref_ok_to_remind_key", enabled);
        ed.apply();
    }

    /**
     * True only when a register reminder is pending and the user has not turned reminders off; the
     * opt-out preference defaults to allowed.
     */
    public boolean isShouldShowReminder() {
        boolean okToRemind = getPreferences().getBoolean("pref_ok_to_remind_key", true);

        return getPreferences().getBoolean("show_register_reminder_key", false)
                && okToRemind;
    }

    public boolean isOkToShowReviewReminderFlow() {
        return getPreferences().getBoolean("show_review_reminder_key", false);
    }
    
    public void clearReviewReminderFlow() {
        SharedPreferences.Editor ed = instance.getPreferences().edit();
        ed.putBoolean("show_review_reminder_key", false);
        ed.apply();
    }

    public Context getContext() { return instance; }

	public MyApplication() {
        applicationId = getApplicationId();
		instance = this;
		
		// Turning DebugFlags off here skips every log call in this class that is wrapped in a
		// DebugFlags check.
		DebugFlags.enabled = false;		
	}
	
	private TransitSession dataSource;  
	private MapOverlays mapManagement;
	private VehicleTypeVisibility visibleVehicleTypesFilter;
	
	/**
	 * Each of these three getters creates its object on the first call and returns that same
	 * object afterwards.
	 */
	public TransitSession getDataSource() {
	    if(dataSource == null)
	    {
	        dataSource = new TransitSession(this);
	    }
	    
	    return dataSource;
	}
	
    public MapOverlays getMapManagement() {
        if(mapManagement == null)
        {
        	mapManagement = new MapOverlays(getContext());
        }
        
        return mapManagement;
    }
    
    public VehicleTypeVisibility getVisibleVehicleTypesFilter() {
        if(visibleVehicleTypesFilter == null)
        {
        	// The displayable mode list is read from remote settings only at first creation; later
        	// settings changes do not reach the cached filter.
        	visibleVehicleTypesFilter = new VehicleTypeVisibility(this, RemoteSettingsManager.getInstance().getSettings2().getDisplayableStopModeList());
        }
        
    	return visibleVehicleTypesFilter;
    }	
	
    public void checkMigration(Activity activity) {
        // Default application does nothing
    }

    @Override
	public void onCreate() {
		super.onCreate();
		
		if (DebugFlags.enabled) {android.util.Log.i(LOG_TAG, "** APP OnCreate ******************");}

		// Mark application as uninitialized...
		initialised = false;

        initImageLoaderIfRequired();

        registerLifecycleTracking();

        // Initialisation runs on its own thread, so onCreate returns before it ends, and
        // updateAppStarts runs straight after on the main thread.
        startInitialization();

        updateAppStarts();
    }
	
	public void forceReInitialize()
	{
		startInitialization();
	}
		
	boolean initialised = false;
	/**
	 * Starts true so that the first startInitialization keeps the latch created by the field
	 * initialiser below rather than replacing it.
	 */
	boolean initialising = true;
	
	public boolean getIsInitialized()
	{
		return initialised;
	}
	
	static AppInitializer initializer = null;
	
    /**
     * Holds the message from the last failed attempt and is cleared on success;
     * blockUntilInitialized shows it in a Toast.
     */
    public String initError = null;
	/**
	 * Released once per attempt by the init callback; blockUntilInitialized waits on it.
	 */
	Latch initLatch = new Latch(false);
	
	void startInitialization()
	{
		// A new latch is made only after an attempt has finished, because a released latch would
		// let await return at once; on the first call or while an attempt runs, the existing latch
		// is kept so current waiters are released by it.
		if (!initialising) {
			initLatch = new Latch(false);
		}
		initialising = true;
		Thread thread = new Thread(new Runnable() 
		{	
	        public void run() 
	        {
	        	if (DebugFlags.enabled) {android.util.Log.i(LOG_TAG, "** APP Initialising...");}
	        	initialising = true;
	        	initializer = new AppInitializer(MyApplication.instance);
        		
	        	initializer.initialize(new AppInitializer.InitCallback() {
	    			public void onComplete(boolean initComplete, String initError) {
	    		        	
	    		    	if(initComplete) {
	    		    		initialised = true;
	    		    		if (DebugFlags.enabled) {android.util.Log.i(LOG_TAG, "** APP Initialized OK...");}
	    		    		MyApplication.this.initError = null;
	    		    	} else {
	    		    		initialised = false;
	    		    		if (DebugFlags.enabled) {android.util.Log.w(LOG_TAG, "** APP Initialized NOT OK...");}
	    		    		if (DebugFlags.enabled) {android.util.Log.e(LOG_TAG, "Error initializing: " + ((initError != null) ? initError : "No_Info")); }

    		    			// On failure the message is also logged to Firebase as a
    		    			// "startup_error" event under "error_message", whether or not debug
    		    			// logging is on.
    		    			Bundle params = new Bundle();
    		    			params.putString("error_message", initError);
    		    			FirebaseAnalytics.getInstance(MyApplication.this).logEvent("startup_error", params);

                            MyApplication.this.initError = initError;
	    		    	}
	    		    	// initialised and initError are set and initialising cleared before the
	    		    	// latch is released, so a thread woken from await in blockUntilInitialized
	    		    	// reads the final outcome.
	    		    	initialising = false;

	    	    		initLatch.release();
	    			}
	    		});
	        }
	    });
		
		thread.start();		

	}
	
	public boolean blockUntilInitialized() {
        return blockUntilInitialized(false);
    }

	/**
	 * Returns true at once if already initialised; otherwise waits on initLatch with a limit of
	 * 10000 and returns true only if the latch was released and the attempt succeeded. With
	 * showError set, a timeout shows a generic reinstall message and a failed attempt shows
	 * initError; an interrupt returns false without a message.
	 */
	public boolean blockUntilInitialized(boolean showError)
	{
		boolean success = false;
		
		if(initialised)
		{
			success=true;
			if (DebugFlags.enabled) {android.util.Log.i(LOG_TAG, "** APP BlockUntilInitialized - immediately OK.");}
		}
		else
		{
			// A finished but failed attempt is retried here. The retry arms a fresh initLatch
			// before the await below, so it waits for the retry to complete.
			if(!initialising)
			{
				if (DebugFlags.enabled) {android.util.Log.w(LOG_TAG, "WARNING - App was never initialized, check call stack.  Forcing re-initialization...");}
				forceReInitialize();
			}			
			
			if (DebugFlags.enabled) {android.util.Log.i(LOG_TAG, "** APP BlockUntilInitialized - awaiting initialization...");}
			
			try {
	    		success = initLatch.await(10000);
	    		if(!success)
	    		{
                    if (showError) {
		    			Toast.makeText(this, "The application did not initializeAsync properly; please try re-installing the app.", Toast.LENGTH_LONG).show();
                    }
	    		}
	    		else
	    		{
	    			// The latch only marks that an attempt ended, so the result is taken from
	    			// initialised.
	    			success = initialised;
	    			if(!success)
	    			{
                        if (showError) {
				    		Toast.makeText(this, initError, Toast.LENGTH_LONG).show();
                        }
	    			}
	    		}
			} catch (InterruptedException e) {
				success = false;
				if (DebugFlags.enabled) { android.util.Log.w(LOG_TAG, "Thread interrupted while waiting for initialization."); }
			}
		}
		
		return success;
	}

    /**
     * Configures the shared ImageLoader once per process: a 4 MB LRU memory cache and a disk cache
     * in the app cache directory whose files expire after 14*24*3600 = 1,209,600 seconds (14
     * days), with images cached in both by default.
     */
    protected void initImageLoaderIfRequired() {

        if(!ImageLoader.getInstance().isInited())
        {
            // Create global configuration and initializeAsync ImageLoader with this configuration
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this);
            LruMemoryCache memoryCache  = new LruMemoryCache(4 * 1024 * 1024);
            LimitedAgeDiskCache diskCache = new LimitedAgeDiskCache(cacheDir, 14 * 24 * 3600);


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(memoryCache)
                    .diskCache(diskCache)
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }

    static String removeAdsProductSuffix = "no_ads";

    /**
     * Returns an empty string if getPackageName throws, which would make getRemoveAdsProductID
     * return ".no_ads".
     */
    public String getPackageNameFromManifest() {
        String packageName = "";
        try {
            packageName = getPackageName();
        } catch(Exception e)
        {
        }

        return packageName;
    }

    public int getProductCode() {
        return getResources().getInteger(R.integer.prodOptions_fatAPIProductCode);
    }

    public String getSupportURL() {
      
    	String url = getResources().getString(R.string.prodOptions_SupportURL);
    
    	return buildUrlWithDeviceParams(url);
    }
    
    public String getFeedbackURL() {
    	String url = getResources().getString(R.string.prodOptions_FeedbackURL);
    
    	return buildUrlWithDeviceParams(url);
    }

    /**
     * Always starts a new query with "?", then appends device_code, app_version, app_id,
     * os_version and device_model; the version and device strings are URL-encoded as UTF-8, where
     * a space becomes "+" and "(" becomes "%28". Example: a phone gives
     * "device_code=ANDROIDPHONE&app_version=v1.2+%28build+45%2C+core+v..." followed by the other
     * fields.
     */
    private String buildUrlWithDeviceParams(String url) {
        StringBuffer returnUrl = new StringBuffer(url);
        try {
            returnUrl.append("?");

            // Device code
            returnUrl.append("device_code=ANDROID");
            // The isTablet resource picks the suffix, so device_code is ANDROIDTABLET or
            // ANDROIDPHONE.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            returnUrl.append(isTablet ? "TABLET" : "PHONE");

            // Build Version
            returnUrl.append("&");
            returnUrl.append("app_version=");
            {
                String appVersion = instance.getVersionNameFriendly(true);
                String encodedAppVersion = URLEncoder.encode(appVersion, "UTF-8");
                returnUrl.append(encodedAppVersion);
            }

            // App Id
            returnUrl.append("&");
            returnUrl.append("app_id=");
            returnUrl.append(instance.getApplicationId());


            // Android SDK Version
            returnUrl.append("&");
            returnUrl.append("os_version=");
            returnUrl.append(Build.VERSION.SDK);

            // Device Type
            returnUrl.append("&");
            returnUrl.append("device_model=");
            {
                String device = Build.MANUFACTURER + " " + Build.PRODUCT;

                String encodedDevice = URLEncoder.encode(device, "UTF-8");
                returnUrl.append(encodedDevice);
            }

        } catch (UnsupportedEncodingException ignored) {}

        String fullUrl = returnUrl.toString();

        return fullUrl;
    }

    public boolean getProductRequiresRegistration() {
        return getResources().getBoolean(R.bool.prodOptions_requiresRegistration);
    }

    public boolean getProductRegistrationCanBeSkipped() {
        return getResources().getBoolean(R.bool.prodOptions_registrationCanBeSkipped);
    }

    public boolean getProdOptionsHideAccessibilityOptions() {
        return getResources().getBoolean(R.bool.prodOptions_hideAccessibilityOptions);
    }

    public String getProductMerchantShortCode() {
        return getResources().getString(R.string.prodOptions_merchantShortCode);
    }

    public boolean getIsDebugBuild() {
        return getResources().getBoolean(R.bool.prodOptions_DebugBuild);
    }

    public String getBillingKey() {
        return getResources().getString(R.string.prodOptions_billingKey);
    }

    /**
     * Panoramas show only if remote settings allow them and the user's "show_panoramas"
     * preference, default true, is on.
     */
    public boolean getShouldShowPanoramaBackgrounds() {

        if (!RemoteSettingsManager.getInstance().getSettings2().isBgPanoramasEnabled()) {
            return false;
        }

        return instance.getPreferences().getBoolean("show_panoramas", true);
    }

    public int getMinSearchChars() {
        return getResources().getInteger(R.integer.min_search_chars);
    }

    /**
     * Example: a resource colour of 0xFF336699 gives "#336699".
     */
    public String getColorAsHexString(int androidColourResId) {
        int color = getResources().getColor(androidColourResId);

        // Color is shifted to remove the alpha component whose hex is not suitable for a CSS color.
        String result =  String.format("#%06X", 0xFFFFFF & color);
        return result;
    }

    /**
     * Adverts are off when remote settings disable them by default; otherwise they show until
     * BillingManager reports the remove-ads product, the package name plus ".no_ads", as
     * purchased.
     */
    public boolean getShouldShowAdverts() {
        if (!RemoteSettingsManager.getInstance().getSettings2().isAdsEnabledByDefault()) {
            return false;
        }

        BillingManager billingMan = BillingManager.getInstance(this, getBillingKey());

        String productId = getRemoveAdsProductID();
        boolean purchased = billingMan.isPurchased(productId);
        return !purchased;
    }

    /**
     * Returns an empty list when adverts are disabled, since the remove-ads id is the only one
     * this list can hold.
     */
    public List<String> getAvailableProductIDs() {
        List<String> idList = new ArrayList<String>();

        // Add in the Remove Adds product only if adverts are enabled...
        if (RemoteSettingsManager.getInstance().getSettings2().isAdsEnabledByDefault()) {
            idList.add(getRemoveAdsProductID());
        }

        return idList;
    }

    public String getRemoveAdsProductID() {
        String id = getPackageNameFromManifest() + "." + MyApplication.removeAdsProductSuffix;
        return id;
    }

    public boolean getShouldShowDirection() {
        return getPreferences().getBoolean("show_compass_direction", true);
    }

    /**
     * Example: short code "ABC" gives " Version (ABC)" with a leading space; an empty code gives
     * null.
     */
    public String getProductDescription() {
        return getProductMerchantShortCode().isEmpty() == true ? null : String.format(" Version (%s)", getProductMerchantShortCode());
    }


    public String getAppNameAndEdition() {
    	
    	String appNameAndEdition = getResources().getString(R.string.long_app_name);    	
    	
    	return appNameAndEdition;
    }

    /**
     * Example: version name 1.2 and code 45 give "v1.2", or with includeBuild "v1.2 (build 45,
     * core v" followed by getLibraryVersionName() and ")".
     */
    public String getVersionNameFriendly(boolean includeBuild) {
        String result = null;

        String appVersionName = getVersionName();
        String appVersionCode = getVersionCode();
        String coreVersionName = getLibraryVersionName();

        String appVersionName2 = String.format("v%s", appVersionName);
        String appVersionCode2 = String.format("(build %s, core v%s)", appVersionCode, coreVersionName);
        result = appVersionName2 + (includeBuild ? " " + appVersionCode2 : "");

        return result;
    }

    /**
     * Returns "?" when the package info cannot be found; getVersionCode gives "0" and
     * getVersionCodeInt 0 in the same case.
     */
    public String getVersionName() {
        String versionName = "?";

        try
        {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        return versionName;
    }

    public String getVersionCode() {
        int versionNo = 0;

        try
        {
            versionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        return String.format("%d", versionNo);
    }

    public int getVersionCodeInt() {
        int versionNo = 0;

        try
        {
            versionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        return versionNo;
    }

    private TransitDataProvider dataProvider = null;

    /**
     * Creates the provider once but calls initialise on every call, so
     * TransitDataProvider.initialise must tolerate repeated calls;
     * getDataProviderWithoutInitialising skips that step.
     */
    public TransitDataProvider getDataProvider() {
        if(dataProvider == null)
        {
            dataProvider = getDataProviderWithoutInitialising();
        }

        dataProvider.initialise();

        return dataProvider;
    }

    protected abstract TransitDataProvider getTransitDataProvider(Context context);

    /**
     * Throws when the subclass's getTransitDataProvider returns null, so a null is never handed
     * back to callers.
     */
    public TransitDataProvider getDataProviderWithoutInitialising() {
        if(dataProvider == null){
            dataProvider = getTransitDataProvider(getContext());

            if(dataProvider == null){
                throw new RuntimeException("Error - the product has not provided a default bus data provider.");
            }
        }

        return dataProvider;
    }

    /**
     * Maps the stored index string to a distance: "0" gives 400, "1" 750, "2" 1000, "3" 1250, "4"
     * 1500; the default "2" and any other value give 1000.
     */
    public long getStopAlertRadius() {
        String alertRadiusIndexString = getPreferences().getString("stop_alert_radius_index", "2");

        long distance = 1000;

        if (alertRadiusIndexString.equals("0"))
            distance = 400;
        else if (alertRadiusIndexString.equals("1"))
            distance = 750;
        else if (alertRadiusIndexString.equals("2"))
            distance = 1000;
        else if (alertRadiusIndexString.equals("3"))
            distance = 1250;
        else if (alertRadiusIndexString.equals("4"))
            distance = 1500;

        return distance;
    }

    public long getStopAlertExpiryDurationMilliSeconds() {
        long minutes = 90;
        // 1000 * 60 * 90 = 5,400,000 ms, i.e. 90 minutes.
        long alertExpiryDuration = 1000 * 60 * minutes;

        return alertExpiryDuration;
    }

    /**
     * Small-layout screens and low-density displays count as not large; otherwise the screen is
     * large when its longer edge exceeds 800 pixels. Example: 1280x720 is large, 800x480 is not.
     */
    public boolean getIsScreenFairlyLarge(Context context) {
        boolean isFairlyLargeScreen = false;

        // TODO: Need to come up with a better formula?

        boolean looksLikeSmallPhone = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

        if(looksLikeSmallPhone)
        {
            isFairlyLargeScreen = false;
        }
        else
        {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW)
            {
                isFairlyLargeScreen = false;
            }
            else
            {
                int width = display.getWidth();
                int height = display.getHeight();

                int longestEdge = (width > height ? width : height);

                boolean isSmallScreen = longestEdge <= 800;
                isFairlyLargeScreen = !isSmallScreen;
            }
        }

        return isFairlyLargeScreen;
    }

    /**
     * Returns true only when the no-internet dialog was shown; with "disable_net_warnings" set the
     * network is not checked at all.
     */
    public boolean showWarningIfNoInternet(Activity activity) {
        boolean show=false;

        boolean disableNetWarnings = getPreferences().getBoolean("disable_net_warnings", false);
        if(!disableNetWarnings) {
            if(!NetworkUtils.isNetworkAvailable(getContext())) {
                BalloonDialogs.showDialog(activity,
                        getString(R.string.error_cannot_do_no_internet),
                        getAppNameAndEdition());
                show=true;
            }
        }

        return show;
    }

    /**
     * Time of the last resume or pause, starting at 0.
     */
    private long mLastActivityTime;

    private boolean mShouldPollSystemAlerts = true;

    /**
     * Returns the flag and clears it, so only the first caller after it is set gets true; the flag
     * starts true, so the first caller in a process polls.
     */
    public boolean testAndClearShouldPollSystemAlerts() {
        boolean lastValue = mShouldPollSystemAlerts;
        mShouldPollSystemAlerts = false;

        return lastValue;
    }

    private void registerLifecycleTracking() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Date now = new Date();

                // Pause also stamps the time, so the gap measured is time spent with no activity
                // in front; moving between activities resets it within moments and does not set
                // the flag.
                long timeNow = now.getTime();
                // Poll again once no activity has been resumed for two minutes
                if (timeNow - mLastActivityTime > 120000L) {
                    mShouldPollSystemAlerts = true;
                    if (DebugFlags.enabled) { android.util.Log.d(LOG_TAG, "Setting mShouldPollSystemAlerts true"); }
                }
                mLastActivityTime = timeNow;

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Date now = new Date();
                mLastActivityTime = now.getTime();

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Returns null until RemoteSettingsManager is initialised, because the property id comes from
     * its settings; once made, the tracker is kept, and synchronized stops concurrent callers from
     * creating two.
     */
    public synchronized Tracker getAppTracker() {
        if (mAppTracker == null) {
            RemoteSettingsManager manager = RemoteSettingsManager.getInstance();
            if (manager.isInitialised()) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

                String thisAppsTrackingId = manager.getSettings2().getGoogleAnalyticsPropertyId();

                if (DebugFlags.enabled) {
                    android.util.Log.i(LOG_TAG, "Creating GoogleAnalytics Tracker with ID: " + thisAppsTrackingId);
                }

                mAppTracker = analytics.newTracker(thisAppsTrackingId);

                mAppTracker.enableExceptionReporting(true);

                mAppTracker.enableAutoActivityTracking(true);

                mAppTracker.enableAdvertisingIdCollection(true);
            }
        }

        return mAppTracker;
    }

    /**
     * Override this to provide a reference to your own attribution activity.
     */
    public Class getAgencyActivityClass() { return null; }


    public void initFabricIfRequired(String appUid, String appSecret) {
        // Can be overridden, default implementation assumes Fabric is not being used.
    }
}
