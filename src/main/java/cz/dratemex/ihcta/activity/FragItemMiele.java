/*
 * Shows Miele appliances in an expandable list and sends their actions over HTTP. Once the service
 * connects, a listener is registered. Each data push is parsed by MieleRunnable on the UI thread
 * into mieleDevices, which refreshes the list, the flipper page and the menu bar. Every fifth
 * counted connection error switches to the error page. Row buttons post a device's main action, or
 * ask now-or-wait; child rows post the chosen action directly. The notUpdate flag is shared with
 * the touch handler to hold back updates while the user interacts, and the listener is dropped in
 * onPause.
 */
package cz.dratemex.ihcta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.MieleAction;
import cz.dratemex.ihcta.common.MieleSpotrebic;
import cz.dratemex.ihcta.common.MieleSpotrebic.ActionType;
import cz.dratemex.ihcta.common.MieleSpotrebic.MieleState;
import cz.dratemex.ihcta.common.MieleSpotrebic.MieleType;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.MieleListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.HTTPost;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.view.FixFlipper;
import cz.dratemex.ihcta.view.ItemMieleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import org.xmlrpc.android.XMLRPCClient;

public class FragItemMiele extends FragItem implements OnClickListener, OnTouchListener, OnItemClickListener {
	/**
	 * Flipper whose child 1 holds the device list and child 2 the error view; data arrival moves
	 * it from child 0 or 2 to child 1.
	 */
	private FixFlipper vf;
	private ExpandableListView elv;
	private ItemMieleAdapter deviceAdapter;
	/**
	 * Handed to the adapter and cleared and refilled in place by parseData, so
	 * notifyDataSetChanged can redraw without a new adapter.
	 */
	private ArrayList<MieleSpotrebic> mieleDevices = new ArrayList<MieleSpotrebic>();
	/**
	 * Counts connection errors seen while updates are allowed; reset to 0 each time it reaches 5.
	 */
	private int counter=0;

	public static FragItemMiele newFragItemMiele() {

		return new FragItemMiele();
	}

	@Override
	void onServiceConnected(ConnectionService connectionManager) {
		super.onServiceConnected(connectionManager);
		// The registration is undone in onPause.
		connectionManager.registerMieleEvents(mieleListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vf = (FixFlipper) inflater.inflate(R.layout.item_frag_miele_layout, container, false);
		elv = (ExpandableListView) vf.findViewById(R.id.mieleList);
		elv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click so the list's own handling does not toggle the
				// group a second time.
				if(elv.isGroupExpanded(groupPosition)) {
					elv.collapseGroup(groupPosition);
				} else {
					elv.expandGroup(groupPosition);
				}				
				return true;
			}
			
		});
		return vf;
	}
	
	private void prepareDevices() {
		notUpdate=true;
		// This fragment is passed three times because it implements the click, touch and
		// item-click listener interfaces.
		deviceAdapter = new ItemMieleAdapter(getActivity(), mieleDevices, this, this, this);		
		elv.setAdapter(deviceAdapter);
		notUpdate= false;
	}
	
	/**
	 * Builds one MieleAction per map entry, in the HashMap's unspecified order. A key other than
	 * the seven listed leaves that entry's type and url at their defaults. For example, {"Start":
	 * u1, "Light On": u2} gives two actions, start with u1 and lightOn with u2. An empty map gives
	 * an empty array.
	 */
	public static MieleAction[] getMieleAction(HashMap<String,String> action) {
		MieleAction[] ma = new MieleAction[action.size()];
		int i = 0;
		for (Entry<String, String> e : action.entrySet()) {
			String t = e.getKey();
			MieleAction mieleAction = new MieleAction();
			
			if(t.equals("Start")) {
				mieleAction.type = ActionType.start;
				mieleAction.url = action.get("Start");
			}
			
			if(t.equals("Stop")) {
				mieleAction.type = ActionType.stop;
				mieleAction.url = action.get("Stop");
			}
			
			if(t.equals("On")) {
				mieleAction.type = ActionType.on;
				mieleAction.url = action.get("On");
			}
			
			if(t.equals("Off")) {
				mieleAction.type = ActionType.off;
				mieleAction.url = action.get("Off");
			}
			
			if(t.equals("Light On")) {
				mieleAction.type = ActionType.lightOn;
				mieleAction.url = action.get("Light On");
			}
			
			if(t.equals("Light Off")) {
				mieleAction.type = ActionType.lightOff;
				mieleAction.url = action.get("Light Off");
			}
			
			if(t.equals("Switch On")) {
				mieleAction.type = ActionType.switchOn;
				mieleAction.url = action.get("Switch On");
			}
			ma[i] = mieleAction;
			i++;
		}
		return ma;
	}

	@Override
	public void onPause() {
		// The service may not have connected yet when the fragment pauses.
		if (connectionManager!=null)
			connectionManager.unregisterMieleEvents();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// The row button carries its device as the view tag.
		MieleSpotrebic spotrebic = (MieleSpotrebic) v.getTag();
		handleMieleAction(spotrebic);
	}
	
	/**
	 * Posts the chosen child action on a background thread; any failure is only printed, and
	 * nothing else happens.
	 */
	private void handleMieleChildAction(final MieleAction action) {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HTTPost.postMiele(action.url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
		
		// Runs right after the task starts, not after the post finishes, so the next data push may
		// redraw before the device has reacted.
		notUpdate = false;
	}

	private void handleMieleAction(final MieleSpotrebic spotrebic) {
		// The button stands for the action the list marked as main (start, stop, on or off).
		MieleAction mainAction = spotrebic.action[0];
		for (MieleAction a : spotrebic.action) if (a.isMain) mainAction = a;
		final MieleAction main = mainAction;
		// Only the exact string "true" in the Smartgrid field posts the main action at once; any
		// other value, including a missing field, opens the now-or-wait dialog. A null hdoSignal
		// throws here.
		if (spotrebic.hdoSignal.equals("true")) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						HTTPost.postMiele(main.url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();		
		} else {
			new XMLRPCClient(IPAddressMeta
					.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// "Now" posts the action and then tells the server to drop any delayed action for that
			// URL; if the post throws, the unset call is skipped.
			builder.setPositiveButton(R.string.hdo_dialog_now,
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int id) {
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {
										HTTPost.postMiele(main.url);
										connectionManager.justSend("unsetMieleDelayedAction", main.url);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}
							}.execute();
						}
					});
			// "Wait" only registers the URL as a delayed action with the server; nothing is posted
			// from here.
			builder.setNegativeButton(R.string.hdo_dialog_wait,
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int id) {
							connectionManager.justSend("setMieleDelayedAction", main.url);
						}
					});
			builder.setTitle(R.string.hdo_dialog_title);
			builder.setMessage(R.string.hdo_dialog);
			AlertDialog dlog = builder.create();
			dlog.show();
		}
		// Cleared as soon as the dialog is shown, not when a button is chosen.
		notUpdate = false;
	}
	
	 private MieleListener mieleListener = new MieleListener() {
	 
	 @Override
	 public void onDataReceived(Object data) {
	 // Updates are dropped while notUpdate is set or the fragment is detached; runOnUiThread keeps
	 // the list changes on the UI thread.
	 if(!notUpdate && getActivity()!=null)
		 getActivity().runOnUiThread(
				 new MieleRunnable(data));
	 }
	 @Override 
	 public void onConnectionError(String what) {
		 if(!notUpdate && getActivity()!=null) {
			 // Example: errors one to four do nothing; the fifth shows the error page and the
			 // count starts over.
			 counter++;
			 if(counter==5) {
				 getActivity().runOnUiThread(
					 errorHandler);
				 counter=0;
			 }
		 }
		 }};
	 
	 final class MieleRunnable implements Runnable {
			private Object data;
			
			public MieleRunnable(Object data) {
				this.data = data;
			}
			
			@Override
			public void run() {
				// The lock is reset before parsing so that getMieleState can set it. If no device
				// is on or running, the lock stays false and the menu state becomes false below,
				// so the state ends true only when some device is active.
				menuBarState.lock = false;
				parseData(data);
				if (vf.getDisplayedChild() == 0 || vf.getDisplayedChild() == 2)
					vf.setDisplayedChild(1);
				// The adapter is built on the first data push only; later pushes just notify it.
				if (elv.getAdapter() == null) {
					prepareDevices();
				} else {
					deviceAdapter.notifyDataSetChanged();
				}
				if (!menuBarState.lock)
					menuBarState.state = false;
				
				changeMenuBar(menuBarState.state, ReducedDeviceType.miele);
			}
			
			private void parseData(Object data) {
				// Expects a map from device id to that device's field map; any other shape fails
				// the cast. The field map is looked up again through spotrebic.id.
				HashMap<?,?> h = (HashMap<?,?>) data;
				// Clearing first means devices missing from the new data leave the list.
				mieleDevices.clear();
				for (Entry<?,?> entr : h.entrySet()) {
					MieleSpotrebic spotrebic = new MieleSpotrebic((String)entr.getKey());
					fillSpotrebic(spotrebic,(HashMap<String, Object>) h.get(spotrebic.id));
					mieleDevices.add(spotrebic);
				}
			}
			
			/**
			 * Name, Appliance Type and actions are removed from the received map so they stay out
			 * of the detail text. Smartgrid and delayedAction are kept, so they appear there too.
			 * Each remaining entry becomes a "key - value" line unless its value is empty or
			 * contains '-'. For example, Status=On gives "Status - On", which getMieleState then
			 * looks for.
			 */
			private void fillSpotrebic(MieleSpotrebic spotrebic,HashMap<String, Object> action) {
				StringBuilder sb = new StringBuilder();
				if (action.containsKey("Name")) {
					spotrebic.name = (String) action.get("Name");
					action.remove("Name");
				}
				
				if (action.containsKey("Appliance Type")) {
					spotrebic.type = getMieleType((String) action.get("Appliance Type"));
					action.remove("Appliance Type");
				}
				
				if (action.containsKey("actions")) {
					spotrebic.action = getMieleAction((HashMap<String, String>) action.get("actions"));
					action.remove("actions");
				}
				
				if (action.containsKey("Smartgrid"))
					spotrebic.hdoSignal = (String) action.get("Smartgrid");
				
				if (action.containsKey("delayedAction"))
					spotrebic.delayedAction = (String) action.get("delayedAction");
					
				for (Entry<String, Object> e : action.entrySet()) {					
					String k = e.getKey();
					String v;
					if(e.getValue() instanceof String)
						v = (String) e.getValue();
					else {
						// Non-string values such as numbers are turned into text; a null value
						// becomes "null".
						v = String.valueOf(e.getValue());
					}
					if (!v.contains("-") && v.length()>0)
						sb.append(k).append(" - ").append(v).append("\n");
				}
				
				spotrebic.detail = sb.toString();
				spotrebic.state = getMieleState(spotrebic);				
			}
			
			/**
			 * A device is running if any of its actions is stop or off. It is on if its detail
			 * shows Status or State On and it is not running; otherwise it is off. For example,
			 * actions [start] with "Status - On" give on, and actions [stop] give running. The
			 * first active device also locks the menu state to true.
			 */
			private MieleState getMieleState(MieleSpotrebic spotrebic) {
				MieleState r = null;
				if (spotrebic.action == null || spotrebic.action.length==0) {
					r = MieleState.off;
				} else {
					for (MieleAction action : spotrebic.action) {
						if (action.type == ActionType.stop || action.type == ActionType.off) {
							if(!menuBarState.lock) {
								menuBarState.lock = true;
								menuBarState.state = true;
							}
							r = MieleState.running;
						}
					}
				}
				
				if (spotrebic.detail.contains("Status - On")||spotrebic.detail.contains("State - On")) {
					if (r==null || r != MieleState.running) {
						r = MieleState.on;
					}
					
					if(!menuBarState.lock) {
						menuBarState.lock = true;
						menuBarState.state = true;
					}
				}

				if (r==null) {
					r = MieleState.off;
				}
				
				return r;
			}
			
			/**
			 * Matches the English appliance type exactly; both hob variants map to deska, and any
			 * other text maps to undefined.
			 */
			private MieleType getMieleType(String string) {
				return string.equals("Tumble Dryer") ? MieleType.susicka :
						string.equals("Hood") ? MieleType.odsavac :
								string.equals("Steam Oven") ? MieleType.parniTrouba
										: string.equals("Oven") ? MieleType.trouba
												: string.equals("Hob") ? MieleType.deska :
														string.equals("Hob Induction") ? MieleType.deska :
																string.equals("Steam Combi") ? MieleType.steamCombi :
																		string.equals("Washing Machine") ? MieleType.pracka :
																				string.equals("Coffee System") ? MieleType.kavovar :
																						string.equals("Fridge") ? MieleType.lednicka :
																								string.equals("Dishwasher") ? MieleType.mycka :
																										string.equals("Oven with Microwave") ? MieleType.mikrovlnka :
																												string.equals("Wine Storage Cabinet") ? MieleType.vinoteka : MieleType.undefined;
			}}
	 
	 final Runnable errorHandler = new Runnable() {
			@Override
			public void run() {
				// Shows the error page; the next successful data push switches back to the list.
				vf.setDisplayedChild(2);
			}
		};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Touching a row sets notUpdate so incoming Miele data stops rebuilding the list while the
		// user interacts; it is cleared when the touch ends. Returning false lets the touch
		// reach the click listeners.
		int action = event.getActionMasked();
		notUpdate = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter item for the clicked row is a MieleAction, posted directly without the
		// now-or-wait dialog.
		handleMieleChildAction((MieleAction) parent.getAdapter().getItem(position));
	}
}
