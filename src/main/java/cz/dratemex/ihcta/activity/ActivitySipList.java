/*
 * Shows the stored doorbell contacts in a grid, lets the user add one through a form, tick several
 * to delete, or tap one to start a call. onResume loads the list from DoorbellMeta, and
 * SipListAdapter reads it through the shared mList field. save copies the form into the shared
 * actual doorbell, validates it, stores it and reloads the list. In delete mode the adapter
 * collects ticked positions in checks, which the clear button turns into deletions by sipName. The
 * top-bar listeners open other screens, and most of them finish this one.
 */
package cz.dratemex.ihcta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.OnItemChangedListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Acts as the click handler for the form buttons, the item-click handler for the grid, and the
 * receiver of room changes through OnItemChangedListener.
 */
public class ActivitySipList extends ActivityRoot implements OnClickListener, AdapterView.OnItemClickListener, OnItemChangedListener
{

	/**
	 * Intent extra key: the miele branch reads it from the launching intent, and the multimedia
	 * branch writes it into the intent it starts.
	 */
	public static final String ROOM_ID = "roomId";
    /**
     * The adapter shows row checkboxes in edit and delete modes, and hides and unticks them in
     * normal mode.
     */
    public enum EditMode {normal, edit, delete}

    /**
     * Reset to normal on every resume; getView reads it on each bind to decide checkbox state and
     * whether to keep checks.
     */
    EditMode mEditMode;
    /**
     * Reloaded from the provider on resume, after a save and after a delete; positions stored in
     * checks index into this list as it stood at the last bind.
     */
    private List<DoorbellMeta.Doorbell> mList;
    private SipListAdapter adapter;
    /**
     * Each branch that uses the queue adds one intent and polls it straight away, then starts it
     * and finishes this screen.
     */
    private Queue<Intent> startActivityQueue = new LinkedList<Intent>();
    /**
     * The doorbell being edited in the form. It is created with type iHC on the first resume and
     * kept across later resumes, so the form and type selector can be restored from it.
     */
    private DoorbellMeta.Doorbell actual;
    /**
     * Set only by onItemChanged; the multimedia branch reads its id.
     */
    private RoomMeta.Room actualRoom;
    /**
     * Grid positions ticked in delete mode, consumed by the clear button.
     */
    ArrayList<Integer> checks = new ArrayList<Integer>();

	/**
	 * Makes the three CheckedTextViews behave as one choice: uncheckLast unticks the view for the
	 * old type, actual.type is replaced, and setupCheckBox ticks the new view and shows or hides
	 * the extra fields.
	 */
	private OnClickListener onDoorbellTypeClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId() != R.id.sipAddBtn)
			{
				uncheckLast();
				CheckedTextView temp = ((CheckedTextView)v);
				temp.setChecked(!temp.isChecked());
				switch (v.getId()) {
				case R.id.elkoDoorbell:
					actual.type = DoorbellMeta.DoorbellType.elko;
					break;
				case R.id.heliosDoorbell:
					actual.type = DoorbellMeta.DoorbellType.helios;
					break;
				case R.id.iHC:
					actual.type = DoorbellMeta.DoorbellType.iHC;
					break;
				}
				setupCheckBox();
				// Only the elko and helios types reveal the extra fields. The scroll is posted so
				// it runs after layout, which lets fullScroll reach the new bottom.
				if(v.getId() != R.id.iHC)
				{
					((ScrollView)findViewById(R.id.sipScroll)).post(new Runnable() {        
				        @Override
						public void run() {
				            ((ScrollView)findViewById(R.id.sipScroll)).fullScroll(ScrollView.FOCUS_DOWN);
				        }
				    });
				}
			}
		}
	};

    /**
     * Keeps the service and hands it to the fragment held in zoneContainer.
     */
    @Override
    public void notifyConnected(ConnectionService connectionManager)
	{
		this.connectionManager = connectionManager;
		FragRoot zone = (FragRoot) getSupportFragmentManager().findFragmentById(R.id.zoneContainer);
		zone.onServiceConnected(connectionManager);
	}


	@Override
	public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.sip_general);
		// On this device model the list gets a 50 px bottom margin; setMargins takes pixels, and
		// the layout params are replaced entirely.
		if(android.os.Build.MODEL.equals("Maestro"))
		{
			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			param1.setMargins(0, 0, 0, 50);
			((LinearLayout)findViewById(R.id.ll_sip_list)).setLayoutParams(param1);
		}
        getWindow().setBackgroundDrawable(null);
        findViewById(R.id.heliosDoorbell).setOnClickListener(onDoorbellTypeClickListener);
		findViewById(R.id.elkoDoorbell).setOnClickListener(onDoorbellTypeClickListener);
		findViewById(R.id.iHC).setOnClickListener(onDoorbellTypeClickListener);

		TextView tv = ((TextView)findViewById(R.id.sipAddBtnText));
		tv.setText(R.string.sipAddBtnTitle);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sip_add_cross, 0, 0, 0);
        // These form buttons are all dispatched by onClick(View) below, keyed on view id.
        findViewById(R.id.sipAddBtn).setOnClickListener(this);
		findViewById(R.id.sipCancel).setOnClickListener(this);
		findViewById(R.id.sipCancelDelete).setOnClickListener(this);
		findViewById(R.id.sipChangeBtn).setOnClickListener(this);
		findViewById(R.id.sipSaveBtn).setOnClickListener(this);
		findViewById(R.id.sipDeleteBtn).setOnClickListener(this);
		findViewById(R.id.sipClearBtn).setOnClickListener(this);
		((GridView)findViewById(R.id.sipList)).setOnItemClickListener(this);

		LinearLayout quick_view = (LinearLayout) findViewById(R.id.quickView);
		quick_view.setOnClickListener(quick);
		ImageView settings_top = (ImageView) findViewById(R.id.top_settings);
		settings_top.setOnClickListener(menu);
		ImageView camera_top = (ImageView) findViewById(R.id.top_camera);
		camera_top.setOnClickListener(menu);
		ImageView multimedia_top = (ImageView) findViewById(R.id.top_multimedia);
		multimedia_top.setOnClickListener(menu);
		ImageView miele_top = (ImageView) findViewById(R.id.top_miele);
		miele_top.setOnClickListener(menu);
		ImageView meteo_top = (ImageView) findViewById(R.id.top_meteo);
		meteo_top.setOnClickListener(menu);
		LinearLayout sip_view = (LinearLayout) findViewById(R.id.sipView);
		sip_view.setOnClickListener(sip);

		ImageView energy_top = (ImageView) findViewById(R.id.top_energy);
		energy_top.setOnClickListener(menu);
    }
	
	/**
	 * Opens the main screen and finishes this one.
	 */
	public OnClickListener quick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent menu = new Intent (getApplicationContext(), ActivityMain.class);
			startActivity(menu);
			finish();
		}
	};
	
	public OnClickListener menu = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent menu = null;
			switch (view.getId())
			{
			case R.id.top_settings:
				menu = new Intent(getBaseContext(), ActivityPreferences.class);
				startActivity(menu);
				break;
			case R.id.top_miele:
				// Both the OverviewGrup flag and the "miele" shared setting must be true;
				// otherwise only a toast is shown. The room is looked up by the ROOM_ID extra,
				// with -1 as the default, and passed on as Gson JSON.
				if(OverviewGrup.isMieleEnabled() && SharedSettingsHelper.INSTANCE.getValueBoolean("miele"))
				{
					menu = new Intent(getBaseContext(), ActivityRoomDetail.class);
					menu.putExtra("menu", ReducedDeviceType.miele.ordinal());
					menu.putExtra("actualRoom", JsonClient.serializeGson(RoomMeta.getRoom(getContentResolver(), getIntent().getIntExtra(ROOM_ID, -1))));
					startActivityQueue.add(menu);
					if(!startActivityQueue.isEmpty())
					{
						startActivity(startActivityQueue.poll());
						finish();
					}
				}
				else
				{
					Toast.makeText(getBaseContext(), R.string.mieleNotEnabled, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_camera:
				menu = new Intent(getBaseContext(), ActivityRoomDetail.class);
				// The device type goes across as its enum ordinal, so the receiver must map it
				// back with the same enum order.
				menu.putExtra("menu", ReducedDeviceType.cameras.ordinal());
				startActivity(menu);
				finish();
				break;
			case R.id.top_multimedia:
				menu = new Intent(getBaseContext(), ActivityMultimedia.class);
				// actualRoom must already be set by onItemChanged. For example, if it has no zone
				// devices while rooms A (0 devices) and B (2 devices) exist, ROOM_ID becomes B's
				// id.
				ZoneDeviceMeta.ZoneDevice[] zoneDevices = ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), actualRoom.id);
				if(zoneDevices.length != 0)
				{					
					menu.putExtra(ROOM_ID, actualRoom.id);
				}
				else
				{
					// Rooms without zone devices are skipped; ROOM_ID holds the id of the first
					// room that has some, and without one the handler returns.
					for(RoomMeta.Room room : RoomMeta.getAllRooms(getContentResolver()))
					{
						if(ZoneDeviceMeta.getZoneDeviceByRoom(getContentResolver(), room.id).length <= 0)
						{
							continue;
						}
						menu.putExtra(ROOM_ID, room.id);
						break;
					}
					if(!menu.hasExtra(ROOM_ID))
					{
						return;
					}
				}
				// The target is opened with this flag set on every path that reaches here.
				menu.putExtra("zoneStart", true);
				startActivityQueue.add(menu);
				if(!startActivityQueue.isEmpty())
				{
					startActivity(startActivityQueue.poll());
					finish();
				}
				break;
			case R.id.top_energy:
				menu = new Intent(getBaseContext(), ActivityEnergy.class);
				startActivity(menu);
				finish();
				break;
			case R.id.top_meteo:
				menu = new Intent(getBaseContext(), ActivityMeteo.class);
				startActivity(menu);
				finish();
				break;
			}
		}
	};

    @Override
    public void onResume()
    {
        // Each resume rebuilds the list and the adapter and returns to normal mode. A non-null
        // actual means the form was used before, so the selector and text fields are refilled from
        // it.
        super.onResume();
        mEditMode = EditMode.normal;
        mList = DoorbellMeta.getAllDoorbell(getContentResolver());
        adapter = new SipListAdapter(this);
        ((GridView)findViewById(R.id.sipList)).setAdapter(adapter);

		if(actual == null)
		{
			actual = new DoorbellMeta.Doorbell();
			actual.type = DoorbellMeta.DoorbellType.iHC;
		}
		else
    	{
			// Ticks the type view and sets field visibility before the text is written back.
			setupCheckBox();
    		setupText();
    	}

    }



    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        // Child 1 of the switcher is the add form; child 1 of the flipper is its button set.
        case R.id.sipAddBtn:
            ((ViewSwitcher)findViewById(R.id.addContactSwitch)).setDisplayedChild(1);
            ((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(1);
            break;
        // Changes only the button set; the form switcher is left as it is.
        case R.id.sipChangeBtn:
            ((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(1);
    		break;
        case R.id.sipDeleteBtn:
            // Mode is set before the refresh, so getView keeps checks instead of replacing it
            // while rows are rebound with visible checkboxes.
            mEditMode = EditMode.delete;
            checks.clear();
            adapter.notifyDataSetChanged();
            ((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(2);
            break;
			
        case R.id.sipCancel:
            // Back in normal mode the rebind hides and unticks every checkbox, and the form fields
            // are emptied.
            mEditMode = EditMode.normal;
            adapter.notifyDataSetChanged();
			clearEditableText();
            ((ViewSwitcher)findViewById(R.id.addContactSwitch)).setDisplayedChild(0);
            ((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(0);
            break;
        case R.id.sipSaveBtn:
			save(true);
        	break;
        case R.id.sipCancelDelete:
	        mEditMode = EditMode.normal;
	        adapter.notifyDataSetChanged();
            ((ViewSwitcher)findViewById(R.id.addContactSwitch)).setDisplayedChild(0);
            ((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(0);
	        break;
        // Each ticked position is resolved to a sipName through the list loaded before any
        // deletion, and the list is reloaded only afterwards. For example, checks [0, 2] deletes
        // the names of rows 0 and 2.
        case R.id.sipClearBtn:
			for(int i = 0; i< checks.size(); i++){
				DoorbellMeta.delete(mList.get(checks.get(i)).sipName);
            }
			mList = DoorbellMeta.getAllDoorbell(getContentResolver());
			mEditMode = EditMode.normal;
			adapter.notifyDataSetChanged();
			((ViewSwitcher)findViewById(R.id.addContactSwitch)).setDisplayedChild(0);
			((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(0);
            break;		
		}

    }

    /**
     * Reads the outer mList on every call, so reassigning mList and calling notifyDataSetChanged
     * is enough to refresh it.
     */
    class SipListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public SipListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public DoorbellMeta.Doorbell getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, which is why checkbox state is reset explicitly below.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_sip_list, parent, false);
            }
            ((TextView)convertView.findViewById(R.id.sipText)).setText(getItem(position).name);
			// Outside delete mode each row bind replaces the whole list with a fresh empty one;
			// in delete mode selections are kept across scrolls and refreshes.
			if(mEditMode != EditMode.delete)
			{
				checks = new ArrayList<Integer>(mList.size());
			}
			((CheckBox) convertView.findViewById(R.id.sipContactCheckbox)).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						if(((CheckBox)v).isChecked())
						{
							checks.add(position);
						}
						else
						{
							// The position is boxed so remove(Object) deletes that value rather
							// than treating the position as an index.
							checks.remove(Integer.valueOf(position));
						}
					}
				});
            // Sets checkbox visibility for the current mode.
            switch (mEditMode)
            {
            case delete:
                ((CheckBox)convertView.findViewById(R.id.sipContactCheckbox)).setVisibility(View.VISIBLE);
                break;
            case edit:
                ((CheckBox)convertView.findViewById(R.id.sipContactCheckbox)).setVisibility(View.VISIBLE);
                break;
            // Normal mode also unticks the box so a recycled row cannot carry a stale tick into a
            // later delete session.
            default:
                ((CheckBox)convertView.findViewById(R.id.sipContactCheckbox)).setVisibility(View.INVISIBLE);
				((CheckBox)convertView.findViewById(R.id.sipContactCheckbox)).setChecked(false);
                break;
            }

			
            return convertView;
        }
    }

    /**
     * Starts the outgoing-call screen, passing the contact's sipName under this extra key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent i = new Intent(this, ActivitySipOutgoingCall.class);
        i.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", ((SipListAdapter)parent.getAdapter()).getItem(position).sipName);
        startActivity(i);
    }

	/**
	 * Empties all six form fields, including the switch code; actual itself is left unchanged.
	 */
	public void clearEditableText()
	{
		((TextView)findViewById(R.id.sipPasswordEdit)).getEditableText().clear();
		((TextView)findViewById(R.id.sipUsernameEdit)).getEditableText().clear();
		((TextView)findViewById(R.id.urlEdit)).getEditableText().clear();
		((TextView)findViewById(R.id.sipNameEdit)).getEditableText().clear();
		((TextView)findViewById(R.id.nameEdit)).getEditableText().clear();
		((TextView)findViewById(R.id.sipSwicthCodeEdit)).getEditableText().clear();
	}

	/**
	 * A null room leaves actualRoom null and the header text unchanged.
	 */
	@Override
	public void onItemChanged(Object room) {
		actualRoom = (RoomMeta.Room)room;
		if(actualRoom != null)
		{
			((TextView)findViewById(R.id.room_text_top)).setText(actualRoom.name);
			return;
		}
	}

	@Override
	public void onDefaultPreset(ReducedDeviceType type) {
	}

	/**
	 * Refills five fields from actual; the switch-code field is not refilled here.
	 */
	private void setupText()
	{
		((EditText)findViewById(R.id.nameEdit)).setText(actual.name);
		((EditText)findViewById(R.id.sipNameEdit)).setText(actual.sipName);
		((EditText)findViewById(R.id.urlEdit)).setText(actual.url);
		((EditText)findViewById(R.id.sipUsernameEdit)).setText(actual.username);
		((EditText)findViewById(R.id.sipPasswordEdit)).setText(actual.password);
	}

	/**
	 * Only ticks a view and never unticks one; uncheckLast does that. iHC hides the URL, username,
	 * password and switch-code rows and gives the name field a Done action. elko and helios show
	 * those rows, and Next moves focus to the URL field.
	 */
	private void setupCheckBox()
	{
		switch (actual.type) {
		case iHC:
			((CheckedTextView)findViewById(R.id.iHC)).setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.GONE);
			findViewById(R.id.sipUsername).setVisibility(View.GONE);
			findViewById(R.id.sipPassword).setVisibility(View.GONE);
			findViewById(R.id.sipSwitchCode).setVisibility(View.GONE);
			((EditText)findViewById(R.id.sipNameEdit)).setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case elko:
			((CheckedTextView)findViewById(R.id.elkoDoorbell)).setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
			findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
			findViewById(R.id.sipPassword).setVisibility(View.VISIBLE);
			findViewById(R.id.sipSwitchCode).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.sipNameEdit)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
			((EditText)findViewById(R.id.sipNameEdit)).setNextFocusDownId(R.id.urlEdit);
			break;
		case helios:
			((CheckedTextView)findViewById(R.id.heliosDoorbell)).setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
			findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
			findViewById(R.id.sipPassword).setVisibility(View.VISIBLE);
			findViewById(R.id.sipSwitchCode).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.sipNameEdit)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
			((EditText)findViewById(R.id.sipNameEdit)).setNextFocusDownId(R.id.urlEdit);
			break;
		}
	}

	/**
	 * Unticks by the current type, so it must run before actual.type is changed.
	 */
	private void uncheckLast()
	{
		switch (actual.type) {
		case iHC:
			((CheckedTextView)findViewById(R.id.iHC)).setChecked(false);
			break;
		case elko:
			((CheckedTextView)findViewById(R.id.elkoDoorbell)).setChecked(false);
			break;
		case helios:
			((CheckedTextView)findViewById(R.id.heliosDoorbell)).setChecked(false);
			break;
		}
	}
	
	/**
	 * Copies all six fields into actual first, so a failed validation still leaves the typed
	 * values in actual for the next resume. With checkError true the checks run in this order:
	 * name, sipName, then URL for non-iHC types only. The first failure shows a dialog and returns
	 * without saving.
	 */
	private void save(boolean checkError)
	{
		actual.name = ((EditText)findViewById(R.id.nameEdit)).getText().toString();
		actual.sipName = ((EditText)findViewById(R.id.sipNameEdit)).getText().toString();
		actual.url = ((EditText)findViewById(R.id.urlEdit)).getText().toString();
		actual.username = ((EditText)findViewById(R.id.sipUsernameEdit)).getText().toString();
		actual.password = ((EditText)findViewById(R.id.sipPasswordEdit)).getText().toString();
		actual.switchCode = ((EditText)findViewById(R.id.sipSwicthCodeEdit)).getText().toString();
		if(checkError)
		{
			if(actual.name == null || actual.name.equals(""))
			{
				showAlertDialog(R.string.error, R.string.errorName);
				return;
			}
			if(actual.sipName == null || actual.sipName.equals(""))
			{
				showAlertDialog(R.string.error, R.string.errorSipName);
				return;
			}
			if(actual.type != DoorbellMeta.DoorbellType.iHC && (actual.url == null || actual.url.equals("")))
			{
				showAlertDialog(R.string.error, R.string.errorUrl);
				return;
			}
			// A non-null result counts as stored; null is reported to the user as a duplicate
			// name. On success the list reloads and the form closes and clears.
			if(DoorbellMeta.saveDoorbell(actual) != null)
			{
				mList = DoorbellMeta.getAllDoorbell(getContentResolver());
				adapter.notifyDataSetChanged();
				((ViewSwitcher)findViewById(R.id.addContactSwitch)).setDisplayedChild(0);
				((ViewFlipper)findViewById(R.id.sipBtnFlipper)).setDisplayedChild(0);
				clearEditableText();
			}
			else
			{
				showAlertDialog(R.string.error, R.string.errorNameDuplicate);
			}
		}		
	}


}
