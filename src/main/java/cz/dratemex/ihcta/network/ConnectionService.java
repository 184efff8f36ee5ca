/*
 * Bound service that owns one worker per polling feature and starts one-shot AsyncTasks. A client
 * binds and gets the instance through ConnectionBinder.getService. It then calls a
 * registerXxxEvents method with a listener, which builds the matching worker and stores it in a
 * field; the matching unregister method stops that worker. Each feature keeps only one worker
 * field, so registering again replaces the reference without stopping the earlier worker. sendGet
 * and getPhoto pass the shared listenerList, which is created in onBind, to every task they start.
 * While rpcMode is true, the register methods other than Miele, Meteo and SendGet start nothing.
 */
package cz.dratemex.ihcta.network;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cz.dratemex.ihcta.activity.FragItemMultimedia;
import cz.dratemex.ihcta.async.GetPhotoTask;
import cz.dratemex.ihcta.async.HTTPrequest;
import cz.dratemex.ihcta.async.JustSend;
import cz.dratemex.ihcta.async.SendGet;
import cz.dratemex.ihcta.listeners.CameraListener;
import cz.dratemex.ihcta.listeners.ClimmListener;
import cz.dratemex.ihcta.listeners.EpgListener;
import cz.dratemex.ihcta.listeners.EpsnetListener;
import cz.dratemex.ihcta.listeners.InfoListener;
import cz.dratemex.ihcta.listeners.MeteoListener;
import cz.dratemex.ihcta.listeners.MieleListener;
import cz.dratemex.ihcta.listeners.MultimediaControlListener;
import cz.dratemex.ihcta.listeners.PlaylistListener;
import cz.dratemex.ihcta.listeners.RFListener;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;
import cz.dratemex.ihcta.threads.BasicThread;
import cz.dratemex.ihcta.threads.GetCamRecording;
import cz.dratemex.ihcta.threads.GetClimmState;
import cz.dratemex.ihcta.threads.GetEpg;
import cz.dratemex.ihcta.threads.GetEpsnet;
import cz.dratemex.ihcta.threads.GetInfo;
import cz.dratemex.ihcta.threads.GetMeteo;
import cz.dratemex.ihcta.threads.GetMiele;
import cz.dratemex.ihcta.threads.GetMultimediaControl;
import cz.dratemex.ihcta.threads.GetMultimediaInfo;
import cz.dratemex.ihcta.threads.GetPlaylist;
import cz.dratemex.ihcta.threads.GetRF;

import java.util.ArrayList;

public class ConnectionService extends Service {

	/**
	 * When true, register methods that check it return without building a worker.
	 */
	private boolean rpcMode; //TODO RPC mode

	/**
	 * Returned from onBind so a client in the same process can call this service directly.
	 */
	public class ConnectionBinder extends Binder {

		public ConnectionService getService() {
			return ConnectionService.this;
		}

	}

	private GetRF rfThread;

	private GetEpg epgThread;

	private GetEpsnet epsnetThread;

	private GetMultimediaControl srThread;

	/**
	 * Shared with every SendGet and GetPhotoTask. It is created in onBind, so it is null until the
	 * service has been bound.
	 */
	private ArrayList<SendGetListener> listenerList;
	
	private GetInfo infoThread;
	
	private GetMultimediaInfo multimediaThread;

	private GetPlaylist playlistThread;

	private GetMiele mieleThread;

	private GetClimmState climmStateThread;

	private GetMeteo meteoThread;

	private GetCamRecording camRecordingThread;

	private final IBinder mBinder = new ConnectionBinder();

	/**
	 * Any previous rfThread is replaced without being stopped here.
	 */
	public void registerRFEvents(RFListener el, String[] devices) {
		if (!rpcMode) {
			startRFThread(el, devices);
		}
	}

	/**
	 * Stops the worker but leaves the field set.
	 */
	public void unregistreRFEvents() {
		stopRFThread();
	}

	private void stopRFThread() {
		if (rfThread != null) {
			rfThread.stopThread();
		}
	}

	private void startRFThread(RFListener el, String[] devices) {
		// Builds the worker and starts it at once.
		rfThread = new GetRF(el, devices);
		rfThread.startThread();
	}

	public void registerEpsnetEvents(EpsnetListener el, String[] devices, String communicationMode) {
		if (!rpcMode) {
			startEpsnetThread(el, devices, communicationMode);
		}
	}

	public void unregistreEspnetEvents() {
		stopEpsnetThread();
	}

	private void startEpsnetThread(EpsnetListener el, String[] devices,
			String communicationMode) {
		// communicationMode is passed to the worker unchanged.
		epsnetThread = new GetEpsnet(el,devices, communicationMode);
		epsnetThread.startThread();
	}

	private void stopEpsnetThread() {
		if (epsnetThread != null) {
			epsnetThread.stopThread();
		}
	}

	/**
	 * Only builds the worker; unlike startRFThread, this method makes no startThread call.
	 */
	private void startEpgThread(EpgListener el, String selection, ZoneMeta.Zone zone) {
		epgThread = new GetEpg(el,selection,zone);		
	}

	public void unregisterEpgEvents() {
		stopEpgThread();
	}

	private void stopEpgThread() {
		if (epgThread != null) {
			epgThread.stopThread();
		}
	}

	/**
	 * Forwards the zone guid to the current epg worker; does nothing if none has been created.
	 */
	public void epgChanged(String zoneGuid) {
		if (epgThread != null) {
			epgThread.valueChanged(zoneGuid);
		}
	}

	public void registerSendGetEvents(SendGetListener srl) {
		// ArrayList allows duplicates: a listener added twice stays in the list twice, and one
		// unregister call removes only one copy.
		listenerList.add(srl);
	}

	public void registerPlaylistEvents(PlaylistListener pl, ZoneMeta.Zone z, FragItemMultimedia.MultimediaType mType) {
		if (!rpcMode) {
			startPlaylistThread(pl, z, mType);
		}		
	}

	public void registerInfoEvents(InfoListener il, PlayerMeta.Player[] p) {
		if (!rpcMode) {
			startInfoThread(il,p);	
		}
	}
	
	public void registerMultimediaInfoEvents(InfoListener il, PlayerMeta.Player[] p) {
		if (!rpcMode) {
			startMultimediaInfoThread(il,p);	
		}
	}

	/**
	 * multimediaThread is used without a null check, so registerMultimediaInfoEvents must already
	 * have built it.
	 */
	public void multimediaInfoValueChanged(PlayerMeta.Player[] p) {
		multimediaThread.valueChanged(p);
	}
	
	/**
	 * infoThread is used without a null check, so registerInfoEvents must already have built it.
	 */
	public void infoValueChanged(PlayerMeta.Player[] p) {
		infoThread.valueChanged(p);
	}

	/**
	 * Returns false when no worker exists; otherwise returns what the worker's isAlive reports.
	 */
	public boolean isMultimediaInfoRunning() {
		return (multimediaThread == null) ? false : multimediaThread.isAlive();
	}
	
	public boolean isInfoRunning() {
		return (infoThread == null) ? false : infoThread.isAlive();
	}
	
	public void registerEpgEvents(EpgListener el, String selection, ZoneMeta.Zone zone) {
		if (!rpcMode) {
			startEpgThread(el,selection, zone);
		}
	}

	public void registerMultimediaControlEvents(MultimediaControlListener srl, String ipZone, FragItemMultimedia.MultimediaType mType) {
		if (!rpcMode) {
			startMultimediaControlThread(srl, ipZone, mType);
		}
	}

	public void unregisterSendGetEvents(SendGetListener sgList) {
		listenerList.remove(sgList);
	}

	/**
	 * srThread and playlistThread are null-checked, but infoThread is not, so registerInfoEvents
	 * must come before this call whenever rpcMode is false.
	 */
	public void refreshMultimediaEvents(String ipZone, String[] infoValues) {
		if (!rpcMode) {
			if (srThread != null) {
				srThread.valueChanged(ipZone);
			}
			if (playlistThread != null) {
				playlistThread.valueChanged(ipZone);
			}
			infoThread.valueChanged(infoValues);
		}
	}

	/**
	 * Stops the playlist, control and info workers; multimediaThread is left to
	 * unregisterMultimediaInfoEvents.
	 */
	public void unregisterMultimediaEvents() {
		stopEventThread(playlistThread);
		stopEventThread(srThread);
		stopEventThread(infoThread);
	}
	
	public void unregisterInfoEvents() {
		stopEventThread(infoThread);
	}
	
	public void unregisterMultimediaInfoEvents() {
		stopEventThread(multimediaThread);
	}
	
	public void unregisterMultimediaControlEvents() {
		stopEventThread(srThread);
	}

	private void startInfoThread(InfoListener infoListener, PlayerMeta.Player[] infoValues) {
		infoThread = new GetInfo(infoListener, infoValues);			
	}
	
	private void startMultimediaInfoThread(InfoListener infoListener, PlayerMeta.Player[] infoValues) {
		multimediaThread = new GetMultimediaInfo(infoListener, infoValues);			
	}

	/**
	 * Stop helper that skips a null worker; most unregister methods go through it.
	 */
	private void stopEventThread(BasicThread tt) {
		if (tt != null) {
			tt.stopThread();
		}
	}

	private void stopPlaylistThread(BasicThread tt) {
		if (tt != null) {
			tt.stopThread();
		}
	}
	
	private void startMultimediaControlThread(MultimediaControlListener srListener, String ipZone, FragItemMultimedia.MultimediaType mType) {
		srThread = new GetMultimediaControl(srListener, ipZone, mType);
	}

	private void startPlaylistThread(PlaylistListener playlistListener, ZoneMeta.Zone z, FragItemMultimedia.MultimediaType mType) {
		playlistThread = new GetPlaylist(playlistListener, z, mType);		
	}

	/**
	 * Each call starts a new JustSend with the arguments as its params, in order; the overloads
	 * differ only in count. No listener is attached and nothing is returned.
	 */
	public void justSend(Object arg1) {
		new JustSend().execute(arg1);
	}

	public void justSend(Object arg1, Object arg2) {
		new JustSend().execute(arg1, arg2);	
	}

	public void justSend(Object arg1, Object arg2, Object arg3) {
		new JustSend().execute(arg1, arg2, arg3);	
	}

	public void justSend(Object arg1, Object arg2, Object arg3, Object arg4) {
		new JustSend().execute(arg1, arg2, arg3, arg4);			
	}

	/**
	 * Each call starts a new SendGet holding the shared listenerList, so listeners registered
	 * later are also in the list that task sees.
	 */
	public void sendGet(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		new SendGet(listenerList).execute(arg1, arg2, arg3, arg4, arg5);			
	}

	public void sendGet(Object arg1, Object arg2, Object arg3, Object arg4) {
		new SendGet(listenerList).execute(arg1, arg2, arg3, arg4);
	}

	public void sendGet(Object arg1, Object arg2, Object arg3) {
		new SendGet(listenerList).execute(arg1, arg2, arg3);			
	}

	public void sendGet(Object arg1, Object arg2) {
		new SendGet(listenerList).execute(arg1, arg2);			
	}
	
	public void sendGet(Object arg1) {
		new SendGet(listenerList).execute(arg1);			
	}

	public void getPhoto(ProgressDialog d,
	  String[] params) {
		// The params array becomes the task's varargs; the dialog and listenerList go to the
		// task's constructor.
		new GetPhotoTask(d,listenerList).execute(params);		
	}

	public void fireHTTPrequest(String url, String username,
		String password) {
		// A null url is ignored. The task receives username, password and url, in that order.
		if (url != null) {
			new HTTPrequest().execute(username, password, url);
		}
	}
	
	public void sendEpsnet(String[] codes, String[] values) {
		// Ignored until an Epsnet worker has been registered.
		if (epsnetThread != null) {
			epsnetThread.send(codes, values);
		}
	}
	
	public void setEpsnetDevices(String[] devices) {
		// Ignored until an Epsnet worker has been registered; otherwise the new device list is
		// passed to that worker.
		if(epsnetThread != null) {
			epsnetThread.setDevices(devices);
		}
	}
	
	public void setRFDevices(String[] devices) {
		// Ignored until an RF worker has been registered.
		if (rfThread != null) {
			rfThread.setDevices(devices);
		}		
	}

	public void unregisterClimmEvents() {
		stopEventThread(climmStateThread);		
	}

	private void startClimmThread(ClimmListener cl, ClimmMeta.Climm[] climmArray) {
		climmStateThread = new GetClimmState(cl, climmArray);
	}

	public void registerClimmEvents(ClimmListener cl, ClimmMeta.Climm[] climmArray) {
		if (!rpcMode) {
			startClimmThread(cl,climmArray);	
		}		
	}

	/**
	 * The worker is built only when rpcMode is false.
	 */
	public void registerCameraRecordingEvents(CameraListener cl) {
		if (!rpcMode) {
			startCameraRecordingThread(cl);	
		}		
	}
	
	public void unregisterCameraRecordingEvents() {
		stopEventThread(camRecordingThread);		
	}

	private void startCameraRecordingThread(CameraListener cl) {
		camRecordingThread = new GetCamRecording(cl);		
	}

	private void startMieleThread(MieleListener ml) {
		mieleThread = new GetMiele(ml);
	}

	public void unregisterMieleEvents() {
		stopEventThread(mieleThread);
	}

	public void unregisterPlaylistEvents() {
		stopPlaylistThread(playlistThread);	
	}

	/**
	 * No rpcMode check here, unlike most register methods.
	 */
	public void registerMieleEvents(MieleListener ml) {
		startMieleThread(ml);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// A new list is made on each onBind call, so listeners added before it are dropped.
		listenerList = new ArrayList<SendGetListener>();
		return mBinder;
	}

	/**
	 * No rpcMode check; the worker is always built.
	 */
	public void registerMeteoEvents(MeteoListener meteoL) {
		startMeteoThread(meteoL);			
	}

	private void startMeteoThread(MeteoListener meteoL) {
		meteoThread = new GetMeteo(meteoL);
	}

	public void unregisterMeteoEvents() {
		stopEventThread(meteoThread);
	}
}
