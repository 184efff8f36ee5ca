/*
 * Form screen that edits one Doorbell kept in memory and stores it through
 * DoorbellMeta.saveDoorbell. The first onResume creates an iHC doorbell. Later resumes copy its
 * values back into the brand check and the text fields. onPause copies the fields into the object
 * without checking them. The add button copies and validates the fields, then saves and closes the
 * screen, or shows a duplicate-name error when saveDoorbell returns null. Brand clicks move the
 * check to the tapped item and show or hide the SIP URL, username and password rows.
 */
package cz.dratemex.ihcta.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.provider.DoorbellMeta.Doorbell;
import cz.dratemex.ihcta.provider.DoorbellMeta.DoorbellType;

public class ActivitySipAddContact extends ActivityRoot implements View.OnClickListener {

	/**
	 * The doorbell being edited. It is null until the first onResume and keeps the typed values
	 * across pause and resume, because onPause writes them into it.
	 */
	private Doorbell actual;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sip_add_contact);

		if (Build.MODEL.equals("Maestro")) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 50);
			RelativeLayout relativeLayoutSipContainerAdd = (RelativeLayout)findViewById(R.id.rl_add_contact);
			relativeLayoutSipContainerAdd.setLayoutParams(params);
		}

		((TextView)findViewById(R.id.sipTitle)).setText(getString(R.string.sipAddBtnTitle).toUpperCase());
		findViewById(R.id.sipAddBtn).setOnClickListener(this);
		
		//Doorbell brand selection
		findViewById(R.id.heliosDoorbell).setOnClickListener(this);
		findViewById(R.id.elkoDoorbell).setOnClickListener(this);
		findViewById(R.id.iHC).setOnClickListener(this);
		
		findViewById(R.id.heliosDoorbell).setOnClickListener(this);
		findViewById(R.id.elkoDoorbell).setOnClickListener(this);
		findViewById(R.id.iHC).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume there is nothing to restore, so the check and row visibility stay as
		// the layout defines them.
		if(actual == null) {
			actual = new Doorbell();
			actual.type = DoorbellType.iHC;
		} else {
			setupCheckBox();
			setupText();
		}
		

	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Only copies the text into actual so the next onResume can restore it; nothing is
		// validated or stored.
		save(false);
	}

	@Override
	public void notifyConnected(ConnectionService conn) {
	}
	
	private void setupText() {
		EditText text = (EditText)findViewById(R.id.nameEdit);
		text.setText(actual.name);
		
		text = (EditText)findViewById(R.id.sipNameEdit);
		text.setText(actual.sipName);
		
		text = (EditText)findViewById(R.id.urlEdit);
		text.setText(actual.url);
		
		text = (EditText)findViewById(R.id.sipUsernameEdit);
		text.setText(actual.username);
		
		text = (EditText)findViewById(R.id.sipPasswordEdit);
		text.setText(actual.password);
	}
	
	/**
	 * Sets the check only and never clears one; clearing is left to uncheckLast. elko and helios
	 * show the URL, username and password rows, while iHC hides them.
	 */
	private void setupCheckBox() {
		CheckedTextView box;
		switch(actual.type) {
		case iHC:
			box = (CheckedTextView)findViewById(R.id.iHC);
			box.setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.GONE);
			findViewById(R.id.sipUsername).setVisibility(View.GONE);
			findViewById(R.id.sipPassword).setVisibility(View.GONE);
			break;
		case elko:
			box = (CheckedTextView)findViewById(R.id.elkoDoorbell);
			box.setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
			findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
			findViewById(R.id.sipPassword).setVisibility(View.VISIBLE);
			break;
		case helios:
			box = (CheckedTextView)findViewById(R.id.heliosDoorbell);
			box.setChecked(true);
			findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
			findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
			findViewById(R.id.sipPassword).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * With create true, the checks run in this order: name, SIP name, then URL, which is required
	 * unless the type is iHC. The first failure shows its dialog and stops. For example, a helios
	 * doorbell with an empty URL gets errorUrl, nothing is saved and the screen stays open.
	 */
	private void save(boolean create) {
		actual.name = ((EditText)findViewById(R.id.nameEdit)).getText().toString();
		actual.sipName = ((EditText)findViewById(R.id.sipNameEdit)).getText().toString();
		actual.url = ((EditText)findViewById(R.id.urlEdit)).getText().toString();
		actual.username = ((EditText)findViewById(R.id.sipUsernameEdit)).getText().toString();
		actual.password = ((EditText)findViewById(R.id.sipPasswordEdit)).getText().toString();

		if(create) {
			if(actual.name == null || actual.name.equals("")) {
				showAlertDialog(R.string.error, R.string.errorName);
				return;
			}
			if(actual.sipName == null || actual.sipName.equals("")) {
				showAlertDialog(R.string.error, R.string.errorSipName);
				return;
			}
			if(actual.type != DoorbellType.iHC && (actual.url == null || actual.url.equals(""))) {
				showAlertDialog(R.string.error, R.string.errorUrl);
				return;
			}
			if(DoorbellMeta.saveDoorbell(actual) != null)
				finish();
			else
				showAlertDialog(R.string.error, R.string.errorNameDuplicate);
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.sipAddBtn) {
			save(true);
		} else {
			// Must run before actual.type changes, because it uses the old type to find the box to
			// clear.
			uncheckLast();
			CheckedTextView temp = (CheckedTextView)view;
			// Tapping the brand that is already checked first has it cleared by uncheckLast, so
			// this toggle sets it checked again.
			temp.setChecked(!temp.isChecked());
			switch(view.getId()) {
			case R.id.elkoDoorbell:
				actual.type = DoorbellType.elko;
				break;
			case R.id.heliosDoorbell:
				actual.type = DoorbellType.helios;
				break;
			case R.id.iHC:
				actual.type = DoorbellType.iHC;
				break;
			}
			setupCheckBox();
			// Posting defers fullScroll until the newly shown rows are laid out, so the scroll
			// reaches them.
			if(view.getId() != R.id.iHC)
				((ScrollView)findViewById(R.id.sipScroll)).post(new Runnable() {
				    @Override
				    public void run() {
				    	((ScrollView)findViewById(R.id.sipScroll)).fullScroll(View.FOCUS_DOWN);
				    }
				});
		}
	}

	/**
	 * Removes the check from the last checked CheckedTextView.
	 */
	private void uncheckLast() {
		switch(actual.type) {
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
}
