/*
 * Base activity for a native game: it runs the start-up consent gates, hosts the GL game view, and
 * exposes many public methods that native code calls back into. onCreate loads the native
 * libraries once per process and sets up optional services, then passes through a terms screen
 * (request 100) and an ad-terms screen (request 200) before the layout, ad controller and AppData
 * exist. When the GL surface reports ready, resource packs are checked and either downloaded
 * through DownloaderActivity (request 1) or loaded at once. LoadGame then starts native init and
 * plays the logo fade sequence. Calls from other threads reach the UI through mHandler or
 * mViewCommandHandler, and destroyGame ends the whole process after native teardown.
 */
package com.welberex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welberex.Billing.MoneyBankListener;
import com.welberex.ad.AppodealController;
import com.welberex.ad.AppodealTermsActivity;
import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.platform.AwPlatform;
import com.welberex.properties.WelberexProperties;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.socialconnect.GoogleServicesSC;
import com.welberex.socialconnect.OdnoklassnikiSC;
import com.welberex.statistics.WelberexStatisticsAPI;
import com.welberex.subscriber.SubscriberActivity;
import com.pelrovia.zge.AssetsFileDescriptorData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Subclasses must override loadNativeLibs, because the base version fails an assertion. They may
 * also override localizePictures, getFlurryUserId, getProgressBarVisibility and the getters that
 * return empty values here. Implementing TextWatcher lets the hidden EditText pass typed text on
 * to the game view.
 */
abstract public class GameActivity extends Activity
	implements	TextWatcher,
				com.welberex.GameView.GameViewCB
{

		protected static final String LOG_TAG = "GameActivity";
		/**
		 * Message codes for mViewCommandHandler. Each public method posts one of these so that the
		 * matching view work runs on the UI thread, whatever thread called it.
		 */
		protected static final int EDIT_SHOW = 0;
		protected static final int EDIT_HIDE = 1;
		protected static final int RATE_SHOW = 4;
		protected static final int GAME_FEED_HIDE = 7;
		protected static final int GAME_FEED_SHOW = 8;
        protected static final int   GAME_SCREEN_SHOW = 32;

		protected static final int ENABLE_OPEN_FEINT = 9;
		protected static final int ERR_BILLING_RESPONSE = -1;
		
		private ViewGroup mGameLayout = null;                    /// contains GLsurface

        private ViewGroup mLogoLoading = null; /// contains ImageView with loading logo
        protected int mResLogoWelberex = 0; 	 /// resource id of Welberex logo     (should be initialized in "localizePictures")
        protected int mResLogoFridays = 0; 	 /// resource id of Fridays logo    (should be initialized in "localizePictures")
        private int mResLoadingScreen = 0; 	 /// resource id of loading screen (should be initialized in "localizePictures")

        private ViewGroup mBlackBackground = null;
        private ProgressBar mProgressBar = null;

		// GLSurface. Contains OpenGL commands
		private GameView mGameView = null;
		private EditText mTextEdit = null;
		/**
		 * Created in onCreate on the UI thread. Methods that may be called from native or
		 * background threads post Runnables here, so their view and dialog work runs on the UI
		 * thread.
		 */
		private Handler mHandler = null;

		/**
		 * Type codes accepted by ShowBrowser(int). Any other value leaves the URL null.
		 */
		protected static final int URL_MORE_GAMES = 0;
		protected static final int URL_RATE_ME = 2;

		protected static final int SUBMIT_HIGH_SCORE = 30;
		protected static final int RETRIEVE_SCORE = 31;
		protected static final int ALERT_SHOW = 20;

		protected static final int SPLASH_SHOW = 2;
		protected static final int SPLASH_HIDE = 3;
		protected static final int LOADING_SCREEN_SHOW = 6;
		protected static final int SUBSCRIBER_SHOW = 5;
		protected static final int OTHER = 6;
		
		private static final String USER_DETAILS_PREFRENCES_ID = "UserDetails";
		private static final String FIRST_RUN_PREFRENCES_VALUE_ID = "FirstRun";

		/**
		 * Static, so the flag survives activity recreation in the same process and loadNativeLibs
		 * runs only once per process. It resets only when the process dies, for example after
		 * destroyGame kills it.
		 */
		private static boolean mNativeLoaded = false;
		/**
		 * The last non-empty alert title and text. An ALERT_SHOW message with both fields empty
		 * shows these again.
		 */
		private String mMessageTitle = null;
		private String mMessage = null;
		private boolean billingSupported = false;

		//This Boolean prevents the call to nativeOnDestroy() trying to destroy the
		//gameview before it has been created.
		private Boolean m_bCloseApp = false;

		// Indicates if the player has to be asked if he wants to download the data.
		// This field has been created because we need to perform AskDownloadData after the GL surface
		// is created and ready to use. But if the data needs to be downloaded, we do not want to 
		// AskDownloadData every time the surface is created or for example, if it returns to the
		// foreground from being hidden.
		private boolean m_needAskDownloadData = true;
		
		private NativeCallsReciever m_nativeReciever = null;

		private FacebookSC m_facebook = null;
		private OdnoklassnikiSC m_odnoklassniki = null;
		private GoogleServicesSC m_googlePlayServices = null;
		private AppodealController m_appodealController = null;
		private MoneyBankListener m_moneyBank = null;
		
		private PushwooshHandler mPushwooshHandler = null;
		
		private CustomToast toast = null;
		
		private AwPlatform m_awPlatform = null;

        // Clipboard manager; its type depends on the API level
        private Object m_clipboard = null;
		
		private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	    /**
	     * Cached for the life of the process and shared by every instance of the activity. It is
	     * filled lazily by GetUniqueId, and only when the "WeakUniqueId" setting is true.
	     */
	    private static String uniqueID = null;
	    
	    /**
	     * Free memory in bytes. It is set once in onCreate by calcFreeMemory and is 0 until then.
	     */
	    private long m_freeMemory = 0;
	    /** this method is used to get user's free memory size and save this value
	     *  in data variable
	     */
	    private void calcFreeMemory() {
	    	// Sums the MEMFREE, BUFFERS and CACHED entries, which are in kB, and converts them to
	    	// bytes. Example: 100000 + 20000 + 300000 = 420000 kB, times 1024 gives 430080000
	    	// bytes. The keys must be upper case because readMemInfoFromProc upper-cases them.
	    	HashMap<String, Long> meminfo = readMemInfoFromProc();
	    	long memFree = meminfo.get("MEMFREE");
	    	long buffers = meminfo.get("BUFFERS");
	    	long cached = meminfo.get("CACHED");
	    	m_freeMemory = (memFree + buffers + cached)*1024;
	    	Log.d(LOG_TAG, "Free memory size is " + String.valueOf(m_freeMemory));
	    }
	    
	    /** reads from /proc/meminfo and returns results as HashMap for easy access
	     *
	     * @return HashMap of device memory info
	     */
	    private static HashMap<String, Long> readMemInfoFromProc() {
	       // Each line looks like "MemFree:   123456 kB". It is split at ":", then the value part
	       // is trimmed and split at spaces. The result is stored under the upper-cased key, here
	       // "MEMFREE", with the value 123456.
	       HashMap<String, Long> meminfo = new HashMap<String, Long>();
	       try {
	          File file = new File("/proc/meminfo");
	          FileInputStream in = new FileInputStream(file);
	          BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8);
	
	          String line = null;
	          final String delimiter = ":";
	          while ((line = reader.readLine()) != null) {
	            String[] keyval = line.split(delimiter);
	            String vals[] = keyval[1].trim().split(" ");
	            // Only the first token is parsed, so a unit such as "kB" is dropped. The numbers
	            // therefore stay in the file's own unit.
	            meminfo.put(keyval[0].toUpperCase(), Long.parseLong(vals[0])); // only
	            // use the first value
	            Log.d(LOG_TAG, "KEY = " + keyval[0] + " VALUE = " + meminfo.get(keyval[0]));
	         }

	         reader.close();
	      } catch (FileNotFoundException e) {
	         Log.e(LOG_TAG, "File " + "/proc/meminfo" + " was not found!");
	      } catch (IOException e) {
	         Log.e(LOG_TAG, "Unable to read from file");
	      }
	      // If opening or reading fails, the method logs the error and returns whatever entries
	      // were parsed so far, which may be none.
	      return meminfo;
	   }
	    
	    // ======= CALLBACK FUNCTIONS CALLED FROM JNI =======
	    /*
	     * This functions returns free Android memory size will be called from jni
	     */
	    public long GetFreeMemorySize() {
	    	// Called from JNI. Returns the byte count computed in onCreate, not a fresh reading.
	    	return m_freeMemory;
	    }


		/**
		 * Plain holder for a notification's period, title and message. The fields are set once in
		 * the constructor and are only read afterwards.
		 */
		public class NotificationInfo {
			private int m_period;
			private String m_title;
			private String m_message;

			public NotificationInfo(int period, String title, String strMessage) {
				m_period = period;
				m_title = title;
				m_message = strMessage;
			}

			public int GetPeriod() {
				return m_period;
			}

			public String GetTitle() {
				return m_title;
			}

			public String GetMessage() {
				return m_message;
			}
		}
		
		// ======= CALLBACK FUNCTIONS CALLED FROM JNI =======
		public void requestShowGameView() {
			// May be called from a native thread. The message makes mViewCommandHandler run
			// showGameLayout on the UI thread.
			mViewCommandHandler.sendEmptyMessage(GAME_SCREEN_SHOW);
		}
		
		public String GetDeviceUpdatableResourcesFolder() {
			// Returns an empty string while AppData has no pack manager yet. That is the case
			// until onCreateAfterAdTermsComfirmed has run AppData.Init.
			if (AppData.GetPackFilesManager() != null)
				return AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources();
			return "";
		}

		/**
		 * With APK expansions supported, the downloader starts at once. Otherwise the total size
		 * is measured first so that the user can be asked before anything is downloaded.
		 */
		public void DownloadData() {
			//start download process
			if (SupportedFeaturesHelper.isApkExpansionsSupported()) {
				runDownload();
			}
			else {
				//open connection with every url from pack we need to download
				//and count total downloading size
				preDownload();
			}
		}

		public void preDownload() {
			// The URL list comes from ResValuesManager, which uses the pack manager. Measuring
			// then runs off the UI thread in CountDownloadingSizeTask.
			String[] urls = ResValuesManager.getUrls(this, AppData.GetPackFilesManager());
			new CountDownloadingSizeTask().execute(new String[][] { urls });
		}
		
		/**
		 * doInBackground runs the blocking HTTP requests on a worker thread. onPostExecute runs on
		 * the UI thread, which meets the main-thread requirement of askUserForDownload.
		 */
		private class CountDownloadingSizeTask extends AsyncTask<String[], Integer, Long> {

			@Override
			protected Long doInBackground(String[]... params) {
				long total = 0;
				String[] urls = params[0];
				for (int pos = 0; pos < urls.length; pos++) {
					// Files the pack manager says are already in place are not requested and add
					// nothing to the total.
					if (AppData.GetPackFilesManager().IsNeedFile(urls[pos])) {
						try {
							URL url = new URL(urls[pos]);
							//open connection and get its size
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setInstanceFollowRedirects(true);
							int code = conn.getResponseCode();
							Log.v("engine", conn.getResponseMessage());
							Log.v("engine", "code:" + code);
							// A redirect response (301, 302, 303 or 307) stops the whole count and
							// returns 0. The user is then asked to download "0" MB, whatever the
							// other files add up to.
							if (code == HttpURLConnection.HTTP_MOVED_TEMP
									|| code == HttpURLConnection.HTTP_MOVED_PERM
									|| code == HttpURLConnection.HTTP_SEE_OTHER
									|| code == 307) {
								Log.v("engine", conn.getResponseMessage());
								conn.disconnect();
								return 0L;
							}
							// A response without a length (-1) adds nothing.
							total += Math.max(0, conn.getContentLength());
							conn.disconnect();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
				}
				return total;
			}
			@Override
			protected void onPostExecute(Long result) {
				askUserForDownload(result);
			}
		}

		/**
		 * Must run on the main thread, since it builds and shows a dialog. OK starts runDownload;
		 * cancelling the dialog, for example with Back, finishes the activity.
		 */
		public void askUserForDownload(long totalDownloadBytes) {
				// should be called from main thread
			try {
				Resources res = getResources();
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(R.string.app_name);
				// Replaces the first "#" in the message with whole megabytes, using integer
				// division. For example, 157286400 bytes / 1024 / 1024 gives "150". Any total
				// under 1 MB shows as "0".
				String msg = res.getString(R.string.NeedToDownloadMsg)
						.replaceFirst("#", Long.toString(totalDownloadBytes / 1024 / 1024));
				alertDialog.setMessage(msg);
				alertDialog.setButton(res.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							//run downloading list activity
						runDownload();
					}
				}
				);
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				alertDialog.show();
			}
			catch (Exception e) {
					//showing the dialog may fail; report the failure and quit instead
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showMessageAndQuit(getString(R.string.ConnectionFailed));
					}
				});
			}
		}

		/**
		 * Request code 1 is handled in onActivityResult: result 1 leads to afterDownload and
		 * LoadGame, and result 2 finishes the activity. overridePendingTransition(0, 0) removes
		 * the switch animation.
		 */
		void runDownload() {
			Intent downloadIntent = new Intent(this, DownloaderActivity.class);
		    startActivityForResult(downloadIntent, 1);
        	overridePendingTransition(0, 0);  
		}
		
		/**
		 * The dialog offers no way back into the game: both OK and cancel dismiss it and finish
		 * the activity.
		 */
		public void showMessageAndQuit(String msg) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage(msg);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}

			} );
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			alertDialog.show();
		}
		
		/**
		 * Reached from onActivityResult when the downloader returns result 1. It loads the game
		 * the same way as when the data was already present.
		 */
		public void afterDownload() {
            LoadGame();
		}
			
		/**
		 * Fills every view field. Before it runs, mGameView and the layout fields are null, which
		 * is why the lifecycle and key handlers check mGameView for null. It only runs from
		 * onCreateAfterAdTermsComfirmed, after both consent gates.
		 */
		void InitiateLayout() {
			this.setContentView(R.layout.engine);
                    mLogoLoading = (ViewGroup)findViewById(R.id.LogoLayoutInMain);
                    mProgressBar = (ProgressBar) findViewById(R.id.LogoProgressBarInMain);
                    mGameLayout		= (ViewGroup)		findViewById(R.id.GameLayout);
                    mTextEdit  		= (EditText)		findViewById(R.id.EditText);
                    // Kept hidden until an EDIT_SHOW message arrives. afterTextChanged only
                    // forwards text while the field is visible.
                    mTextEdit.setVisibility(View.GONE);
                    mTextEdit.addTextChangedListener(this);
                    mBlackBackground  	= (ViewGroup)		findViewById(R.id.BlackBackground);

                    mGameView = (com.welberex.GameView) findViewById(R.id.GameView);
			// The activity is passed twice, as the context and as the GameViewCB, so that
			// callbacks such as OnGLReady reach this class.
			mGameView.Init(this, this);
		}
		
		@SuppressLint("NewApi")
		private void onCreateAfterGDPRAgreed() {
			Logger.Debug(LOG_TAG, "onCreateAfterGDPRAgreed started...");
			final SharedPreferences adTerms = getSharedPreferences(APPODEAL_TERMS_ID, Context.MODE_PRIVATE);
			if (!adTerms.getBoolean(APPODEAL_CONFIRMED_ID, false)) {
				startActivityForResult(new Intent(this, AppodealTermsActivity.class), AppodealTermsActivity.APPODEAL_REQUEST_PERSONALIZED);
			} else
				onCreateAfterAdTermsComfirmed();
			Logger.Debug(LOG_TAG, "onCreateAfterGDPRAgreed finished.");
		}
		
		@SuppressLint("NewApi")
		private void onCreateAfterAdTermsComfirmed() {
			Logger.Debug(LOG_TAG, "onCreateAfterAdTermsComfirmed started...");
			InitiateLayout();

                final SharedPreferences adTerms = getSharedPreferences(APPODEAL_TERMS_ID, Context.MODE_PRIVATE);
                // Defaults to true when the key is missing. After any pass through request 200,
                // the key is always written, true only after the answer yes.
                boolean isAppodealPersonalizationEnabled = adTerms.getBoolean(APPODEAL_PERSONALIZE_ID, true);

                m_appodealController = new AppodealController();
                String appodealKey = ResValuesManager.getStringValue(this, "AppodealKey");
                m_appodealController.onCreate(this, appodealKey, isAppodealPersonalizationEnabled);

			// OnGLReady only posts its work to this UI thread, so that work runs after this method
			// finishes. AppData and its pack manager therefore exist by the time
			// DownloadData(String) reads them.
			AppData.Init(getApplicationContext());
			
			m_awPlatform = new AwPlatform(getApplicationContext());
			
			m_moneyBank = new MoneyBankListener(this);
			
			Logger.Debug(LOG_TAG, "onCreateAfterAdTermsComfirmed finished.");
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
            Log.d(getClass().getSimpleName(), "GameActivity: onCreate started");
			super.onCreate(savedInstanceState);

			// The static flag makes the subclass load the libraries once per process, even when
			// the activity is recreated.
			if (!mNativeLoaded) {
			    mNativeLoaded  = true;
			    loadNativeLibs();
			}
			
			//Get free dynamic memory size for notifying server about it
			calcFreeMemory();

		    // Created before any code below that might post work through it.
		    mHandler = new Handler();
		    
		    // Create callbacks from Native
			m_nativeReciever = NativeCallsReciever.Instance(this);

			// Must run before the many SupportedFeaturesHelper checks below and in the lifecycle
			// methods, since they all read the state it sets up.
			SupportedFeaturesHelper.Init(this);
			
			//Device autorotate enable/disable
			setupOrientationForActivity(this);
			
            //Analytics initialization
			AnalyticsFacade.onApplicationStarted(this);

			//PushWoosh Tracker setUp
			if (SupportedFeaturesHelper.isPushWooshSupported()) {
				String pushwooshID = getValueFromAppMetadata("PUSHWOOSH_APPLICATION_ID");
				String googleProjectNumber = getValueFromAppMetadata("PUSHWOOSH_SENDER_ID");
				// The IDs come from manifest meta-data. getValueFromAppMetadata returns null when
				// a key is absent.
				mPushwooshHandler = new PushwooshHandler(this, pushwooshID, googleProjectNumber);
				try {
					mPushwooshHandler.onCreate(savedInstanceState);
				}
				catch (NoClassDefFoundError e) {
					// Catching NoClassDefFoundError keeps start-up going when the push library's
					// classes cannot be loaded at runtime. The handler object still exists.
					Log.e(LOG_TAG, e.toString());
				}
			}
				
			// One try block guards all three services. If one constructor or onCreate throws, the
			// services after it in this block stay null. Later code checks m_facebook and
			// m_odnoklassniki for null before use.
			try {
				if (SupportedFeaturesHelper.isFacebookEnabled()) {
					m_facebook = new FacebookSC(this);
					m_facebook.onCreate(savedInstanceState);
				}	
				
				// Create OdnoklassnikiSC
				if (SupportedFeaturesHelper.isOdnoklassnikiEnabled()) {
					m_odnoklassniki = new OdnoklassnikiSC(this);
					// The three Odnoklassniki getters return empty strings here. Subclasses that
					// enable this service supply the real values by overriding them.
					m_odnoklassniki.onCreate(GetOdnoklassnikiAppId(), GetOdnoklassnikiAppSecret(), GetOdnoklassnikiAppKey());
				}

				//GooglePlayServices
				if (SupportedFeaturesHelper.AreGooglePlayServicesEnabled()) {
					String leaderboardID = ResValuesManager.getStringValue(this, "GooglePlayServicesLeaderdbordID");
					m_googlePlayServices = new GoogleServicesSC(this, leaderboardID);
					m_googlePlayServices.onCreate(savedInstanceState);
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "Exeption on SocialConnectMng creation: " + e.getMessage());
				e.printStackTrace();
			}

			if (SupportedFeaturesHelper.isWelberexPropertiesEnabled()) {
				//read app properties
				WelberexProperties.loadProperties(this);
			}
			
			//Create clipboard for custom clipboard implemetation
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// The stored type depends on the API level. CopyToClipboard casts with the
					// same test, so the two must stay in step.
					m_clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				}
				else {
				    m_clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				}

			// TERMS_PRIVACY_AGREED_ID names both the preferences file and the key inside it. The
			// terms screen opens with request code 100, and onActivityResult saves the agreement
			// and continues.
			final SharedPreferences agreements = getSharedPreferences(TERMS_PRIVACY_AGREED_ID, Context.MODE_PRIVATE);
			if (!agreements.getBoolean(TERMS_PRIVACY_AGREED_ID, false)) {
				startActivityForResult(new Intent(this, TermsPrivacyAgreeActivity.class), TermsPrivacyAgreeActivity.REQUEST_TERMS_POLICY_AGREE);
			} else
				onCreateAfterGDPRAgreed();
            Log.d(getClass().getSimpleName(), "GameActivity: onCreate finished");
        }

		private static final String TERMS_PRIVACY_AGREED_ID = "TermsPrivacyAgreed";
		private static final String APPODEAL_PERSONALIZE_ID = "appodeal_personalize";
		
		private static final String APPODEAL_TERMS_ID = "appodeal_terms";
		private static final String APPODEAL_CONFIRMED_ID = "appodeal_confirmed";

		/**
		 * Tries the normal library lookup first. If that fails, it loads the file directly from
		 * the app's data directory under "lib", using the platform file name, such as libgame.so
		 * for "game".
		 */
		protected void LoadLibraryHelper(String libName)
		{
		    try {
		        System.loadLibrary(libName);
		    }
		    catch (UnsatisfiedLinkError ex) {
	            try {
	              	 String packageName = this.getPackageName();
	                 android.content.pm.PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
	                 String libDir = pi.applicationInfo.dataDir + "/lib";
	                 
	                 String libFileName = System.mapLibraryName(libName);
	                 File lib = new File(libDir + "/" + libFileName);
	                 System.load(lib.getAbsolutePath());
		        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
		      	   Log.e("Game", e.toString());
		             // Only a missing package is turned into a RuntimeException. An
		             // UnsatisfiedLinkError from the fallback System.load is passed on to the
		             // caller.
		             throw new RuntimeException(e);
		        }
		    }
		}

		/**
		 * Called once per process from onCreate. A subclass must replace it with its own
		 * LoadLibraryHelper calls; this version throws an assertion error.
		 */
		protected void loadNativeLibs() {
			Assert.fail("You must override this method in your GameActivity extender and load native libraries from there.");
		}
		
		@Override
		public void OnGLReady(final String glExtensions) {
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (m_needAskDownloadData) {
						DownloadData(glExtensions);
						// The flag is cleared whatever DownloadData(String) did. An early return
						// because of unsupported resolutions is therefore not retried on the next
						// GL ready.
						m_needAskDownloadData = false;
					}
				}
			});

		}
		
		/**
		 * The GL extension string must be set before the resolution check, since the pack manager
		 * chooses data from it. When the data is already prepared the game loads at once;
		 * otherwise the download path starts.
		 */
		private void DownloadData(String glExtensions) {
			AppData.GetPackFilesManager().SetUpGLExtensionsString(glExtensions);

			// When the resolutions check fails, nothing else happens here: the game is not loaded
			// and no download starts.
			if (!AppData.GetPackFilesManager().SetUpAndCheckResolutions(this))
				return;

			AppData.GetPackFilesManager().PrepareDataDirectory();

			if (AppData.GetPackFilesManager().IsDataReady()) {
                LoadGame();
			} else {
				DownloadData();
			}
		}
		
		/**
		 * Any exception gives false. This includes the case where there is no active network,
		 * because getActiveNetworkInfo then returns null.
		 */
		public boolean isOnline() {
			Logger.Debug(LOG_TAG, "isOnline");
			try
			{
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo.isConnectedOrConnecting();
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		public String getUDID() {
			// Returns the Settings.Secure ANDROID_ID. GetUniqueId uses it when "WeakUniqueId" is
			// false.
			return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		public String getIMEI() {
	    	return ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	    }
		/**
		 * Holds the same monitor as destroyGame, so native init and native teardown cannot run at
		 * the same time on different threads.
		 */
		private void StartGame() {
            synchronized (m_bCloseApp) {
                if (!m_bCloseApp) {
                    mGameView.setId(777);

                    mGameView.setFocusable(true);
                    mGameView.setFocusableInTouchMode(true);
                    mGameView.setTextureCompressionType(AppData.GetPackFilesManager().GetTexturesType());
                    // The texture compression type must be set before StartNativeInit, because
                    // native init reads it.
                    mGameView.StartNativeInit();
                    if (mGameView == null) {
                        Log.e(LOG_TAG, "StartGame: mGameView == null");
                    }

                    // Force the screen to stay on, rather than letting it dim and shut off
                    // while the user is playing without touching the screen.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
		}

		/**
		 * Gives 0 or 1, which is stable while the unique ID stays the same. The remainder can be
		 * negative: a hash of -7 gives -7 % 2 = -1, and abs turns it into 1. A hash of 10 gives 0.
		 */
		public int GetABSegmentIdx() {
			int hashCode = GetUniqueIdHash();
			return StrictMath.abs(hashCode % 2);
		}

	    /**
	     * When "WeakUniqueId" is false, the ID is "UID:" plus the IMEI and the ANDROID_ID, built
	     * again on every call. Otherwise a random UUID is read from preferences, created and
	     * stored on first use, and cached in the static field. It therefore lasts across restarts
	     * until the app's data is cleared.
	     */
	    public String GetUniqueId() {
	    	if (!ResValuesManager.getBoolValue(this, "WeakUniqueId"))
	    		return "UID:" + getIMEI() + getUDID();
	    	if (uniqueID == null) {
	    		SharedPreferences sharedPrefs = getSharedPreferences(
	    		        PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	    		uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	    		if (uniqueID == null) {
	    			uniqueID = UUID.randomUUID().toString();
	    		    SharedPreferences.Editor editor = sharedPrefs.edit();
	    		    editor.putString(PREF_UNIQUE_ID, uniqueID);
	    		    // commit writes to disk synchronously, so the new UUID is saved before it is
	    		    // returned.
	    		    editor.commit();
	    		}
	    	}
	    	return uniqueID;
	    }
		/**
		 * Hashes whichever form of ID GetUniqueId returns. Changing the "WeakUniqueId" setting
		 * therefore changes the hash and the A/B segment.
		 */
		public int GetUniqueIdHash() {
	    	String uid = GetUniqueId();
			return uid.hashCode();
		}
	    
		/**
		 * Resource IDs of the logos still to be shown. AnimateBackground takes one from the head
		 * each time it starts a new logo.
		 */
		private Queue<Integer> m_logoResQueue = null;

        /**
         * Always starts a new queue that holds only mResLogoWelberex. A queue set earlier with
         * SetLogoQueue is replaced. localizePictures must have set the resource ID first, which
         * setupLogoSplashes does.
         */
        protected void StartLogos() {
			m_logoResQueue = new LinkedList<Integer>();
			m_logoResQueue.add(mResLogoWelberex);
            showLogoLoading();
            AnimateBackground();
        }
		/**
		 * Replaces the queue that AnimateBackground reads, so the new queue decides which logos
		 * follow the current one.
		 */
		protected void SetLogoQueue(Queue<Integer> q) {
			m_logoResQueue = q;
		}
		private void SkipLogo() {
			m_logoFadeState = 0;
			mLogoLoading.clearAnimation();
			mGameView.afterLogos();
		}
		/**
		 * Touch handler for the logo screen. When idle with no logos left, it finishes at once.
		 * Otherwise it forces a 100 ms fade-out, resets the state to 0, and lets AnimateBackground
		 * go on to the next logo or finish.
		 */
		protected void SkipAnimation() {
			if (m_logoFadeState == 0 && m_logoResQueue.isEmpty())
				mGameView.afterLogos();
			else {			
				AlphaAnimation anim = new AlphaAnimation(1,0);
				anim.setDuration(100);
				m_logoFadeState = 0;		
				anim.setAnimationListener(new Animation.AnimationListener() {           
					public void onAnimationEnd(Animation animation) {
						AnimateBackground();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				mLogoLoading.startAnimation(anim);
			}
		}
		/**
		 * Three-step state machine for each logo: state 0 loads the next image and fades it in for
		 * 1 s, state 1 holds it fully visible for 1 s, and state 2 fades it out for 1 s. Each
		 * animation's end listener calls this method again. With state 0 and an empty queue it
		 * calls afterLogos and stops.
		 */
		protected void AnimateBackground() {
            AlphaAnimation anim = null;
			if (m_logoFadeState == 0 && m_logoResQueue.isEmpty()){
		    	mGameView.afterLogos();
		    	return;
            }
			if (m_logoFadeState == 0){
				ImageView im = (ImageView) mLogoLoading.findViewById(R.id.LogoImageView);
				// poll takes the head of the queue. This is the only place logos are removed from
				// the queue.
				im.setImageResource(m_logoResQueue.poll().intValue());
			    anim = new AlphaAnimation(0,1);
			    anim.setDuration(1000);
				m_logoFadeState = 1;
			}
			else if (m_logoFadeState == 1){
			    // An alpha animation from 1 to 1 changes nothing visible. It serves as a
			    // one-second timer before the fade-out.
			    anim = new AlphaAnimation(1,1);
			    anim.setDuration(1000);
				m_logoFadeState = 2;
			}
			else{
			    anim = new AlphaAnimation(1,0);
			    anim.setDuration(1000);
				m_logoFadeState = 0;
			}						
		
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					AnimateBackground();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			}
			);
			mLogoLoading.startAnimation(anim);
		}
		
		/**
		 * Only the logo and loading-screen resource IDs are refreshed here. The layout and game
		 * view are left as they are.
		 */
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			localizePictures();
		}
		/**
		 * Sets the three resource IDs used by StartLogos and launchLoadingScreen. It must run
		 * before StartLogos, because StartLogos queues mResLogoWelberex.
		 */
		protected void localizePictures() {
			// For localization changes you should modify this method
			mResLogoWelberex = R.drawable.logo_welberex;
			mResLogoFridays = R.drawable.logo_fridays;
			mResLoadingScreen = R.drawable.load_game;
        }

        /**
         * Shows the layout with the logo screen in front, starts native init, then plays the logo
         * sequence. It is reached either straight after the data check or after a download.
         */
        protected void LoadGame() {
            showAllLayoutElements();
            mLogoLoading.bringToFront();
            StartGame();
            setupLogoSplashes();
		}

		/**
		 * getFlurryUserId returns null here, so no statistics session starts unless a subclass
		 * supplies a non-empty ID.
		 */
		protected void StartStatisticsSesion() {
			String idForStat = getFlurryUserId();
			if (idForStat != null && !idForStat.equals(""))
				if (SupportedFeaturesHelper.isWelberexStatisticsEnabled())
					WelberexStatisticsAPI.StartSession(this, idForStat);
		}
		
		protected void EndStatisticsSesion() {
			if (SupportedFeaturesHelper.isWelberexStatisticsEnabled())
			WelberexStatisticsAPI.EndSession();
		}

		/**
		 * Meant to be called from a thread other than the UI thread. The check runs on the UI
		 * thread and passes its result back through the Exchanger, while this thread waits up to 5
		 * seconds. If m_appodealController is null, no result is sent, the wait times out, and the
		 * method returns false.
		 */
		public boolean showInterstitial(String adPlacement) {
            final Exchanger<boolean[]> exchanger = new Exchanger<boolean[]>();
			runOnUiThread(new Runnable() {
				public void run() {
					boolean[] res = new boolean[1];
                    res[0] = false;
                    if (m_appodealController != null) {
                        if (m_appodealController.IsInterstitialAvailable()){
                            Log.i(LOG_TAG, "Show Appodeal interstitial...");
                            m_appodealController.ShowInterstitials();
                            res[0] = true;
                        } else {
                            Log.i(LOG_TAG, "AdToApp interstitial also unavailable.");
                        }

                        try {
                            exchanger.exchange(res);
                        } catch (InterruptedException e) {
                            Log.e(LOG_TAG, "Show interstitial waiter has been interrupted.");
                            e.printStackTrace();
                        }
                    }
				}
			});
            try {
                // The caller offers null and receives the UI thread's array. res[0] is true only
                // when an interstitial was shown.
                boolean[] res = exchanger.exchange(null, 5, TimeUnit.SECONDS);
                return res[0];
            } catch (Exception e) {
                Log.e(LOG_TAG, "Show interstitial waiter has been interrupted.");
                e.printStackTrace();
            }
			return false;
		}
		
		@Override
		protected void onRestart () {
			Log.d(LOG_TAG, "onRestart");
			super.onRestart();
		}
		
		@Override
		protected void onStart() {
			Log.d(LOG_TAG, "onStart");
			super.onStart();
			StartStatisticsSesion();
			SharedPreferences userSettings = getSharedPreferences(USER_DETAILS_PREFRENCES_ID, Context.MODE_PRIVATE);
			// The flag is true only until it is first stored as false, so the LeadBolt tracking
			// call happens once per install, on the first start.
			if (userSettings.getBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, true)) {

				// the app is being launched for first time, set first run to false.
				SharedPreferences.Editor edit = userSettings.edit();

				edit.putBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, false);
				edit.commit();
				if (SupportedFeaturesHelper.isLeadBoltSupported())
					LeadBoltTracker.TrackApp(this);
			}
			if (m_facebook != null)
				m_facebook.onStart();

			if (m_odnoklassniki != null)
				m_odnoklassniki.onStart();

			// Passed on only when the feature is on and the object was created. Setup may have
			// failed in onCreate and left it null.
			if (SupportedFeaturesHelper.AreGooglePlayServicesEnabled() && m_googlePlayServices != null)
				m_googlePlayServices.onStart();

			if (mGameView != null) {
				mGameView.onStart();
			}
		}
		

		@Override
		protected void onResume() {
			super.onResume();
			Log.d(LOG_TAG, "onResume");
			if (SupportedFeaturesHelper.isPushWooshSupported())
				mPushwooshHandler.onResume();
			if (mGameView != null)
				mGameView.onResume();
        }
		
		@Override
		protected void onPause() {
			super.onPause();
			if (SupportedFeaturesHelper.isPushWooshSupported())
				mPushwooshHandler.onPause();
			
			Log.d(LOG_TAG, 	"OnPause");

			if (mGameView != null)
				mGameView.onPause();
		}
		
		@Override
		protected void onStop(){
			Log.d(LOG_TAG, 	"OnStop");
			ToastHide();
			super.onStop();
			if (mGameView != null) {
				mGameView.onStop();
			}
			
			EndStatisticsSesion();
			
			if (m_facebook != null)
				m_facebook.onStop();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			Log.w(LOG_TAG, "OnDestroy");
			destroyGame();
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			Log.d(LOG_TAG, "onSaveInstanceState");
			super.onSaveInstanceState(outState);
		}
		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			Log.d(LOG_TAG, "onRestoreInstanceState");
			super.onRestoreInstanceState(savedInstanceState);
		}
		public boolean isImmersiveModeSupported(){
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		}
		@SuppressLint("NewApi")
		public void onWindowFocusChanged(boolean hasFocus) {
            Log.d(LOG_TAG,"onWindowFocusChanged hasFocus: "+hasFocus);
			if (mGameView == null)
				return;
			if (hasFocus) {
				if (isImmersiveModeSupported())
				// hide the system bars in sticky immersive mode
		        getWindow().getDecorView().setSystemUiVisibility(
		                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		        Log.d(LOG_TAG,"before nativeOnResumeMusic");
		        // Music follows window focus rather than onResume and onPause, so it stays paused
		        // while a dialog or other window has focus.
		        mGameView.nativeOnResumeMusic();
                Log.d(LOG_TAG,"after nativeOnResumeMusic");
		    } else {
		        mGameView.nativeOnPauseMusic();
		    }
			mGameView.onFocusChanged(hasFocus);
		}
		
		
		/**
		 * A subclass override decides whether a statistics session starts in onStart; this version
		 * returns null, so none does.
		 */
		protected String getFlurryUserId() {
			return null;
		}
		
		
		
		protected String getFlurryAPIKey() {
			return ResValuesManager.getStringValue(this, "flurryAPIKey");
		}
		
		
		public void ShowFlurryOffers(String adPlacement) {
			Log.w(LOG_TAG, "Flurry offers have been temporary turned off");
		}

		/**
		 * May be called from native code, so the work is posted to the UI thread. With
		 * "SilentQuit" the activity ends without asking; otherwise the quit confirmation dialog is
		 * shown.
		 */
		public void terminateGame() {
            if (ResValuesManager.getBoolValue(this,"SilentQuit")) {
				mHandler.post(new Runnable() {
					public void run() {
						finish();
						destroyGame();
					}
				});
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        showMessageAndQuit();
                    }
                });
            }
		}
		
		/**
		 * Stops Odnoklassniki and destroys payments first. Native teardown and killing the process
		 * happen only when the game view exists and native init has run. Nothing after killProcess
		 * runs, and all static state is lost.
		 */
		public void destroyGame() {

			if (m_odnoklassniki != null)
				m_odnoklassniki.onStop();
			
			PaymentFacade.destroy(this);
			
			// Uses the same lock as StartGame, so teardown cannot run while native init is in
			// progress.
			synchronized (m_bCloseApp) {
			if (mGameView != null && mGameView.IsNativeInited()) {
				mGameView.nativeOnDestroy();
				
				// forced application closing
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			}
		}
		


		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {}

		/**
		 * Forwards the full current text on each change, but only while the edit field is visible.
		 * Changes made while it is hidden are not passed on.
		 */
		public void afterTextChanged(Editable s) {
			String curr = s.toString();
			if(mTextEdit.getVisibility() == View.VISIBLE) {
				mGameView.OnEditTextChanged(curr);
			}
		}

		// SETTINGS
		
		public boolean IsSupportedGles2() {
			return false;
		}
		
		/**
		 * Both edit methods may be called from native code. The handler shows or hides the field
		 * and the keyboard on the UI thread.
		 */
		public void showEditText() {
			mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
		}
		
		public void hideEditText() {
			mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// volume keys change the music stream volume directly
				int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : 1;
				AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC,
						audio.getStreamVolume(AudioManager.STREAM_MUSIC) + direction, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			// Before the layout exists, only Back has an effect, and it finishes the activity.
			if (mGameView != null)
				mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
			else if (keyCode == KeyEvent.KEYCODE_BACK)
				finish();
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Volume key releases are consumed to match onKeyDown. Other releases go to native
			// code, or, for Back before the layout exists, open the quit confirmation.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				return true;
			if (mGameView != null)
				mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
			else if (keyCode == KeyEvent.KEYCODE_BACK)
				showMessageAndQuit();
			return true;
		}
		
		/**
		 * Created while the activity is constructed, so it is bound to the UI thread's looper.
		 * Every message is handled there, and any Throwable is printed and swallowed so that a
		 * failing command cannot crash the loop.
		 */
		private Handler mViewCommandHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case EDIT_SHOW: {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The text is cleared while the field is still hidden, so afterTextChanged
						// does not forward the empty string.
						mTextEdit.setText("");
						mTextEdit.setVisibility(View.VISIBLE);
						mTextEdit.requestFocus();
						imm.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);
					} break;
					case EDIT_HIDE: {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
						// Besides hiding the keyboard, this keeps it hidden when focus returns to
						// the window. Focus then moves to the game layout before the field is
						// hidden.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						mGameLayout.requestFocus();
						mTextEdit.setVisibility(View.GONE);
					} break;
					case RATE_SHOW: {
						createRateMyApp();
					} break;
                    case GAME_SCREEN_SHOW: {
                        showGameLayout();
                    } break;                    
					case ALERT_SHOW: {
						String title = msg.getData().getString("Title");
						String message = msg.getData().getString("Message");
						// When both fields are empty, the previous title and message are shown
						// again. For example, sending "Error"/"Retry" and then ""/"" shows
						// "Error"/"Retry" twice.
						if (title.length() != 0 || message.length() != 0){
							mMessageTitle = title;
							mMessage = message;
						}
						showAlert(mMessageTitle, mMessage);								
					} break;
					case SUBSCRIBER_SHOW: {
						launchSubscriberActivity();
					} break;
					case LOADING_SCREEN_SHOW: {
						launchLoadingScreen();
					} break;
					case GAME_FEED_HIDE: {
							IsAmazonVersion();
						}break;
					case GAME_FEED_SHOW: {
							IsAmazonVersion();
						} break;
					case ENABLE_OPEN_FEINT: {
							IsAmazonVersion();
					} break;
					}
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};

		
		public void showNewsSubscriber() {
			mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
		}

		private void launchSubscriberActivity() {
			Intent intent = new Intent(this, SubscriberActivity.class);
			intent.putExtra("Application Name", getString(R.string.app_name));
			startActivity(intent);
		}

		/**
		 * With showDialog true, the rating dialog is built on the UI thread. With false, the store
		 * page opens directly.
		 */
		public void showRateMyApp(final boolean showDialog) {
			if (showDialog)
				mViewCommandHandler.sendEmptyMessage(RATE_SHOW);
			else
				ShowBrowser(URL_RATE_ME);
		}
		
		/**
		 * The answer goes to native code before the dialog closes: 0 for yes, 1 for no, 2 for
		 * later. Only yes then opens the store rating page.
		 */
		public void createRateMyApp() {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			Context context = getApplicationContext();
			alertDialog.setTitle(context.getString(R.string.rate_me_title));
			if (SupportedFeaturesHelper.isAmazonVersion())
				alertDialog.setMessage(context.getString(R.string.rate_me_text_amazon_store));
			else
				alertDialog.setMessage(context.getString(R.string.rate_me_text_google_play));

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rate_me_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mGameView.nativeOnRated(0);
					dialog.dismiss();
					ShowBrowser(URL_RATE_ME);
				}
			});
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.rate_me_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mGameView.nativeOnRated(1);
					dialog.dismiss();
				}
			});
			
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.rate_me_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mGameView.nativeOnRated(2);
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}

		/**
		 * Shows a dialog with a single OK button that just dismisses it. It must run on the UI
		 * thread, which ALERT_SHOW ensures.
		 */
		public void showAlert(String title, String message) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle(title);
			alertDialog.setMessage(message);

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			} );
			alertDialog.show();
		}

		public void ShowBrowser(String url, int flags) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		
		public void ShowBrowser(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		
		/**
		 * URL_MORE_GAMES leads to an Amazon listing of all the package's apps, or a Google Play
		 * search. URL_RATE_ME uses GetRateUrl.
		 */
		public void ShowBrowser(int type) {

			String url = null;
			switch (type) {
			case URL_MORE_GAMES: {
				if (IsAmazonVersion())
					url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
				else
					url = "market://search?q=welberex";
			} break;
			case URL_RATE_ME: {
				url = GetRateUrl();
			} break;
			}
			ShowBrowser(url);
		}


		public void ShowCustomBrowser (final String url) {
			
			// An empty URL does nothing.
			if (url.isEmpty())
				return;

			final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("BROWSE_URI", url);
			// Request code 1100 is not one of the start-up codes, so its result goes through the
			// general path in onActivityResult.
			startActivityForResult(intent, 1100);
			
		}
		
		
		private String GetRateUrl() {
			
			String url = null;
			
			if (IsAmazonVersion())
				url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase();
			else
				url = "market://details?id=" + getPackageName().toLowerCase();
			return url;
		}
		
		/**
		 * Stores whatever the caller reports. Nothing in this class decides the value itself.
		 */
		public void setBillingSupported(boolean Supported) {
  			billingSupported = Supported;
  		}

        public boolean isBillingSupported() {
            return billingSupported;
        }

        /**
         * Forwards the ID and parameters only when statistics are enabled; otherwise the event is
         * dropped.
         */
        public void SendStatisticsEvent (String id, Map<String, String> eventParams, boolean timed) {
            if (SupportedFeaturesHelper.isWelberexStatisticsEnabled())
                WelberexStatisticsAPI.SendEvent(id, eventParams);
        }
		
		public void GameFeedHide() {
			Log.w(LOG_TAG, "..................GameFeedHide");
			mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
		}
		
		public void GameFeedShow() {
			Log.w(LOG_TAG, "..................GameFeedShow");
			mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
		}
		
		public void EnableOpenFeint() {
			Log.w(LOG_TAG, "..................EnableOpenFeint");
			mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
		}
		
		
		//	 function to install apk from existing file using intent
		public void InstallExternalApk(Context context, File apkFile){
			Log.d(LOG_TAG, "Begin InstallExternalApk, strApkPath = " + apkFile.getAbsolutePath());
			// The MIME type comes from the file's extension through MimeTypeMap.
			// FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(apkFile).toString());
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(Uri.fromFile(apkFile), mimetype);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Log.w("Test","xxx: end InstallExternalApk");
		}
		
		/**
		 * Start-up request codes are handled first and return at once: 100 terms, 200 ad terms, 1
		 * downloader. Every other code goes to super, then payments, then Facebook, then Google
		 * Play services.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d(LOG_TAG, "onActivityResult");

			if (requestCode == TermsPrivacyAgreeActivity.REQUEST_TERMS_POLICY_AGREE) {
				if (resultCode == RESULT_OK) {
					final SharedPreferences agreements = getSharedPreferences(TERMS_PRIVACY_AGREED_ID, Context.MODE_PRIVATE);
					agreements.edit().putBoolean(TERMS_PRIVACY_AGREED_ID, true).commit();
					onCreateAfterGDPRAgreed();
				} else
					finish();
				return;
			}

			if (requestCode == AppodealTermsActivity.APPODEAL_REQUEST_PERSONALIZED) {
				// Yes and no count as an answer, and only yes as consent. Any other result
				// stores false for both keys, so the ad-terms screen appears again on the next
				// launch, but start-up still continues.
				boolean permit = (resultCode == AppodealTermsActivity.APPODEAL_RESULT_YES || resultCode == AppodealTermsActivity.APPODEAL_RESULT_NO);
				final SharedPreferences adTerms = getSharedPreferences(APPODEAL_TERMS_ID, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = adTerms.edit();
				editor.putBoolean(APPODEAL_CONFIRMED_ID, permit);
				editor.putBoolean(APPODEAL_PERSONALIZE_ID, resultCode == AppodealTermsActivity.APPODEAL_RESULT_YES);
				editor.commit();
				onCreateAfterAdTermsComfirmed();
				return;
			}

			// RESULT_FAILED from the downloader finishes the activity and RESULT_DONE loads the game.
			// Any other result does nothing, and the activity stays as it is.
			if (requestCode == 1) {
				if (resultCode == DownloaderActivity.RESULT_FAILED) {
					finish();
				}
				else if (resultCode == DownloaderActivity.RESULT_DONE) {
					afterDownload();
				}
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
			
			PaymentFacade.handlePayResponse(data, requestCode, resultCode);
			
			if (m_facebook != null)
				m_facebook.onActivityResult(requestCode, resultCode, data);
			
			if (SupportedFeaturesHelper.AreGooglePlayServicesEnabled() && m_googlePlayServices != null)
				m_googlePlayServices.onActivityResult(requestCode, resultCode, data);
		}
		
		public boolean IsAmazonVersion() {
			return SupportedFeaturesHelper.isAmazonVersion();
		}
		
		/**
		 * A newline and the store URL from GetRateUrl are added to the text. Any failure to start
		 * the chooser is only printed.
		 */
		public void OpenSendMessageWindow(String text, String subject)
		{
			try
			{
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				text += "\n";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + GetRateUrl());
				startActivity(Intent.createChooser(emailIntent, "Email:"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Runs on the UI thread and keeps the new toast in the field, so ToastHide can close it. A
		 * second call replaces the reference without hiding the first toast.
		 */
		public void ToastNotification(final String message, final float duration, final int positionGravity) {
			runOnUiThread(new Runnable() {
				public void run() {
					toast = CustomToast.makeToast(getApplicationContext(), message, duration);
					toast.setGravity(positionGravity, 0, 0);
					toast.show();
				}
			});
		}
		
		/**
		 * Clears the reference after hiding, so a repeated call, such as from onStop, does
		 * nothing.
		 */
		public void ToastHide() {
			if (toast != null) {
				toast.hide();
				toast = null;
			}
		}
		
		/**
		 * The new intent is set so that the push handler can read it, then replaced with an empty
		 * intent. A later getIntent therefore no longer returns the push data.
		 */
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			if (SupportedFeaturesHelper.isPushWooshSupported())
				mPushwooshHandler.OnNewIntent(intent);
			setIntent(new Intent());
		}
		
		/**
		 * The Yes button finishes the activity and then runs destroyGame, which ends the process
		 * if native code was initialised. The No button only cancels the dialog.
		 */
		public void showMessageAndQuit() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirm_message))
					.setCancelable(true)
					.setPositiveButton(R.string.confirm_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
									destroyGame();
								}
							}).setNegativeButton(R.string.confirm_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * Re-encodes any image that BitmapFactory can decode as PNG at quality 100. Any failure,
		 * including undecodable data, returns null.
		 */
		byte[] ConvertJPGtoPNG(final byte[] jpegByteContent) {
			
			try {

				Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByteContent, 0, jpegByteContent.length );
				
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				
				return bos.toByteArray();
				
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * Centre-crops the image to a square whose side is the shorter edge, then encodes it as
		 * PNG. Returns null on any failure.
		 */
		byte[] ConvertJpgToSquarePng(final byte[] jpegByteContent) {
			
			try {
				
				Bitmap customBitmap = BitmapFactory.decodeByteArray(jpegByteContent, 0, jpegByteContent.length );
				
				int width = customBitmap.getWidth();
				int height = customBitmap.getHeight();
				
				if (width != height) {
					
					// For 800x600: side = 600, x = (800 - 600) / 2 = 100, y = 0. For 600x800: side
					// = 600, x = 0, y = 100.
					int side = (width < height) ? width : height;
					
					int x = (width < height) ?  0 : (width - height)/2;
					int y = (width < height) ? (height - width)/2 : 0;
						
					customBitmap = Bitmap.createBitmap(customBitmap, x, y, side, side);
				
				}
				
				
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				customBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				
				return bos.toByteArray();
				
			} catch (Exception e) {
				
				return null;
			}
			
			
		}
		
		/**
		 * Uses toString, so numeric meta-data comes back as text; an integer 0 becomes "0".
		 * Returns null when the metadata or the key is missing.
		 */
		public String getValueFromAppMetadata(final String key) {
			Bundle bundle = GetAppMetadata(this);
			if (null == bundle)
				return null;
			Object value = bundle.get(key);
			if (null == value)
				return null;
			return value.toString();
		}
		
		/**
		 * Static, so other classes can call it with any context. It returns null, after logging,
		 * when the package cannot be found.
		 */
		public static Bundle GetAppMetadata(final Context context)
		{
			try
			{
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				return appInfo.metaData;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(LOG_TAG, "NameNotFoundException: " + e.getMessage());

				return null;
			}
		}
		
		/**
		 * Static, so other activities can apply the same rule. It does nothing when autorotate is
		 * not supported. With the system auto-rotate setting on, both landscape directions are
		 * allowed; with it off, the screen is locked to one landscape direction.
		 */
		public static void setupOrientationForActivity(Activity activity){
			
			if (!SupportedFeaturesHelper.isAutorotateSupported())
				return;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				/*
				 * Depending on device rotation setting we should set different orientation values
				 * for landscape orientation. Sensor landscape value will allow to rotate app screen between
				 * two horizontal position. Simple landscape value will set screen only in one direction.
	    		 */
				final boolean isAutoRotationOn;
				try {
					// If the setting cannot be read, the exception is printed and the requested
					// orientation is left unchanged.
					isAutoRotationOn = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0;
					if (isAutoRotationOn)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
			else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		/**
		 * A touch down on the logo screen skips the current logo. Picture IDs are localized before
		 * StartLogos queues the first one.
		 */
		private void setupLogoSplashes() {
            mLogoLoading.setOnTouchListener(new View.OnTouchListener() {
                    @TargetApi(Build.VERSION_CODES.FROYO)
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            SkipAnimation();
                            return true;
                        }
                        return false;
                    }
                });

            localizePictures();
            StartLogos();
		}

        /**
         * Makes all three layers visible. Their order on screen comes from the bringToFront calls.
         */
        public void showAllLayoutElements() {
            mLogoLoading.setVisibility(View.VISIBLE);
            mGameLayout.setVisibility(View.VISIBLE);
            mBlackBackground.setVisibility(View.VISIBLE);
		}

        /**
         * Final state: the game layout is in front, and the loading and logo layers are removed
         * from layout.
         */
        public void showGameLayout() {
            Log.w(LOG_TAG, "showGameLayout");
			mGameLayout.setVisibility(View.VISIBLE);
            mGameLayout.bringToFront();
            mBlackBackground.setVisibility(View.GONE);
            mLogoLoading.setVisibility(View.GONE);
		}

        public boolean isGameViewShown() {
            return mGameLayout.isShown();
        }

        /**
         * Logo-only state used while logos play: the black background and game layout are hidden.
         */
        public void showLogoLoading() {
            mBlackBackground.setVisibility(View.GONE);
            mGameLayout.setVisibility(View.GONE);
            mLogoLoading.setVisibility(View.VISIBLE);
        }

		/**
		 * Shows the loading image only while native init is still running and StopLogos has not
		 * already set mStopAnim. Otherwise it goes straight to the game layout, so a late SHOW
		 * message cannot cover a running game.
		 */
		public void launchLoadingScreen() {
			if (!mStopAnim && !mGameView.IsNativeInited()) {
				Log.w(LOG_TAG, "launchLoadingScreen");
				mGameLayout.setVisibility(View.VISIBLE);
				mBlackBackground.setVisibility(View.VISIBLE);
				mBlackBackground.setBackgroundResource(mResLoadingScreen);
				mBlackBackground.bringToFront();
				// Subclasses can hide the progress bar by overriding getProgressBarVisibility.
				mProgressBar.setVisibility(getProgressBarVisibility());
			}
			else
				showGameLayout();
		}

		/**
		 * Override to hide the loading progress bar; this version keeps it visible.
		 */
		protected int getProgressBarVisibility() {
			return View.VISIBLE;
		}
		
		/// Set when StopLogos runs before the loading screen was shown:
		/// both are posted to the UI message queue, so their order is not fixed
		private boolean mStopAnim = false;      
       
		/**
		 * 0 = ready to show the next logo, 1 = fading in, 2 = holding. It is shared by
		 * AnimateBackground and SkipAnimation, which resets it to 0.
		 */
		private int m_logoFadeState = 0;		
		
		/**
		 * pos is a fraction turned into a whole percent, truncated: 0.456 gives 45. Updates are
		 * ignored while the loading screen is not shown.
		 */
		public void SetProgressValue (final double pos) {
			final int p = (int) (pos * 100);
			
			mHandler.post(new Runnable () {

				public void run() {	
                    if (!mBlackBackground.isShown())
                        return;
					
					mProgressBar.setProgress(p);
				}
				
			});
			
			
		}
		
		/**
		 * If the loading screen is showing, it switches to the game. If not, mStopAnim is set so
		 * that a later LOADING_SCREEN_SHOW skips straight to the game layout.
		 */
		public void StopLogos(boolean force) 
		{ 
			mHandler.post(new Runnable () {

				public void run() {					
					if (mBlackBackground.isShown()) {
						showGameLayout();
					}
					else
						mStopAnim = true;		
				}
				
			});
		}
		
		
		public PackFilesManager GetPackFilesManager() {
			return AppData.GetPackFilesManager();
		}
		
		/**
		 * Returns the manifest versionName, or "" if the package lookup fails.
		 * DownloadManagerProperties appends this value to its list.
		 */
		public String GetAppVersion() {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = null;
			String appVersion = "";

			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				appVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				appVersion = "";
				e1.printStackTrace();
			}
			return appVersion;
		}

		public String GetAppVersionCode() {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = null;
			String appVersionCode = "";

			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				appVersionCode = String.valueOf(info.versionCode);
			} catch (PackageManager.NameNotFoundException e1) {
				appVersionCode = "";
				e1.printStackTrace();
			}
			return appVersionCode;
		}
		
		/**
		 * Returns the name of the first account of type "com.google", or "" when there is none.
		 */
		public String GoogleUsername() {
			
				AccountManager am = AccountManager.get(this);
		    	Account[] accounts = am.getAccountsByType("com.google");

		        if (accounts.length > 0) {
		            Account account = accounts[0];
		            return account.name;
		        } else {
		            return "";
		        }
		}
		
		public String MarketURL() {
			Context appcontext = getApplicationContext();
			return "market://details?id=" + appcontext.getPackageName();
		}
		
		/**
		 * The SIM country is preferred. When it is null or empty, the network country is returned,
		 * and that may itself be empty.
		 */
		public String CountryIsoCode(){
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null){
			String ret = tm.getSimCountryIso();
			if (ret != null && ret.length() != 0)
				return ret;
			return tm.getNetworkCountryIso();
			}
			return "";
		}

        public void CancelAllNotifications() {
		}

        public void SetLocalTimeNotification(int intervalInSeconds, String title, String message) {
        }
		
		public void SetLocalEnergyNotification(int energyValue,
				String title, String message) {
		}
		
		/**
		 * A patch counts as present only when the meta-data value is set, non-empty and not "0".
		 */
		public boolean HasExpansionPatch() {
			String patch = getValueFromAppMetadata("EXPANSION_VERSION_CODE_PATCH");
			return (null != patch && patch.length() != 0 && !patch.equals("0"));
		}
		
		/**
		 * Returns the stored referrer only when that feature is enabled, otherwise "".
		 */
		public String MarketReferrer() {
			if (SupportedFeaturesHelper.isGettingReferrerEnabled())
			return ReferralReceiver.Referrer(getApplicationContext());
			return "";
		}
		
		public String ActualLanguage() {
			return AppData.GetPackFilesManager().GetActualLanguage();
		}
		
		/**
		 * True only when Wi-Fi is both available and fully CONNECTED. A connection still in
		 * progress counts as false.
		 */
		public boolean IsWifiConnected() {	
			ConnectivityManager connectivityManager;
			connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				return (wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
			}
			return false;
		}
		
		/**
		 * Returns the downloadable resource names, then the app version, then the texture
		 * compression name. It returns null when either array resource is missing from the
		 * package.
		 */
		public String[] DownloadManagerProperties() {
			String namesPart = "downloadable_resources_properties";
			String compressPart = "texture_compression_types";
			int namesID = getResources().getIdentifier(namesPart, "array", getPackageName());
			int compressID = getResources().getIdentifier(compressPart, "array", getPackageName());
			
			if(namesID == 0 || compressID == 0){
				return null;
			}
			else{
				String[]resourcesNames = getResources().getStringArray(namesID);
				ArrayList<String> resourcesList = new ArrayList<String>(Arrays.asList(resourcesNames));
				resourcesList.add(GetAppVersion());
				
				String[] compressionTypes = getResources().getStringArray(compressID);
				
				// Fallback used when the texture type index is larger than the number of
				// configured compression names.
				String type = "pvr";
				int index = AppData.GetPackFilesManager().GetTexturesType();
				// The index is 1-based: type 2 with three names gives compressionTypes[1].
				if(index <= compressionTypes.length)
					type = compressionTypes[index - 1];
				resourcesList.add(type);
				
				return resourcesList.toArray(new String[resourcesList.size()]);
			}
		}

		@SuppressLint("NewApi")
				public void CopyToClipboard(String label) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				((ClipboardManager) m_clipboard).setText(label);
			else
				((android.content.ClipboardManager) m_clipboard ).setPrimaryClip(ClipData.newPlainText("text label", label));
		}
		
		//// CALLBACKS ////

		public AppodealController GetAppodealController() {
			return m_appodealController;
		}
		
		public FacebookSC GetFacebookSC() {
			return m_facebook;
		}
		
		public OdnoklassnikiSC GetOdnoklassnikiSC() {
			return m_odnoklassniki;
		}
		
		public MoneyBankListener GetMoneyBank() {
			return m_moneyBank;
		}
		
		public GoogleServicesSC GetGoogleServicesSC() {
			return m_googlePlayServices;
		}

		public String GetWelberexServicesPath() {
			return "";
		}

		public String GetWelberexServicesProtocolVersion() {
			return "";
		}

		public AppProperties GetAppProperties() {
			return null;
		}

		public void ReportPurchaseInfo(String type, String purchaseInfo) {
			if (SupportedFeaturesHelper.isPushWooshSupported())
				mPushwooshHandler.ReportPurchaseInfo(purchaseInfo);
		}

		public void SendPurchaseInfo(String type, String purchaseInfo) {
		}

		public String GetGivenBalanceGroupId() {
			return "";
		}

		public String GetOdnoklassnikiAppId() {
			return "";
		}
		
		public String GetOdnoklassnikiAppSecret() {
			return "";
		}
		
		public String GetOdnoklassnikiAppKey() {
			return "";
		}
		
		public String GetRemoteUpdatableResourcesFolder() {
			return "";
		}
		
		public AssetsFileDescriptorData GetAssetsFileDescriptorData(String url) {
			
			// Synchronised on the activity, so calls from several threads reach the pack manager
			// one at a time.
			synchronized (this) {
				return AppData.GetPackFilesManager().GetAssetsFileDescriptorData(url);
			}
		}
		
		public String GetResValue(String resId) {
			return ResValuesManager.getStringValue(this, resId);
		}
		
		/**
		 * A package counts as installed when its application info can be read;
		 * NameNotFoundException means it is not installed.
		 */
		public boolean IsApplicationInstalled(String packageName) {
            PackageManager pm = getPackageManager();
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
		
		public void SetFlurryAPIKey(String key, String val) {}
		public void SetStatisticsDetails(String details){}
		public boolean UseLocalDownloadableResources() { return false; }
		public String getAdColonyAppId() { return ""; }
		public String getAdColonyZoneId() { return ""; }
}
