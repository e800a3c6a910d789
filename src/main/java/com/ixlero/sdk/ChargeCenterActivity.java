/*
 * Shows a checkout screen that lists payment channels and shows the chosen channel's payment panel
 * in a ViewFlipper (child 0 general, 1 card, 2 Taiwan with an amount, 3 Taiwan without). onCreate
 * reads the amount, custom parameter and leave-platform flag from the intent, then posts message 0
 * one second later. The handler then runs initQudao, which branches on the shared
 * PPSPaymetManager.PAYMENT_STATUS. The channel builders parse the cached config JSON into PPSQudao
 * items. If that parse fails on the first pass, they ask PPSPaymetManager to load the config with
 * mHandler, whose reply reruns them once with loading disabled. Child-activity results and the
 * close or back actions end by finishing the screen, notifying the platform listener where needed.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixlero.sdk.adapter.PPSGameQudaoAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.ixlero.sdk.widget.PPSGamePaymentView;
import com.ixlero.sdk.widget.PPSGameTWNoMomenyPayment;
import com.ixlero.sdk.widget.PPSGameTWPayment;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台
 */
public class ChargeCenterActivity extends PPSBaseActivity implements View.OnClickListener {
	static String TAG = "ChargeCenterActivity";

	/**
	 * Any result returned with this request code finishes the screen in onActivityResult.
	 */
	public static final int REQUESTCODE = 200;
	private ListView listView;
	private Button closeBtn;
	private PPSGameQudaoAdapter qudaoAdapter;
	private PPSProgressDialog progressDialog;

	private ViewFlipper viewFlipper;
	private PPSGameCardPaymentView paymentCardView;
	private PPSGamePaymentView paymentView;
	private PPSGameTWPayment paymentTw;
	private PPSGameTWNoMomenyPayment paymentTwNoMoney;

	private TextView errorTextView;
	/**
	 * When true, the platform listener's leavePlatform is called before the screen finishes on
	 * success, on back confirmation, or on a REQUESTCODE result.
	 */
	private boolean isLeavePlatform;
	/**
	 * Amount from the intent; 0 means no fixed amount, which selects the Taiwan no-amount panel
	 * and keeps every card child.
	 */
	private int money = 0;
	/**
	 * Never null after onCreate, because it is normalised there to an empty string.
	 */
	private String customParameter = "";

	/**
	 * Rebuilt by initQudao; its positions match the adapter's, which the item click handler relies
	 * on.
	 */
	private List<PPSQudao> qudaoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_activity_chargecenter"));
		PPSGameApi.paymentPagerShow(this);
		progressDialog = PPSProgressDialog.createDialog(this, "pps_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		money = intent.getIntExtra("money", 0);
		customParameter = intent.getStringExtra("customParameter");
		// Both a missing extra and the literal text "null" become an empty string, so the payment
		// views never receive null.
		if (customParameter == null) {
			customParameter = "";
		} else if (customParameter.equals("null")) {
			customParameter = "";
		}
		closeBtn = (Button) findViewById(PPSResourcesUtil
				.getViewID(this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);
		errorTextView = (TextView) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment_error"));

		viewFlipper = (ViewFlipper) findViewById(PPSResourcesUtil
				.getViewID(this, "ppgame_qudao_info_flipper"));

		paymentTwNoMoney = (PPSGameTWNoMomenyPayment) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment_tw_nomoney"));

		paymentView = (PPSGamePaymentView) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment"));

		paymentCardView = (PPSGameCardPaymentView) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment_card"));

		paymentTw = (PPSGameTWPayment) findViewById(PPSResourcesUtil
				.getViewID(this, "ppsgame_payment_tw"));

		listView = (ListView) findViewById(PPSResourcesUtil.getViewID(this,
				"ppsgame_qudao"));
		// A tap selects a panel by country and channel. In Taiwan, money 30 shows child 2 and
		// money 0 shows child 3. Elsewhere, the synthetic "czk" group shows the card panel with
		// its children, and any other channel shows child 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				qudaoAdapter.setSelectIndex(position);

				PPSQudao qudao = qudaoList.get(position);
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
					if (money > 0) {
						paymentTw.initQudao(money, qudao, customParameter);
						viewFlipper.setDisplayedChild(2);
					} else {
						paymentTwNoMoney.initQudao(qudao, customParameter);
						viewFlipper.setDisplayedChild(3);
					}
				} else {
					if ("czk".equals(qudao.getQudao_id())) {
						viewFlipper.setDisplayedChild(1);
						paymentCardView.initWithQudaoList(
								qudao.getChildrenQudao(), money, customParameter);
					} else {
						viewFlipper.setDisplayedChild(0);
						paymentView.initViewWithQudao(qudao, money,
								customParameter);
					}
				}

				// The post flag makes paymentOnItmeClick report each channel at most once per list
				// build, however often it is tapped.
				if (!qudao.isPost()) {
					qudao.setPost(true);
					PPSGameApi.paymentOnItmeClick(ChargeCenterActivity.this,
							qudao.getQudao_id());
				}

			}
		});

		progressDialog.setMessage(PPSResourcesUtil.getStringFormResouse(this,
				"ppsgame_payment_qudao_loading"));
		progressDialog.show();
		// The flipper stays hidden until the delayed message 0 reaches the handler and initQudao
		// runs.
		viewFlipper.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the config-loaded and error replies rebuild with isLoadConfig false, so a
			// second parse failure shows the error text instead of requesting another load.
			if (msg.what == PPSPaymetManager.PAYMENT_CONFIG) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
					showTWPaymentChannel(false);
				} else {
					showPaymentChannel(false);
				}
			} else if (msg.what == PPSPaymetManager.PAYMENT_ERROR) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
					showTWPaymentChannel(false);
				} else {
					showPaymentChannel(false);
				}
			} else if (msg.what == 0) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				viewFlipper.setVisibility(View.VISIBLE);
				initQudao();
			}
		}
	};

	/**
	 * The six upper-case keys are required, and a missing one makes this return null so callers
	 * skip the entry. PAY_TYPE and DLINK are optional.
	 */
	private PPSQudao jsonToPPSQudao(JSONObject json) {
		PPSQudao qudao;
		try {
			qudao = new PPSQudao();
			qudao.setQudao_id(json.getString("QUDAO_ID"));
			qudao.setPay_money(json.getString("PAY_MONEY"));
			qudao.setQudao_name(json.getString("QUDAO_NAME"));
			qudao.setBi_per_rmb(json.getString("BI_PER_RMB"));
			qudao.setQudao_pic(json.getString("QUDAO_PIC"));
			qudao.setBi_name(json.getString("BI_NAME"));
			if (json.has("PAY_TYPE")) {
				qudao.setType(json.getString("PAY_TYPE"));
			}
			if (json.has("DLINK")) {
				qudao.setDlink(json.getString("DLINK"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			qudao = null;
		}
		return qudao;
	}

	@SuppressWarnings("ResourceType")
	private void initQudao() {
		// A fresh list is started here, but the handler's rebuild calls append to whatever list
		// exists at that time.
		qudaoList = new ArrayList<PPSQudao>();
		// With INIT or OPEN, the list is built with loading allowed. CLOSE and WATTING hide the
		// flipper and show a message. Any other status leaves the flipper visible with no list
		// set.
		switch (PPSPaymetManager.PAYMENT_STATUS) {
		case PPSPaymetManager.PAYMENT_STATUS_INIT:
		case PPSPaymetManager.PAYMENT_STATUS_OPEN:
			// Only China takes the general builder here, while the handler checks for Taiwan, so
			// other countries take different builders in the two places.
			if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
				showPaymentChannel(true);
			} else {
				showTWPaymentChannel(true);
			}
			break;
		case PPSPaymetManager.PAYMENT_STATUS_CLOSE:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this,
					"ppsgame_payment_qudao_close"));
			break;
		case PPSPaymetManager.PAYMENT_STATUS_WATTING:
			viewFlipper.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(PPSResourcesUtil.getStringFormResouse(this,
					"ppsgame_payment_qudao_update"));
			break;
		default:
			break;
		}
	}

	/**
	 * Expects an array of groups, each with a "name" and a "list" of children whose nine fields
	 * are all required. Any missing key throws and lands in the catch below.
	 */
	private void showTWPaymentChannel(boolean isLoadConfig) {
		try {
			String qudaoConfig = PPSPaymetManager.getPaymentConfig(this);
			JSONArray jsonArray = new JSONArray(qudaoConfig);
			for (int i = 0; i < jsonArray.length(); i++) {
				PPSQudao qudao = new PPSQudao();
				JSONObject json = jsonArray.getJSONObject(i);
				qudao.setQudao_name(json.getString("name"));
				JSONArray childArray = json.getJSONArray("list");
				List<PPSQudao> childList = new ArrayList<PPSQudao>();
				if (childArray != null && childArray.length() > 0) {
					for (int j = 0; j < childArray.length(); j++) {
						JSONObject obj = childArray.getJSONObject(j);
						PPSQudao childqudao = new PPSQudao();
						childqudao.setQudao_name(obj.getString("name"));
						childqudao.setBi_name(obj.getString("bi_name"));
						childqudao.setBi_per_rmb(obj.getString("bi_per_rmb"));
						childqudao.setDlink(obj.getString("dlink"));
						childqudao.setType(obj.getString("pay_type"));
						childqudao.setPay_money(obj.getString("pay_money"));
						childqudao.setBank_code(obj.getString("bank_code"));
						childqudao.setQudao_id(obj.getString("qudao_id"));
						childqudao.setPay_rate( obj.getString("pay_rate"));
						childList.add(childqudao);
					}
					// The post flag and children are set only when the group's list is non-empty;
					// an empty group is still added to the list.
					qudao.setPost(false);
					qudao.setChildrenQudao(childList);
				}
				qudaoList.add(qudao);
			}
			if (qudaoList.size() > 0) {
				errorTextView.setVisibility(View.GONE);
				errorTextView.setText("");
				viewFlipper.setVisibility(View.VISIBLE);
				qudaoAdapter = new PPSGameQudaoAdapter(this, qudaoList);
				listView.setAdapter(qudaoAdapter);

				// The first group is preselected, but unlike a tap, it neither moves the adapter
				// selection nor reports the click.
				PPSQudao firstQudao = qudaoList.get(0);
				if (money > 0) {
					paymentTw.initQudao(money, firstQudao, customParameter);
					viewFlipper.setDisplayedChild(2);
				} else {
					paymentTwNoMoney.initQudao(firstQudao, customParameter);
					viewFlipper.setDisplayedChild(3);
				}
			} else {
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						this, "ppsgame_payment_qudao_loadfailed"));
				// Resetting the status to INIT makes the next initQudao go through the
				// build-and-load path again rather than showing a close or wait message.
				PPSPaymetManager.PAYMENT_STATUS = PPSPaymetManager.PAYMENT_STATUS_INIT;
			}
		} catch (JSONException e) {
			// On the first pass a bad or absent config triggers a load, and the reply arrives
			// through mHandler. On the rerun only the failure text is shown.
			if (isLoadConfig) {
				viewFlipper.setVisibility(View.GONE);
				if (progressDialog != null) {
					progressDialog.setMessage(PPSResourcesUtil
							.getStringFormResouse(this,
									"ppsgame_payment_qudao_loading"));
					progressDialog.show();
				}
				PPSPaymetManager.loadingTwPaymentType(this, mHandler);
			} else {
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						this, "ppsgame_payment_qudao_loadfailed"));
			}
		}
	}

	private void showPaymentChannel(boolean isLoadConfig) {
		try {
			String qudaoConfig = PPSPaymetManager.getPaymentConfig(this);
			JSONArray jsonArray = new JSONArray(qudaoConfig);
			for (int i = 0; i < jsonArray.length(); i++) {
				PPSQudao qudao = new PPSQudao();
				JSONObject json = jsonArray.getJSONObject(i);
				// An object with a "czk" key becomes one synthetic card group built from its
				// children. With money 50, only children whose existMoney(50) is true are kept;
				// with money 0, all are kept; a negative amount keeps none. A group with no
				// children kept is dropped.
				if (json.has("czk")) {
					qudao.setQudao_id("czk");
					qudao.setQudao_name(PPSResourcesUtil.getStringFormResouse(
							this, "ppsgame_payment_paycard"));
					qudao.setQudao_pic("ppsgame_payment");
					List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
					JSONArray childrenJson = json.getJSONArray("czk");
					for (int j = 0; j < childrenJson.length(); j++) {
						JSONObject childJson = childrenJson.getJSONObject(j);
						PPSQudao czkChild = jsonToPPSQudao(childJson);
						if (czkChild != null) {
							if (money > 0 && czkChild.existMoney(money)) {
								childrenQudao.add(czkChild);
							} else if (money == 0) {
								childrenQudao.add(czkChild);
							}
						}
					}
					qudao.setChildrenQudao(childrenQudao);
					if (childrenQudao.size() > 0) {
						qudao.setPost(false);
						qudaoList.add(qudao);
					}
				} else {
					// Entries that fail jsonToPPSQudao are skipped silently, so one malformed
					// channel does not hide the others.
					PPSQudao item = jsonToPPSQudao(json);
					if (item != null) {
						item.setPost(false);
						qudaoList.add(item);
					}
				}
			}
			if (qudaoList.size() > 0) {
				errorTextView.setVisibility(View.GONE);
				errorTextView.setText("");
				viewFlipper.setVisibility(View.VISIBLE);

				qudaoAdapter = new PPSGameQudaoAdapter(this, qudaoList);
				listView.setAdapter(qudaoAdapter);

				// The first channel is opened as if tapped, including the one-time click report,
				// though the adapter's selection index is not set.
				PPSQudao firstQudao = qudaoList.get(0);
				if ("czk".equals(firstQudao.getQudao_id())) {
					viewFlipper.setDisplayedChild(1);
					paymentCardView.initWithQudaoList(
							firstQudao.getChildrenQudao(), money,
							customParameter);
				} else {
					viewFlipper.setDisplayedChild(0);
					paymentView
							.initViewWithQudao(firstQudao, money, customParameter);
				}

				if (!firstQudao.isPost()) {
					firstQudao.setPost(true);
					PPSGameApi.paymentOnItmeClick(this, firstQudao.getQudao_id());
				}
			} else {
				viewFlipper.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						this, "ppsgame_payment_qudao_loadfailed"));
				PPSPaymetManager.PAYMENT_STATUS = PPSPaymetManager.PAYMENT_STATUS_INIT;
			}

		} catch (JSONException e) {
			if (isLoadConfig) {
				viewFlipper.setVisibility(View.GONE);
				if (progressDialog != null) {
					progressDialog.setMessage(PPSResourcesUtil
							.getStringFormResouse(this,
									"ppsgame_payment_qudao_loading"));
					progressDialog.show();
				}
				PPSPaymetManager.loadingPaymentType(this, mHandler);
			} else {
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(PPSResourcesUtil.getStringFormResouse(
						this, "ppsgame_payment_qudao_loadfailed"));
			}
		}
	}

	/**
	 * The close button goes through onBackPressed, so it asks for the same confirmation before
	 * leaving.
	 */
	@Override
	public void onClick(View v) {
		if (closeBtn.getId() == v.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This finishes on any result code, and the pay_result check below still runs afterwards
		// for the same call.
		if (requestCode == REQUESTCODE) {
			if (isLeavePlatform) {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}

		// pay_result of "success" reports SUCCESSPAYMENT and finishes at once. "fail" and "cancel"
		// show a dialog and report ERRORPAYMENT only when it is confirmed, without calling
		// leavePlatform. Any other value is ignored.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				PPSPlatform.getInstance().getListener()
						.paymentResult(PPSResultCode.SUCCESSPAYMENT);
				if (isLeavePlatform) {
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				GeneraryUsing.createPPSGameDialog(this, PPSResourcesUtil
								.getStringFormResouse(this,
										"ppsgame_payment_failed_msg"), false,
						new PPSGameDailog.PPSGameDialogListener() {
							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								finish();
							}
						});

			} else if (payResult.equalsIgnoreCase("cancel")) {
				GeneraryUsing.createPPSGameDialog(this, PPSResourcesUtil
								.getStringFormResouse(this,
										"ppsgame_payment_cancel_msg"), false,
						new PPSGameDailog.PPSGameDialogListener() {
							@Override
							public void onclick() {
								PPSPlatform.getInstance().getListener()
										.paymentResult(PPSResultCode.ERRORPAYMENT);
								finish();
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving always passes through a confirmation dialog. The listener runs only on
		// confirmation, and only then is leavePlatform called and the screen finished.
		GeneraryUsing.createPPSGameDialog(ChargeCenterActivity.this,
				PPSResourcesUtil.getStringFormResouse(this,
						"ppsgame_payment_logout_msg"), true,
				new PPSGameDailog.PPSGameDialogListener() {
					@Override
					public void onclick() {
						if (isLeavePlatform) {
							PPSPlatform.getInstance().getListener()
									.leavePlatform();
						}
						finish();
					}

				});
	}
}
