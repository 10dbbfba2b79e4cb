/*
 * Application subclass that sets up app-wide services when the process starts. It keeps static
 * state that other code reads through it: the application context, the package name and a weak
 * reference to the current RootActivity. onCreate runs its steps in order: image loader, the
 * config.xml parse and Binder.bind, QuoteManager.update, then ad, Facebook and StrictMode setup.
 */
package com.peltetor.quoteoftheday;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.StrictMode;
import android.util.Log;

import com.peltetor.quoteoftheday.activities.quotes.content.QuoteManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.velneza.common.Binder;
import com.velneza.common.IMyApp;
import com.velneza.common.activities.RootActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MyApp extends IMyApp
{

	    /**
	     * Static, so getContext and packageName return the same values from any instance; both
	     * stay null until onCreate runs.
	     */
	    private static Application application;
		private static String packageName;
	
	    @Override
	    public void onCreate()
	    {
	        super.onCreate();
	        application = this;

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
			ImageLoader.getInstance().init(config);

	    	AssetManager assetManager = getBaseContext().getAssets();
	    	Document mDoc 		= null;
	    	InputStream ims = null;
			// If the asset is missing or is not valid XML, the error is only printed and mDoc
			// stays null, so Binder.bind receives null.
			try {
				ims = assetManager.open("config.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder mBuilder = factory.newDocumentBuilder();
				mDoc = mBuilder.parse(ims);
				ims.close();
			} catch (IOException | ParserConfigurationException | SAXException e1) {
				e1.printStackTrace();
			}
	    	Binder.bind(this, mDoc);
			packageName = this.getApplicationContext().getPackageName();

			QuoteManager.update();

			// Initialisation is asynchronous; the callback only logs each adapter's name,
			// description and latency.
			MobileAds.initialize(this, initializationStatus -> {
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus status = statusMap.get(adapterClass);
					Log.d("QUOD-App", String.format(
							"Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, status.getDescription(), status.getLatency()
					));
				}
			});

			FacebookSdk.sdkInitialize(this.getApplicationContext());
			AppEventsLogger.activateApp(this);
			// An empty builder turns on no checks, so the installed VM policy detects nothing.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
        }
	    
	    public Context getContext() {
	        return application;
	    }

	
		/**
		 * Weak, so holding the current activity does not keep it from being collected.
		 */
		private static WeakReference<RootActivity>	mCurrentActivity		= null;
		
		public RootActivity getCurrentActivity() {
			// Null when no activity was ever set or the last one has been collected.
			RootActivity retActivity = null;
			if (mCurrentActivity != null)
				retActivity = mCurrentActivity.get();
				
			return retActivity;
		}
	    
	    public void setCurrentActivity(RootActivity currentActivity) {
	        mCurrentActivity = new WeakReference<>(currentActivity);
	    }
	    
	    public final String packageName() {
	        return packageName;
	    }
		
	}
