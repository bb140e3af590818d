/*
 * Checks a remote service for a newer app version, downloads the package to external storage on a
 * worker thread, and passes it to the system installer only when its signing certificates match
 * the running app. One process-wide instance holds the latest caller's context, the last fetched
 * update status and a preferences editor. checkForUpdate must run before downloadUpdate or
 * blockApplication, since both read the status it stores. blockApplication saves a "blocked" flag
 * with the newer version string, and unblockApplication clears them once no newer version is
 * found.
 */
package com.tech.golosomenyalka.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.UpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateHelper {
	private static UpdateHelper updateHelper;
	private Context context;
	/**
	 * Set only by checkForUpdate; downloadUpdate reads its link and blockApplication its version.
	 */
	private UpdateStatus updateStatus;
	private SharedPreferences.Editor editor;
	private boolean downloading = false;

	/**
	 * Shows a toast for what 0 (the download started) or any other code (it failed), on the thread
	 * that created the handler, because the worker thread sends messages instead of showing toasts
	 * itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
		}
	};

	private UpdateHelper(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The lock is taken only while the instance is still null, and the second null test stops two
	 * racing callers from both constructing it. Later calls only swap in the new context, so the
	 * most recent caller's context is used for toasts and startActivity.
	 */
	public static UpdateHelper getInstance(Context context) {
		if (updateHelper == null) {
			synchronized (UpdateHelper.class) {
				if (updateHelper == null) {
					updateHelper = new UpdateHelper(context);
				}
			}
		} else {
			updateHelper.context = context;
		}
		return updateHelper;
	}

	/**
	 * A package that is missing, cannot be parsed or is signed differently is deleted and nothing
	 * is shown to the user.
	 */
	public void installUpdate() {
		File apkFile = new File(Environment.getExternalStorageDirectory() + "/voicechanger/"
				+ "voicechanger.apk");
		if (!hasMatchingSignature(apkFile)) {
			if (apkFile.exists())
				apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true only when both the archive and the installed app report at least one signature
	 * and the two sets are equal, so order and duplicates do not matter. Any exception yields
	 * false.
	 */
	private boolean hasMatchingSignature(File apkFile) {
		try {
			if (!apkFile.exists())
				return false;
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Example: installed "1.2" and remote "1.3" give 1.3 > 1.2, so true. If reading or parsing the
	 * remote version throws, newVersion stays 0 and no update is reported.
	 */
	public boolean checkForUpdate() {
		String version = AppManager.getApplicationVersion(context);
		if (AppManager.checkInternetConnection(context)) {
			updateStatus = RemoteService.getInstance().getUpdateStatus();
			float newVersion = 0;
			try {
				newVersion = Float.valueOf(updateStatus.getVersion());
			} catch (Exception e) {
			}
			if (newVersion > Float.valueOf(version)) {
				return true;
			} else {
				unblockApplication();
			}
		} else {
			unblockApplication();
		}
		return false;
	}

	public void downloadUpdate() {
		// The downloading flag makes a repeated tap show a toast instead of starting a second thread.
		// Both success and failure reset it.
		if (downloading)
			Toast.makeText(context, R.string.already_downloading, Toast.LENGTH_LONG).show();
		else if (AppManager.checkInternetConnection(context)) {
			// Set before the thread starts, so a tap while it runs reaches the toast branch above.
			downloading = true;
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(0);
					String link = updateStatus.getLink();
					HttpURLConnection connection = null;
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						URL url = new URL(link);
						connection = (HttpURLConnection) url.openConnection();
						connection.connect();
						String sdCardPath = Environment.getExternalStorageDirectory() + "/voicechanger/";
						File folder = new File(sdCardPath);
						// An existing folder is left as is.
						folder.mkdirs();
						File outputFile = new File(folder, "voicechanger.apk");
						// Removing the old file first means the stream writes a fresh package.
						if (outputFile.exists()) {
							outputFile.delete();
						}
						fos = new FileOutputStream(outputFile);
						is = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						// read returns -1 at end of stream, which ends the 1024-byte copy loop.
						while ((bytesRead = is.read(buffer)) > 0) {
							fos.write(buffer, 0, bytesRead);
						}
						// Closed before the check so every byte is on disk when the package
						// manager parses the file.
						fos.close();
						// Throwing sends a mismatch down the same path as a network failure: error
						// toast and file deletion.
						if (!hasMatchingSignature(outputFile)) {
							throw new Exception("Update package signature mismatch");
						}
						// installUpdate checks the signature again before starting the installer.
						downloading = false;
						installUpdate();
					} catch (Exception e) {
						downloading = false;
						handler.sendEmptyMessage(1);
						// Removes a partial or rejected package so installUpdate never finds it
						// later.
						File updateFile = new File(Environment.getExternalStorageDirectory() + "/voicechanger/", "voicechanger.apk");
						if (updateFile.exists()) {
							try {
								updateFile.delete();
							} catch (Exception e1) {
							}
						}
					} finally {
						// Closed on success and on failure alike; closing fos a second time does
						// nothing.
						try {
							if (fos != null)
								fos.close();
						} catch (Exception e) {
						}
						try {
							if (is != null)
								is.close();
						} catch (Exception e) {
						}
						if (connection != null)
							connection.disconnect();
					}
				}
			}).start();
		} else
			Toast.makeText(context, R.string.download_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Needs updateStatus from an earlier checkForUpdate call.
	 */
	public void blockApplication() {
		if (editor != null) {
			editor.putBoolean("blocked", true);
			editor.putString("new_version", updateStatus.getVersion());
			editor.commit();
		}
	}

	/**
	 * The default "-1" marks that no version was saved; any saved version clears both keys and
	 * deletes the downloaded package. Example: saved "1.3" parses to 1.3, which is not -1, so the
	 * cleanup runs.
	 */
	public void unblockApplication() {
		String sdCardPath = Environment.getExternalStorageDirectory() + "/voicechanger/";
		File folder = new File(sdCardPath);
		File updateFile = new File(folder, "voicechanger.apk");
		float currentVersion = Float.valueOf(AppManager.getApplicationVersion(context));
		SharedPreferences prefs = context.getSharedPreferences("voicechanger", Context.MODE_PRIVATE);
		float newVersion = Float.valueOf(prefs.getString("new_version", "-1"));
		if (newVersion != -1) {
			editor.remove("blocked");
			editor.remove("new_version");
			editor.commit();
			if (updateFile.exists())
				updateFile.delete();
		}
	}

	/**
	 * Builds the dialog from the passed context, not the stored one. It cannot be cancelled, so
	 * the user must either download or exit the app.
	 */
	public void createUpdateDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogItem = inflater.inflate(R.layout.dialog, null);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(false);

		TextView textView = (TextView) dialogItem.findViewById(R.id.alert_text);
		textView.setText(R.string.update_found);
		View okButton = dialogItem.findViewById(R.id.alert_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                downloadUpdate();
			}
		});
		View cancelButton = dialogItem.findViewById(R.id.alert_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                VoicechangerApplication.exitApplication();
			}
		});

		dialog.setContentView(dialogItem);
		dialog.show();
	}
}
