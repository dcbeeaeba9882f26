/*
 * Single shared instance that asks the server whether a newer version exists and offers to open
 * the store page. trigger sends a "versioncheck" request with itself as the callback.
 * onRequestCallBack applies server-supplied ad wait times to AdManager and, when "update" is
 * "YES", shows a consent dialog whose choice comes back to onActionCompleted. Any choice sets
 * showUpdater to false, so later triggers on this instance do nothing.
 */
package com.alrorex.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

public class AppUpdater implements RequestCallBackListener, CustomListener {

	private Context context;
	private String TAG = "AppUpdater";
	private boolean showUpdater = true;

	/**
	 * Store link opened on "Update"; it starts as the market link and can be replaced by the
	 * response's "uri".
	 */
	private String uri = null;
	private static AppUpdater instance = new AppUpdater();

	private  AppUpdater(){

	}
	public static AppUpdater getInstance(){
		return instance;
	}
	/**
	 * The context is kept for the dialog and the startActivity calls made later in the callbacks.
	 */
	public void trigger(Context context){
		if(!this.showUpdater){
			return;
		}
		this.context = context;

		String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
		try {
			this.uri = "market://details?id=" + appPackageName;
		} catch (ActivityNotFoundException anfe) {
			this.uri = "https://play.google.com/store/apps/details?id=" + appPackageName;
		}

		if(this.uri == null){
			return;
		}

		try {

			String[] keys = {"action"};
			String[] values = {"versioncheck"};

			Util.getInstance().httpRequest(TAG +"/trigger()", keys, values, this, null);

		} catch (Exception e) {
		}
	}
	
	 
	@Override
	public void onRequestCallBack(int statusCode, String response) {
		if(response == null){ 
			return;
		}

		try{
			
			
			JSONObject json = new JSONObject(response);

			
			if(!json.isNull("success") && (json.getInt("success") == 1)){
				try{
					
					if(!json.isNull("BANNER_AD_WAIT_TIME")){
						AdManager.getInstance().setBannerWaitTime(json.getInt("BANNER_AD_WAIT_TIME"));
					} 
					if(!json.isNull("INTERSTIAL_AD_WAIT_TIME")){
						AdManager.getInstance().setInterstitialWaitTime(json.getInt("INTERSTIAL_AD_WAIT_TIME"));
					}
				} catch(Exception e2){}
			}
			
			
			
			String updateFlag = json.getString("update");
			if(updateFlag.equals("YES")){
				String msg = json.getString("message");
				if(!json.isNull("uri")){
					String updatedUri = json.getString("uri");
					if(!this.uri.equals(updatedUri)){
						this.uri = updatedUri;
					}
				}

				// onActionCompleted opens the store only when it receives "Update", which matches
				// the second label here.
				Util.getInstance().showConsentDialog(this.context, "Update App", msg, new String[]{"Later", "Update"}, this);
			}

		} catch(Exception e){

		}
	}

	@Override
	public void onActionCompleted(Object actionId) {
		this.showUpdater = false;
		if(actionId != null && actionId.toString().equals("Update")){

			try{ 
				context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse(uri))); 
			} catch(ActivityNotFoundException anfe){
				// no store app: the store's web page
				try{
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
				} catch(Exception e){
					Toast.makeText(context, "Sorry, something goes wrong.", Toast.LENGTH_LONG).show();
				}
			} catch(Exception e){
				Toast.makeText(context, "Sorry, something goes wrong.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
