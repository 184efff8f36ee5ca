/*
 * Dialog for a shutter with separate outputs for moving up, moving down, tilting up, tilting down
 * and a tear output. The device arrives as Gson JSON in the arguments and is kept in a static
 * field that refreshDevice can replace from outside, so incoming updates reach the open dialog.
 * After onResume, mStatusChecker reads that field every 300 ms and sets the toggles and icons to
 * match, until stopRepeatingTask removes it in onDestroy. Button clicks send writes through the
 * activity's connectionManager.sendEpsnet, setting the chosen output and clearing the related
 * ones.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.EpsnetListener;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;

public class FragShutters extends DialogFragment implements View.OnClickListener {
	private EpsnetListener epsnetListener;
	private FragItemSwitch.DataUpdateListener dataListener;
	private Handler mHandler;
	/**
	 * Static, so it is shared by every instance and by refreshDevice; the latest onCreate or
	 * matching refresh wins.
	 */
	private static BaseDevice.ShutterV2Device device;

	/**
	 * Poll period for mStatusChecker, in milliseconds.
	 */
	private int mInterval = 300;
	private boolean update;

	private ImageView zaluzieVytazeni;
	private ImageView zaluzieOtoceni;
	ToggleButton vytazeni;
	ToggleButton zatazeni;
	ToggleButton otaceniNahoru;
	ToggleButton otaceniDolu;
	ToggleButton roztrzeniButon;

	public static FragShutters newInstance(BaseDevice.ShutterV2Device d) {
		FragShutters fs = new FragShutters();

		Bundle args = new Bundle();
		args.putString("device", JsonClient.serializeGson(d));
		fs.setArguments(args);

		return fs;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof FragItemSwitch.DataUpdateListener) {
			dataListener = (FragItemSwitch.DataUpdateListener) activity;
		}
		if (activity instanceof EpsnetListener) {
			epsnetListener = (EpsnetListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = JsonClient.deserializeGson(getArguments().getString("device"), BaseDevice.ShutterV2Device.class);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background, so only the inflated layout is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shutters, container, false);
		vytazeni = (ToggleButton) v.findViewById(R.id.zaluzieVytazeni);
		zatazeni = (ToggleButton) v.findViewById(R.id.zaluzieZatazeni);
		otaceniNahoru = (ToggleButton) v.findViewById(R.id.otaceniZaluzieNahoru);
		otaceniDolu = (ToggleButton) v.findViewById(R.id.otaceniZaluzieDolu);

		roztrzeniButon = (ToggleButton) v.findViewById(R.id.roztrzeni);

		zaluzieVytazeni = (ImageView) v.findViewById(R.id.zaluzieVytazeniIkona);
		zaluzieOtoceni = (ImageView) v.findViewById(R.id.otaceniZaluzie);

		vytazeni.setOnClickListener(this);
		zatazeni.setOnClickListener(this);
		otaceniNahoru.setOnClickListener(this);
		otaceniDolu.setOnClickListener(this);
		roztrzeniButon.setOnClickListener(this);

		((TextView) v.findViewById(R.id.textNazevVytazeni)).setText(device.name);

		// Sets the controls from the device state before the first poll runs.
		getShutterState();
		getShutterSwitchState();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		update = true;
		// A new Handler on the main thread; startRepeatingTask runs one check at once, and each
		// later check is posted to this handler.
		mHandler = new Handler();
		startRepeatingTask();
		dataListener.dataUpdate(false);
	}

	// refreshes the controls from the device state every mInterval ms
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// Reposting in finally keeps the loop going even if a refresh throws; only
			// removeCallbacks ends it.
			try {
				getShutterState();

				getShutterSwitchState();

			} finally {
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	void startRepeatingTask() {
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		// Drops pending posts of mStatusChecker from mHandler; onDestroy calls this, onPause does
		// not.
		mHandler.removeCallbacks(mStatusChecker);
	}

	@Override
	public void onPause() {
		super.onPause();
		dataListener.dataUpdate(false);

	}

	public void getShutterState() {
		// goingUp checks vytazeni and shows its icon, goingDown checks zatazeni, and any other
		// state clears both toggles.
		switch (device.state) {
		case goingUp:
			vytazeni.setChecked(true);
			zatazeni.setChecked(false);
			zaluzieVytazeni.setBackgroundResource(R.drawable.zaluzie_vytazeni);
			break;
		case goingDown:
			zatazeni.setChecked(true);
			vytazeni.setChecked(false);
			zaluzieVytazeni.setBackgroundResource(R.drawable.zaluzie_zatazeni_ikon);
			break;
		default:
			vytazeni.setChecked(false);
			zatazeni.setChecked(false);
			zaluzieVytazeni.setBackgroundResource(R.drawable.zaluzie_zatazeni_off);
			break;
		}
	}

	public void getShutterSwitchState() {
		// The same mapping for the tilt state onto otaceniNahoru and otaceniDolu; both moving
		// states share one icon.
		switch (device.stateSwitch) {
		case goingUp:
			otaceniNahoru.setChecked(true);
			otaceniDolu.setChecked(false);
			zaluzieOtoceni.setBackgroundResource(R.drawable.zaluzie_otaceni);
			break;
		case goingDown:
			otaceniNahoru.setChecked(false);
			otaceniDolu.setChecked(true);
			zaluzieOtoceni.setBackgroundResource(R.drawable.zaluzie_otaceni);
			break;
		default:
			otaceniNahoru.setChecked(false);
			otaceniDolu.setChecked(false);
			zaluzieOtoceni.setBackgroundResource(R.drawable.zaluzie_otaceni_off);
			break;
		}

		// The tear flag changes only the button background, not its checked state.
		if (device.roztrzeni) {
			roztrzeniButon.setBackgroundResource(R.drawable.roztrzeni_on);
		} else {
			roztrzeniButon.setBackgroundResource(R.drawable.roztrzeni_off);
		}
	}

	public static void refreshDevice(BaseDevice.ShutterV2Device dev) {
		// With no device yet, the first update is adopted; after that only an update with the same
		// id replaces it, so with device 3 open a refresh for id 5 is ignored.
		if (device == null) {
			device = dev;
		}
		if (device.id == dev.id) {
			device = dev;
		}

	}

	@Override
	public void onClick(View arg0) {
		update = false;

		switch (arg0.getId()) {
		case R.id.zaluzieVytazeni:
			// Checking sends 1 to addressUp and 0 to addressDown and both tilt addresses, so only
			// one movement output is set at a time; unchecking writes 0 to all four.
			if (((ToggleButton) arg0).isChecked()) {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressUp, device.addressDown, device.addressDownSwitch, device.addressUpSwitch }, new String[] { "1", "0", "0", "0" });
			} else {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressUp, device.addressDown, device.addressDownSwitch, device.addressUpSwitch }, new String[] { "0", "0", "0", "0" });
			}

			break;
		case R.id.zaluzieZatazeni:
			// Mirror of the up case, with addressDown receiving the 1.
			if (((ToggleButton) arg0).isChecked()) {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDown, device.addressUp, device.addressDownSwitch, device.addressUpSwitch }, new String[] { "1", "0", "0", "0" });
			} else {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDown, device.addressUp, device.addressDownSwitch, device.addressUpSwitch }, new String[] { "0", "0", "0", "0" });
			}

			break;
		case R.id.otaceniZaluzieNahoru:
			// Tilt up sets addressUpSwitch, the second value, to 1, while tilt down below sets
			// addressDownSwitch; the movement outputs are cleared either way.
			if (((ToggleButton) arg0).isChecked()) {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDownSwitch, device.addressUpSwitch, device.addressDown, device.addressUp }, new String[] { "0", "1", "0", "0" });
			} else {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDownSwitch, device.addressUpSwitch, device.addressDown, device.addressUp }, new String[] { "0", "0", "0", "0" });
			}

			break;
		case R.id.otaceniZaluzieDolu:
			if (((ToggleButton) arg0).isChecked()) {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDownSwitch, device.addressUpSwitch, device.addressDown, device.addressUp }, new String[] { "1", "0", "0", "0" });
			} else {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressDownSwitch, device.addressUpSwitch, device.addressDown, device.addressUp }, new String[] { "0", "0", "0", "0" });
			}

			break;
		case R.id.roztrzeni:
			// The tear output takes the toggle state directly: 1 when checked, 0 when not.
			if (((ToggleButton) arg0).isChecked()) {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressTear }, new String[] { "1" });
			} else {
				((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.addressTear }, new String[] { "0" });
			}
		}
		update = true;
	}

}
