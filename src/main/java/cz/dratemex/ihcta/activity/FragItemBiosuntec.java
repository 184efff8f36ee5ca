/*
 * Shows a device screen with a two-entry side list, settings and electricity, drawn by
 * ItemBiosuntecAdapter, next to four readouts. The readouts are filled with constant text when the
 * view is built, and nothing here reads from the connection service, so the values never change
 * while the screen is open.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.view.ItemBiosuntecAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class FragItemBiosuntec extends FragItem {
    private ArrayList<String> mContent = new ArrayList<String>();
    private ListView mList;
    private ItemBiosuntecAdapter mAdapter;

    public static FragItemBiosuntec newInstance(){
        return new FragItemBiosuntec();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.item_frag_biosuntec_layout, container, false);
        // The list must be found before prepareLeftList, which sets its adapter.
        mList = (ListView) myView.findViewById(R.id.climmList);

        prepareLeftList();

        ((TextView)myView.findViewById(R.id.biosuntecRoomTemp)).setText("22 °C");
        ((TextView)myView.findViewById(R.id.biosuntecTUV)).setText("69 °C");
        ((TextView)myView.findViewById(R.id.biosuntecSolar)).setText("25 kW");
        ((TextView)myView.findViewById(R.id.biosuntecEle)).setText("750 W");

        return myView;
    }

    private void prepareLeftList() {

        // The labels come from string resources, so the fragment must be attached when this runs.
        final String[] devs = {getString(R.string.settings), getString(R.string.energyMenuElectricity)};

        // mContent is created with the fragment instance, not with the view, and each onCreateView
        // call appends the two labels to it.
        Collections.addAll(mContent, devs);
        mAdapter = new ItemBiosuntecAdapter(getActivity(), mContent);
        mList.setAdapter(mAdapter);
    }
}
