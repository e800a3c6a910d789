/*
 * Shows a card-recharge form for a list of payment channels and submits the entered card to the
 * server. The constructor inflates the layout, finds its widgets and builds the two spinner
 * adapters. initWithQudaoList then fills the channel and amount lists and the labels; it must run
 * before any selection or click, because the channel list is only set there. The two spinner
 * listeners keep qudaoId, qudaoType and currentMoney in step with the user's choices. onClick
 * reads those fields, checks the card input and login, then sends the payment behind a blocking
 * progress dialog until a response arrives.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.CustomerCareActivity;
import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PPSGameCardPaymentView
 * @Description: 卡片支付显示界面，和具体的渠道有关
 */
public class PPSGameCardPaymentView extends LinearLayout implements View.OnClickListener{

	/**
	 * Created anew on each submit and dismissed by whichever response callback runs.
	 */
	private PPSProgressDialog dialog = null;
	/* 和服务器生成订单所需要的参数 */
	private String customParameter = "";
	// 卡充值的名称
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private TextView scaleTextView;
	/**
	 * Its visibility doubles as a mode flag, which the type listener reads back: VISIBLE means the
	 * user picks the amount from moneySpinner, GONE means a fixed amount was passed in.
	 */
	private View changeMoneyView;
	// 卡的ID和密码
	private EditText cardIdEdit;
	private EditText cardPwdEdit;
	private LayoutInflater inflater;
	// 上下文
	private Context context;
	private Button errorBtn;
	private Button commitBtn;
	// 充值类型
	private Spinner typeSpinner;
	// 充值金额
	private Spinner moneySpinner;
	// 渠道列表
	private List<PPSQudao> qudaoList;
	// 充值类型 和充值金额 装载数据的集合以及适配器
	private List<String> typeList;
	private List<String> moneyList;
	private PPSGameSpinnerAdapter typeAdapter;
	private PPSGameSpinnerAdapter moneyAdapter;
	// 渠道ID和渠道类型
	private String qudaoId;
	/**
	 * Compared against fixed type codes in onClick to choose the card-length rule.
	 */
	private String qudaoType;
	// 当前选择的充值金额
	private int currentMoney;
	// 点卷与人民币兑换比例
	private int scale = 0;
	/**
	 * Ends up holding the bi_name of the last channel in the list, because initWithQudaoList
	 * overwrites it on every pass. It is shown in the name label and the conversion text.
	 */
	private String biName = "";
	
	public PPSGameCardPaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 获取LayoutInflater对象
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				PPSResourcesUtil.getLayoutId(context,
						"ppsgame_payment_card"), this);
		// 充值金额的EditText
		orderMoneyText = (EditText) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_money"));
		// Display-only: it is set from currentMoney and never read back.
		orderMoneyText.setEnabled(false);
		// 充值名称的Textview
		orderNameText = (TextView) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_name"));
		orderAccountText = (TextView) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_account"));
		scaleTextView = (TextView) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_payment_scale"));
		changeMoneyView = findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_xuanzejine"));
		// 卡号/密码的EditText
		cardIdEdit = (EditText) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_payment_card_number"));
		cardPwdEdit = (EditText) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_payment_card_pwd"));
		// 充值异常Button
		errorBtn = (Button) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_error"));
		errorBtn.setOnClickListener(this);
		// 充值提交Button
		commitBtn = (Button) findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_card_order_commit"));
		commitBtn.setOnClickListener(this);
		// 充值类型
		typeSpinner = (Spinner) view.findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_payment_card_type"));
		// 充值面额
		moneySpinner = (Spinner) view.findViewById(PPSResourcesUtil
				.getViewID(context,
						"ppsgame_payment_card_money"));
		// Must run after both spinners are found, because it attaches adapters and listeners to
		// them. It also creates typeList and moneyList, which initWithQudaoList then clears.
		setSpinnerListener();
	}

	/**
	 * @Titile: initWithQudaoList
	 * @Description: 设置一个渠道集合，初始化UI
	 * @param qudaoList
	 * @return void 类型返回格式
	 */
	public void initWithQudaoList(List<PPSQudao> qudaoList, int money, String customParameter) {
		// qudaoList must hold at least one channel, since entry 0 is read unconditionally below.
		// Calling this again resets both lists, the labels and the card fields.
		this.customParameter = customParameter;
		// 装载了渠道的集合
		this.qudaoList = qudaoList;
		// 清理数据
		typeList.clear();
		moneyList.clear();
		// 获取默认的充值金额
		currentMoney = money;
		for (int i = 0; i < qudaoList.size(); i++) {
			PPSQudao qudao = qudaoList.get(i);
			biName = qudao.getBi_name();
			// 取充值类型信息
			typeList.add(qudao.getQudao_name());
			// Only the first channel drives the amount list and scale, matching the initial
			// selection of position 0 in the type spinner.
			if(i == 0)
			{
				// 当没有指定默认金额的时候
				if (money == 0) {
					changeMoneyView.setVisibility(View.VISIBLE);
					// 得到可以充值的金额
					String[] moneyItem = qudao.getPay_money().split(",");
					for (String item : moneyItem) {
						moneyList.add(item);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					// 当传入了默认金额的时候
					int defaultIndex = moneyList.indexOf(String.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
					if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0 && defaultIndex > 0 && defaultIndex < moneyList.size()) {
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(defaultIndex);
					} else {
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				} else {
					// With a fixed amount, the passed money stays in currentMoney and the amount
					// chooser is hidden.
					changeMoneyView.setVisibility(View.GONE);
				}
				// A non-numeric ratio throws NumberFormatException. An empty ratio leaves scale
				// at 0, so no conversion line is shown.
				scale = 0;
				if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
					scale = Integer.parseInt(qudao.getBi_per_rmb());
				}
			}
		}
		// 刷新Spinner
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		// 设置默认选中的渠道
		typeSpinner.setSelection(0);
		// Set directly rather than relying on the spinner callback, so a submit has a channel even
		// if that callback has not run.
		qudaoId = qudaoList.get(0).getQudao_id();
		qudaoType = qudaoList.get(0).getType();
		// 显示充值金额
		orderMoneyText.setText(String.valueOf(currentMoney));
		// 显示游戏名称
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(context,
				"ppsgame_order_name")) + biName);
		// 显示充值账号
		PPSUser user = LoginService.getUser();
		String lastUserName = user.name;
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}
		orderAccountText.setText(context.getString(PPSResourcesUtil.getStringId(context,
				"ppsgame_order_account")) + lastUserName);
		// Cleared on every call, so each init starts with empty card input.
		cardIdEdit.setText("");
		cardPwdEdit.setText("");
		if (scale > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			// With currentMoney 10 and scale 10, the text reads "10" + unit + "=100" + biName.
			scaleTextView.setText(currentMoney + PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + (currentMoney * scale)
							+ biName);
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * @Titile: setSpinnerListener
	 * @Description: 设置监听器
	 * @return void 类型返回格式
	 */
	private void setSpinnerListener() {
		// Creating the lists and adapters here means both adapters exist before setAdapter and
		// before initWithQudaoList fills them.
		typeList = new ArrayList<String>();
		typeAdapter = new PPSGameSpinnerAdapter(context);
		typeSpinner.setAdapter(typeAdapter);
		moneyList = new ArrayList<String>();
		moneyAdapter = new PPSGameSpinnerAdapter(context);
		moneySpinner.setAdapter(moneyAdapter);
				
		// 充值类型改变的事件
		typeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes qudaoList, which matches typeList entry for entry
						// because both are filled in the same loop.
						PPSQudao qudao = qudaoList
								.get(position);
						// 存储点卷的类型Id
						qudaoId = qudao.getQudao_id();
						qudaoType = qudao.getType();
						// 当处于不指定充值金额的时候
						if (changeMoneyView.getVisibility() == View.VISIBLE) {
							// 清理数据
							moneyList.clear();
							// 刷新UI
							moneyAdapter.setDataSource(moneyList);
							moneyAdapter.notifyDataSetChanged();
							// 产生点卷可选金额
							String[] moneyItem = qudao.getPay_money().split(",");
							for (String item : moneyItem) {
								moneyList.add(item);
							}
							moneyAdapter.setDataSource(moneyList);
							moneyAdapter.notifyDataSetChanged();
							// 当传入了默认金额的时候
							int defaultIndex = moneyList.indexOf(String.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
							// Same default-amount rule as in initWithQudaoList, applied to the
							// newly chosen channel.
							if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0 && defaultIndex > 0 && defaultIndex < moneyList.size()) {
								currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
								moneySpinner.setSelection(defaultIndex);
							} else {
								moneySpinner.setSelection(0);
								currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
							}
							// 金额下拉框的选中位置不变时它的监听器不会触发, 所以这里刷新显示的金额和比例
							orderMoneyText.setText(String.valueOf(currentMoney));
							scaleTextView.setText(currentMoney + PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + (currentMoney * scale)
											+ biName);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 充值点卷类型值改变时候的事件
		moneySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 设置当前选择的金额
						currentMoney = Integer.parseInt(moneyList.get(position));
						orderMoneyText.setText(String.valueOf(currentMoney));
						if (scale > 0) {
							scaleTextView.setVisibility(View.VISIBLE);
							scaleTextView.setText(currentMoney + PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit") + "=" + (currentMoney * scale)
											+ biName);
						} else {
							scaleTextView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == errorBtn.getId()) {
			Intent intent = new Intent(context, CustomerCareActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// Checks run in order: amount, card lengths, then login. Each failure shows a dialog and
		// returns before any network call.
		if (v.getId() == commitBtn.getId()) {
			// 提交具体的点卷信息
			if (currentMoney == 0) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false, null);
				return;
			}
			String cardId = cardIdEdit.getEditableText().toString().trim();
			String cardPwd = cardPwdEdit.getEditableText().toString().trim();
			// 验证输入信息的合法性
			if ("YDCZKHT".equals(qudaoType)) {
				// For type YDCZKHT the trimmed card number must be 10 to 17 characters and the
				// password 8 to 21; a 9-character number, for example, is rejected.
				if (cardId.length() < 10 || cardId.length() > 17 || cardPwd.length() < 8 || cardPwd.length() > 21) {
					GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false, null);
					return;
				}
			} else if ("LTCZKHT".equals(qudaoType) ) {
				// For LTCZKHT the lengths must be exactly 15 and 19. Other types get no length
				// check.
				if (cardId.length() != 15 || cardPwd.length() != 19 ) {
					GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_wrong_account"), false, null);
					return;
				}
			}
			PPSUser user = LoginService.getUser();
			if (!LoginService.isLogin() || user == null || user.uid == null) {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
				return;
			}
			// Back and outside touches cannot cancel it, so it stays up until onSuccess or
			// onFailure dismisses it.
			dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
			dialog.show();
			PPSGameApi.paymentWithCard(context, qudaoId, user.uid, cardId, cardPwd, currentMoney, customParameter, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					dialog.dismiss();
					try {
						// The reply must carry is_success and message. A missing key throws
						// JSONException, which leads to the generic data-error dialog.
						String isSuccess = response.getString("is_success");
						if ("T".equals(isSuccess)) {
							GeneraryUsing.createPPSGameDialog(context,  response.getString("message"), false, new PPSGameDailog.PPSGameDialogListener() {
								
								@Override
								public void onclick() {
									// Success is reported to the platform listener only when the
									// user dismisses the result dialog. The host is then finished,
									// which requires context to be an Activity.
									PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
									Activity activity = (Activity) context;
									activity.finish();
								}
							});
						} else {
							GeneraryUsing.createPPSGameDialog(context,  response.getString("message"), false, null);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.createPPSGameDialog(context,  PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_data_wrong"), false, null);
					}
				}
				@Override
				public void onFailure(Throwable error) {
					// Any request failure shows one generic error message. The card fields are not
					// cleared, so the user can retry.
					dialog.dismiss();
					GeneraryUsing.createPPSGameDialog(context,  PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_request_wrong"), false, null);
				}
			});
		}
	}

}
