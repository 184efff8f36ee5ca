/*
 * Modal dialog that keeps a locked room covered until the right password is entered or the user
 * moves to a neighbouring room. The room travels as Gson JSON in the arguments and is rebuilt in
 * onCreate. The host activity must be an ActivityRoot that also implements
 * ViewPager.OnPageChangeListener, which receives the page changes from the arrows. A password that
 * differs from the room's stored one is sent to the server with sendGet. onGet then dismisses the
 * dialog or shows a bad-password toast, depending on the Boolean answer.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.RoomMeta;

public class FragLockRoomDialog extends DialogFragment implements SendGetListener{
	private RoomMeta.Room[] allRooms;
	private RoomMeta.Room actualRoom;
	private EditText etPasswd;
	private ViewPager.OnPageChangeListener pageListener;

	public static FragLockRoomDialog newInstance(RoomMeta.Room actual) {
		FragLockRoomDialog flrd = new FragLockRoomDialog();
		Bundle args = new Bundle();
		args.putString("lockedroom", JsonClient.serializeGson(actual));
		flrd.setArguments(args);
		return flrd;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement the listener.
		pageListener = (ViewPager.OnPageChangeListener) activity;
		// Registration is possible here only when the service is already bound.
		if (((ActivityRoot) getActivity()).connectionManager != null)
			((ActivityRoot) getActivity()).connectionManager.registerSendGetEvents(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actualRoom = JsonClient.deserializeGson(getArguments().getString(
				"lockedroom"), RoomMeta.Room.class);
		// Sets the theme that getTheme returns in onCreateDialog, so this must run first.
		setStyle(STYLE_NORMAL, R.style.MyDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		// Neither back nor an outside touch closes the dialog; only a correct password or an arrow
		// does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.lockedroom_dialog, container,
				false);
		allRooms = RoomMeta.getAllRooms(getActivity().getContentResolver());
		((TextView) v.findViewById(R.id.lockRoomText)).setText(actualRoom.name);
		// The arrows are hidden for the first and last room, matched by name, so paging does not
		// go past either end.
		if (allRooms[0].name.equals(actualRoom.name))
			((ImageView) v.findViewById(R.id.lockRoomLeftButton))
					.setVisibility(View.INVISIBLE);
		if (allRooms[allRooms.length - 1].name.equals(actualRoom.name))
			((ImageView) v.findViewById(R.id.lockRoomRightButton))
					.setVisibility(View.INVISIBLE);
		etPasswd = (EditText) v.findViewById(R.id.txt_your_name);
		((ImageView) v.findViewById(R.id.lockRoomLeftButton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = 0;
						// Finds the current room's index by name and selects the page before it,
						// e.g. index 2 selects page 1. The loop runs over all rooms and acts on
						// each name match.
						for (RoomMeta.Room r : allRooms) {
							if (actualRoom.name.equals(r.name)) {
								pageListener.onPageSelected(count - 1);
								if (getDialog() != null)
									getDialog().dismiss();
							}
							count++;

						}

					}
				});
		((ImageView) v.findViewById(R.id.lockRoomRightButton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = 0;
						for (RoomMeta.Room r : allRooms) {
							if (actualRoom.name.equals(r.name)) {
								// Same search as the left arrow, selecting the next page instead.
								pageListener.onPageSelected(count + 1);
								if (getDialog() != null)
									getDialog().dismiss();
							}
							count++;

						}

					}
				});
		((Button) v.findViewById(R.id.lockOKBtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any exception, such as when no service is bound, is printed and the
						// dialog stays open.
						try {
							String text = etPasswd.getText()
									.toString();
							// Empty input only shows a toast.
							if (text == null || text.length() == 0) {
								Toast.makeText(getActivity(),
										R.string.emptyPass, Toast.LENGTH_SHORT)
										.show();
								return;
							}
							// A matching locally stored password closes the dialog without asking
							// the server.
							if (actualRoom.password != null
									&& actualRoom.password.equals(text))
								getDialog().dismiss();
							else {
								// A dialog shown before the service was bound was not registered by
								// onAttach: register for the answer here, once.
								((ActivityRoot)getActivity()).connectionManager.unregisterSendGetEvents(FragLockRoomDialog.this);
								((ActivityRoot)getActivity()).connectionManager.registerSendGetEvents(FragLockRoomDialog.this);
								((ActivityRoot)getActivity()).connectionManager.sendGet("checkPassword", actualRoom.name, text);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops answers from reaching a paused dialog.
		if (((ActivityRoot) getActivity()).connectionManager != null)
			((ActivityRoot) getActivity()).connectionManager.unregisterSendGetEvents(this);
	}

	@Override
	public void onConnectionError(String what) {
		
	}

	@Override
	public void onGet(Object result, int what) {
		// Answers that are not Boolean are ignored. True dismisses the dialog; false keeps it open
		// and shows a toast.
		if(result instanceof Boolean){
			if((Boolean) result)
				getDialog().dismiss();
			else
				Toast.makeText(getActivity().getBaseContext(), R.string.bad_password, Toast.LENGTH_SHORT).show();
		}
		
	}

}
