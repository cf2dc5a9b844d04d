/*
 * Background task that gets a new server token and then registers the device ID, with a progress
 * dialog shown around it. onPreExecute may show the dialog, doInBackground makes the two
 * ServerUtils calls with the application context, and onPostExecute dismisses whatever dialog the
 * task holds. Any exception from either call is logged and sets fail instead of being thrown.
 */
package com.dalnolor.safebrowsingvpn.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Window;

import com.dalnolor.safebrowsingvpn.R;

import org.json.simple.JSONObject;

public class GetDalnolorTokenTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "SaveToServerTask";
	private Activity activity;
	private WebHelper web;
	private Context context;
	private SharedPreferences settings;
	String deviceId;
	JSONObject jResult;
	JSONObject dResult;
	boolean fail;
	Dialog mProgressDialog;
		
	public GetDalnolorTokenTask(Activity _activity, Dialog progDial) {
		activity = _activity;
		context = _activity.getApplicationContext();
		mProgressDialog = progDial;			
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown only while the password API call count is zero; otherwise no dialog
		// is created or shown here.
		if (Utility.getPasswordApiCallCount==0)
		{
			try {
				if (mProgressDialog == null) {
					mProgressDialog = new Dialog(activity);
					mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mProgressDialog.setContentView(R.layout.dialog_progress);
					mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					// The dialog cannot be dismissed by the user, so it stays up until
					// onPostExecute closes it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				} else {
					if (!mProgressDialog.isShowing())
						mProgressDialog.show();
				}
			} catch (Throwable ex) {
	
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		Utility.logMsg("SaveToServerTask::doInBackground", TAG);

		 try
		 {
			 web = new WebHelper();
			 // registerDeviceId runs only if getNewToken did not throw.
			 ServerUtils.getNewToken(context);
			   ServerUtils.registerDeviceId(context);
		 }
		 catch(Exception e)
		 {
			 fail = true;
			 try{
				 
				 Utility.logErrorMsg("GetDalnolorTokenTask",TAG, e);
				 
				   }
			 catch(Exception e5)
			 {
				 Utility.logErrorMsg("GetDalnolorTokenTask",TAG, e5);
			 }
		  
		 }	
			
		// Always returns 0; a failed server call sets fail.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer bRet) {
		try {
			// This also dismisses a dialog passed in by the caller, even if onPreExecute skipped
			// showing it.
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}	
		} catch (Throwable ex) {
			
		}
	}

	@Override
	protected void onCancelled() {
	}
}
