/*
 * Wraps the AppsFlyer SDK behind one lazily created shared instance. initializeAppsflyer registers
 * the conversion listener and only then starts tracking, so the listener is already attached when
 * tracking begins. The listener stores the install's media source and campaign in two public
 * fields, falling back to "Organic" when either is absent. The event methods each send a single
 * in-app event through the library's shared instance. getMicrotime formats the current time for a
 * debug log written in that callback.
 */
package com.alvovan.sdk.core;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class PDGAppsflyerManager{

    /**
     * Created by the first getInstance call and reused after that; because it is public, any
     * assignment to it changes what later getInstance calls return.
     */
    public static PDGAppsflyerManager mInstance;
    /**
     * Both fields stay empty until conversion data loads; after that each holds the value from the
     * conversion map or "Organic".
     */
    public String media_source = "";
    public String campaign     = "";

    public static PDGAppsflyerManager getInstance() {
        if ( mInstance == null ){
            mInstance = new PDGAppsflyerManager();
        }
        return mInstance;
    }

    public void initializeAppsflyer( Activity activity ){
        // Registering before startTracking means conversion data that arrives once tracking starts
        // is delivered to this listener.
        this.trackAttributeConversion( activity );
        AppsFlyerLib.getInstance().startTracking( activity.getApplication(), "YOUR_APPSFLYER_DEV_KEY" );
    }

    /**
     * The register, login, tutorial and share events differ only in event name and af_success
     * text; each builds a fresh one-entry map and sends it with the application context.
     */
    public void trackEventRegister( Activity activity){
        Map<String, Object> eventValue = new HashMap<String,Object>();
        eventValue.put( "af_success", "register_success" );
        AppsFlyerLib.getInstance().trackEvent( activity.getApplicationContext(), "af_complete_registration", eventValue );
    }

    public void trackEventLogin( Activity activity ){
        Map<String, Object> eventValue = new HashMap<String,Object>();
        eventValue.put( "af_success", "login_success" );
        AppsFlyerLib.getInstance().trackEvent( activity.getApplicationContext(), "af_login", eventValue );
    }

    public void trackEventFinishTutorial( Activity activity ){
        Map<String, Object> eventValue = new HashMap<String,Object>();
        eventValue.put( "af_success", "finish_tutorial_success" );
        AppsFlyerLib.getInstance().trackEvent( activity.getApplicationContext(), "af_tutorial_completion", eventValue );
    }

    public void trackEventShare( Activity activity ){
        Map<String, Object> eventValue = new HashMap<String,Object>();
        eventValue.put( "af_success", "share_done" );
        AppsFlyerLib.getInstance().trackEvent( activity.getApplicationContext(), "af_share", eventValue );
    }

    /**
     * Revenue is taken as a long, so fractional amounts can't be passed; unlike the other events,
     * the Activity itself is passed as the context.
     */
    public void trackEventRevenue( Activity activity, long _revenue, String _productName, String _currency ){
        Map<String, Object> eventValue = new HashMap<String,Object>();
        eventValue.put( "af_revenue", _revenue );
        eventValue.put( "af_content_id", _productName );
        eventValue.put( "af_currency", _currency );

        AppsFlyerLib.getInstance().trackEvent( activity, "af_purchase", eventValue );
    }

    public void trackAttributeConversion ( Activity activity ){
    	Log.i("AppsFlyer", "Register Attribute Conversion");
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            	Log.i("AppsFlyer", "Conversion Data Loaded");
                for(String attrName : conversionData.keySet())
                    Log.d(AppsFlyerLib.LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));

                // A missing key and a key mapped to null both count as organic; for example, a map
                // without "media_source" sets media_source to "Organic".
                if( conversionData.get( "media_source") != null ){
                	media_source = conversionData.get( "media_source" );
                }else{
                	media_source = "Organic";
                }

                if( conversionData.get( "campaign") != null ){
                	campaign = conversionData.get( "campaign" );
                }else{
                	campaign = "Organic";
                }

                Log.i ("Hub", "media_source: " + media_source + "\ncampaign: " + campaign);
                Log.d("Hub", getMicrotime() );
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            	Log.i("AppsFlyer", "Conversion Failure");
                Log.d(AppsFlyerLib.LOG_TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            	Log.i("AppsFlyer", "Open Attribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            	Log.i("AppsFlyer", "Attribution Failure");
                Log.d(AppsFlyerLib.LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }
        });
    }

    // Current time as "<seconds>.<fraction>", e.g. "1500000000.123"
    public String getMicrotime(){
        long mstime    = System.currentTimeMillis();
        long seconds   = mstime / 1000;
        // The millisecond remainder over 1000; for example, 1500000000123 ms gives seconds
        // 1500000000 and decimal 0.123, and an exact second gives 0.0.
        double decimal = (double)(mstime - (seconds * 1000)) / 1000;

        Log.d("Microtime", decimal + " " + seconds );

        String temp = String.valueOf( decimal );

        // Drops the leading "0" of the fraction's text so ".123" can be appended to the seconds;
        // for an exact second the result ends in ".0".
        temp = temp.substring( 1 );

        return String.valueOf( seconds ) + temp ;
    }

}
