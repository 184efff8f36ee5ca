/*
 * Edits one of two sets of stored IP addresses and lets the user choose which address is selected.
 * The set is picked by comparing the preference key with a string resource. The flipper shows the
 * address list on child 0 and an entry form on child 1, and the shared confirm and close buttons
 * act on whichever child is showing. The form writes into newAddress, and isEdit decides whether
 * confirming updates an existing row or saves a new one. list and listAdp are changed along with
 * each provider change, so the list is never reloaded, and the selection is written only when
 * confirm is pressed on the list page.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.view.FixFlipper;

import java.util.ArrayList;

public class IPPreference extends DialogPreference implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
	/**
	 * True when the key matches the CU key resource. It decides which addresses are loaded,
	 * whether the password fields show, and which preset port is used.
	 */
	private boolean isCu;
	private FixFlipper flipper;
	private boolean isEdit = false;
	/**
	 * In edit mode this is the list's own object, set by fillValues, so checkValidField writes
	 * straight into the list entry.
	 */
	private IPAddressMeta.IPAdress newAddress;
	private ArrayList<IPAddressMeta.IPAdress> list;
	private ArrayAdapter<IPAddressMeta.IPAdress> listAdp;

	public IPPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		if (!getKey().equals(getContext().getString(R.string.ipCUkey)))
			isCu = false;
		else
			isCu = true;

		// flippper na view
		flipper = (FixFlipper) view.findViewById(R.id.ipFlipper);
		// event pro nove vytvoreni IP
		view.findViewById(R.id.ipNewButton).setOnClickListener(this);
		// nastaveni onClicků a cancelů
		view.findViewById(R.id.cam_dialog_close).setOnClickListener(this);
		view.findViewById(R.id.cam_dialog_confirm).setOnClickListener(this);
		// The password field and its label are shown only for the CU set. INVISIBLE keeps their
		// layout space.
		if (isCu)
		{
			view.findViewById(R.id.ipPasswd).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ipPasswdTxt).setVisibility(View.VISIBLE);
		} else
		{
			view.findViewById(R.id.ipPasswd).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.ipPasswdTxt).setVisibility(View.INVISIBLE);
		}
		// list adresy
		list = IPAddressMeta.getAllAddress(IHCTAApplication.getResolver(),
				isCu);
		ListView lv = (ListView) view.findViewById(R.id.ipList);
		listAdp = new ArrayAdapter<IPAddressMeta.IPAdress>(getContext(),
				R.layout.cam_dialog_item, list);
		lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
		lv.setOnItemLongClickListener(this);
		lv.setAdapter(listAdp);
		lv.setOnItemClickListener(this);
		// dame na pozici aktualni adresy checked
		for (int i = 0; i < list.size(); i++)
		{
			// Pre-checks the rows that the provider marks as selected.
			if (list.get(i).isSelected)
				lv.setItemChecked(i, true);
		}

	}

	/**
	 * Returns 0 when all fields pass, otherwise the string resource id of the first failure,
	 * checking name, then address, then port. Accepted values are stored into newAddress as it
	 * goes, so a failure leaves it partly filled. Address and port must be non-empty and free of
	 * spaces, and the port must parse as an integer: "80a" gives portErrorNumber. A new object is
	 * created unless editing.
	 */
	private int checkValidField()
	{
		if (!isEdit)
			newAddress = new IPAddressMeta.IPAdress();

		final EditText et_name = (EditText) getDialog().findViewById(
				R.id.ipName);
		if (et_name.getText() == null || et_name.getText().toString().length() == 0)
		{
			return R.string.nameError;
		} else
			newAddress.name = et_name.getText().toString();
		final EditText et_address = (EditText) getDialog().findViewById(
				R.id.ipAddress);
		if (et_address.getText() == null || et_address.getText().toString().length() == 0
				|| et_address.getText().toString().contains(" "))
		{
			return R.string.ipError;
		} else
			newAddress.ip = et_address.getText().toString();
		EditText et_port = (EditText) getDialog().findViewById(R.id.ipPort);
		if (et_port.getText() == null || et_port.getText().toString().length()==0
				|| et_port.getText().toString().contains(" "))
		{
			return R.string.portError;
		} else
			try
			{
				newAddress.port = Integer.valueOf(et_port.getText().toString());
			} catch (NumberFormatException nfe)
			{
				return R.string.portErrorNumber;
			}
		newAddress.isCu = isCu;
		// et_port is reused for the password field. A password that is empty or contains a space
		// is stored as "".
		if ((et_port = (EditText) getDialog().findViewById(R.id.ipPasswd)).getText() != null
				&& !et_port.getText().toString().contains(" ") && et_port.getText().toString().length()!= 0
				)
		{
			newAddress.passwd = et_port.getText().toString();
		} else
		{
			newAddress.passwd = "";
		}
		return 0;
	}

	/**
	 * Metoda pro vycisteni Editextů
	 */
	private void clearView()
	{
		final EditText et_name = (EditText) getDialog().findViewById(
				R.id.ipName);
		et_name.setText(null);
		final EditText et_address = (EditText) getDialog().findViewById(
				R.id.ipAddress);
		et_address.setText(null);
		if (isCu)
		{
			EditText et_port = (EditText) flipper.findViewById(R.id.ipPort);
			et_port.setText("61682");
			EditText et_passwd = (EditText) getDialog().findViewById(
					R.id.ipPasswd);
			et_passwd.setText(null);
			et_passwd.setVisibility(View.VISIBLE);
			flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.VISIBLE);
		} else
		{
			EditText et_port = (EditText) flipper.findViewById(R.id.ipPort);
			et_port.setText("8000");
			EditText et_passwd = (EditText) getDialog().findViewById(
					R.id.ipPasswd);
			et_passwd.setText(null);
			et_passwd.setVisibility(View.INVISIBLE);
			flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Metoda pro naplneni jiz existujici adresy do patricnych editextu
	 * 
	 * @param adress
	 */
	private void fillValues(final IPAddressMeta.IPAdress adress)
	{
		// Keeps the reference rather than a copy, so saved edits change the list entry.
		newAddress = adress;
		final EditText et_name = (EditText) getDialog().findViewById(
				R.id.ipName);
		et_name.setText(newAddress.name);
		final EditText et_address = (EditText) getDialog().findViewById(
				R.id.ipAddress);
		et_address.setText(newAddress.ip);
		if (isCu)
		{
			EditText et_port = (EditText) flipper.findViewById(R.id.ipPort);
			et_port.setText(String.valueOf(newAddress.port));
			EditText et_passwd = (EditText) getDialog().findViewById(
					R.id.ipPasswd);
			et_passwd.setText(newAddress.passwd);
			et_passwd.setVisibility(View.VISIBLE);
			flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.VISIBLE);
		} else
		{
			EditText et_port = (EditText) flipper.findViewById(R.id.ipPort);
			et_port.setText(String.valueOf(newAddress.port));
			EditText et_passwd = (EditText) getDialog().findViewById(
					R.id.ipPasswd);
			et_passwd.setText(newAddress.passwd);
			et_passwd.setVisibility(View.INVISIBLE);
			flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);

		builder.setTitle(R.string.ipTitle);
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// New entry: the form is cleared, the confirm button is relabelled and the form is
			// shown.
			case R.id.ipNewButton:
				isEdit = false;
				clearView();
				((Button) getDialog().findViewById(R.id.cam_dialog_confirm))
						.setText(R.string.save);
				flipper.setDisplayedChild(1);
				break;
			case R.id.cam_dialog_confirm:

				// On the list page, confirm stores the selection and closes the dialog.
				if (flipper.getDisplayedChild() == 0)
				{
					performSave();
					getDialog().dismiss();
				} else
				{
					// Called a second time to get the message id. With unchanged fields it returns
					// the same code.
					if (checkValidField() != 0)
					{
						Toast.makeText(getContext(), checkValidField(),
								Toast.LENGTH_SHORT).show();
					} else
					{
						((Button) getDialog().findViewById(
								R.id.cam_dialog_confirm)).setText(android.R.string.ok);
						// Updates by id, then replaces the list entry at the matching position if
						// one is found.
						if (isEdit)
						{
							IPAddressMeta.update(
									IHCTAApplication.getResolver(), newAddress);
							int pos=getIndexOfItem(newAddress);
							if (pos<list.size() && pos >= 0)
								list.set(pos, newAddress);
						} else
						{

							newAddress.id = IPAddressMeta.save(
									IHCTAApplication.getResolver(), newAddress);
							// An id of -1 means the save failed, which is reported as a name
							// clash. The break leaves the form open so the name can be changed.
							if (newAddress.id == -1){
								Toast.makeText(getContext(), R.string.changeName, Toast.LENGTH_SHORT).show();
								break;
							}
							else
							list.add(newAddress);
						}
						listAdp.notifyDataSetChanged();
						flipper.setDisplayedChild(0);
					}
				}
				break;
			case R.id.cam_dialog_close:
				// Close on the form returns to the list without saving.
				if (flipper.getDisplayedChild() == 0){
					if (getDialog() != null)
					getDialog().dismiss();}
				else{
					flipper.setDisplayedChild(0);
				}
				break;
		}
	}

	private void performSave()
	{
		// Uses only the first checked id, which is a list position because ArrayAdapter uses
		// positions as ids. onItemClick keeps at most one row checked.
		ListView lv = (ListView) getDialog().findViewById(R.id.ipList);
		long[] ids = lv.getCheckItemIds();
		if (ids.length != 0 && ids[0] < list.size())
		{
			newAddress = list.get((int) ids[0]);
			IPAddressMeta
					.updateSelected(IHCTAApplication.getResolver(), newAddress);
		}
	}

	/**
	 * Linear search by id. Returns -1 when no entry has that id.
	 */
	private int getIndexOfItem(IPAddressMeta.IPAdress newAddress2)
	{
		int position = 0;
		boolean found = false;
		for (IPAddressMeta.IPAdress a : list)
		{
			if (a.id == newAddress2.id)
			{
				found = true;
				break;
			}
			position++;
		}
		if (!found)
			position = -1;
		return position;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id)
	{
		// A long press opens a menu whose negative button edits the entry and whose positive
		// button deletes it. Delete asks for a second confirmation before removing the row from
		// both the provider and the list.
		new AlertDialog.Builder(getContext())
				.setTitle(list.get(position).name)
				.setMessage(getContext().getString(R.string.ip_dialog))
				.setNegativeButton(R.string.edit,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Edit mode: the form is filled from this entry, and saving
								// changes it.
								isEdit = true;
								clearView();
								fillValues(list.get(position));
								((Button) getDialog().findViewById(
										R.id.cam_dialog_confirm))
										.setText(R.string.save);
								flipper.setDisplayedChild(1);

							}
						})
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								new AlertDialog.Builder(getContext())
										.setTitle(list.get(position).name)
										.setMessage(
												getContext()
														.getString(
																R.string.confirm_delete_ip,
																list.get(
																		position).name))
										.setNegativeButton(R.string.cancel,
												null)
										.setPositiveButton(R.string.delete,
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														IPAddressMeta.delete(
																IHCTAApplication
																		.getResolver(),
																list.get(
																		position).id);
														// Removes by position after the provider delete, so
														// the list and adapter match the stored rows.
														list.remove(position);
														listAdp.notifyDataSetChanged();
													}
												}).show();
							}
						}).show();

		// Returning true consumes the long click so the normal item click does not also run.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id)
	{
		// The click has already toggled the row. If it is now unchecked, the user tapped the
		// selected row: every address in this set is marked not selected, and the "cuRead" flag is
		// saved as false for the CU set and true for the other. Otherwise all other checks are
		// cleared, so only the tapped row stays checked.
		if (((ListView) parent).isItemChecked(i) == false)
		{
			((ListView) parent).setItemChecked(i, false);
			IPAddressMeta.setAllNotSelected(IHCTAApplication.getResolver(),
					isCu);
			if (isCu)
			{
				SharedSettingsHelper.INSTANCE.saveValueBoolean("cuRead", false);
			} else
			{
				SharedSettingsHelper.INSTANCE.saveValueBoolean("cuRead", true);
			}

		} else
		{
			((ListView) parent).clearChoices();
			((ListView) parent).setItemChecked(i, true);
		}
	}
}
