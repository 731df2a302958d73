/*
 * Clears the app's in-memory caches and model preferences on a background thread, then deletes
 * everything under the app's cache and files directories. The task holds the application only to
 * reach those caches and directories.
 */
package com.dorvania.app.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dorvania.app.YublAndroidApp;

import java.io.File;

public final class LogoutTask extends AsyncTask<Void, Void, Void>
{
	final YublAndroidApp app;


	public LogoutTask(@NonNull YublAndroidApp app)
	{
		this.app = app;
	}

	@Override
	protected Void doInBackground(Void... ignore)
	{
		app.getCache().clear();
		app.getBitmapCache().clear();
		app.getBuildFlavour().clearModelPreferences(app);

		File cacheDir = app.getCacheDir();
		deleteFiles(cacheDir);

		File filesDir = app.getFilesDir();
		deleteFiles(filesDir);

		return null;
	}

	/**
	 * Recurses depth-first so that a directory's contents are removed before the directory itself,
	 * since File.delete only removes empty directories.
	 */
	private void deleteFiles(@NonNull File dir)
	{
		final File[] files = dir.listFiles();
		final int totalFiles = files.length;
		for (int n = 0; n < totalFiles; n++) {
			if (files[n].isDirectory()) {
				deleteFiles(files[n]);
			}
			files[n].delete();
		}
	}
}
