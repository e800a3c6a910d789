/*
 * Holds one payment channel's settings as strings, with optional nested child channels, and
 * derives its icon name from its type. Calling setType overwrites qudao_pic, so an icon set before
 * setType is replaced, while one set afterwards is kept. existMoney reads pay_money as a
 * comma-separated list of whole amounts to tell whether a given amount is offered.
 */
package com.ixlero.sdk.adapter;

import android.text.TextUtils;

import java.util.List;

public class PPSQudao {
	private String bank_code;
	private String qudao_id;
	// 该渠道可充值的金额: 40=>40元,30,100
	private String pay_money;
	// 比例
	private String bi_per_rmb;
	// 图标
	private String qudao_pic;
	private String bi_name;
	// 充值渠道链接
	private String dlink;
	// 子渠道
	private List<PPSQudao> childrenQudao;
	// 渠道名
	private String qudao_name;
	// 类型
	private String type;
	// 费率
	private String pay_rate;
	// 是否需要Post
	private boolean isPost;
	

	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getQudao_id() {
		return qudao_id;
	}

	public void setQudao_id(String qudao_id) {
		this.qudao_id = qudao_id;
	}

	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	public void setBi_per_rmb(String bi_per_rmb) {
		this.bi_per_rmb = bi_per_rmb;
	}

	public String getQudao_pic() {
		return qudao_pic;
	}

	public void setQudao_pic(String qudao_pic) {
		this.qudao_pic = qudao_pic;
	}

	public String getBi_name() {
		return bi_name;
	}

	public void setBi_name(String bi_name) {
		this.bi_name = bi_name;
	}

	public String getDlink() {
		return dlink;
	}

	public void setDlink(String dlink) {
		this.dlink = dlink;
	}

	public List<PPSQudao> getChildrenQudao() {
		return childrenQudao;
	}

	public void setChildrenQudao(List<PPSQudao> childrenQudao) {
		this.childrenQudao = childrenQudao;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	public void setQudao_name(String qudao_name) {
		this.qudao_name = qudao_name;
	}

	public String getType() {
		return type;
	}

	// 根据类型设置对应的渠道图片名
	public void setType(String type) {
		this.type = type;
		
		// This default icon is used for any type not matched below, including null, because the
		// literal-first equals checks never throw. Each check is independent, so at most one of
		// them replaces the default.
		String pic = "ppsgame_payment";
		if ("MO9".equals(type)) {
			pic = "ppsgame_mo9";
		}

		if ("UPMP".equals(type)) {
			pic = "ppsgame_yinlian";
		}
		
			
		if ("TENPAYWAP".equals(type)) {
			pic = "ppsgame_caifutong";
		}
		if ("ALIPAYWAP".equals(type)) {
			pic = "ppsgame_alipay_wap";
		}
		if ("ALIPAYSECURE".equals(type)) {
			pic = "ppsgame_alipay";
		}
		setQudao_pic(pic);
	}

	public String getPay_rate() {
		return pay_rate;
	}

	public void setPay_rate(String pay_rate) {
		this.pay_rate = pay_rate;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}
	
	/**
	 * Example: with pay_money "30,40,100" and money 40, the split gives three entries, "40" parses
	 * to 40 and the method returns true. A null or empty pay_money returns false at once.
	 */
	public boolean existMoney(int money) {
		if (TextUtils.isEmpty(pay_money)) return false;
		
		String[] moneys = pay_money.split(",");
		for (String m : moneys) {
			try {
				// An entry that fails to parse, such as one with a space around the number, is
				// logged and skipped, and the search goes on to the next entry.
				if (Integer.parseInt(m) == money) return true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
