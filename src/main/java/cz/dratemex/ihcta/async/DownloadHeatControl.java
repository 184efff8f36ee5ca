/*
 * Runs the heating-plan round trips with the XML-RPC server on a background thread, and picks one
 * of four flows by the method code given to the constructor. GET_CONTROLLER_PLAN reads a
 * controller's plans and shows them in a picker. Choosing an entry calls onDialogEnd, which starts
 * a new task with GET_SELECTED_PLAN. That task downloads the chosen plan and opens either a
 * schedule dialog or a controller dialog. SEND_PLAN and SEND_CONTROLLER write edited data back and
 * report to the dialog they were given. doInBackground sets mType, and onPostExecute reads it to
 * choose the dialog.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.activity.ActivityMain;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.heating.HeatControllerDialog;
import cz.dratemex.ihcta.heating.HeatScheduleTimeDialog;
import cz.dratemex.ihcta.heating.TempSchedule;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.view.FragPicker;

import java.util.Arrays;
import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;

public class DownloadHeatControl extends AsyncTask<Object, String, Object[]> implements OnDialogEndListener {
	
	public static int GET_CONTROLLER_PLAN = 0;
	public static int GET_SELECTED_PLAN = 1;
	public static int SEND_PLAN = 2;
	public static int SEND_CONTROLLER = 3;
	
	public static int TYPE_WEEK = 0;
	public static int TYPE_DAY = 1;
	public static int TYPE_CONTROLLER = 2;
	
	private ProgressDialog mProgressDialog;
	private int mMethod;
	private Context mContext;
	/**
	 * Only the SEND_PLAN flow uses mDialog, and only the SEND_CONTROLLER flow uses
	 * mControllerDialog. The other flows may pass null for either.
	 */
	private HeatScheduleTimeDialog mDialog;
	private HeatControllerDialog mControllerDialog;
	private FragmentManager mFragmentManager;
	
	/**
	 * Set while scanning the user data items in GET_SELECTED_PLAN. It stays at 0, which equals
	 * TYPE_WEEK, until a "type" key is seen.
	 */
	private int mType;
	
	public DownloadHeatControl(Context context, ProgressDialog progressDialog, HeatScheduleTimeDialog d, HeatControllerDialog cd, FragmentManager fm, int method) {
		mContext = context;
		mProgressDialog = progressDialog;
		mDialog = d;
		mControllerDialog = cd;
		mFragmentManager = fm;
		mMethod = method;
	}
	
	@Override
	protected void onPostExecute(Object[] result) {
		super.onPostExecute(result);
		// A null result means an exception, no matching item, or a missing dialog. A zero-length
		// array shows nothing, and in every case the progress dialog is still dismissed at the
		// end.
		if(result != null) {
			if(result.length > 0 && mMethod == GET_CONTROLLER_PLAN) {
				FragPicker planTypePicker = FragPicker.newInstance((String[]) result, OnDialogEndListener.DialogType.hc4planTypes);
				planTypePicker.setOnDialogEndListener(this);
				planTypePicker.show(mFragmentManager, "hc4planTypesPicker");
			}
			// The result here is {name, plan data, temperature, two-temperature flag}, as built in
			// doInBackground, so indices 0 to 3 are always present.
			if(result.length > 0 && mMethod == GET_SELECTED_PLAN && mType != TYPE_CONTROLLER) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> dataOfResult = (HashMap<Object, Object>) result[1];
				if(dataOfResult.size() > 0) {
					HeatScheduleTimeDialog d = HeatScheduleTimeDialog.newInstance(new TempSchedule(result[1], (String)result[0]));
					d.show(mFragmentManager, "heatdialog");
				} else {
					Toast.makeText(IHCTAApplication.getApplication(), R.string.download_fail, Toast.LENGTH_SHORT).show();
				}
			}
			if(result.length > 0 && mMethod == GET_SELECTED_PLAN && mType == TYPE_CONTROLLER) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> dataOfResult = (HashMap<Object, Object>) result[1];
				if(dataOfResult.size() > 0) {
					HeatControllerDialog d = HeatControllerDialog.newInstance(result[1], (String)result[0], (Double)result[2], (Boolean)result[3]);
					d.show(mFragmentManager, "heatController");
				} else {
					Toast.makeText(IHCTAApplication.getApplication(), R.string.download_fail, Toast.LENGTH_SHORT).show();
				}
			}
			if(result.length > 0 && mMethod == SEND_PLAN) {
				// The SEND flows return a one-element array holding the writeUserData reply, which
				// is cast to Boolean here.
				if((Boolean) result[0]) {
					mDialog.showMessage(R.string.download_ok);
					mDialog.dismiss();
				} else {
					mDialog.showMessage(R.string.download_fail);				
				}
			}
			if(result.length > 0 && mMethod == SEND_CONTROLLER) {
				if((Boolean) result[0]) {
					mControllerDialog.showMessage(R.string.download_ok);
					mControllerDialog.dismiss();
				} else {
					mControllerDialog.showMessage(R.string.download_fail);
				}
			}
		} else {
			Toast.makeText(IHCTAApplication.getApplication(), R.string.download_fail, Toast.LENGTH_SHORT).show();
		}
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(mProgressDialog!=null) {
			mProgressDialog.setMessage(values[0]);
			// The first progress message also makes the dialog visible.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
	
	@Override
	protected Object[] doInBackground(Object... params) {
		// An empty array is the fallback result, so an unmatched method still reaches
		// onPostExecute as a non-null, zero-length result. A failed call returns null.
		String[] dataForDialog = new String[0];
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		try {
			if(mMethod == GET_CONTROLLER_PLAN) {
				if(mProgressDialog!=null) {
					publishProgress(mProgressDialog.getContext().getString(R.string.loading_dialog));
				}
				Object readOnHC4 = client.call("read", new String[] {(String) params[0]});	
				if(readOnHC4 != null) {
					@SuppressWarnings("unchecked")
					HashMap<Object, Object> dataOfResult = (HashMap<Object, Object>) readOnHC4;
					// dataForDialog is rebuilt for each top-level key, so only the entries of the
					// last key survive. The extra slot at the end is kept for the controller's own
					// entry.
					for(Object key : dataOfResult.keySet()) {
						@SuppressWarnings("unchecked")
						HashMap<Object, Object> mainKeyData = (HashMap<Object, Object>) dataOfResult.get(key);
						dataForDialog = new String[mainKeyData.size() + 1];
						int counter = 0;
						for(Object keyInner1 : mainKeyData.keySet()) {
							String addressVal = "";
							String typeVal = "";
							
							@SuppressWarnings("unchecked")
							HashMap<Object, Object> mainKeyDataInner1 = (HashMap<Object, Object>) mainKeyData.get(keyInner1);
							for(Object keyInner2 : mainKeyDataInner1.keySet()) {
								Object value = mainKeyDataInner1.get(keyInner2);
								if(((String)keyInner2).equalsIgnoreCase("address")) {
									addressVal = value + "";
								}
								if(((String)keyInner2).equalsIgnoreCase("type")) {
									typeVal = value + "";
									// The checks run in sequence on the growing string, so longer
									// names collect two digits. "COOL" becomes "1COOL",
									// "HOLIDAY_COOL" becomes "21HOLIDAY_COOL" and "HOLIDAY_HEAT"
									// becomes "54HOLIDAY_HEAT". The first digit then orders the
									// sorted picker list: cool, holiday cool, feast cool, heat,
									// holiday heat, feast heat.
									if(typeVal.contains("COOL")) {
										typeVal = 1 + typeVal;
									}
									if(typeVal.contains("HOLIDAY_COOL")) {
										typeVal = 2 + typeVal;
									}
									if(typeVal.contains("FEAST_COOL")) {
										typeVal = 3 + typeVal;
									}
									if(typeVal.contains("HEAT")) {
										typeVal = 4 + typeVal;
									}
									if(typeVal.contains("HOLIDAY_HEAT")) {
										typeVal = 5 + typeVal;
									}
									if(typeVal.contains("FEAST_HEAT")) {
										typeVal = 6 + typeVal;
									}
								}
							}
							dataForDialog[counter] = (typeVal + ";" + addressVal);
							counter++;
						}
					}
					// The last slot gets "X;X" for the requested controller X. If read returned an
					// empty map, the array still has length 0, this index throws, and the result
					// becomes null.
					dataForDialog[dataForDialog.length-1] = params[0] + ";" + params[0];
					Arrays.sort(dataForDialog);
				}
			}
			// If getUserDataItems returns null, no return below is reached, and the empty array
			// falls through to onPostExecute, which shows nothing.
			if(mMethod == GET_SELECTED_PLAN) {
				if(mProgressDialog!=null) {
					publishProgress(mProgressDialog.getContext().getString(R.string.loading_dialog));
				}
				String name = "";
				// params[0] is a picker entry "type;address". Input without a ';' throws, and that
				// becomes a null result.
				String address = ((String)params[0]).split(";")[1];
				Object getUserDataItems = client.call("getUserDataItems");
				if(getUserDataItems != null) {
					boolean founded = false; 
					@SuppressWarnings("unchecked")
					HashMap<Object, Object> dataOfResult = (HashMap<Object, Object>) getUserDataItems;
					for(Object key : dataOfResult.keySet()) {
						@SuppressWarnings("unchecked")
						HashMap<Object, Object> mainKeyData = (HashMap<Object, Object>) dataOfResult.get(key);
						name = (String) key;
						// An item matches by its own name, or when the selected address equals
						// the item's address value. The loop stops at the first match, so name and
						// mType come from that item.
						if(address.equalsIgnoreCase(name)) {
							founded = true;
						}
						for(Object keyInner1 : mainKeyData.keySet()) {
							Object value = mainKeyData.get(keyInner1);
							if(((String)keyInner1).equalsIgnoreCase("address") && address.equalsIgnoreCase(String.valueOf(value))) {
								founded = true;
							}
							if(((String)keyInner1).equalsIgnoreCase("type")) {
								if(((String)value).equalsIgnoreCase("DAY")) {
									mType = TYPE_DAY;
								}
								if(((String)value).equalsIgnoreCase("WEEK")) {
									mType = TYPE_WEEK;
								}	
								if(((String)value).equalsIgnoreCase("CONTROLLER")) {
									mType = TYPE_CONTROLLER;
								}								
							}
						}
						if(founded) {
							break;
						}
					}
					// When nothing matched, name holds the last key scanned, so founded must be
					// checked too. Null then leads to the failure toast.
					if(!TextUtils.isEmpty(name) && founded) {
						double temp = 0;
						boolean isTwoTemp = false;
						// Only a CONTROLLER plan needs live values. It looks up the heatControl4
						// device whose _Controller matches the plan name. temp stays 0 and
						// isTwoTemp stays false unless that device reports the autonomousTwoTemp
						// control type.
						if(mType == TYPE_CONTROLLER) {
							BaseDevice.Device relatedheat4 = null;
							BaseDevice.Device[] heatControls = BaseDevice.getEpsnetDevicesByType(IHCTAApplication.getResolver(), new DeviceType[] {DeviceType.heatControl4});
							for(BaseDevice.Device d: heatControls) {
								BaseDevice.HeatDevice h = (BaseDevice.HeatDevice) d;
								if(h._Controller.equalsIgnoreCase(name)) {
									relatedheat4 = h;
									break;
								}
							}
							if(relatedheat4 != null) {
								Object tempAndType = client.call("read", new String[] {((BaseDevice.HeatDevice) relatedheat4)._ManualCoolThermAin, ((BaseDevice.HeatDevice) relatedheat4)._ControlTypeAout});
								if(tempAndType != null) {
									@SuppressWarnings("unchecked")
									HashMap<String, String> readResult = (HashMap<String, String>) tempAndType;
									// A value of "-1.0" from read is treated as no reading, and
									// the default is kept.
									if(readResult.containsKey(((BaseDevice.HeatDevice) relatedheat4)._ControlTypeAout) && !(String.valueOf(readResult.get(((BaseDevice.HeatDevice) relatedheat4)._ControlTypeAout)).equals("-1.0"))) {
										((BaseDevice.HeatDevice) relatedheat4).controlType = BaseDevice.HeatDevice.getHeatControlType(String.valueOf(readResult.get(((BaseDevice.HeatDevice) relatedheat4)._ControlTypeAout)));
										if(((BaseDevice.HeatDevice) relatedheat4).controlType == BaseDevice.HeatDevice.HeatControlType.autonomousTwoTemp) {
											isTwoTemp = true;
											if(readResult.containsKey(((BaseDevice.HeatDevice) relatedheat4)._ManualCoolThermAin) && !(String.valueOf(readResult.get(((BaseDevice.HeatDevice) relatedheat4)._ManualCoolThermAin)).equals("-1.0"))) {
												temp = ActivityMain.formatValueTemperatureBetterWay(String.valueOf(readResult.get(((BaseDevice.HeatDevice) relatedheat4)._ManualCoolThermAin)));
											}
										}									
									}
								}
							}
						}
						Object getUserDataItemsDetailed = client.call("readUserData", name);
						return new Object[] {name, getUserDataItemsDetailed, temp, isTwoTemp};		
					} else {
						return null;
					}
				}	
			}
			if(mMethod == SEND_PLAN || mMethod == SEND_CONTROLLER) {
				if(mProgressDialog!=null) {
					publishProgress(mProgressDialog.getContext().getString(R.string.saving_dialog));
				}
				// For a send, params[0] is the plan data and params[1] is the plan name. An
				// optional Double in params[2] is the manual cool temperature. That temperature is
				// written first, scaled to hundredths, so 21.5 is sent as "2150". The plan is sent
				// after it.
				if(params.length > 2) {
					BaseDevice.Device relatedheat4 = null;
					BaseDevice.Device[] heatControls = BaseDevice.getEpsnetDevicesByType(IHCTAApplication.getResolver(), new DeviceType[] {DeviceType.heatControl4});
					for(BaseDevice.Device d: heatControls) {
						BaseDevice.HeatDevice h = (BaseDevice.HeatDevice) d;
						if(h._Controller.equalsIgnoreCase((String)params[1])) {
							relatedheat4 = h;
							break;
						}
					}
					if(relatedheat4 != null) {
						HashMap<String, String> sendMap = new HashMap<String, String>();
						sendMap.put(((BaseDevice.HeatDevice) relatedheat4)._ManualCoolThermAin, String.valueOf((int) ((Double)params[2] * 100.)));
						client.call("writeValues", sendMap);
						Log.d("DownloadHeatControl", "SEND_CONTROLLER - writeValues set manual cool temp successful");
					}
				}
				Object objToSend = params[0];
				Object sendPlan = client.call("writeUserData", params[1], objToSend);	
				return new Object[] {sendPlan};
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dataForDialog;
	}

	@Override
	public void onDialogEnd(DialogType type, Object result) {
		// result is the picked "type;address" string. The new task passes null dialogs, which is
		// enough because GET_SELECTED_PLAN only uses the fragment manager and progress dialog.
		if(result != null) {
			(new DownloadHeatControl(mContext, mProgressDialog, null, null, mFragmentManager, GET_SELECTED_PLAN)).execute((String)result);
		}
	}

	@Override
	public void onDialogEnd(DialogType type, Object... result) {
		//not used in this task
	}
}
