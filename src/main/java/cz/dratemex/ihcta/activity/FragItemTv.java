/*
 * Shows a TV channel's programme guide for one zone and lets the user toggle recording timers on
 * its entries. Once the connection service is bound, the fragment registers for EPG events, binds
 * an adapter over mContent and sets up the day arrows. Each later onEpgReceived call filters the
 * received entries to the chosen day into mTemp and swaps them into mContent on the UI thread.
 * Scrolling sets notUpdate, which holds back list updates until the list is idle. wasUserInput
 * decides whether an incoming event is shown or is first used to request the guide for the channel
 * now playing.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.EpgItem;
import cz.dratemex.ihcta.common.ImmFile;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.EpgListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.threads.GetEpg;
import cz.dratemex.ihcta.view.EpgAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.linphone.core.Log;

/**
 *
 * Tv fragment
 *
 */
public class FragItemTv extends FragItemMultimedia implements
		EpgListener, AbsListView.OnScrollListener, FragFileManager.OnFileManagerClickListener {

	/**
	 * Backing list of the adapter; it is changed only inside runOnUiThread.
	 */
	private ArrayList<EpgItem> mContent = new ArrayList<EpgItem>();
	/**
	 * Filled on the thread that delivers EPG data, then copied into mContent.
	 */
	private ArrayList<EpgItem> mTemp = new ArrayList<EpgItem>();
	private EpgAdapter mAdapter;
	/**
	 * Channel name of the last received guide; it is sent with every timer request.
	 */
	private String mTv;
	/**
	 * poslední datum, o které šel dotaz
	 */
	private Date nowDate;
	/**
	 * časový offset mezi dny
	 */
	private long dayOffset = 24 * 60 * 60 * 1000;
	private SimpleDateFormat hour = new SimpleDateFormat(
			"HH:mm");
	private SimpleDateFormat day = new SimpleDateFormat("dd. MM. yyyy");
	private Date tempDate = new Date();
	private ImageView mPrev;
	private ImageView mNext;
	/**
	 * fragment potřebuje znát informaci, jestli ho user použil
	 */
	private boolean wasUserInput;

	/**
	 * Stores only the zone id in the arguments, so the fragment can be recreated from the bundle.
	 */
	public static FragItemTv newFragItemTv(ZoneDeviceMeta.ZoneDevice zone) {
		FragItemTv fit = new FragItemTv();
		Bundle b = new Bundle();
		b.putInt("zone", zone.id);
		fit.setArguments(b);
		return fit;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EpgItem epg = ((EpgItem) parent.getAdapter().getItem(position));
		// A click toggles the timer: an entry that is recording is deleted, any other is added,
		// each keyed by channel and start time in seconds.
		if (epg.mIsRecording)
			connectionManager.justSend("EPGtimer", "delete", mTv,
					epg.mTime + "");
		else
			connectionManager.justSend("EPGtimer", "add", mTv, epg.mTime + "");
	}

	@Override
	protected void notifyFileManager(FragItemMultimedia ffm) {
		ffm.setMultimediaType(mType);
		ffm.setZone(actualZone.zone);

	}

	@Override
	protected void customize() {
		mType = MultimediaType.tv;
		getView().findViewById(R.id.repeat).setVisibility(View.GONE);
		getView().findViewById(R.id.shuffle).setVisibility(View.GONE);
	}

	/**
	 * zpracování přijatých EPG dat
	 **/
	@Override
	public void onEpgReceived(final GetEpg.EpgWrapper wrapper) {
		if (getActivity() == null)
			return;

		// On an event with no user input yet, the data is not shown; doLoadEPGData may request the
		// playing channel's guide instead, and later events are shown.
		if (!wasUserInput) {
			doLoadEPGData();
			wasUserInput = true;
		} else if (!notUpdate) {
			// A null guide empties the list.
			if (wrapper.epg == null) {
				mTemp.clear();
			} else {
				Object[] epg = (Object[]) wrapper.epg;
				mTv = wrapper.who;
				mTemp.clear();
				for (Object epgChild : epg) {
					for (Object epgChildChild : (Object[]) epgChild) {
						Object[] entry = (Object[]) epgChildChild;
						// entry[1] holds seconds since the epoch and is multiplied by 1000 for
						// Date, e.g. 1000000 becomes 1000000000 ms.
						tempDate.setTime(Long.valueOf("" + entry[1]) * 1000);
						// Keeps only entries whose day of week (Date.getDay, 0 for Sunday to 6 for
						// Saturday) equals that of nowDate, so the arrows change which entries
						// pass this filter on the next event.
						if (tempDate.getDay() == nowDate.getDay())
							mTemp.add(new EpgItem(hour.format(tempDate),
									"" + entry[2],
									entry[0].equals("1"), tempDate
											.getTime() / 1000));
					}
				}
			}
			// mContent is swapped only here, on the UI thread, because the adapter reads it there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mContent.clear();
					mContent.addAll(mTemp);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	private void doLoadEPGData() {
		Object[] zoneState = ((ActivityMultimedia) getActivity())
				.getCurrrentPlaylistValue(actualZone.zone.name,
						ReducedDeviceType.tv);
		if (zoneState == null)
			return;
		// zoneState[1] is expected as "channel - programme"; the channel is the text before the
		// first " - ", e.g. "News - Weather" gives "News". Text without " - " stops here.
		String what = (String) zoneState[1];
		if (what == null || what.indexOf(" - ") < 0)
			return;
		what = what.substring(0, what.indexOf(" - "));
		if (what == null)
			return;
		// The guide is requested only when no channel is known yet or the channel differs from the
		// one already shown.
		if (mTv == null || !what.equals(mTv))
			connectionManager.epgChanged(what);
	}

	@Override
	public void onPause() {
		super.onPause();
		// connectionManager is null until the service has connected.
		if (connectionManager != null)
			connectionManager.unregisterEpgEvents();
	}

	/**
	 * kdyz se připoji service, tak zesvětně registrace
	 */
	@Override
	void onServiceConnected(ConnectionService connectionManager) {
		super.onServiceConnected(connectionManager);

		connectionManager.registerEpgEvents(this, "", actualZone.zone);
		// The guide starts at the current time; the arrows move this date.
		nowDate = new Date(System.currentTimeMillis());
		mAdapter = new EpgAdapter(getActivity(), mContent);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);
		mLv.setOnScrollListener(this);
		getView().findViewById(R.id.piggyContainer).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.tvDate).setVisibility(View.VISIBLE);
		((TextView) getView().findViewById(R.id.tvTextDate)).setText(day
				.format(nowDate));
		mPrev = ((ImageView) getView().findViewById(R.id.tvPrev));
		mPrev.setOnClickListener(tvListener);

		mNext = ((ImageView) getView().findViewById(R.id.tvNext));
		mNext.setOnClickListener(tvListener);

		// Clears any scroll hold so the first events are handled.
		notUpdate = false;
		handleArrows();
	}

	/**
	 * ovládač pro šipky, které posouvají o jeden den
	 */
	private View.OnClickListener tvListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvPrev: {
				// Moves one day back (dayOffset is 86,400,000 ms); only the date label and arrows
				// change now, and the list follows on the next EPG event.
				nowDate.setTime(nowDate.getTime() - dayOffset);
				break;
			}
			case R.id.tvNext: {
				nowDate.setTime(nowDate.getTime() + dayOffset);
				break;
			}
			}
			((TextView) getView().findViewById(R.id.tvTextDate)).setText(day
					.format(nowDate));
			handleArrows();
		}
	};

	/**
	 * zodpovidá za schovávaní šipek, pokud to je potřeba
	 */
	private void handleArrows() {
		Date d = new Date(System.currentTimeMillis());
		// The same weekday as today hides the back arrow. A date more than three days (259,200,000
		// ms) after now hides the forward arrow, e.g. after four forward clicks from today.
		if (nowDate.getDay() == d.getDay()) {
			mPrev.setVisibility(View.INVISIBLE);
			mNext.setVisibility(View.VISIBLE);
		} else if ((d.getTime() + 3 * dayOffset) < nowDate.getTime()) {
			mNext.setVisibility(View.INVISIBLE);
			mPrev.setVisibility(View.VISIBLE);
		} else {
			mPrev.setVisibility(View.VISIBLE);
			mNext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scrolling state sets notUpdate, so onEpgReceived leaves the list unchanged under the
		// user's finger; the idle state clears it.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			notUpdate = false;
			Log.e("notupdate", "" + notUpdate);
			break;
		default:
			notUpdate = true;
			Log.e("notupdate default", "" + notUpdate);
			break;
		}
	}

	@Override
	protected ReducedDeviceType getType() {
		return ReducedDeviceType.tv;
	}

	@Override
	public void onFileManagerItemClick(ImmFile who) {
		// Marks that the user acted, so the next EPG event is shown instead of triggering
		// doLoadEPGData.
		wasUserInput = true;

	}

}
