/*
 * Shows the account login screen and routes each tap to its next step: password login,
 * registration, password recovery, a picker of saved accounts, third-party logins or guest login.
 * onCreate picks the layout by guest mode, makes this activity the click listener of every
 * control, and shows the mainland or Taiwan login row by the configured country. Each time the
 * screen returns, onResume refills the form from saved credentials and rebuilds the saved-account
 * list. onClick checks the network and the input, then loginAction shows the base progress dialog
 * and passes a login-type callback to LoginService.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.listener.PPSHttpResultCallBack;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

import java.util.List;
import java.util.Set;

/**
 * 登陆页面
 * @see PPSBaseActivity
 *
 */
public class LoginActivity extends PPSBaseActivity implements View.OnClickListener{
	
	private TextView sdkVersionText;
	private View chinaView;								//大陆出现的view
	private EditText usernameText;						//用户名输入框
	private EditText passwordText;						//密码输入框
	private ImageView weiboImage;
	private ImageView qqImage;
	private ImageView renrenImage;
	private ImageView baiduImage;
	private ImageView kaixinImage;
	private ImageView zhifubaoImage;
	private View taiwanView;
	private ImageView fbImage;
	
	private Button loginBtn;							//登录
	private Button registerBtn;							//注册
	private Button findPwdBtn;							//找回密码	
	private ImageView allUsersBtn;						//显示历史账户列表
	private Button guestLoginBtn; 						//游客登录

	
	/**
	 * Index preselected in the account picker; it starts at 0 and keeps its last value between
	 * clicks, so a typed name missing from the list leaves the previous choice marked.
	 */
	private int userSelected;
	/**
	 * Saved account names, filled by onResume only when more than one is stored; otherwise it
	 * stays null.
	 */
	private String[] allUsers;

	private CheckBox autoCheckBox;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The guest layout is used only in guest mode, and guestLoginBtn is assigned only in that
		// branch, so it stays null with the other layout.
		if(!PPSUserManager.getOPENGUEST()){
			setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_login"));
		}else{
			setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_login_guest"));
			guestLoginBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_guest_login"));
			guestLoginBtn.setOnClickListener(this);

			boolean isFirstBoot = GeneraryUsing.isFirstBoot(this);
			// On first boot the guest entry stays visible; after any earlier login it is set to
			// GONE so it takes no space.
			if(!isFirstBoot){
				guestLoginBtn.setVisibility(View.GONE);//如果已经登陆过了该项目，就不显示游客登录入口
			}
		}
				
		sdkVersionText = (TextView)findViewById(PPSResourcesUtil.getViewID(this, "pps_sdk_version"));
		sdkVersionText.setText(PPSPlatform.getSDKVersion());
		
		loginBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "login_login"));
		loginBtn.setOnClickListener(this);
		registerBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "login_register"));
		registerBtn.setOnClickListener(this);
		findPwdBtn = (Button)findViewById(PPSResourcesUtil.getViewID(this, "login_findPwd"));
		findPwdBtn.setOnClickListener(this);
		allUsersBtn = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_down_arrow"));
		allUsersBtn.setOnClickListener(this);
		usernameText = (EditText)findViewById(PPSResourcesUtil.getViewID(this, "login_username"));
		passwordText = (EditText)findViewById(PPSResourcesUtil.getViewID(this, "login_password"));
		
		autoCheckBox = (CheckBox)findViewById(PPSResourcesUtil.getViewID(this, "login_autologin"));
		// The auto-login preference is written on every toggle, not at login; onResume's
		// setChecked also fires this listener, writing back the value it just read.
		autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				GeneraryUsing.setIsAutoLogin(LoginActivity.this, isChecked);
			}
		});
		
		//大陆区域
		chinaView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_china"));
		weiboImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_weibo"));
		weiboImage.setOnClickListener(this);
		qqImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_qq"));
		qqImage.setOnClickListener(this);
		renrenImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_renren"));
		renrenImage.setOnClickListener(this);
		baiduImage = (ImageView)findViewById(PPSResourcesUtil.getViewID(this, "login_baidu"));
		baiduImage.setOnClickListener(this);
		kaixinImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_kaixin"));
		kaixinImage.setOnClickListener(this);
		zhifubaoImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_zhifubao"));
		zhifubaoImage.setOnClickListener(this);
		
		//台湾区域
		taiwanView = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_taiwan"));
		fbImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "login_fb"));
		fbImage.setOnClickListener(this);
		
		// Only Taiwan and China are handled; any other country leaves both rows at their layout
		// visibility.
		if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			taiwanView.setVisibility(View.VISIBLE);
			chinaView.setVisibility(View.GONE);
		}else if(PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China){
			chinaView.setVisibility(View.VISIBLE);
			taiwanView.setVisibility(View.GONE);
		}
	}
	
	protected void onResume(){
		super.onResume();
		//登录界面监听键盘的回车事件
		usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// An enter action on an empty username clears the password and is consumed by
			// returning true; with a name present it returns false so the default editor action
			// still runs.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getEditableText().length() == 0) {
					passwordText.setText("");
					return true;
				}
				return false;
			}
		});

		// The last login name comes from the saved login record, falling back to the cached
		// "LastLoginName" entry when that is null or empty; the password is then looked up for
		// whichever name was found.
		String lastUserName = GeneraryUsing.getLastLoginUser(this);
		if(lastUserName == null || "".equals(lastUserName)){
			lastUserName = GeneraryUsing.getCacheDataByKey(this, "LastLoginName");
		}
		
		String userPwd = GeneraryUsing.getPasswordByUsername(this, lastUserName);
		
		usernameText.setText(lastUserName);		
		passwordText.setText(userPwd);
		autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(this));
		
		//设置历史账户列表
		Set<String> users = GeneraryUsing.getAllLoginUser(this);
		// The arrow appears only for two or more saved accounts, since a one-entry picker offers
		// no choice; e.g. a set {a, b, c} becomes allUsers [a, b, c] in the set's iteration order.
		if(users != null && users.size() > 1){
			allUsers = new String[users.size()];
			int i=0;
			for(String user:users){
				allUsers[i++] = user;
			}
			allUsersBtn.setVisibility(View.VISIBLE);
		}else{
			allUsersBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, though only the login branch uses them.
		String username = usernameText.getEditableText().toString();
		String password = passwordText.getEditableText().toString();
		
		if(loginBtn.getId() == v.getId()) {
			// With no network only a toast is shown; otherwise PPSStringUtil.verificationUserInfo
			// must accept the input before any request is made.
			if(!GeneraryUsing.isNetworkAvailable(this)){
				GeneraryUsing.showToast(this, PPSResourcesUtil.getStringFormResouse(this, "ppsgame_net_invalid"));
			}else{
				if(PPSStringUtil.verificationUserInfo(this,username, password)){
					//如果验证用户名密码
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
	                // The soft keyboard is hidden before loginAction puts up the progress dialog.
	                if (imm.isActive()){ 
	                	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
		                } 
					loginAction(username, password);
				}
			}
		}else if(registerBtn.getId() == v.getId()) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Registration replaces this screen in the stack, while password recovery below leaves
			// it open so returning lands here again.
			finish();
		} else if(findPwdBtn.getId() == v.getId()) {
			Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
			startActivity(intent);
		}else if(allUsersBtn.getId() == v.getId()){
			//弹出所有用户名框
			String user = usernameText.getEditableText().toString();
			// Marks the typed name in the picker: with allUsers [a, b, c] and "b" typed,
			// userSelected becomes 1. allUsers is read here without a check because onResume fills
			// it before making the arrow visible.
			for(int i=0; i < allUsers.length; i++){
				if(user.equals(allUsers[i])){
					userSelected = i;
					break;
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(PPSResourcesUtil.getStringFormResouse(LoginActivity.this, "ppsgame_login_chooseuser"));
			builder.setSingleChoiceItems(allUsers, userSelected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking an entry fills both fields with that account and its saved password,
					// then closes the picker; it does not log in.
					String lastUserName = allUsers[which];
					String userPwd = GeneraryUsing.getPasswordByUsername(LoginActivity.this, lastUserName);
					usernameText.setText(lastUserName);
				    passwordText.setText(userPwd);
				    dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}else if(weiboImage.getId() ==  v.getId()){
			// Each provider icon maps to its PPSHttpResultCallBack login-type constant, which
			// redirectThirdLogin hands on.
			redirectThirdLogin(PPSHttpResultCallBack.SINALOGIN);
		}else if(qqImage.getId() ==  v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.TENGXUNLOGIN);
		}else if(renrenImage.getId() ==  v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.RENRENLOGIN);
		}else if(baiduImage.getId() == v.getId()){
			redirectThirdLogin(PPSHttpResultCallBack.BAIDULOGIN);
		}else if(kaixinImage.getId() == v.getId()) {
			 redirectThirdLogin(PPSHttpResultCallBack.KAIXINLOGIN);
		}else if(zhifubaoImage.getId() == v.getId()) {
			 redirectThirdLogin(PPSHttpResultCallBack.ZHIFUBAOLOGIN);
		}else if(fbImage.getId() == v.getId()) {
			redirectThirdLogin(PPSHttpResultCallBack.FACEBOOKLOGIN);
		}else if(PPSUserManager.getOPENGUEST()&& guestLoginBtn.getId() == v.getId()) {
			PPSPlatform platform = PPSPlatform.getInstance();
			platform.ppsGeustLogin(this, platform.getListener());
		}
	}

	//屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super swallows the back key, so this screen cannot be
		// dismissed with back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window is consumed, so the base Activity handling, which can finish
		// an activity on outside touches, never sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN  && isOutOfBounds(this, event)) {   
			return true;
		}
		return super.onTouchEvent(event);
	}
	 
	private boolean isOutOfBounds(Activity context, MotionEvent event) {   
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Touches within the slop margin past an edge still count as inside: with slop 8 and a
		// decor width of 600, x from -8 to 608 is inside and x = 610 is out.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
	
	/**跳转到第三方登录
	 * @param type 第三方类型
	 */
	private void redirectThirdLogin(int type){
		// The provider type travels as the "type" extra, and this screen is finished so it is not
		// left beneath the third-party flow.
		Intent intent = new Intent(LoginActivity.this, PPSThirdLoginActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	
	/**
	 * 登录
	 * @param username
	 * @param userpwd
	 */
	public void loginAction(String username, String userpwd){
		// The dialog that showDialog creates or reuses is the base class's dialog field, which is
		// then handed to the callback below.
		showDialog(PPSResourcesUtil.getStringFormResouse(LoginActivity.this, "ppsgame_login_loading"));

		//判断是否游戏快速登录
		boolean isFastLogin = false;
		// Fast login is chosen only when the name equals the cached "LastLoginName", the stored
		// fast-login game id list exists, and that list lacks PPSUserManager.GAME_ID; e.g. a
		// matching name with list [g1] and GAME_ID g2 gives FASTLOGIN, while a null list gives
		// PPSLOGIN.
		String fastLoginName = GeneraryUsing.getCacheDataByKey(LoginActivity.this, "LastLoginName");
		if(username.equals(fastLoginName)){
			//用户名一致
			List<String> fastLoginGameids = GeneraryUsing.getFastLoginGameId(LoginActivity.this);
			if(fastLoginGameids != null && !fastLoginGameids.contains(PPSUserManager.GAME_ID)){
				isFastLogin = true;
			}
		}
		
		PPSHttpResultCallBack callBack = null; 
		if(!isFastLogin){
			callBack = new PPSHttpResultCallBack(this, username, userpwd, dialog, PPSHttpResultCallBack.PPSLOGIN);
		}else{
			callBack = new PPSHttpResultCallBack(this, username, userpwd, dialog, PPSHttpResultCallBack.FASTLOGIN);
		}
		LoginService loginService = new LoginService(callBack);
		// Both login types go through the same LoginService.login call; only the callback's type
		// constant differs.
		loginService.login(LoginActivity.this, username, userpwd, false);
	}

}
