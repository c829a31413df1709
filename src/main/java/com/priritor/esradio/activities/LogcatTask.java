/*
 * Collects a log report off the UI thread. onPreExecute shows PlayRadio's loading dialog, and
 * doInBackground runs logcat as a child process and buffers its output line by line.
 * onPostExecute, back on the UI thread, stores the output and the report on PlayRadio and opens a
 * chooser for its email intent.
 */
package com.priritor.esradio.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.priritor.esradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads "logcat -d" with the given arguments, then sends deviceInfo and the log (deviceInfo alone
 * when logcat failed) through PlayRadio's e-mail intent.
 */
class LogcatTask extends AsyncTask<ArrayList<String>, Void, String> {
	private final PlayRadio radio;

	LogcatTask(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	protected void onPreExecute() {
		radio.showLoadingDialog(radio.getString(R.string.collecting_log));
	}

	@Override
	protected String doInBackground(ArrayList<String>... args) {
		ArrayList<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-d");
		// args[0] goes after "-d", e.g. ["-v", "time"] gives "logcat -d -v time"; "-d" makes
		// logcat dump and exit, so the read loop ends.
		command.addAll(args[0]);
		try {
			Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line).append('\n');
			}
			reader.close();
			return log.toString();
		} catch (IOException e) {
			// null tells onPostExecute that no log could be read.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String log) {
		radio.dismissLoadingDialog();
		radio.logOutput = log;
		// With a null log the report is deviceInfo alone, rather than deviceInfo followed by the
		// text "null".
		radio.errorReport = log == null ? radio.deviceInfo : radio.deviceInfo + log;
		radio.email.putExtra(Intent.EXTRA_TEXT, radio.errorReport);
		radio.startActivity(Intent.createChooser(radio.email, radio.getString(R.string.send_report)));
	}
}
