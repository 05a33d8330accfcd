/*
 * Handles download-manager broadcasts: when a download completes it looks up that download's local
 * file and, if the name contains "SoundShowBar", opens the package installer on it. When the
 * download notification is clicked, it removes the clicked downloads and shows a toast.
 */
package cn.selretra.soundshowbar.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.selretra.soundshowbar.utils.ToastUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver
{
	private static final String TAG = "DownloadReceiver";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		intent.getAction();
		Log.e(TAG, "正在执行onReceive方法。。。");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
		{
			DownloadManager.Query query = new DownloadManager.Query();
			// The id defaults to 0 when the extra is absent, and the query filters on that id, so
			// moveToFirst finds a row only if a download with that id exists.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			query.setFilterById(id);
			Cursor c = manager.query(query);
			if (c.moveToFirst())
			{
				String local = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				if (local != null && local.contains("SoundShowBar"))
				{
					instarllNewApk(local, context);
				}
			}
			c.close();
		} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction()))
		{
			long ids[] = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			// 点击通知栏取消下载
			manager.remove(ids);
			ToastUtils.show(context, "已经取消下载");
		}
	}

	private void instarllNewApk(String local, Context context)
	{

		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(local)), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from a receiver context rather than
		// from an activity.
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
		System.out.println("53 :" + local);
	}
}
