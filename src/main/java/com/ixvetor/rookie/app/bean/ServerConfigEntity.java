/*
 * Holds service settings received from the server, filled piecewise by three parsers,
 * setServiceInfo, setPayInfo and setLoginInfo, each taking its own JSON object text, and by plain
 * setters for the remaining fields. Most switches are stored as strings and read through
 * is-methods that treat only the exact text "1" as on, while the payment and login switches are
 * turned into booleans when parsed. The booking window is 9:00 to 21:00 until setServiceInfo
 * replaces it.
 */
package com.ixvetor.rookie.app.bean;

import com.ixvetor.rookie.app.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigEntity {
	private String tel;//服务电话
	private String timestr;//时间范围
	private String isadvance;// 1:提前预定
	private String url;//服务器地址
	private String reg;//注册功能指标: 1
	/**
	 * These defaults stay in effect when setServiceInfo is never called or fails before it reaches
	 * these keys.
	 */
	private String time_start ="9:00";//允许预订时间段-开始时间
	private String time_stop="21:00";//允许预订时间段-结束时间
	private String bgcolor;// 背景色
	private String isdetail;// 是否显示详情
	private String ispj;//是否评价
	private String score_shop; // 1:积分商城开启
    private String login; // 登录方式
    private String app_android_share; // 分享内容
    private boolean isOpenAlipay;
    private boolean isOpenWeixinPay;
    private boolean isOpenCashDelay;
    private boolean isOpenWeixinLogin;

    public String getScore_shop() {
		return score_shop;
	}
	/**
	 * True only for exactly "1"; null or any other value reads as off, and the other string
	 * switches below follow the same rule.
	 */
	public boolean isOpenRegist(){
		return "1".equals(reg);
	}
	public boolean isOpenPingjia(){
		return "1".equals(ispj);
	}
	public boolean isShowDetail(){
		return "1".equals(isdetail);
	}
	
	public boolean isOpenScoreShop(){
		return "1".equals(score_shop);
	}
	
	public void setScore_shop(String score_shop) {
		this.score_shop = score_shop;
	}

	public String getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(String isdetail) {
		this.isdetail = isdetail;
	}

	public String getIspj() {
		return ispj;
	}

	public void setIspj(String ispj) {
		this.ispj = ispj;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_stop() {
		return time_stop;
	}

	public void setTime_stop(String time_stop) {
		this.time_stop = time_stop;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTimestr() {
		return timestr;
	}

	public void setTimestr(String timestr) {
		this.timestr = timestr;
	}
	public String getIsadvance() {
		return isadvance;
	}

	public void setIsadvance(String isadvance) {
		this.isadvance = isadvance;
	}
	public boolean isOpenAdvance(){
		return "1".equals(isadvance);
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public boolean isOpenWeixinLogin() {
        return isOpenWeixinLogin;
    }

    public void setOpenWeixinLogin(boolean openWeixinLogin) {
        isOpenWeixinLogin = openWeixinLogin;
    }

    public boolean isOpenWeixinPay() {
        return isOpenWeixinPay;
    }

    public void setOpenWeixinPay(boolean openWeixinPay) {
        isOpenWeixinPay = openWeixinPay;
    }

    public boolean isOpenAlipay() {
        return isOpenAlipay;
    }

    public void setOpenAlipay(boolean openAlipay) {
        isOpenAlipay = openAlipay;
    }

    public boolean isOpenCashDelay() {
        return isOpenCashDelay;
    }

    public void setOpenCashDelay(boolean openCashDelay) {
        isOpenCashDelay = openCashDelay;
    }

    public String getApp_android_share() {
        return app_android_share;
    }

    public void setApp_android_share(String app_android_share) {
        this.app_android_share = app_android_share;
    }

    /**
     * Assigns fields one after another as keys are read, so a missing key throws partway: fields
     * before it are already updated and the rest keep their earlier values. For example, an object
     * without tel updates reg and both times but leaves tel, timestr, isadvance and
     * app_android_share as they were.
     */
    public void setServiceInfo(String servieInfo) {
	    try {
            JSONObject jsonObj = new JSONObject(servieInfo);
            reg = jsonObj.getString("reg");
            time_start = jsonObj.getString("time_start");
            time_stop = jsonObj.getString("time_stop");
            tel = jsonObj.getString("tel");
            timestr = jsonObj.getString("timestr");
            isadvance = jsonObj.getString("isadvance");
            app_android_share = jsonObj.getString("app_android_share");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all three keys before touching any flag, so if one key is missing every payment flag
     * keeps its previous value; otherwise each flag is set on exactly "1" and cleared on anything
     * else.
     */
    public void setPayInfo(String payInfo) {
        try {
            JSONObject jsonObj = new JSONObject(payInfo);
            String isAfterPay = jsonObj.getString("after");
            String isAliPay = jsonObj.getString("alipay");
            String isWeixinPay = jsonObj.getString("weixin");

            if ("1".equals(isAfterPay)) {
                isOpenCashDelay = true;
            } else {
                isOpenCashDelay = false;
            }

            if ("1".equals(isAliPay)) {
                isOpenAlipay = true;
            } else {
                isOpenAlipay = false;
            }

            if ("1".equals(isWeixinPay)) {
                isOpenWeixinPay = true;
            } else {
                isOpenWeixinPay = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same read-then-assign order, so a missing weixin key leaves isOpenWeixinLogin
     * unchanged.
     */
    public void setLoginInfo(String loginInfo) {
        try {
            JSONObject jsonObj = new JSONObject(loginInfo);
            String isWeixinLogin = jsonObj.getString("weixin");
            if ("1".equals(isWeixinLogin)) {
                isOpenWeixinLogin = true;
            } else {
                isOpenWeixinLogin = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the two times with a hyphen, giving "9:00-21:00" with the defaults; a null time is
     * appended by StringBuffer as the text "null".
     */
    public String getOpenServeTime() {
	    StringBuffer sb = new StringBuffer();
	    sb.append(time_start);
	    sb.append("-");
	    sb.append(time_stop);

	    return sb.toString();
    }

    /**
     * Sharing counts as on whenever the share text is non-empty, as judged by StringUtils.isEmpty,
     * with no "1" flag involved.
     */
    public boolean isOpenShare() {
	    return !StringUtils.isEmpty(app_android_share);
    }
}
