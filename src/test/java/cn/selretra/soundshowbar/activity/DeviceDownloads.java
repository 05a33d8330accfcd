package cn.selretra.soundshowbar.activity;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The device's DownloadManager as an app that targets SDK 22 sees it, where Robolectric's own
 * shadow falls short: a public folder of any name is made (legacy external storage; Robolectric
 * always applies the SDK 29 rule, standard folders only), and a query tells each download's local
 * file name (Robolectric leaves it out).
 */
public final class DeviceDownloads {

	private DeviceDownloads() {
	}

	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
			}
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	@Implements(DownloadManager.class)
	public static class Manager extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor rows = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
					DownloadManager.COLUMN_LOCAL_FILENAME });
			try (Cursor found = super.query(query)) {
				while (found.moveToNext()) {
					long id = found.getLong(found.getColumnIndex(DownloadManager.COLUMN_ID));
					ShadowRequest request = Shadow.extract(getRequest(id));
					rows.addRow(new Object[] { id, request.getUri(), request.getDestination().getPath() });
				}
			}
			return rows;
		}
	}
}
