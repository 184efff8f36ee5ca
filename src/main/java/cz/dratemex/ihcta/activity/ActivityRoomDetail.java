/*
 * Shows one room's device screen: a row of top icons that open other screens, a room menu
 * fragment, and a device-list container whose fragment changes with the chosen device type. A room
 * selection arrives in onItemChanged, which sets the title, shows a lock dialog when a locked room
 * differs from the previous one, and passes the room on to the menu fragment. onMenuChanged, the
 * FragMenu listener callback, replaces the fragment in the deviceList container. When the base
 * class binds the connection service, notifyConnected hands it to the list and zone fragments.
 * previousRoom and sameRoom are static in the base class, so the same-room check carries across
 * activity instances.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.listeners.OnPasswdDialogDismissListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

import java.util.LinkedList;
import java.util.Queue;

public class ActivityRoomDetail extends ActivityRoot implements FragMenu.OnMenuChangedListener, OnItemChangedListener, FragItemSwitch.DataUpdateListener,ViewPager.OnPageChangeListener,OnPasswdDialogDismissListener{
	/**
	 * Room currently shown; set by onItemChanged and used by the top-bar handlers and by the
	 * fragments created in onMenuChanged.
	 */
	private RoomMeta.Room actualRoom;
	/**
	 * The FragMenu fragment in the roomMenu container, typed as a listener; it receives the
	 * selected room and the preset device type.
	 */
	private OnItemChangedListener roomListener;
	/**
	 * Read from the "climm" extra, -1 when absent; passed only to the climate and nilan fragments.
	 */
	private int climmId=-1;
	/**
	 * Each handler adds one intent and polls it straight away, so the queue is empty again after
	 * every launch.
	 */
	private Queue<Intent> startActivityQueue=new LinkedList<Intent>();
	/**
	 * Ordinal of a ReducedDeviceType from the "menu" extra, or -1 for none; it is replayed when
	 * the password dialog closes.
	 */
	int value=-1;
	
	/**
	 * Having the same name as the base class field, this hides it, so onCreate attaches this
	 * handler: it always returns to ActivityMain without the base class checks.
	 */
	View.OnClickListener quick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
		    
			Intent menu=new Intent(getBaseContext(),ActivityMain.class);
			
		    startActivity(menu);
		    
		    // Finishing removes this screen, so Back from the main screen does not come back here.
		    finish();
		   

		    
		}
	};
	
	


	/**
	 * Hides the base class field of the same name; a single handler serves all six top icons and
	 * dispatches on the clicked view id.
	 */
	public View.OnClickListener menu=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 Bundle extras=new Bundle();
			 switch (v.getId()) {
			case R.id.top_settings:
				 // Settings opens without finishing, so returning from it lands back on this
				 // screen.
				 Intent menu=new Intent(getBaseContext(),ActivityPreferences.class);
				 startActivity(menu);
				break;
			case R.id.top_energy:
			    Intent energy=new Intent(getBaseContext(),ActivityEnergy.class);
			    startActivity(energy);
			 
				finish();
				break;
			case R.id.top_meteo:
				Intent meteo=new Intent(getBaseContext(),ActivityMeteo.class);
				startActivity(meteo);
				break;
			case R.id.top_miele:
				// Miele needs both the global feature flag and the "miele" preference; otherwise
				// only a toast is shown.
				if(OverviewGrup.isMieleEnabled() && SharedSettingsHelper.INSTANCE.getValueBoolean("miele")){
					
				
				// Reopens this same activity with "menu" set to the miele ordinal, so the new
				// instance's onCreate presets the menu; the room goes along as JSON.
				Intent miele=new Intent(getBaseContext(),ActivityRoomDetail.class);
				miele.putExtra("menu",ReducedDeviceType.miele.ordinal());
				miele.putExtra("actualRoom",JsonClient.serializeGson(actualRoom));
				  
				startActivityQueue.add(miele);
			    
			    if(!startActivityQueue.isEmpty()){
			      
			    	
		            
		            // poll returns the intent that was just added.
		            startActivity(startActivityQueue.poll());
		            finish();
		            
			 }
				}else{
					Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
				}
			     
				 

				
				break;
			case R.id.top_camera:
				 // Cameras also reopen this activity, with only the preset extra and no room.
				 Intent cam=new Intent(getBaseContext(),ActivityRoomDetail.class);
			     cam.putExtra("menu",ReducedDeviceType.cameras.ordinal());
			    
			     startActivity(cam);
			    
	    
				 
				 
				 finish();
				break;
			case R.id.top_multimedia:
				Intent zone=new Intent(getBaseContext(),ActivityMultimedia.class);
				
		
				// Prefers the current room if it has zone devices; otherwise takes the first room
				// from getAllRooms that has any. Example: current room has none, rooms A (0
				// devices) and B (2) give roomId = B.id. If no room has one, the click does
				// nothing.
				ZoneDeviceMeta.ZoneDevice[] zoneDevices=ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(),actualRoom.id);
				if(zoneDevices.length!=0){
				  zone.putExtra("roomId",actualRoom.id);
				}else{
					RoomMeta.Room[] rooms=RoomMeta.getAllRooms(getContentResolver());
					for(RoomMeta.Room room:rooms){
						if(ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), room.id).length>0){
						  zone.putExtra("roomId",room.id);
						  break;
						}
					}
					if(!zone.hasExtra("roomId")){
						return;
					}
				}
				zone.putExtra("zoneStart", true);
	
				startActivityQueue.add(zone);
			    
			    if(!startActivityQueue.isEmpty()){
			    
		            
		            startActivity(startActivityQueue.poll());
		            finish();
		            
			 }
				
				
				break;
			default:
				break;
			}
			
			
			  
		}
	};
	/**
	 * Sets the layout before looking up views and the menu fragment, because both come from it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview2);
		// On the "Maestro" model the overview layout gets a 50-pixel bottom margin.
		if(Build.MODEL.equals("Maestro")){
			FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			layoutParams.setMargins(0, 0, 0, 50);
			LinearLayout ll=(LinearLayout)findViewById(R.id.ll_overview);
			ll.setLayoutParams(layoutParams);
		}
		getWindow().setBackgroundDrawable(null);
		
	    // The cast fails if the roomMenu container holds anything other than a FragMenu.
	    roomListener=(FragMenu)getSupportFragmentManager().findFragmentById(R.id.roomMenu);
	   
	    
	    ImageView settings_top=(ImageView)findViewById(R.id.top_settings);
	    settings_top.setOnClickListener(menu);
	    
	    
	    ImageView camera_top=(ImageView)findViewById(R.id.top_camera);
	    camera_top.setOnClickListener(menu);
       
	    ImageView multimedia_top=(ImageView)findViewById(R.id.top_multimedia);
	    multimedia_top.setOnClickListener(menu);
	    
	    ImageView miele_top=(ImageView)findViewById(R.id.top_miele);
	    miele_top.setOnClickListener(menu);
	    
	    ImageView meteo_top=(ImageView)findViewById(R.id.top_meteo);
	    meteo_top.setOnClickListener(menu);
	   
	    ImageView energy_top=(ImageView)findViewById(R.id.top_energy);
	    energy_top.setOnClickListener(menu);
	   
	    LinearLayout quick_view=(LinearLayout)findViewById(R.id.quickView);
	    quick_view.setOnClickListener(quick);
	    
	    LinearLayout sip_view=(LinearLayout)findViewById(R.id.sipView);
	    sip_view.setOnClickListener(sip);
	    
	    if(getIntent()!=null){
	    	value=getIntent().getIntExtra("menu",-1);
	    	// The extra indexes ReducedDeviceType.values(); for example, cameras.ordinal() put in
	    	// by the camera handler maps back to cameras.
	    	if(value!=-1)roomListener.onDefaultPreset(ReducedDeviceType.values()[value]);
	    	climmId=getIntent().getIntExtra("climm", -1);
	    }
	   
	           
}
	/**
	 * Called by the base class once the service is bound. The deviceList fragment is checked for
	 * null, but the zoneContainer fragment is cast and used directly, so it must exist.
	 */
	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		
		FragRoot fr = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.deviceList);
		((FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer)).onServiceConnected(connectionManager);
		if(fr!=null) fr.onServiceConnected(connectionManager);
	
		// sameRoom is recomputed only when both rooms are known; otherwise it keeps its last
		// value.
		if(previousRoom!=null && actualRoom!=null){
		    if(previousRoom.id==actualRoom.id) sameRoom=true;
		    else sameRoom=false;
	    }
	   if(actualRoom!=null && actualRoom.locked!=null && actualRoom.locked && !sameRoom){ 
		   // Any existing dialog with the "lockDialog" tag is dismissed first, so only one lock
		   // dialog is shown at a time.
		   if(getSupportFragmentManager().findFragmentByTag("lockDialog")!=null){
			    ((FragLockRoomDialog)getSupportFragmentManager().findFragmentByTag("lockDialog")).dismiss();
		    
			}
		   showLockedRoomDialog(actualRoom,getSupportFragmentManager());
		   
		 
        }
	
	}
	public void onBackPressed(){
		
		// Saves the current room as JSON under "room" before the base class shows its quit
		// confirmation.
		SharedSettingsHelper.INSTANCE.saveValueString("room",JsonClient.serializeGson(actualRoom));
		super.onBackPressed();
	}
	
	@Override
	public void onMenuChanged(ReducedDeviceType type) {
		// Each case replaces the deviceList fragment, and one commit at the end applies it; every
		// type without its own case falls to the epsnet list with room and type.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if(previousRoom!=null && actualRoom!=null){
			if(previousRoom.id==actualRoom.id ) sameRoom=true;
			else sameRoom=false;
		}
		
        
        
		switch (type) {
		
		
		case miele:
			FragItemMiele mieleFrag = FragItemMiele.newFragItemMiele(); 
			ft.replace(R.id.deviceList, mieleFrag);
			
			break;
			
		case cameras:
			
		    FragItemCamera cameraFrag=FragItemCamera.newFragItemCamera();
		    ft.replace(R.id.deviceList, cameraFrag);

			break;
		case a_c:
			
			FragItemClimm climmFrag=FragItemClimm.newFragItemClimm(actualRoom,climmId);
			ft.replace(R.id.deviceList, climmFrag);

			
			break;
		case nilan:
			FragItemNilan nilanFrag=FragItemNilan.newFragItemNilan(actualRoom,climmId);
			ft.replace(R.id.deviceList, nilanFrag);

			break;
			case biosuntec:
			FragItemBiosuntec biosuntecFrag=FragItemBiosuntec.newInstance();
			ft.replace(R.id.deviceList, biosuntecFrag);
				
			break;
			default:
				FragItemEpsnet epsnetFrag=FragItemEpsnet.newFragItemEspnet(actualRoom,type);
				ft.replace(R.id.deviceList, epsnetFrag);

				
		}
		
		ft.commit();
	}

	/**
	 * A null room is ignored entirely and previousRoom stays unchanged.
	 */
	public void onItemChanged(Object room) {
		actualRoom=(RoomMeta.Room) room;
		if(actualRoom!=null){
			((TextView)findViewById(R.id.room_text_top)).setText(actualRoom.name);
	     	
            // sameRoom must be computed before previousRoom is updated below; updating it first
            // would make every room match itself and suppress the lock dialog.
            if(previousRoom!=null){
                if(previousRoom.id==actualRoom.id) sameRoom=true;
                else sameRoom=false;
            }
	    if(actualRoom.locked!=null && actualRoom.locked  && !sameRoom){
		   if(getSupportFragmentManager().findFragmentByTag("lockDialog")!=null){
			    ((FragLockRoomDialog)getSupportFragmentManager().findFragmentByTag("lockDialog")).dismiss();
		    
			}
		   showLockedRoomDialog(actualRoom,getSupportFragmentManager());
		   
		 
            }
	    
	        roomListener.onItemChanged(room);
	        previousRoom=actualRoom;
		}
	
	}
	@Override
	public void onMenuChanged(int who) {
		
	}
	@Override
	public void dataUpdate(boolean updateView) {
		// Passes the update to whichever FragItem currently fills deviceList, if any.
		FragItem fi=(FragItem)getSupportFragmentManager().findFragmentById(R.id.deviceList);
		if(fi!=null){
		  fi.dataUpdate( updateView);
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	/**
	 * Refreshes the switch fragment in roomSwitch2 with the newly selected page index.
	 */
	@Override
	public void onPageSelected(int position) {
		((FragItemSwitch)getSupportFragmentManager().findFragmentById(R.id.roomSwitch2)).refresh(position);
		
	}
	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
		
	}
	@Override
	public void onPasswdDialogDismiss() {
		// Re-applies the preset from the launch extra once the password dialog has been dismissed.
		if(value!=-1)roomListener.onDefaultPreset(ReducedDeviceType.values()[value]);
		
	}
	

}
