/*
 * Downloads a URL over HttpURLConnection into a file in the app cache directory or in a
 * package-named folder on external storage, and reports progress and completion to registered
 * listeners. With a temporary file, the bytes go first to the name with a tmp suffix and are
 * copied to the final name after the read loop ends. cancel sets a volatile flag that the loop
 * checks, so another thread can stop a running download.
 */
package com.peldabex.notification;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;

public class FileLoader
{
	/**
	 * Turns on timing and URL logging in DownloadFromUrl.
	 */
	public static boolean _DEBUG = false;

	/**
	 * Written by cancel and read on the download thread; volatile makes the write visible there
	 * without locking.
	 */
	volatile boolean mCanceled = false;

	/**
	 * Being a HashSet, a listener added twice is notified once, and listeners are notified in no
	 * fixed order.
	 */
	private Set<IFileLoaderListener> listeners = new HashSet<IFileLoaderListener>();

	public void addListener(IFileLoaderListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IFileLoaderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the absolute path of the finished file, or null if the download was cancelled, in
	 * which case the partial file is deleted. toCash selects the cache directory instead of
	 * external storage.
	 */
	public  String DownloadFromUrl(String url, String destFileName, Context context, boolean isTmpFile, boolean toCash) throws Exception {

		File file = null;
		if (isTmpFile)
			file = getTmpFilebyFileByName(context, destFileName, true, toCash);
		else
			file = getFilebyFileByName(context, destFileName, true, toCash);

		URL fileUrl = new URL(url);

		long milliseconds = 0;
		if (_DEBUG) {
			milliseconds = System.currentTimeMillis();
			Log.d("FileLoader", "download begining");
			Log.d("FileLoader", "download url:" + fileUrl);
			Log.d("FileLoader", "downloaded tmpFile name:" + destFileName);
		}
		/* Open a connection to that URL. */
		HttpURLConnection ucon = (HttpURLConnection) fileUrl.openConnection();
		ucon.setUseCaches(false);
		ucon.setDoInput(true);

		// fall back to 5 MB when the server sends no length
		int lenghtOfFile = ucon.getContentLength();
		if (lenghtOfFile <= 0)
			lenghtOfFile = 5 * 1024 * 1024;

		/* Define InputStreams to read from the URLConnection. */
		InputStream is = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		int downloaded = 0;
		int downloaded_cache = 0;
		
		// report progress every 100 KB or every percent, whichever is larger
        int breakpoint = 102400;
        // With the 5 MB fallback, onePercent is 52428 bytes, which is below 102400, so reports
        // come about every 100 KB. For a 50 MB file onePercent is 524288 and becomes the step.
        int onePercent = lenghtOfFile / 100;
        
        if(onePercent > breakpoint)
            breakpoint = onePercent;
        
		/*
		 * Read bytes to the Buffer until there is nothing more to read(-1).
		 */
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = bis.read(buffer)) != -1) {
				// The flag is checked after each read, so a cancel takes effect at the next chunk
				// of up to 1 KB, and the finally block still closes the streams and the
				// connection.
				if (mCanceled) {
					file.delete();
					return null;
				}
				downloaded_cache += length;
				bos.write(buffer, 0, length);
				// downloaded grows only when a batch reaches breakpoint, so a final batch smaller
				// than breakpoint is not counted before notifyFinished.
				if (downloaded_cache >= breakpoint) {
					downloaded += downloaded_cache;
					float percent = (float) downloaded / (float) lenghtOfFile;
					notifyProgress(percent, downloaded);
					downloaded_cache = 0;
				}
			}
			bos.close();
		} catch (OutOfMemoryError e) {
			// The OutOfMemoryError is rethrown as a plain Exception, so callers that catch
			// Exception also see it.
			throw new Exception();
		} finally {
			fos.close();
			bis.close();
			ucon.disconnect();
		}

		if (_DEBUG)
			Log.d("FileLoader",
					"download ready in"
							+ ((System.currentTimeMillis() - milliseconds) / 1000)
							+ " sec");

		// For a tmp download the bytes are copied to the final name, and the tmp file is left
		// where it is.
		File realFile = null;
		if (isTmpFile) {
			realFile = getFilebyFileByName(context, destFileName, true, toCash);
			copy(file, realFile);
		} else
			realFile = file;

		notifyFinished(realFile.getAbsolutePath());
		return realFile.getAbsolutePath();
	}

	/**
	 * Converts the 0..1 fraction to a whole percent by truncation, so 0.457 becomes 45.
	 */
	public void notifyProgress(float progress, int downloaded) {
		for (IFileLoaderListener item : listeners) {
			item.progress((int) (100 * progress), downloaded);
		}
	}

	public void notifyFinished(String fileName) {
		for (IFileLoaderListener item : listeners) {
			item.finished(fileName);
		}
	}

	private static File getDirDirectory(Context context, boolean toCash) {
		File file = null;
		if(toCash)
		{
			file = context.getCacheDir();
		}
		else
		{
			file = Environment.getExternalStorageDirectory();
			file = new File(file, context.getPackageName());
			if (!(file.exists()))
				file.mkdir();
		}
		
		return file;

	}

	public void cancel() {
		mCanceled = true;
	}

	/**
	 * Resolves fileName inside the chosen directory and, when asked, creates it as an empty file.
	 */
	public static File getFilebyFileByName(Context context, String fileName, boolean mkNewDirIfNotExist, boolean saveInCash)
			throws IOException {
		File file = getDirDirectory(context, saveInCash);

		file = new File(file, fileName);

		if (!(file.exists()) && mkNewDirIfNotExist)
			file.createNewFile();

		return file;
	}

	/**
	 * Works like getFilebyFileByName but appends tmp to the name, so app.apk becomes app.apktmp.
	 */
	public static File getTmpFilebyFileByName(Context context, String fileName, boolean mkNewDirIfNotExist, boolean saveInCash)
			throws IOException {
		File file = getDirDirectory(context, saveInCash);

		file = new File(file, fileName + "tmp");

		if (!(file.exists()) && mkNewDirIfNotExist)
			file.createNewFile();

		return file;
	}

	/**
	 * Copies the whole file with channel transferTo, writing over dst, and closes both streams in
	 * finally.
	 */
	public static void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			outStream.close();
		}
	}

}
