/*
 * Keeps a hot-city list and twenty-six city lists keyed by initial letter, each filled by parsing
 * a JSON array of strings through getInfoList. Every list starts empty, and each string setter
 * swaps in a newly built list rather than adding to the old one. getAllCityList merges the letter
 * lists into one new list. The getters for single lists return the stored list itself, so changes
 * made through them alter this entity.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotCityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Kept apart from the letter lists. getAllCityList leaves it out, so a hot city shows there
     * only if it also appears in a letter list.
     */
    private List<String> hotCityList = new ArrayList<String>();//热门城市
    /**
     * Each list is built at field initialisation, so any getter returns an empty, non-null list
     * before its setter runs.
     */
    private List<String> aCityList = new ArrayList<String>();//a开头的城市
    private List<String> bCityList = new ArrayList<String>();//b开头的城市
    private List<String> cCityList = new ArrayList<String>();//c开头的城市
    private List<String> dCityList = new ArrayList<String>();//d开头的城市
    private List<String> eCityList = new ArrayList<String>();//e开头的城市
    private List<String> fCityList = new ArrayList<String>();//f开头的城市
    private List<String> gCityList = new ArrayList<String>();//g开头的城市
    private List<String> hCityList = new ArrayList<String>();//h开头的城市
    private List<String> iCityList = new ArrayList<String>();//i开头的城市
    private List<String> jCityList = new ArrayList<String>();//j开头的城市
    private List<String> kCityList = new ArrayList<String>();//k开头的城市
    private List<String> lCityList = new ArrayList<String>();//l开头的城市
    private List<String> mCityList = new ArrayList<String>();//m开头的城市
    private List<String> nCityList = new ArrayList<String>();//n开头的城市
    private List<String> oCityList = new ArrayList<String>();//o开头的城市
    private List<String> pCityList = new ArrayList<String>();//p开头的城市
    private List<String> qCityList = new ArrayList<String>();//q开头的城市
    private List<String> rCityList = new ArrayList<String>();//r开头的城市
    private List<String> sCityList = new ArrayList<String>();//s开头的城市
    private List<String> tCityList = new ArrayList<String>();//t开头的城市
    private List<String> uCityList = new ArrayList<String>();//u开头的城市
    private List<String> vCityList = new ArrayList<String>();//v开头的城市
    private List<String> wCityList = new ArrayList<String>();//w开头的城市
    private List<String> xCityList = new ArrayList<String>();//x开头的城市
    private List<String> yCityList = new ArrayList<String>();//y开头的城市
    private List<String> zCityList = new ArrayList<String>();//z开头的城市
	/**
	 * Concatenates the lists in fixed a-to-z order and keeps each list's own order. For example, a
	 * = ["a1"] and b = ["b1","b2"] yield ["a1","b1","b2", ...]. The result is a new list, so
	 * changing it leaves the stored lists untouched.
	 */
	public List<String> getAllCityList(){
		List<String> allCityList = new ArrayList<String>();
		allCityList.addAll(aCityList);
		allCityList.addAll(bCityList);
		allCityList.addAll(cCityList);
		allCityList.addAll(dCityList);
		allCityList.addAll(eCityList);
		allCityList.addAll(fCityList);
		allCityList.addAll(gCityList);
		allCityList.addAll(hCityList);
		allCityList.addAll(iCityList);
		allCityList.addAll(jCityList);
		allCityList.addAll(kCityList);
		allCityList.addAll(lCityList);
		allCityList.addAll(mCityList);
		allCityList.addAll(nCityList);
		allCityList.addAll(oCityList);
		allCityList.addAll(pCityList);
		allCityList.addAll(qCityList);
		allCityList.addAll(rCityList);
		allCityList.addAll(sCityList);
		allCityList.addAll(tCityList);
		allCityList.addAll(uCityList);
		allCityList.addAll(vCityList);
		allCityList.addAll(wCityList);
		allCityList.addAll(xCityList);
		allCityList.addAll(yCityList);
		// Duplicates across letters are kept, since addAll does no filtering.
		allCityList.addAll(zCityList);
		return allCityList;
	}
	public List<String> getHotCityList() {
		return hotCityList;
	}
	/**
	 * Stores the caller's list reference, so later changes made by the caller show through
	 * getHotCityList.
	 */
	public void setHotCityList(List<String> hotCityList) {
		this.hotCityList = hotCityList;
	}
	/**
	 * Uses the same parsing as the letter setters. Hot cities are the only list that also has a
	 * List overload.
	 */
	public void setHotCityList(String val){
		List<String> listInfo = getInfoList(val);
		// Assigns the parsed list even when parsing failed, so a bad string clears any earlier hot
		// cities.
		this.hotCityList = listInfo;
	}
	/**
	 * Never returns null. A string that is not a JSON array gives an empty list, and a failure
	 * part way keeps the strings read before it.
	 */
	private List<String> getInfoList(String val){
		List<String> listInfo = new ArrayList<String>();
		JSONArray array;
		try {
			array = new JSONArray(val);
			for(int i = 0;i<array.length();i++){
				listInfo.add(array.getString(i));
			}
		} catch (JSONException e) {
			// The error is only printed, so callers cannot tell a failed parse from an empty
			// array.
			e.printStackTrace();
		}
		
		return listInfo;
	}
	/**
	 * Returns the stored list, not a copy, as the other letter getters do.
	 */
	public List<String> getaCityList() {
		return aCityList;
	}
	/**
	 * Replaces rather than appends, so calling it with ["a1"] and then ["a2"] leaves only ["a2"].
	 */
	public void setaCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.aCityList = listInfo;
	}
	public List<String> getbCityList() {
		return bCityList;
	}
	public void setbCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.bCityList = listInfo;
	}
	public List<String> getcCityList() {
		return cCityList;
	}
	public void setcCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.cCityList = listInfo;
	}
	public List<String> getdCityList() {
		return dCityList;
	}
	public void setdCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.dCityList = listInfo;
	}
	public List<String> geteCityList() {
		return eCityList;
	}
	public void seteCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.eCityList = listInfo;
	}
	public List<String> getfCityList() {
		return fCityList;
	}
	public void setfCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.fCityList = listInfo;
	}
	public List<String> getgCityList() {
		return gCityList;
	}
	public void setgCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.gCityList = listInfo;
	}
	public List<String> gethCityList() {
		return hCityList;
	}
	public void sethCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.hCityList = listInfo;
	}
	/**
	 * If iCityList were null, this returns a new empty list that is not stored, so items added to
	 * it are lost. The other getters have no such check.
	 */
	public List<String> getiCityList() {
		if(iCityList == null){
			return new ArrayList<String>();
		}
		return iCityList;
	}
	public void setiCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.iCityList = listInfo;
	}
	public List<String> getjCityList() {
		return jCityList;
	}
	public void setjCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.jCityList = listInfo;
	}
	public List<String> getkCityList() {
		return kCityList;
	}
	public void setkCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.kCityList = listInfo;
	}
	public List<String> getlCityList() {
		return lCityList;
	}
	public void setlCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.lCityList = listInfo;
	}
	public List<String> getmCityList() {
		return mCityList;
	}
	public void setmCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.mCityList = listInfo;
	}
	public List<String> getnCityList() {
		return nCityList;
	}
	public void setnCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.nCityList = listInfo;
	}
	public List<String> getoCityList() {
		return oCityList;
	}
	public void setoCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.oCityList = listInfo;
	}
	public List<String> getpCityList() {
		return pCityList;
	}
	public void setpCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.pCityList = listInfo;
	}
	public List<String> getqCityList() {
		return qCityList;
	}
	public void setqCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.qCityList = listInfo;
	}
	public List<String> getrCityList() {
		return rCityList;
	}
	public void setrCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.rCityList = listInfo;
	}
	public List<String> getsCityList() {
		return sCityList;
	}
	public void setsCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.sCityList = listInfo;
	}
	public List<String> gettCityList() {
		return tCityList;
	}
	public void settCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.tCityList = listInfo;
	}
	public List<String> getuCityList() {
		return uCityList;
	}
	public void setuCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.uCityList = listInfo;
	}
	public List<String> getvCityList() {
		return vCityList;
	}
	public void setvCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.vCityList = listInfo;
	}
	public List<String> getwCityList() {
		return wCityList;
	}
	public void setwCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.wCityList = listInfo;
	}
	public List<String> getxCityList() {
		return xCityList;
	}
	public void setxCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.xCityList = listInfo;
	}
	public List<String> getyCityList() {
		return yCityList;
	}
	public void setyCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.yCityList = listInfo;
	}
	public List<String> getzCityList() {
		return zCityList;
	}
	/**
	 * Works like the other letter setters. Whatever list is stored here is appended last by
	 * getAllCityList.
	 */
	public void setzCityList(String val) {
		List<String> listInfo = getInfoList(val);
		this.zCityList = listInfo;
	}

}
