/*
 * Base activity for the app's screens: it binds ConnectionService on every resume, unbinds on
 * pause, and passes the bound service to subclasses through notifyConnected. It also restarts the
 * clock view's timer, applies the fullscreen preference and can guard a screen with a password
 * dialog. Whether the app left the foreground is kept in the "lastState" preference: false on
 * create, true on pause and on user leave. A flag set by onActivityResult is combined with it to
 * decide whether onResume asks for the password. Every startActivity goes through
 * startActivityForResult, so returning from a child screen is detectable.
 */
package cz.dratemex.ihcta.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.CryptUtil;
import cz.dratemex.ihcta.common.LicenceManager;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.view.ScheduledTime;

import org.linphone.core.Log;

public abstract class ActivityRoot extends FragmentActivity {
	
	
		/**
		 * Static, so the last selected room and the same-room result are shared by all activities.
		 */
		public static RoomMeta.Room previousRoom=null;
	    private ScheduledTime timer;
		public static boolean sameRoom=false;
		private AlertDialog ad;
		private Dialog passwordDialog;
		private static final String LAST_STATE="lastState";
		protected ConnectionService connectionManager;
		/**
		 * Starts true, so a fresh instance's first resume does not prompt through the lastState
		 * branch. It is set again whenever a child screen returns a result.
		 */
		private boolean onActivityResultCalledBeforeOnResume=true;
		/**
		 * Casts the binder to ConnectionBinder, keeps the service and notifies the subclass; on
		 * disconnect the reference is cleared.
		 */
		protected ServiceConnection mConnection = new ServiceConnection() {
		    public void onServiceConnected(ComponentName className, IBinder service) {
		        ConnectionService.ConnectionBinder cb = (ConnectionService.ConnectionBinder) service;
		        connectionManager = cb.getService();
		        notifyConnected(connectionManager);
		    }

		    public void onServiceDisconnected(ComponentName className) {
		        connectionManager = null;
		    }
		};
		private boolean mIsBound;
		private ProgressDialog pd;
		
		public View.OnClickListener menu=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent menu=new Intent(getBaseContext(),ActivityPreferences.class);
			     startActivity(menu);
				
				  
			}
		};
		public View.OnClickListener quick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.e("d",""+SharedSettingsHelper.INSTANCE.getValueBoolean("not_run_first"));
				// Only acts once "not_run_first" is true, and opens the room screen only if at
				// least one overview item is enabled; otherwise it shows a toast.
				if(SharedSettingsHelper.INSTANCE.getValueBoolean("not_run_first")) {
					if(OverviewGrup.isSomethingEnabled()){
					    Intent menu=new Intent(getApplicationContext(),ActivityRoomDetail.class);
					    startActivity(menu);
					    finish();
					}else{
					  Toast.makeText(getApplicationContext(), R.string.chooseOneOverviewItem, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		public View.OnClickListener sip=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // On the "tegav2" model the click does nothing.
				 if(!Build.MODEL.equals("tegav2")){
					    Intent sip=new Intent(getApplicationContext(),ActivitySipList.class);
					    startActivity(sip);
					   
					    finish();
				  }
			}
		};
		
		
		
	    @Override
	    protected void onStart() {
	    	super.onStart();
			
			// Looked up on each start; it is null when the layout has no timeContainer, which is
			// why the timer calls are wrapped in try blocks.
			timer = (ScheduledTime)findViewById(R.id.timeContainer); 
    		
	    	
	    }
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
		    pd=new ProgressDialog(this);
		    LicenceManager.INSTANCE.instantiate(SharedSettingsHelper.INSTANCE.getValueString("licence"));
		   
		       
		   
		    // A freshly created activity is marked as not having left the foreground.
		    SharedSettingsHelper.INSTANCE.saveValueBoolean(LAST_STATE,false);
		  	
		}
		 public abstract void notifyConnected(ConnectionService connectionManager);
		 
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams attrs=getWindow().getAttributes();
		try{
			// Removing before starting keeps a single timer callback running.
			timer.removeTimerCallback();
			timer.startTimerCallBack();
			
		}catch(Exception ex){
			
		}
		// When the fullscreenKey preference is true, FLAG_FULLSCREEN is cleared; otherwise it is
		// set.
		if(SharedSettingsHelper.INSTANCE.getValueBoolean(getString(R.string.fullscreenKey)))
			attrs.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		else
			attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		
		doBindService();
		
		if(SharedSettingsHelper.INSTANCE.getValueBoolean(getString(R.string.usePassword))){
		   
			// Prompts when the app came back from the background with no child result pending, or,
			// for ActivityMain only, on a fresh start. Example: Home triggers onUserLeaveHint and
			// onPause, which set lastState to true; the next resume has the flag false, so the
			// dialog appears.
			if(SharedSettingsHelper.INSTANCE.getValueBoolean(LAST_STATE) && !onActivityResultCalledBeforeOnResume){
				
			   showDialog();
			    
		    }else if(!SharedSettingsHelper.INSTANCE.getValueBoolean(LAST_STATE) && this instanceof ActivityMain){
		    	
		    	showDialog();
		    	
		    
		    }
			// Cleared only while the password feature is on; later resumes depend on
			// onActivityResult setting it again.
			onActivityResultCalledBeforeOnResume=false;
		}
		
		
			
		
		
		
		
			
	}
		
	 @Override
	  public void onBackPressed() {
		  // Asks for confirmation; OK finishes this activity and Cancel leaves it open.
		  new AlertDialog.Builder(ActivityRoot.this)
		        
		         .setMessage(R.string.quitDialog)
		         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		           
		          
		           
		          }})
		         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		           finish();
		          }})
		         .create()
		         .show();
		 
		
		  }
	 
	 
	
	 private void showDialog(){
		 // The dialog cannot be cancelled, so it stays until the correct password is entered or
		 // onPause dismisses it.
		 final   Dialog dialog=new Dialog(ActivityRoot.this);
 	        // The title feature has to be requested before the content view is set.
 	        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
 	        dialog.setContentView(R.layout.password);
 	        final EditText et=(EditText)dialog.findViewById(R.id.passwordEdit);
 	        
 	        dialog.setCancelable(false);
 				dialog.findViewById(R.id.passwordBtn).setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						  String text=et.getText().toString();
 	 	                   
 	 	                   if(text==null || text.length()==0){
 	 	                	   Toast.makeText(ActivityRoot.this,R.string.emptyPass, Toast.LENGTH_SHORT).show();
 	 	                   }else{
 	 	                	  // The MD5 hash of the typed text is compared with the value stored
 	 	                	  // under passKey; an empty entry gets its own toast.
 	 	                	  String password=CryptUtil.getMD5(et.getText().toString());
 	 	                	  String prefPassword=SharedSettingsHelper.INSTANCE.getValueString(getString(R.string.passKey));
 	 	                	  if(password.equals(prefPassword)){
 	 	                	      dialog.dismiss();
 	 	                	 	  
 	 	                	  	}else{
 	 	                	  		Toast.makeText(ActivityRoot.this, R.string.bad_password, Toast.LENGTH_SHORT).show();
 	 	                	  		
 	 	                	  	}
 	 	                	
    	                    }
 					}
 				});
 				
 				// Kept so onPause can dismiss it.
 				passwordDialog=dialog;
 				passwordDialog.show();
 				
 	        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	 }
	    
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
		
		SharedSettingsHelper.INSTANCE.saveValueBoolean(LAST_STATE,true);
	}
	
	  @Override
		public void startActivity(Intent intent) {
			// Always request code 0; the point is that onActivityResult runs when the child screen
			// closes.
			startActivityForResult(intent, 0);
		}
	  
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			onActivityResultCalledBeforeOnResume=true;
		}
	  
	  
	
		public void onPause(){
			super.onPause();
		
			doUnbindService();
			try{
				timer.removeTimerCallback();
			}catch(Exception ex){
				ex.getMessage();
			}
			// Marks the app as having left the foreground, so the next resume can ask for the
			// password.
			SharedSettingsHelper.INSTANCE.saveValueBoolean(LAST_STATE,true);
			if(passwordDialog!=null){
				passwordDialog.dismiss();
				passwordDialog=null;
			}
			
			
			
			
		}
		
		public void doUnbindService() {
	        try {
	            // Unbinds only when the last bindService call reported success.
	            if (mIsBound) {
	                // Detach our existing connection.
	                unbindService(mConnection);
	            }
	        } catch (Exception ex) {
	        }
	    }
		
		
		/**
		 * The dialog is created in onCreate, so this must not be called earlier; it is
		 * indeterminate and cannot be cancelled.
		 */
		public void showProgressDialog(int resId,String message){
			pd.setIndeterminate(true);
			pd.setCancelable(false);
		    pd.setTitle(resId);
			pd.setMessage(message);
			pd.show();
				
		}
		
		public void dismissProgressDialog(){
			pd.dismiss();
			
		}
		public void showAlertDialog(int title,int message){

			ad = new AlertDialog.Builder(this).setCancelable(false).setTitle(title).setMessage(message)
			          .setPositiveButton(android.R.string.ok, null).create();
			
			ad.show();
			
		}
		void doBindService() {
	        // Establish a connection with the service.
	        mIsBound=bindService(new Intent(this, 
	                ConnectionService.class), mConnection, Context.BIND_AUTO_CREATE);
	       
	    }
		/**
		 * Uses the static sameRoom set by the caller. locked is unboxed here, so callers check it
		 * for null first. The "lockDialog" tag is what callers look up to dismiss an earlier
		 * dialog.
		 */
		public static void showLockedRoomDialog(RoomMeta.Room actualRoom,FragmentManager manager){
		    
            
     
			   if(actualRoom.locked && !sameRoom){
            	// Create the fragment and show it as a dialog.
                DialogFragment newFragment = FragLockRoomDialog.newInstance(actualRoom);
                
                newFragment.setCancelable(false);
                
                newFragment.show(manager, "lockDialog");
		    }
			
			
		}
	

}
