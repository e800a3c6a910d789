/*
 * Process-wide static settings for the SDK: the init flag, debug flag, dev-server-id flag,
 * platform listener and an ad test flag. The static initializer reads the development property of
 * ppsgame/config.properties on external storage into adPostTest. setInitSDK marks the SDK ready
 * and also adds a launcher shortcut when none is found, then loads payment types for the
 * configured country. Other classes check isInitSDK() before doing work and call
 * verifyServerIdIsDev to choose where a server id is stored.
 */
package com.ixlero.sdk.platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * PPS配置管理类
 *
 */
public class PPSConfigManager {
	
	/**
	 * Set only through setInitSDK; PPSAdManager and setRoleIdAndServerId return INITSDKERROR while
	 * it is false.
	 */
	private static boolean isInitSDK = false;//pps sdk是否初始化
	
	public static boolean isDebug = false;//Debug 模式
	
	/**
	 * Starts true so verifyServerIdIsDev reads the manifest. Once the manifest yields false,
	 * lookups stop; a true value leads to a new read on each call.
	 */
	private static boolean isDev = true;//默认为开发模式

	private static PPSPlatformListener listener = null;//SDK 成果回调接口
	
	private static boolean adPostTest = false;//百度推广测试
	
	static{
		if(!GeneraryUsing.verifyUnmountedSDCard()){
			adPostTest = false;
		}
		
		File f = Environment.getExternalStorageDirectory();
		File appf=new File(f.getPath()+"/ppsgame");
		if(!appf.exists()){
			adPostTest = false;
		}else{
			File file = new File(appf.getPath() + "/config.properties");
			if(!file.exists()){
				adPostTest = false;
			}else{
				try (InputStream ins = new FileInputStream(file)) {
					Properties pro = new Properties();
					pro.load(ins);
					// A missing property defaults to "false". Boolean.valueOf gives true only for
					// "true" in any letter case, so "yes" counts as false.
					String isD = pro.getProperty("development", "false");
					adPostTest = Boolean.valueOf(isD);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 是否开启百度推广测试
	 * @return
	 */
	public static boolean adIsTest(){
		return adPostTest;
	}
	
	public static boolean isInitSDK() {
		return isInitSDK;
	}
	
	/**
	 * The flag is set first, so shortcut creation and payment loading run with the SDK already
	 * marked ready. The shortcut check repeats on every call.
	 */
	public static void setInitSDK(Context context,boolean isInitSDK) {
		PPSConfigManager.isInitSDK = isInitSDK;
		//添加快捷方式
		if(!PPSConfigManager.hasShortcut(context)){
			PPSConfigManager.createShortcut(context);
		}
		if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan){
			PPSPaymetManager.loadingTwPaymentType(context,null);
		}else{
			PPSPaymetManager.loadingPaymentType(context,null);
		}
	}

	/**
	 * 获取sdk监听器对象
	 * @return
	 */
	public static PPSPlatformListener getListener() {
		return listener;
	}

	/**
	 * 初始化sdk监听器对象
	 * @param listener
	 */
	public static void setListener(PPSPlatformListener listener) {
		PPSConfigManager.listener = listener;
	}
	
	public static boolean isDev() {
		return isDev;
	}

	public static void setDev(boolean isDev) {
		PPSConfigManager.isDev = isDev;
	}
	
	/**
	 * 验证角色id与服务器id
	 * @param context
	 * @param roleId
	 * @param serverId
	 */
	public static int setRoleIdAndServerId(Context context,String roleId,String serverId){
		// roleId is checked before serverId. A valid role with a bad server id leaves ROLE_ID
		// updated and still returns SERVERIDERROR.
		if(isInitSDK){
			if(isDebug){
				Log.i("pps-sdk", "setRoleIdAndServerId");
			}
			try {
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;
				
				if(verifyServerIdIsDev(context)){
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				}else{
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				
			} catch (RoleIdException e) {
				// Each invalid id prints a localized message to stderr and returns its own result
				// code.
				System.err.println(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_roleid_invalid"));
				return PPSResultCode.ROLERIDERROR;
			} catch (ServerIdException e) {
				System.err.println(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
				return PPSResultCode.SERVERIDERROR;
			}
		}else{
			return PPSResultCode.INITSDKERROR;
		}
		return PPSResultCode.SUCCESSCODE;
	}
	
	/**
	 * 验证serverid是开发者ID  还是区域ID
	 * @param context
	 * @return
	 */
	public static boolean verifyServerIdIsDev(Context context){
		if(isDebug){
			Log.i("pps-sdk", "verifyServerIdIsDev "+ isDev);
		}
		// Only the meta-data key isDevServerId can change the flag. Without it the value stays as
		// before, true by default.
		if(isDev){//如果还没有取到参数 则读取androidmanifest文件
			try {
				ApplicationInfo appInfo  = context.getPackageManager()
			            .getApplicationInfo(context.getPackageName(),
			                    PackageManager.GET_META_DATA);
				if(appInfo.metaData!=null){
					if(appInfo.metaData.containsKey("isDevServerId"))
					isDev = appInfo.metaData.getBoolean("isDevServerId");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return isDev;
	}
	
	/**
	 * 判断是否创建快捷键
	 * @param context
	 * @return
	 */
	public static boolean hasShortcut(Context context){
		// Starts true. If no provider guarded by the launcher read-settings permission is found,
		// or the query throws, the shortcut counts as present and setInitSDK does not create one.
		boolean isInstallShortcut = true;
		
		final ApplicationInfo ai = context.getApplicationInfo();
		final PackageManager pm = context.getPackageManager();
		final String title = (String)pm.getApplicationLabel(ai);
		
		try {
            final String AUTHORITY = getAuthorityFromPermission(context,"com.android.launcher.permission.READ_SETTINGS");
            if(AUTHORITY != null){
            	// Looks in the launcher favorites table for a row whose title equals the app
            	// label.
            	final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/favorites?notify=true");
                Cursor c = context.getContentResolver().query(
                		CONTENT_URI, new String[] { "title", "iconResource" },"title=?",new String[]{ title }, null);
                // Any matching row means true; an empty or null result falls through to false.
                if (c != null && c.getCount() > 0) {
                	c.close();
                	return true;
                }
                if (c != null) {
                	c.close();
                }
                isInstallShortcut = false;
            }
		}  catch (Exception e) {
			e.printStackTrace();
		} 
		
		return isInstallShortcut;
	}
	
	/**
	 * 创建快捷方式
	 * @param context
	 */
	public static void createShortcut(Context context){
		final ApplicationInfo ai = context.getApplicationInfo();
		final PackageManager pm = context.getPackageManager();
		final String title = (String)pm.getApplicationLabel(ai);
		//创建快捷方式的Intent  
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		// The app label is the shortcut name; deleteShortcut uses the same label and launch intent
		// to find it again.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);  
		//是否允许重复创建  
		shortcut.putExtra("duplicate", false);
		//创建原始Intent 对象
		Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		// The shortcut opens the package's own launch intent.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		//添加快捷图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,ai.icon);  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
		// Sent as a broadcast, so the launcher decides whether a shortcut appears.
		context.sendBroadcast(shortcut); 
	}
	
	public static void deleteShortcut(Context context){
		final ApplicationInfo ai = context.getApplicationInfo();
		final PackageManager pm = context.getPackageManager();
		final String title = (String)pm.getApplicationLabel(ai);
		// 删除快捷方式  
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);  
		Intent shortcutIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);  
	}
	
	/**
	 * Walks every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the given string. A null permission or no match returns
	 * null.
	 */
	public static String getAuthorityFromPermission(Context context, String permission){
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断activity是否位于活动栈顶
	 * @param context
	 * @param activity
	 * @return
	 */
	public static boolean acitivityIsTop(Context context,Class<?> activity){
		// Compares the fully qualified class name of the top activity in the most recent task with
		// the given class, so a subclass does not match.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo rt = am.getRunningTasks(1).get(0);
		String classname = rt.topActivity.getClassName();
		return classname.equals(activity.getName());
	}
}
