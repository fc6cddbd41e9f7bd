/*
 * Checks a server for a newer app build on a background thread and, if one is offered, shows an
 * upgrade dialog on the UI thread. onCreate posts the bundle id, version name and version code,
 * then parses the JSON reply. Result 2 leads to a dialog with no cancel button, and any other
 * nonzero result leads to one that can be dismissed. Choosing upgrade calls _doUpdate, which
 * either opens the returned URL or downloads update.apk, checks it against the running app, and
 * hands it to the installer. The pd field carries the progress dialog from the UI thread into the
 * download thread.
 */
package com.privirix.sdk.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager extends QCAddition
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		new Thread(new Runnable()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void run()
			{
				// The URL comes from manifest data under VERSION_MANAGER_URL, and all of this runs
				// on a new thread so the network round trip stays off the thread that called
				// onCreate.
				String checkURL = ToolUtil.FindManifestData("VERSION_MANAGER_URL");
				String bundleId = ToolUtil.GetBundleIdentifier();
				String version = ToolUtil.GetBundleVersion();
				int versionCode = ToolUtil.GetBundleVersionCode();

				QCLogger.i(String.format("start check update %s?bundle_id=%s&version=%s&version_code=%d", checkURL, bundleId, version, versionCode));

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new KeyValuePair("bundle_id", bundleId));
				nvps.add(new KeyValuePair("version", version));
				nvps.add(new KeyValuePair("version_code", String.valueOf(versionCode)));

				// The three logged values go out as POST form fields; a null or empty reply ends
				// the check with no dialog.
				String res = ToolUtil.ToWebService(checkURL, "POST", nvps);

				QCLogger.i("check update res is " + res);

				if ((res != null) && (res.length() != 0))
				{
					Map<String, String> resultInfo = ToolUtil.ParseJsonToMap(res);
					if (resultInfo.containsKey("result"))
					{
						// A result of 0 means no update; 2 selects the forced dialog and every
						// other nonzero value, such as 1, selects the normal one.
						int result = Integer.parseInt(resultInfo.get("result"));
						if (result != 0)
						{
							QCLogger.i("check update result" + result);
							String updateVersion = resultInfo.get("ver");
							String updateType = resultInfo.get("update_type");
							String updateFile = resultInfo.get("update_url");
							String title = String.format("发现有新的版本：%s", updateVersion);
							String desc = "有新版本更新了";

							try
							{
								// If decoding throws, desc keeps the default assigned above, so
								// the dialog always has a message.
								if(resultInfo.containsKey("desc")) {
									desc = URLDecoder.decode(resultInfo.get("desc"), "UTF-8");
								}
								else {
									desc = "有新版本更新了";
								}
							}
							catch (Exception e)
							{

							}

							if (result == 2) {
								doForceUpdate(title, desc, updateType, updateFile);
							}
							else {
								doNormalUpdate(title, desc, updateType, updateFile);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * With only upgrade and exit buttons, the user has to update or quit; it runs via
	 * runOnUIThread because the caller is the worker thread.
	 */
	private void doForceUpdate(final String title, final String updateDesc, final String updateType, final String updateFile)
	{
		ToolUtil.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(ToolUtil.currentActivity)
						.setTitle(title)
						.setMessage(updateDesc)
						.setPositiveButton("升级", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								_doUpdate(updateType, updateFile);
							}
						})
						.setNegativeButton("退出", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Exit ends the whole process with status 0, not just the current
								// activity.
								System.exit(0);
							}
						})
						.show();
			}
		});
	}

	/**
	 * Works like doForceUpdate but adds a neutral cancel button that only dismisses the dialog, so
	 * the app keeps running on the old version.
	 */
	private void doNormalUpdate(final String title, final String updateDesc, final String updateType, final String updateFile)
	{
		ToolUtil.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(ToolUtil.currentActivity)
						.setTitle(title)
						.setMessage(updateDesc)
						.setPositiveButton("升级", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								_doUpdate(updateType, updateFile);
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setNegativeButton("退出", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								System.exit(0);
							}
						})
						.show();
			}
		});
	}

	private void _doUpdate(String type, String url)
	{
		// The comparison ignores case, so "GOTO" also opens url in whatever activity views it; any
		// other type value is treated as a direct package download, and a null type throws here.
		if (type.equalsIgnoreCase("goto"))
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ToolUtil.currentActivity.startActivity(intent);
		}
		else
		{
			QCLogger.i("*** 开始下载自动更新");
			pd = new ProgressDialog(ToolUtil.currentActivity);
			pd.setTitle("正在下载");
			pd.setMessage("请稍候……");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back cannot close this dialog; the code dismisses it only in the failure branch,
			// while on success the activity is finished instead.
			pd.setCancelable(false);
			pd.show();

			// Thread(String) uses url as the thread name; the body reads the same url parameter
			// from the enclosing method.
			new Thread(url)
			{
				@Override
				public void run()
				{
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					InputStream is = null;
					FileOutputStream fileOutputStream = null;
					try
					{
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						// Progress is counted in kilobytes: a 2,560,000-byte package gives a max
						// of 2500, and after 1,024,000 bytes setProgress receives 1000.
						pd.setMax((int) (length / 1024));
						is = entity.getContent();

						File file = getFile();
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// read returns -1 only at end of stream, so a zero-length read writes
						// nothing and the loop continues.
						while ((ch = is.read(buf)) >= 0)
						{
							count += ch;
							fileOutputStream.write(buf, 0, ch);
							pd.setProgress((int) (count / 1024.0f));
						}
						is.close();
						fileOutputStream.close();
						// Made readable by all users so the installer, which runs as another app,
						// can open the file even when it sits in this app's private files
						// directory.
						file.setReadable(true, false);

						// 只安装与本应用包名、签名都相同的更新包
						PackageManager pm = ToolUtil.currentActivity.getPackageManager();
						// A null result means the file could not be parsed as a package, and it
						// goes to the catch block the same way as a name or signature mismatch.
						PackageInfo apk = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
						PackageInfo self = pm.getPackageInfo(ToolUtil.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
						if (apk == null || !self.packageName.equals(apk.packageName) || !Arrays.equals(self.signatures, apk.signatures))
						{
							throw new IOException("更新包校验失败");
						}

						// 自动跳转安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						ToolUtil.currentActivity.startActivity(intent);
						// Finishing the current activity after starting the installer leaves the
						// installer in front.
						ToolUtil.currentActivity.finish();
					}
					catch (Exception e)
					{
						QCLogger.i("下载失败了");
						e.printStackTrace();
						// Any failure, whether network, file or verification, closes the dialog
						// and whichever streams were opened; the downloaded file is left where it
						// is.
						pd.dismiss();
						try
						{
							if (is != null) is.close();
							if (fileOutputStream != null) fileOutputStream.close();
						}
						catch (IOException ignored) { }
					}
				}
			}.start();
		}
	}

	/**
	 * Uses update.apk in the external storage root when media is mounted, otherwise in the
	 * activity's files directory; the name never changes, so each download overwrites the previous
	 * file.
	 */
	private File getFile()
	{
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		}
		else
		{
			file = new File(ToolUtil.currentActivity.getFilesDir(), "update.apk");
			if (!file.exists())
			{
				// Creates the files directory if it is missing so the FileOutputStream in
				// _doUpdate can open the file.
				file.getParentFile().mkdirs();
			}
		}

		return file;
	}

	/**
	 * Assigned in _doUpdate just before the download thread starts, which then updates and
	 * dismisses it.
	 */
	ProgressDialog pd;
}
