/*
 * App update flow. checkVersion asks the update URL about this package and version and turns the
 * reply into a status code, plus version info when an update exists. updateAppVersionCheck only
 * reports that result. updateAppVersion passes the code to installListener and, when info came
 * back, shows a dialog whose update button starts downloadApp. The download saves the APK in a
 * ppsgame folder on external storage and opens the system installer. installListener is shared
 * state: cancel, SD card and download failures report to whichever listener was set last.
 */
package com.ixlero.sdk.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 版本更新服务：检查新版本，提示更新，下载安装包并开始安装
 */
public class UpdateAppService {

	/**
	 * Created lazily; its fields outlive the activities that start an update.
	 */
	private static UpdateAppService instance;

	/** 更新结果回调，可被setInstallUpdateCallBackListener替换 */
	private UpdateAppCallBackListener<Integer> installListener;

	/** 下载回调：android-async-http只以弱引用持有它，由单例保持到下载结束 */
	private FileAsyncHttpResponseHandler downloadHandler;

	/**
	 * Private, so all callers go through getInstance and share one installListener.
	 */
	private UpdateAppService() {
	}

	/**
	 * Synchronized so concurrent first calls still get a single instance.
	 */
	public static synchronized UpdateAppService getInstance() {
		if (instance == null) {
			instance = new UpdateAppService();
		}
		return instance;
	}

	/**
	 * 只检查新版本，结果：12没有新版本，16强制更新，17推荐更新（附版本信息），15检查失败
	 */
	public void updateAppVersionCheck(Context context, UpdateAppCallBackListener<PPSNewAppVersionInfo> listener) {
		checkVersion(context, listener);
	}

	/**
	 * 检查新版本，有新版本时弹出更新提示，确认后下载并安装
	 */
	public void updateAppVersion(final Context context, UpdateAppCallBackListener<Integer> listener) {
		// Set before the check because the reply callback reads it. It is called without a null
		// check, so it must be non-null whenever an update code is reported.
		installListener = listener;
		checkVersion(context, new UpdateAppCallBackListener<PPSNewAppVersionInfo>() {
			@Override
			public void asynCallBack(int requestCode, PPSNewAppVersionInfo dataResult) {
				// The status code is passed on first and the dialog follows. For example, a forced
				// update reports its code and then shows a dialog with no cancel button.
				installListener.asynCallBack(requestCode, null);
				// Only the two update codes carry info, so "none" and "failure" stop here.
				if (dataResult != null) {
					showUpdateDialog(context, dataResult);
				}
			}
		});
	}

	public void setInstallUpdateCallBackListener(UpdateAppCallBackListener<Integer> listener) {
		installListener = listener;
	}

	/**
	 * 向更新服务查询本游戏是否有新版本
	 */
	private void checkVersion(Context context, final UpdateAppCallBackListener<PPSNewAppVersionInfo> callBack) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("package", context.getPackageName());
		params.put("version", DeviceInfo.getAppVersion(context));
		client.get(PPSGameApi.UpdateAppUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (PPSConfigManager.isDebug) {
					Log.i("pps-sdk", "版本更新：" + response);
				}
				try {
					// Any other code counts as a check failure, not as "no update".
					if (!"A00000".equals(response.getString("code"))) {
						callBack.asynCallBack(PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE, null);
						return;
					}
					JSONObject data = response.optJSONObject("data");
					// A missing data object or version field means there is no update.
					if (data == null || !data.has("version")) {
						callBack.asynCallBack(PPSResultCode.PPSUPDATESTATUS_NONE, null);
						return;
					}
					PPSNewAppVersionInfo info = new PPSNewAppVersionInfo();
					info.version = data.getString("version");
					// url is required: a reply with a version but no url falls into the catch and
					// is reported as a check failure.
					info.downloadUrl = data.getString("url");
					// force must be exactly 1; force=2, or no force field, gives a recommended
					// update.
					info.isForce = data.optInt("force", 0) == 1;
					info.description = data.optString("desc", "");
					callBack.asynCallBack(info.isForce ? PPSResultCode.PPSUPDATESTATUS_FORCES_LOADING
							: PPSResultCode.PPSUPDATESTATUS_RECOMMEND_LOADING, info);
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.asynCallBack(PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE, null);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (PPSConfigManager.isDebug) {
					Log.i("pps-sdk", "版本更新检查失败");
				}
				// JsonHttpResponseHandler sends both network errors and non-JSON bodies here, so
				// both report a check failure.
				callBack.asynCallBack(PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE, null);
			}
		});
	}

	/**
	 * 更新提示：强制更新只有“更新”，推荐更新还有“取消”
	 */
	private void showUpdateDialog(final Context context, final PPSNewAppVersionInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The version fills the placeholder in the title format string.
		builder.setTitle(String.format(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_update_title"), info.version));
		builder.setMessage(info.description);
		// The dialog can't be cancelled, so the buttons are the only way out; for a forced update
		// that means downloading.
		builder.setCancelable(false);
		builder.setPositiveButton(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_update_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApp(context, info);
					}
				});
		if (!info.isForce) {
			builder.setNegativeButton(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_update_cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel is the only button that reports a code. Choosing update
							// reports nothing unless the download fails or the SD card is missing.
							installListener.asynCallBack(PPSResultCode.PPSUPDATESTATUS_CANCEL_UPDATE, null);
						}
					});
		}
		builder.create().show();
	}

	/**
	 * 下载安装包到SD卡的ppsgame目录并开始安装
	 */
	private void downloadApp(final Context context, PPSNewAppVersionInfo info) {
		// When the check fails, no progress dialog is shown and nothing is written.
		if (!GeneraryUsing.verifyUnmountedSDCard()) {
			installListener.asynCallBack(PPSResultCode.PPSUPDATESTATUS_UNMOUNTED_SDCARD, null);
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ppsgame");
		// Creates the folder and any missing parents; a folder that already exists is left as it
		// is.
		dir.mkdirs();
		// A URL ending in game-1.2.apk saves as game-1.2.apk, while one ending in /download, or
		// with no path, saves as the package name plus .apk.
		String fileName = Uri.parse(info.downloadUrl).getLastPathSegment();
		if (fileName == null || !fileName.endsWith(".apk")) {
			fileName = context.getPackageName() + ".apk";
		}
		final File apk = new File(dir, fileName);

		// The dialog can't be cancelled, so it stays until the success or failure callback
		// dismisses it.
		final PPSProgressDialog progressDialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_update_downloading"));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(info.downloadUrl, downloadHandler = new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onSuccess(File file) {
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opening the file URI with the package-archive type hands the APK to the system
				// installer.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK is needed because context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable e, File file) {
				progressDialog.dismiss();
				// A download failure reuses the check-failure code.
				installListener.asynCallBack(PPSResultCode.PPSUPDATESTATUS_CHECK_FAILURE, null);
			}
		});
	}
}
