/*
 * Base fragment whose subclasses must react when a ConnectionService becomes connected.
 */
package cz.dratemex.ihcta.activity;

import android.support.v4.app.Fragment;

import cz.dratemex.ihcta.network.ConnectionService;

public abstract class FragRoot extends Fragment{
	abstract void onServiceConnected(ConnectionService cs);
}
