package com.dalnolor.safebrowsingvpn.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dalnolor.safebrowsingvpn.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * 
 * From Wikipedia:
 * In software engineering, a global variable is a variable with global scope, meaning that it is visible (hence accessible) throughout the program, unless shadowing 
 * takes place. The set of all global variables is known as the global environment or global state. In compiled languages, global variables are generally static variables, 
 * whose extent (or "lifetime") is the entire running of the program, though the scope of the identifier is within the source code of the program (global scope); by modern conventions, 
 * global constants (declared static const in C and C++) are often allocated statically due to their unchanging nature, even if they are globally visible (but with declared scope), 
 * and in object-oriented languages (notably Java), variables which are global (notably static fields of singletons) are still scoped, and solely their extent makes them globals.
 *
 */
 
@SuppressLint("ParserError")
public class GlobalDataHolder {
	  private  static  GlobalDataHolder INSTANCE = null;
	  private static final String TAG = "GlobalDataHolder";
	  public static String GOOGLE_ANALYSTICS_ID ="UA-XXXXXXXX-X";
	  //Limit maximum number of slides.
	  public static final int MAXIMUM_NUMBER_OF_SLIDES = 10;
	  public static int deviceAPILevel         = Build.VERSION.SDK_INT;
	  private int taskId;
	  private int screenLayout;
	  /**
	   * Static, so the flag is shared across the whole process rather than held per instance.
	   */
	  private static boolean reavlauteLicense=false; //Simple flag used to tell us to see if we should redo licensing
      /**
       * Static, like the license flag, and read and set through static methods without needing an
       * instance.
       */
      private      static boolean runningStandAlone = false;
      protected static boolean mReloadVideos = false;
      private final Object LOCK = new Object();
      private final Object LOCK1 = new Object();
      /**
       * Starts as true, so isExiting reports true until setIsExiting is called.
       */
      private boolean isExiting = true; //Default is true
	  
	  /**
	   * The enum Tracker name.
	   */
	  public enum TrackerName {
          /**
           * The App tracker.
           */
          APP_TRACKER,
          /**
           * The Global tracker.
           */
          GLOBAL_TRACKER,
          /**
           * The Ecommerce tracker.
           */
          ECOMMERCE_TRACKER }

      /**
     * The M trackers.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

      /**
     * Private constructor for the singleton.
     *
     * @param myContext the my context
     */
    private GlobalDataHolder(Context myContext) {
		   
	   }
	  
	  /**
	   * Get instance global data holder.
	   *
	   * @param context Context
	   * @return the global data holder
	   */
	  public static GlobalDataHolder GetInstance(Context context){
	    // Lazy creation without synchronization, so two threads calling at once could each build
	    // an instance. The context is not stored.
	    if(INSTANCE == null ) {
	      INSTANCE = new GlobalDataHolder(context);
	    }
	    return INSTANCE;
	  }
	  
	public static void cleanGlobadDataHolder(){
	}

    /**
     * Is we are running in stand alone mode
     *
     * @return the boolean
     */
    public static boolean isRunningStandAlone() {
        return runningStandAlone;
    }

    /**
     * Should we re-evaluate license for the display.
     *
     * @return the boolean
     */
    public static boolean revaluateLicense() {
        return reavlauteLicense;
    }

    /**
     * Sets whether the license should be re-evaluated.
     *
     * @param reevaluateLicense Should we re-evaluate license
     */
    public static void setRevaluateLicense(boolean reevaluateLicense) {
        reavlauteLicense = reevaluateLicense;
    }

    /**
     * Sets running stand alone.
     *
     * @param runningStandAlone the running stand alone
     */
    public static void setRunningStandAlone(boolean runningStandAlone) {
        GlobalDataHolder.runningStandAlone = runningStandAlone;
    }

    /**
     * Gets device screen layout.
     *
     * @return the device screen layout
     */
    protected int getDeviceScreenLayout() {
        return screenLayout;
    }

    /**
     * Gets task id.
     *
     * @return the task id
     */
    protected int getTaskId() {
        return taskId;
    }

    /**
     * Get google anaylitics tracker synchronized
     * 
     * @param trackerId See TrackerName above
     * @param context   Calling context
     * @return          Tracker object
     */
    public synchronized Tracker  getTracker(TrackerName trackerId, Context context) {

		// Each tracker is built once and cached in mTrackers for later calls.
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t=null;
			// APP_TRACKER is created from GOOGLE_ANALYSTICS_ID, GLOBAL_TRACKER from the
			// global_tracker XML resource, and any other value from the ecommerce_tracker
			// resource.
			if(trackerId == TrackerName.APP_TRACKER)
			{
			 t = analytics.newTracker(GOOGLE_ANALYSTICS_ID);
			}else if(trackerId == TrackerName.GLOBAL_TRACKER)
			{
				t = analytics.newTracker(R.xml.global_tracker);
				
			}else
			{
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			// A null result is cached as well; because containsKey is then true, later calls
			// return null without trying again.
			mTrackers.put(trackerId, t);

		}
		
		return mTrackers.get(trackerId);
	}

    /**
     * Determine if we are exiting or not
     *
     * @return the boolean
     */
    protected boolean isExiting() {
                
        return isExiting;
        
    }

    /**
     * Sets device screen layout.
     *
     * @param screenLayout the screen layout
     */
    public void setDeviceScreenLayout(int screenLayout) {
        this.screenLayout = screenLayout;
    }

    /**
     * Sets is exiting.
     *
     * @param exiting the exiting
     */
    public void setIsExiting(boolean exiting) {
                
        this.isExiting = exiting;
        
    }

    /**
     * Sets task id.
     *
     * @param taskId the task id
     */
    protected void setTaskId(int taskId) {
        this.taskId = taskId;
    }
  
}
