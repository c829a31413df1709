/*
 * Plays one radio station and manages everything around playback. onCreate picks the alarm or
 * selected station and sets up the views, then connectStream either downloads a .m3u/.pls playlist
 * first (continuing in onTaskResult) or calls startStream directly. startStream plays through
 * MediaStreamer or an asynchronously prepared MediaPlayer, sometimes behind a local proxy.
 * Readiness arrives in onPrepared or onPlaybackResult, which post a notification, start a
 * 30-second connection check and listen for call state; stopPlayback undoes all of it. The static
 * prepared flag, the playing flag and the Wi-Fi lock are the shared state these paths keep in
 * step, and a sleep timer and error report hang off the same activity.
 */
package com.priritor.esradio.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.priritor.esradio.ESRadios;
import com.priritor.esradio.R;
import com.priritor.esradio.StationIcons;
import com.priritor.esradio.a.PlaylistDownloadTask;
import com.priritor.esradio.a.PlaylistListener;
import com.priritor.esradio.model.Station;
import com.priritor.esradio.util.ConnectionChecker;
import com.priritor.esradio.util.DateUtils;
import com.priritor.esradio.util.MediaStreamer;
import com.priritor.esradio.util.ProxyServer;
import com.priritor.esradio.fragment.PlayerFragment;
import com.priritor.esradio.receivers.SetVolumeBackReceiver;
import com.google.ads.AdView;
import com.parse.ParseAnalytics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for player preparation and errors, dialog cancel and clicks,
 * view clicks, time picks and playlist results, so each callback below is called on this one
 * instance.
 */
public class PlayRadio extends android.support.v7.app.ActionBarActivity implements TimePickerDialog.OnTimeSetListener, MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, PlaylistListener {

	private ProgressDialog connectDialog;
	ImageButton playerButton;
	TextView playerText;
	MediaPlayer play;
	private LogcatTask logTask;
	Intent email;
	private ProxyServer ps;
	private MediaStreamer streamer;
	Animation slideIn;
	private Animation slideOut;
	private String streamUrl;
	private String orgUrl;
	private PlaylistDownloadTask plRes;
	Station station;
	private int stationIconRes;
	private String stationField;

	String deviceInfo;
	String logOutput;
	String errorReport;
	private WifiManager.WifiLock wifiLock;
	private PlayerFragment playerFragment;
	private ProgressDialog loadingDialog;
	ConnectionChecker connectionChecker;
	Timer pingTimer;
	private Timer sleepTimer;
	private TimerTask sleepTask;
	private boolean sleepTimerSet;
	private int sleepHour;
	private int sleepMinute;

	private PhoneStateListener phoneListener;
	private TelephonyManager telephonyManager;
	private Integer sdk;
	/**
	 * Static, so it is shared by every PlayRadio instance; it is set only in onPrepared when play
	 * exists, and cleared in stopPlayback before the player is released, and pausePlayback and
	 * startPlayback read it before touching the MediaPlayer.
	 */
	private static boolean prepared = false;
	/**
	 * True between showNotification and cancelNotification; the player button and the back key use
	 * it to choose between starting and stopping.
	 */
	private boolean playing = false;
	final Handler hand = new Handler();
	final Runnable UI = new PlayerRunnable(this);

	final static String TAG = PlayRadio.class.toString();
	/**
	 * The unproxied URL is kept in orgUrl first, because the connection check pings orgUrl rather
	 * than the possibly rewritten streamUrl.
	 */
	private void startStream() {
		orgUrl = streamUrl;
		if (sdk > 3 && sdk < 8) {
			// route the stream through the local proxy on these API levels
			if (ps == null) {
				ps = new ProxyServer();
				ps.init();
				ps.start();
			}
			streamUrl = String.format("http://127.0.0.1:%d/%s", ps.getPort(), streamUrl);
		}

		try {
			// Level 3 uses MediaStreamer, every other level MediaPlayer, whose preparation
			// finishes later in onPrepared; an IOException from either becomes a station error.
			if (sdk == 3) {
				streamer = new MediaStreamer(this);
				streamer.start(streamUrl);
			} else {
				prepareMediaPlayer();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			handleStationError();
		}
	}

	final void dismissLoadingDialog() {
		// Does nothing unless the dialog is showing; clearing the field keeps a later call from
		// dismissing it twice.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Returns the kernel version, build user, build number and build date
	 * read from /proc/version.
	 * 
	 * @return a string containing the kernel information, or Unavailable if
	 *         it cannot be read or parsed
	 */
	private String getKernelVersion() {
		String kernelVersion;
		BufferedReader reader = null;
		try {
			// Only the first line is read, and the inner finally closes the reader even when
			// readLine throws.
			reader = new BufferedReader(new FileReader("/proc/version"), 256);
			try {
				kernelVersion = reader.readLine();
			} finally {
				reader.close();
			}

			Pattern PROC_VERSION_REGEX = Pattern.compile("\\w+\\s+" + /* ignore: Linux */
			"\\w+\\s+" + /* ignore: version */
			"([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
			"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /*
														 * group 2: (xxxxxx@xxxxx
														 * .constant)
														 */
			"\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
			"([^\\s]+)\\s+" + /* group 3: #26 */
			"(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
			"(.+)"); /* group 4: date */
			Matcher m = PROC_VERSION_REGEX.matcher(kernelVersion);
			if (!m.matches()) {
				Log.e(TAG, "Regex did not match on /proc/version: " + kernelVersion);
				return "Unavailable";
			} else if (m.groupCount() < 4) {
				Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount() + " groups");
				return "Unavailable";
			} else {
				// Gives three lines: the release, then build user and build number, then the date,
				// e.g. "2.6.22-omap1", "user@host #26", date.
				return m.group(1) + "\n" + m.group(2) + " " + m.group(3) + "\n" + m.group(4);
			}
		} catch (IOException e) {
			Log.e(TAG, "IO Exception when getting kernel version for Device Info screen", e);
			return "Unavailable";
		}
	}

	/**
	 * Falls back to "?" when the package manager cannot find this package.
	 */
	private static String getAppVersion(Context context) {
		String appVersion;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "?";
		}

		return appVersion;
	}

	/**
	 * setFillAfter keeps the button in its slid-out state after the animation; the drawable to
	 * show is handed to AnimationEndListener, set as the slide-out's listener.
	 */
	private void animateButton(final int resource) {
		slideOut.setFillAfter(true);
		slideOut.setAnimationListener(new AnimationEndListener(this, resource));
		playerButton.startAnimation(slideOut);
	}

	/**
	 * Any earlier ping timer is cancelled, then a new one pings through a fresh ConnectionChecker
	 * at once and every 30000 ms; a malformed URL is only printed, leaving no active timer.
	 */
	private void startConnectionCheck(String url) {
		if (pingTimer != null) {
			pingTimer.cancel();
		}
		URL u;
		try {
			u = new URL(url);
			connectionChecker = new ConnectionChecker(u);
			pingTimer = new Timer();
			pingTimer.schedule(new PingTask(this), 0, 30000);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	final void showErrorDialog(String message) {
		new AlertDialog.Builder(PlayRadio.this).setTitle(getString(R.string.app_name)).setMessage(message)
				.setPositiveButton(android.R.string.ok, new ErrorDialogListener(this)).show();
	}

	/**
	 * Only one loading dialog exists at a time, because any earlier one is dismissed first;
	 * cancelling it goes to ConnectingCancelListener.
	 */
	final void showLoadingDialog(String message) {
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new ConnectingCancelListener(this));
		loadingDialog.show();
	}

	/**
	 * Only a running task is cancelled and dropped; a finished or pending one stays referenced.
	 */
	final void cancelLogTask() {
		if (logTask != null && logTask.getStatus() == AsyncTask.Status.RUNNING) {
			logTask.cancel(true);
			logTask = null;
		}
	}

	/**
	 * LogcatTask gets the arguments "-v" and "time"; onPause cancels it if still running.
	 */
	private void startLogTask() {
		ArrayList<String> args = new ArrayList<String>();
		args.add("-v");
		args.add("time");
		logTask = new LogcatTask(this);
		logTask.execute(args);
	}

	private void connectStream() {
		// The Wi-Fi lock is held from here until stopPlayback releases it, and cancelling the
		// connect dialog goes to onCancel.
		wifiLock.acquire();
		connectDialog = ProgressDialog.show(PlayRadio.this, getString(R.string.connecting),
				getString(R.string.connecting_with_station), true);
		connectDialog.setOnCancelListener(this);
		connectDialog.setCancelable(true);
		streamUrl = station.url;
		// The .m3u8 test must come first because ".m3u" is a substring of ".m3u8"; such URLs play
		// directly, while .m3u and .pls URLs go through PlaylistDownloadTask, which reports to
		// onTaskResult.
		if (streamUrl.indexOf(".m3u8") > -1) {
			startStream();
		} else if (streamUrl.indexOf(".m3u") > -1 || streamUrl.indexOf(".pls") > -1) {
			plRes = new PlaylistDownloadTask(this, streamUrl);
			plRes.execute();
		} else {
			startStream();
		}

	}

	private void createSleepTask() {
		sleepTask = new SleepTask(this);
	}

	/**
	 * Only creates the listener; it is registered for call state when playback becomes ready and
	 * unregistered in stopPlayback.
	 */
	private void initPhoneListener() {
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneStateHandler(this);
	}

	/**
	 * Tears down in order pause, notification, ping timer, proxy, call-state listener, player,
	 * Wi-Fi lock; each step checks for null, so it also runs when playback never started.
	 */
	final void stopPlayback() {
		pausePlayback();
		cancelNotification();
		if (pingTimer != null) {
			pingTimer.cancel();
		}

		if (ps != null) {
			ps.stop();
			ps = null;
		}

		if (telephonyManager != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

		// The MediaPlayer is reset and released and the static flag cleared, so nothing else uses
		// the released player; a MediaStreamer is only stopped and kept.
		if (play != null) {
			play.reset();
			PlayRadio.prepared = false;
			play.release();
			play = null;
		} else if (streamer != null) {
			streamer.stop();
		}

		// The lock is checked first because releasing a reference-counted Wi-Fi lock that is not
		// held throws.
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * Stops everything, starts building an error report, then tells the user the station could not
	 * be opened.
	 */
	private void handleStationError() {
		stopPlayback();
		sendErrorReport();
		Toast.makeText(this, R.string.cannot_open_station, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts notification id 1, the same id cancelNotification removes; tapping it relaunches
	 * PlayRadio with SINGLE_TOP, so an instance already on top is reused.
	 */
	private void showNotification() {
		playing = true;
		CharSequence tickerText = String.format(getString(R.string.listening_to_radio), station.name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(R.drawable.icon, tickerText, when);

		CharSequence contentTitle = getString(R.string.app_name);
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(this, PlayRadio.class.getName());
		i.setComponent(cn);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

		notification.setLatestEventInfo(this, contentTitle, tickerText, contentIntent);

		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		final int HELLO_ID = 1;
		mNotificationManager.notify(HELLO_ID, notification);

	}

	/**
	 * Fills a plain-text send intent with the station name in the subject and device info, then
	 * starts the logcat task to gather log output asynchronously.
	 */
	private void sendErrorReport() {
		email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@radio.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, String.format("Station Error: %s", station.name));
		deviceInfo = getString(R.string.device_info_fmt, getAppVersion(this), Build.MODEL, Build.VERSION.RELEASE,
				getKernelVersion(), Build.DISPLAY);
		startLogTask();
	}

	/**
	 * The MediaPlayer is paused only once prepared; otherwise a MediaStreamer, if any, is stopped.
	 */
	private void pausePlayback() {
		if (PlayRadio.prepared && play != null) {
			play.pause();
		} else if (streamer != null) {
			streamer.stop();
		}
	}

	final void cancelNotification() {
		playing = false;
		final String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancel(1);
	}

	/**
	 * ChatView gets the station's icon field name and display name under the two extra keys.
	 */
	private void openChat() {
		Intent chatView = new Intent(this, ChatView.class);
		chatView.putExtra("com.priritor.radio", stationField);
		chatView.putExtra("com.priritor.radio_name", station.name);
		startActivity(chatView);
	}

	/**
	 * Listeners are set before prepareAsync, which returns at once; the outcome arrives in
	 * onPrepared or onError.
	 */
	private void prepareMediaPlayer() throws IOException {
		play = new MediaPlayer();
		play.setOnPreparedListener(this);
		play.setOnErrorListener(this);

		play.setDataSource(streamUrl);
		play.prepareAsync();
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to SetVolumeBackReceiver 10 seconds from now
	 * carrying musicVolume, e.g. called at 12:00:00 it fires at 12:00:10.
	 */
	public void scheduleVolumeRestore(int musicVolume) {
		Intent i = new Intent(this, SetVolumeBackReceiver.class);
		i.putExtra("musicVolume", musicVolume);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		Calendar cc = Calendar.getInstance();
		cc.setTimeInMillis(System.currentTimeMillis());
		cc.add(Calendar.SECOND, 10);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cc.getTimeInMillis(), pi);
	}

	/**
	 * A responseCode of -1 goes on to startStream with whatever streamUrl now holds, which
	 * setStreamUrl can change; any other code closes the connect dialog and counts as a station
	 * error.
	 */
	@Override
	public void onTaskResult(int result, int responseCode) {
		if (responseCode == -1) {
			startStream();
		} else {
			connectDialog.dismiss();
			handleStationError();
		}

	}

	/**
	 * Result -1 starts the connection check on the unproxied URL, the notification and call-state
	 * listening, as startPlayback does; 0 is a station error; other values only close the connect
	 * dialog.
	 */
	public void onPlaybackResult(int result) {
		connectDialog.dismiss();
		switch (result) {
		case -1:
			startConnectionCheck(orgUrl);
			showNotification();
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			break;
		case 0:
			handleStationError();
			break;
		default:
			break;
		}

	}

	public void setStreamUrl(String url) {
		streamUrl = url;
	}

	public Station getStation() {
		return station;
	}

	public int getStationIconRes() {
		return stationIconRes;
	}

	/**
	 * Reached from onPrepared; when not prepared it only closes the connect dialog.
	 */
	public void startPlayback() {
		if (!PlayRadio.prepared) {
			Log.e(TAG, "play - not prepared");
			connectDialog.dismiss();
		} else {
			play.start();
			connectDialog.dismiss();
			showNotification();
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Cancelling the connect dialog stops everything and slides the button back to the play image.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		stopPlayback();
		animateButton(R.drawable.play_button);
	}

	/**
	 * Yes button of the back-key dialog: stops playback and closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		stopPlayback();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_button:
			openChat();
			break;
		case R.id.player_button:
			// The player button toggles on the playing flag: idle shows the stop image and
			// connects, playing shows the play image and stops.
			if (!playing) {
				animateButton(R.drawable.stop_button);
				connectStream();
			} else {
				animateButton(R.drawable.play_button);
				stopPlayback();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.player);
		// The new layout's views are set up as in onCreate, and the fragment moves into it.
		((AdView) findViewById(R.id.ad)).loadAd(new com.google.ads.AdRequest());
		// 0 means the reflective icon lookup in onCreate failed, so the layout's default
		// background stays.
		if (stationIconRes != 0) {
			((ImageView) findViewById(R.id.station_bg)).setImageResource(stationIconRes);
		}
		// The drawable is read from the old button before playerButton is reassigned, so the
		// current play or stop image carries over.
		Drawable buttonImage = playerButton.getDrawable();
		playerText = (TextView) findViewById(R.id.player_text);
		playerText.setText(String.format(getString(R.string.listening_to), station.name));
		playerText.setSelected(true);
		playerButton = (ImageButton) findViewById(R.id.player_button);
		playerButton.setImageDrawable(buttonImage);
		playerButton.setOnClickListener(this);
		findViewById(R.id.chat_button).setOnClickListener(this);
		if (playerFragment != null) {
			// Detaching and reattaching rebuilds the fragment's view inside the new layout.
			getSupportFragmentManager().beginTransaction().detach(playerFragment).attach(playerFragment).commit();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.player);

		final AdView adView = (AdView) findViewById(R.id.ad);
		adView.loadAd(new com.google.ads.AdRequest());

		slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		Bundle extras = getIntent().getExtras();
		// Only an intent whose alarm extra is true plays the alarm station; every other launch
		// plays the selected station.
		if (extras != null) {
			boolean fromAlarm = extras.getBoolean("com.example.alarm");
			if (fromAlarm) {
				station = ESRadios.getAlarmStation();
			} else {
				station = ESRadios.getSelectedStation();
			}
		} else {
			station = ESRadios.getSelectedStation();
		}

		try {
			StationIcons icons = new StationIcons();
			// The station's icon string names a static int field of StationIcons read by
			// reflection; any failure, such as no such field, is printed and leaves stationIconRes
			// at 0.
			stationField = station.icon;
			// the station's icon resource is looked up by field name
			Field field = icons.getClass().getDeclaredField(stationField);
			stationIconRes = field.getInt(null);
			((ImageView) findViewById(R.id.station_bg)).setImageResource(stationIconRes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> dimensions = new HashMap<String, String>();

		dimensions.put("listened_stations", station.name);
		// Each opening logs a "read" event with the station name.
		ParseAnalytics.trackEvent("read", dimensions);

		playerText = (TextView) findViewById(R.id.player_text);
		playerText.setText(String.format(getString(R.string.listening_to), station.name));
		playerText.setSelected(true);

		playerButton = (ImageButton) findViewById(R.id.player_button);
		playerButton.setOnClickListener(this);

		ImageButton chatButton = (ImageButton) findViewById(R.id.chat_button);
		chatButton.setOnClickListener(this);

		Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

		// On a fresh start the fragment is added only when the layout has the container; on
		// recreation the fragment manager has restored it, so it is looked up.
		if (icicle == null) {
			// Check that the activity is using the layout version with
			// the fragment_container FrameLayout
			if (findViewById(R.id.fragmented_container) != null) {
				// Create a new Fragment to be placed in the activity layout
				playerFragment = new PlayerFragment();

				// Add the fragment to the 'fragment_container' FrameLayout
				getSupportFragmentManager().beginTransaction().add(R.id.fragmented_container, playerFragment)
						.commit();
			}
		} else {
			playerFragment = (PlayerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragmented_container);
		}

		// startStream reads sdk and connectStream acquires wifiLock, so both must be set before
		// connectStream below.
		sdk = Integer.valueOf(Build.VERSION.SDK);
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock("my_lock");

		connectStream();

		initPhoneListener();

		sleepTimerSet = false;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retorno = null;
		switch (id) {
		case 0:
			Calendar now = null;
			if (!sleepTimerSet) {
				now = Calendar.getInstance();
				sleepHour = now.get(Calendar.HOUR_OF_DAY);
				sleepMinute = now.get(Calendar.MINUTE);
			}
			retorno = new TimePickerDialog(this, this, sleepHour, sleepMinute, true);
			break;
		}
		return retorno;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.player_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A playlist download still in progress is cancelled.
		if (plRes != null) {
			plRes.cancel(true);
		}
		// A sleep timer still pending would otherwise run on the destroyed activity.
		if (sleepTimer != null) {
			sleepTimer.cancel();
		}
		super.onDestroy();
		stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.w(TAG, "onError(" + what + ", " + extra + ")");

		connectDialog.dismiss();

		// The extra code picks the handling: -11 and Integer.MIN_VALUE stop and show a time-out
		// message, -4 stops and shows an unsupported message.
		switch (extra) {
		case -11:
		case Integer.MIN_VALUE:
			stopPlayback();
			showErrorDialog(getString(R.string.time_out_error));
			break;
		case -4:
			stopPlayback();
			showErrorDialog(getString(R.string.not_supported));
			break;
		// With extra 0, what -38 is ignored while not prepared; every other case 0 falls through
		// to the default station-error path.
		case 0:
			// error -38 before the player is prepared is ignored
			if (what == -38) {
				if (!prepared) {
					break;
				}
			}
		default:
			handleStationError();
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while playing asks first, with onClick(DialogInterface, int) as the yes handler; a
		// repeated key or back while idle gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && playing) {
			new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.stop_player)
					.setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sleep mode opens dialog 0, chat opens ChatView, and every item is reported handled.
		switch (item.getItemId()) {
		case R.id.sleep_mode:
			showDialog(0);
			break;
		case R.id.chat:
			openChat();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// A running log collection and the loading dialog are dropped when the activity leaves the
		// foreground.
		cancelLogTask();
		dismissLoadingDialog();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// play is set only on the MediaPlayer path, so only then are the flag set and the
		// connection check started; startPlayback then checks the flag.
		if (play != null) {
			PlayRadio.prepared = true;
			startConnectionCheck(orgUrl);
		}
		startPlayback();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		sleepHour = hourOfDay;
		sleepMinute = minute;

		if (sleepTimer != null) {
			sleepTimer.cancel();
		}

		sleepTimer = new Timer();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);

		Calendar now = Calendar.getInstance();
		// A time already past today moves to tomorrow, e.g. choosing 01:30 at 23:00 fires 2.5
		// hours later.
		if (now.after(cal)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		createSleepTask();
		sleepTimer.schedule(sleepTask, cal.getTime());

		// The delay is measured from the same now used above, so the toast matches the schedule;
		// sleepTimerSet makes the picker reopen at this time.
		long diffMillis = cal.getTime().getTime() - now.getTime().getTime();
		String dateDiff = DateUtils.formatDuration(diffMillis);
		sleepTimerSet = true;
		Toast.makeText(this, String.format(getString(R.string.going_to_sleep), dateDiff), Toast.LENGTH_SHORT).show();
	}
}
