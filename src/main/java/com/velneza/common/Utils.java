package com.velneza.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velneza.common.R;
import com.velneza.common.abtesting.ABTestingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Static helpers shared across the app; the screen, network and version helpers with no Context
 * argument use the global context from MSBaseConfig.
 */
public class Utils
{
	private static final String TAG = "Utilities";
	
	public static final String LAZYLIST_CACHE_NAME = "LazyList";
	public static final String SCREENSIZE_SMALL = "Small";
	public static final String SCREENSIZE_NORMAL = "Normal";
	public static final String SCREENSIZE_EXTRALARGE = "Extra Large";
	public static final String SCREENSIZE_LARGE = "Large";
	private static String tmpBitmapInSD="";
	
	
	/**
	 * Holds strong references to every registered Activity until unregister() is called with the
	 * same instance.
	 */
	private static HashSet<Activity> mActivities = new HashSet<Activity>();

	/**
	 * Copies everything from the InputStream into the OutputStream.
	 * Any error stops the copy silently.
	 * 
	 * @param is
	 * @param os
	 */
	public static void CopyStream(final InputStream is, final OutputStream os)
	{
		// Copies 1024 bytes at a time until read() returns -1. Neither stream is closed here; the
		// caller owns both.
		try
		{
			final byte[] buffer = new byte[1024];
			int length;

			while((length = is.read(buffer, 0, 1024)) != -1)
				os.write(buffer, 0, length);
		}
		catch(final Exception e){}
	
		}

	/**
	 * Returns the path of the application's internal cache directory.
	 */
	public static String getCachePreference(final Context ctx)
	{
		return ctx.getCacheDir().toString();
	}
	
	/**
	 * Picks the cache directory, records it in shared preferences and returns its absolute path.
	 * External storage is preferred and the internal cache is the fallback.
	 */
	public static String createCache(final Context ctx)
	{
		File cacheDir = null;
		final String cs = Environment.getExternalStorageState();
		boolean isOnSd = false;

		// Is the external storage mounted?
		if(cs.equals(Environment.MEDIA_MOUNTED))
		{
			final File mainDir = Environment.getExternalStorageDirectory();
			if(mainDir != null)
			{
				cacheDir = new File(mainDir, MSBaseConfig.get("KEY_APP_CACHE_NAME"));
				isOnSd = true;

				// mkdirs() can fail without throwing, so the exists() check below decides whether
				// the external directory is actually usable.
				if(!cacheDir.exists())
				{
					// We don't have a cache directory to put a cache in, let's create
					// one.
					cacheDir.mkdirs();
				}
			}
		}

		// The external storage is not usable or the directory doesn't exist.
		if((cacheDir == null) || !cacheDir.exists())
		{
			// Since we have no choice, we use the internal cache directory.
			cacheDir = ctx.getCacheDir();

			if(cacheDir != null)
				if(!cacheDir.exists())
					cacheDir.mkdirs();
				
			// Recorded as false so that readers of the "isOnSd" preference know this is internal
			// storage.
			isOnSd = false;
		}

		final String cv = cacheDir.getAbsolutePath();

		// Debug.
		DLog.i(TAG,"Cache directory is "+cv);

		// Save cache dir name in shared preferences.
		final SharedPreferences prefs = ctx.getSharedPreferences(MSBaseConfig.get("KEY_CACHE_PREF_DIR"), Context.MODE_PRIVATE);
		// Other code reads the keys "cacheDir" and "isOnSd"; they are written together so they
		// always describe the same directory.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("cacheDir", cv);
		prefsEditor.putBoolean("isOnSd", isOnSd);
		prefsEditor.commit();

		return cv;
	}
	
	/**
	 * Returns the SDK version of the phone. If it is not able to
	 * determine it then it assumes it is v3.
	 * 
	 * @return
	 */
	public static int getSDKVersion()
	{
		// Assume SDK <= 3.
		int version = 3;
		try
		{
			// Build.VERSION.SDK is a string. If it does not parse, the default of 3 is returned.
			version = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(final NumberFormatException e)
		{
			// SDK <= 3
		}

		DLog.i(TAG,"SDK version is "+version);
		return version;
	}

	/**
	 * Checks whether an active network connection is available.
	 * @return
	 */
	public static boolean isOnline()
	{
		return isOnline(MSBaseConfig.getContext());
	}

	/**
	 * Checks whether an active network connection is available.
	 * @param context
	 * @return
	 */
	public static boolean isOnline(final Context context)
	{
	  DLog.i(TAG,"Checking ONLINE status...");
	  ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  // Online only if there is an active network that is both available and connected; no active
	  // network gives false.
	  return cm.getActiveNetworkInfo() != null && 
	                     cm.getActiveNetworkInfo().isAvailable() && 
	                     cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Gets the device size
	 * @return
	 */
	public static String deviceSize()
	{
		return deviceSize(MSBaseConfig.getContext());
	}

	/**
	 * Gets the device size
	 * @param context
	 * @return
	 */
	private static String deviceSize(Context context)
	{
		// The mask keeps only the size bits of screenLayout. A size that matches none of the four
		// values, such as undefined, returns "Unknown".
		if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			return Utils.SCREENSIZE_LARGE;
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			return Utils.SCREENSIZE_EXTRALARGE;
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return Utils.SCREENSIZE_NORMAL;
		else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			return Utils.SCREENSIZE_SMALL;
		
		return "Unknown";
	}
	
	/**
	 * Gets the device density
	 * @return
	 */
	public static String deviceDensity()
	{
		return getDensity(MSBaseConfig.getContext());
	}
	
	public static String getDensity(Context context){
		 // Any density other than the four listed, for example 480 dpi, also reports "xhdpi".
		 int density = context.getResources().getDisplayMetrics().densityDpi;
	        switch(density)
	        {
	            case DisplayMetrics.DENSITY_LOW:
	                return "ldpi";

	            case DisplayMetrics.DENSITY_MEDIUM:
	                return "mdpi";

	            case DisplayMetrics.DENSITY_HIGH:
	                return "hdpi";

	            case DisplayMetrics.DENSITY_XHIGH:
	            	return "xhdpi";

	            default:
	                return "xhdpi";
	        }
	}
	
	/**
	 * Gets the device density
	 * @return
	 */
	public static String deviceDensity(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); 
		d.getMetrics(metrics);
		int density=metrics.densityDpi;
		// Unlike getDensity(), only low, medium and high are named; xhdpi and above return
		// "Unknown".
		if(density==DisplayMetrics.DENSITY_HIGH) 
			return "High";
		else if(density==DisplayMetrics.DENSITY_MEDIUM) 
			return "Medium";
		else if(density==DisplayMetrics.DENSITY_LOW) 
			return "Low";
		else return "Unknown";
	}

	/**
	 * Gets the device dimensions
	 * @return
	 */
	public static Point deviceDimensions()
	{
		return deviceDimensions(MSBaseConfig.getContext());
	}

	/**
	 * Gets the device dimensions
	 * @param context
	 * @return
	 */
	public static Point deviceDimensions(Context context)
	{
		Point point = new Point();
		
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); 
		
		// These are the pixel sizes of the default display for its current orientation.
		int width = display.getWidth();
		int height = display.getHeight();
		
		point.set(width, height);
		
		return point;
	}
	
	public static float screenWidth(final Context context){
		   final WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		   Display display = wm.getDefaultDisplay();
		   return display.getWidth();
		}
		public static float screenHeight(final Context context){
		   final WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		   Display display = wm.getDefaultDisplay();
		   return display.getHeight();
	}
	
	
	/**
	 * Retrieves the status bar height
	 * @return
	 */
	public static int getStatusBarHeight()
	{
		Context context = MSBaseConfig.getContext();
		   int result = 0;
		   // Looks up the platform's status bar dimension by name. If it is not found, 0 is
		   // returned.
		   int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		   if (resourceId > 0) {
		      result = context.getResources().
		      getDimensionPixelSize(resourceId);
		   }
		   return result;
		} 
	
	
	
	/**
	 * Determine the number of days in the required month of the required year.
	 *
	 * @param month
	 * 		The numeric month, (0 = January, ... 11 = December) for the required month.
	 * @param year
	 * 		The year for the required month.
	 *
	 * @return The number of days in the required month.
	 *
	 */
	public static int getDaysInMonth(int month, int year) {
		// The month is 0-based, so anything outside 0..11 returns 0 instead of rolling into
		// another year.
		if((month < 0) || (month >= 12)) {
			return 0;
		}

		try {

			Calendar calendar = Calendar.getInstance();
			// The day is set to 1 so that today's day-of-month (for example the 31st) cannot push
			// the date into the following month. Example: month 1, year 2024 gives 29.
			calendar.set(year, month, 1);

			return (calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} catch(Exception e) {
			if(e != null) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/** The activity that is currently active */
	public static Activity currentActivity;
	
	/**
	 * Records a Flurry "<class> start" event and increments the per-class counter stored as
	 * "<class name>count" in "activityStats".
	 */
	public static void register(final Activity activity) {
		final String name = activity.getClass().getName();
		FlurryAgent.onEvent(name + " start");
		SharedPreferences stats = activity.getSharedPreferences("activityStats", Context.MODE_PRIVATE);
		int count = stats.getInt(name + "count", 0);
		SharedPreferences.Editor ed = stats.edit();
		ed.putInt(name + "count", count + 1);
		ed.commit();
		mActivities.add(activity);
		}
		
		public static void unregister(final Activity activity) {
		mActivities.remove(activity);
		}
	/**
	 * Writes the bitmap as a JPEG at quality 90 into "Screenshots" on external storage. The name
	 * is "quoteoftheday" followed by the current milliseconds, so repeated saves do not collide.
	 * The Pictures subfolder is only created.
	 */
	public static Uri saveBitmapInLibrary(Bitmap bmp){
		final String bmpPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		final File fl=new File(bmpPath+"/"+MSBaseConfig.get("KEY_APP_FOLDER_NAME"));
		if(!fl.exists()){
			fl.mkdir();
		}
		
		final String imgName="quoteoftheday"+String.valueOf(System.currentTimeMillis())+".jpeg";
		final String storeRootPath=Environment.getExternalStorageDirectory().toString() + "/Screenshots";
		final File root = new File(storeRootPath);
		if (!root.exists()) {
		root.mkdirs();
		}
		final File sdImageMainDirectory = new File(storeRootPath, imgName);
		tmpBitmapInSD=sdImageMainDirectory.getAbsolutePath();
		try{
			
			final FileOutputStream stream = new FileOutputStream(sdImageMainDirectory);
			final boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.flush();
		    stream.close(); 
		    if (!written) throw new IOException("The picture could not be written");
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri contentUri = Uri.fromFile(sdImageMainDirectory);
		    mediaScanIntent.setData(contentUri);
		    // Sent from the resumed activity. Any exception here is caught, printed and shown as a
		    // failed save, and no Uri is returned.
		    MSBaseConfig.getCurrentActivity().sendBroadcast(mediaScanIntent);
		    
		}catch(Exception fe){
			fe.printStackTrace();
			Toast.makeText(MSBaseConfig.getContext(), "Unable to save: "+fe.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			return null;
		}
		scanFile(MSBaseConfig.getContext(),Uri.fromFile(sdImageMainDirectory).getPath(),null);
		Toast.makeText(MSBaseConfig.getContext(), R.string.SAVED_TO_LIBRARY, Toast.LENGTH_SHORT).show();
		
	return Uri.fromFile(new File(tmpBitmapInSD));
		
	}
	
	public static void  shareBitmap(final Bitmap bmp, final String shareMessage){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// The shared stream is the MediaStore content Uri of a newly inserted image, not a file
		// path.
		String path = MediaStore.Images.Media.insertImage(MSBaseConfig.getContext().getContentResolver(), bmp, "quote", null);
		if (path == null) {
			Toast.makeText(MSBaseConfig.getCurrentActivity(), "Unable to share: the picture could not be stored", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = Uri.parse(path);
		Intent intent = new Intent();
		
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Quote"); 
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage); 
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		try{  
		    // Any failure to start the chooser is shown to the user as a toast.
		    MSBaseConfig.getCurrentActivity().startActivity(Intent.createChooser(intent, "Share"));  
		}catch(Exception ee){
			Toast.makeText(MSBaseConfig.getCurrentActivity(), "Unable to share: "+ee.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void scanFile(final Context context, final String path, final String mimeType)
	{
		// The connection is assigned before connect() because onMediaScannerConnected() uses it.
		// The Client disconnects itself once the scan completes.
		final Client client = new Client(path, mimeType);
		client.connection = new MediaScannerConnection(context, client);
		client.connection.connect();
	}
	
	/**
	 * Returns a copy of the bitmap rotated by the given number of degrees.
	 * @param bmp
	 * @param rotate
	 * @return
	 */
	public static Bitmap rotate(Bitmap bmp, float rotate){
	final Matrix matrix = new Matrix();
	matrix.postRotate( rotate);
	// filter=true smooths the result. Angles other than multiples of 90 give a larger bitmap that
	// encloses the rotated image.
	return Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	// The notification time is stored as HHMM.
	public static final int notificationHour(){
		// The stored value is HHMM, so 2130 gives hour 21 and minute 30.
		return ABTestingManager.getValueFor(ABTestingManager.ABKEY_LOCALNOTIFICATIONTIME)/100;
	}
	public static final int notificationMinute(){
		return ABTestingManager.getValueFor(ABTestingManager.ABKEY_LOCALNOTIFICATIONTIME)%100;
	}
	public static void deleteNotifications(final Context context){
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	private static final class Client implements MediaScannerConnection.MediaScannerConnectionClient
	{
		private final String path;
		private final String mimeType;
		MediaScannerConnection connection;

		public Client(final String path, final String mimeType)
		{
			this.path = path;
			this.mimeType = mimeType;
		}

		public void onMediaScannerConnected()
		{
			connection.scanFile(path, mimeType);
		}

		public void onScanCompleted(final String path, final Uri uri)
		{
			connection.disconnect();
		}
	}
	
	/**
	 * Utility class to enable/disable log outputs to logcat depending on the
	 * desired verbosity build type.
	 */
	public static class DLog
	{
		// V = Verbose
		// D = Debug
		// I = Info
		// W = Warning
		// E = Error
		// S = Silent

		public static int LOGLEVEL = 4;

		/**
		 * These flags are computed once, when the class is initialised; changing LOGLEVEL later
		 * does not change them. Level 4 enables every level.
		 */
		public static boolean ERROR = LOGLEVEL>3;
		public static boolean WARN = LOGLEVEL>2;
		public static boolean INFO = LOGLEVEL>1;
		public static boolean VERBOSE = LOGLEVEL>0;

		/**
		 * Only error messages are displayed
		 * @param tag
		 * @param log
		 */
		public static void e(final String tag, final String log)
		{
			// Errors are also reported to Flurry, not only to logcat.
			if(ERROR){
				FlurryAgent.onError("From DLog.e()",log,tag);
				Log.e(tag, log);
				}
		}
		/**
		 * Only warning messages and error are displayed
		 * @param tag
		 * @param log
		 */
		public static void w(final String tag, final String log)
		{
			if(WARN) Log.w(tag, log);
		}

		/**
		 * Only info messages, warning messages and error are displayed
		 * @param tag
		 * @param log
		 */
		public static void i(final String tag, final String log)
		{
			if(INFO) Log.i(tag, log);
		}

		/**
		 * Verbose messages, info messages, warning messages and error are displayed
		 * @param tag
		 * @param log
		 */
		public static void v(final String tag, final String log)
		{
			if(VERBOSE) Log.v(tag, log);
		}
	}
	public static int getVersion(final Context context){
		int version = 0;
		try {
			// Returns the versionCode, or 0 if the package information cannot be read.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch (Exception e){
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	   * Returns true if the application is connected to the Internet, false otherwise
	   * Note that this method works for wifi too.
	   * 
	   * @return true if the application is connected to the Internet, false otherwise
	   */
	  public static boolean connected(){
	    ConnectivityManager connectivity = (ConnectivityManager)MSBaseConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    return connectivity.getActiveNetworkInfo() != null && 
	                       connectivity.getActiveNetworkInfo().isAvailable() && 
	                       connectivity.getActiveNetworkInfo().isConnected();
	  }
	
}
