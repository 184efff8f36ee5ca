/*
 * A list preference whose dialog lists the zones returned by ZoneDeviceMeta.getAssignedZone as
 * multi-choice items, pre-checking each zone whose name PlayerMeta finds among the stored players.
 * Each tap on an item immediately inserts or deletes a Player named after that zone through the
 * application's content resolver. The zones field is the state shared by both halves:
 * onPrepareDialogBuilder fills it, and the listener indexes into it by the tapped position, so the
 * dialog must be built before any click arrives. When no zones are assigned, a message replaces
 * the list.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.preference.ListPreference;
import android.util.AttributeSet;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.PlayerMeta.Player;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.provider.ZoneMeta.Zone;

import java.util.ArrayList;

/**
 * ListPreference that allow to choose an zones that are used as a players.
 */
public class ZonesListPreference extends ListPreference {
        
        /**
         * Zones in the order they appear as dialog items, so the position passed to the listener
         * is an index into this list; it is reloaded every time the dialog is prepared.
         */
        private ArrayList<Zone> zones;
        
        /**
         * Listener that adds or remove zone to the player list.
         */
        private OnMultiChoiceClickListener zone_listener = new DialogInterface.OnMultiChoiceClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) 
                {
                        // The change is persisted at once on each toggle, so the player table
                        // follows the checkboxes even if the dialog is later cancelled.
                        if(isChecked)
                        {
                                PlayerMeta.insertPlayer(IHCTAApplication.getApplication().getContentResolver(),
                                        new Player(zones.get(which).name));
                        }
                        else
                        {
                                // Players are removed by zone name, not by a row id.
                                PlayerMeta.deletePlayer(IHCTAApplication.getApplication().getContentResolver(),
                                        zones.get(which).name);
                        }
                }
        };
        
        public ZonesListPreference(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onPrepareDialogBuilder(Builder builder) 
        {
                zones = ZoneDeviceMeta.getAssignedZone
                        (IHCTAApplication.getApplication().getContentResolver());
                
                Player[] players = PlayerMeta.getAllPlayers
                (IHCTAApplication.getApplication().getContentResolver());
                
                // One flag per zone in the same order as zones, because setMultiChoiceItems pairs
                // the checked array with the item array position by position.
                boolean[] checked = new boolean[zones.size()];

                int index = 0;
                for(Zone z: zones)
                {
                        // For example, zones [Kitchen, Hall] with one stored player named Hall
                        // gives checked = [false, true].
                        checked[index] = PlayerMeta.checkForPresence(players, z.name);
                        index++;
                }
                
                // An empty zone list gets the no_zone message instead of an empty item list.
                if (zones.size() != 0) 
                {
                        builder.setMultiChoiceItems(ZoneMeta.toStringArray(zones), checked, zone_listener);
                } else {
                        builder.setMessage(R.string.no_zone);
                }
        }
}
