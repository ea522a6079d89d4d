/*
 * Holds one orderable item as it arrives from the server, keeping most values as strings, and
 * turns a JSON text of its specifications into a list of Spec groups, each holding its SpecItem
 * choices. OrderTypeEntity fills these objects field by field, calling setSpecInfo only for items
 * flagged with is_spec "1". Apart from plain getters and setters, only setSpecInfo, IsSpec and
 * getScorenum contain logic. Spec and SpecItem are inner, non-static classes, so each instance is
 * tied to the OrderEntity that created it.
 */
package com.ixvetor.rookie.app.bean;

import com.ixvetor.rookie.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEntity implements Serializable {
    public static final String ZHUCAN_TYPE = "2";

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String unit;//单位
    private String size;
    private String price;
    private String defaultprice;
    private String saleprice;
    private String addtime;
    private String content;
    private String images;

    private String showurl;//图片地址
    private String zancount;

    private String score;

    private String scorenum;// 评论人数

    /**
     * Starts as "0" rather than null, so getStock returns "0" for an item whose stock was never
     * set.
     */
    private String stock="0";//库存及数量
    private String clsname;
    private String clsid;//二级

    private boolean is_compound = false;//是否是组合套餐

    private String detailPicUrl;//详情图片地址
    /**
     * Starts true, and only setNeedAddJiner changes it.
     */
    private boolean isNeedAddJiner = true;//是否需要加金额到返回页的起送金额

    private String is_spec;//是否有规格 1有,0没有
    private String spec_value;//规格值

    /**
     * These three start with fixed string values, which their getters return until the matching
     * setter replaces them; nothing in this class parses them as numbers.
     */
    private String youhuiMinMoney="0";
    private String youhuiMaxCount = "10000";
    private String youhuiTypeId = "-1";

    /**
     * Starts empty and is only appended to by setSpecInfo, so parsing twice into the same object
     * adds the groups a second time; setSpecList swaps in a different list object instead.
     */
    private List<Spec> specList = new ArrayList<Spec>();

    private boolean isShowDinggou = false;

    public List<Spec> getSpecList() {
        return specList;
    }

    public void setSpecList(List<Spec> specList) {
        this.specList = specList;
    }

    public String getSpec_value() {
        return spec_value;
    }

    /**
     * Parses a JSON array of specification groups and appends one Spec per element to specList,
     * returning at once when StringUtils.isEmpty reports the text empty. Each group needs spec_id,
     * spec_name and data, and each choice in data needs spec_value_id, spec_value and is_selected.
     * For example, a group whose data holds two choices becomes one Spec with two SpecItems.
     */
    public void setSpecInfo(String specStr) {
        if (StringUtils.isEmpty(specStr)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(specStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Spec spec = new Spec();
                spec.setSpec_id(jsonObj.getString("spec_id"));
                spec.setSpec_name(jsonObj.getString("spec_name"));

                // data is read as a string and parsed a second time as its own array of choices.
                JSONArray subJsonArray = new JSONArray(jsonObj.getString("data"));
                List<SpecItem> specItems = new ArrayList<SpecItem>();
                for (int j = 0; j < subJsonArray.length(); j++) {
                    JSONObject jObj = subJsonArray.getJSONObject(j);
                    SpecItem item = new SpecItem();
                    item.setSpec_value_id(jObj.getString("spec_value_id"));
                    item.setSpec_value(jObj.getString("spec_value"));
                    // spec_image is the only key checked with has, so when it is absent the image
                    // stays null and parsing continues.
                    if (jObj.has("spec_image")) {
                        item.setSpec_image(jObj.getString("spec_image"));
                    }
                    item.setIs_selected(jObj.getString("is_selected"));
                    specItems.add(item);

                }
                spec.setSpecItems(specItems);
                // A group is added only after all of its choices are parsed, so a failure inside a
                // group never leaves a half-built Spec in the list.
                specList.add(spec);
            }

        } catch (JSONException e) {
            // A missing key or malformed element throws JSONException, and clear then empties the
            // whole list, including groups from earlier elements and from earlier calls, so a bad
            // spec text leaves no specifications at all.
            specList.clear();
            e.printStackTrace();
        }
    }

    /**
     * One specification group: its id and name plus the choices that setSpecInfo built for it;
     * specItems stays null until setSpecItems is called.
     */
    public class Spec implements Serializable{
        private String spec_id;//规格分类id
        private String spec_name;//规格分类名称

        private List<SpecItem> specItems;

        public List<SpecItem> getSpecItems() {
            return specItems;
        }

        public void setSpecItems(List<SpecItem> specItems) {
            this.specItems = specItems;
        }

        public String getSpec_id() {
            return spec_id;
        }

        public void setSpec_id(String spec_id) {
            this.spec_id = spec_id;
        }

        public String getSpec_name() {
            return spec_name;
        }

        public void setSpec_name(String spec_name) {
            this.spec_name = spec_name;
        }

        public String getSpec_value() {
            return spec_value;
        }

    }

    /**
     * One choice within a group; is_selected keeps the raw string from the server rather than a
     * boolean.
     */
    public class SpecItem implements Serializable{
        private String spec_value_id;//分类规格具体值id
        private String spec_value;//规格
        private String spec_image;//规格图片
        private String is_selected;

        public String getSpec_value() {
            return spec_value;
        }

        public void setSpec_value(String spec_value) {
            this.spec_value = spec_value;
        }

        public String getSpec_value_id() {
            return spec_value_id;
        }

        public void setSpec_value_id(String spec_value_id) {
            this.spec_value_id = spec_value_id;
        }

        public String getSpec_image() {
            return spec_image;
        }

        public void setSpec_image(String spec_image) {
            this.spec_image = spec_image;
        }

        public String getIs_selected() {
            return is_selected;
        }

        public void setIs_selected(String is_selected) {
            this.is_selected = is_selected;
        }
    }

    /**
     * True only when is_spec is exactly "1"; null, "0" or any other text gives false.
     */
    public boolean IsSpec() {
        return "1".equals(is_spec);
    }

    public void setSpec_value(String spec_value) {
        this.spec_value = spec_value;
    }

    public String getIs_spec() {
        return is_spec;
    }

    public void setIs_spec(String is_spec) {
        this.is_spec = is_spec;
    }

    public String getClsname() {
        return clsname;
    }

    public void setClsname(String clsname) {
        this.clsname = clsname;
    }

    public String getClsid() {
        return clsid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public String getShowurl() {
        return showurl;
    }

    public void setShowurl(String showurl) {
        this.showurl = showurl;
    }

    public String getStock() {
        return stock;
    }

    public String getDetailPicUrl() {
        return detailPicUrl;
    }

    public void setDetailPicUrl(String detailPicUrl) {
        this.detailPicUrl = detailPicUrl;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getYouhuiTypeId() {
        return youhuiTypeId;
    }

    public void setYouhuiTypeId(String youhuiTypeId) {
        this.youhuiTypeId = youhuiTypeId;
    }
    public String getYouhuiMaxCount() {
        return youhuiMaxCount;
    }
    public void setYouhuiMaxCount(String youhuiMaxCount) {
        this.youhuiMaxCount = youhuiMaxCount;
    }

    public String getYouhuiMinMoney() {
        return youhuiMinMoney;
    }

    public void setYouhuiMinMoney(String youhuiMinMoney) {
        this.youhuiMinMoney = youhuiMinMoney;
    }


    public boolean isNeedAddJiner() {
        return isNeedAddJiner;
    }

    public void setNeedAddJiner(boolean isNeedAddJiner) {
        this.isNeedAddJiner = isNeedAddJiner;
    }

    public boolean isIs_compound() {
        return is_compound;
    }

    public void setIs_compound(boolean is_compound) {
        this.is_compound = is_compound;
    }

    public boolean isShowDinggou() {
        return isShowDinggou;
    }
    public void setShowDinggou(boolean isShowDinggou) {
        this.isShowDinggou = isShowDinggou;
    }
    /**
     * @return the picUrl
     */
    public String getPicUrl() {
        return picUrl;
    }

    /**
     * @param picUrl the picUrl to set
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return the zancount
     */
    public String getZancount() {
        return zancount;
    }

    /**
     * @param zancount the zancount to set
     */
    public void setZancount(String zancount) {
        this.zancount = zancount;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Declared after its accessors; like the other unset fields it stays null until setPicUrl is
     * called.
     */
    private String picUrl;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @return the defaultprice
     */
    public String getDefaultprice() {
        return defaultprice;
    }

    /**
     * @param defaultprice the defaultprice to set
     */
    public void setDefaultprice(String defaultprice) {
        this.defaultprice = defaultprice;
    }

    /**
     * @return the saleprice
     */
    public String getSaleprice() {
        return saleprice;
    }

    /**
     * @param saleprice the saleprice to set
     */
    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    /**
     * @return the addtime
     */
    public String getAddtime() {
        return addtime;
    }

    /**
     * @param addtime the addtime to set
     */
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the images
     */
    public String getImages() {
        return images;
    }

    /**
     * @param images the images to set
     */
    public void setImages(String images) {
        this.images = images;
    }

    /**
     * @return the score
     */
    public String getScore() {
        return score;
    }

    /**
     * @param score the score to set
     */
    public void setScore(String score) {
        this.score = score;
    }

    /**
     * @return the scorenum
     */
    public String getScorenum() {
        // An empty value, as StringUtils.isEmpty reports it, and the literal text "null" are both
        // replaced by a fixed display text, so unlike the other getters this one may not return
        // what setScorenum stored.
        if (StringUtils.isEmpty(scorenum) || "null".equals(scorenum)) {
            return "暂无";
        }
        return scorenum;
    }

    /**
     * @param scorenum the scorenum to set
     */
    public void setScorenum(String scorenum) {
        this.scorenum = scorenum;
    }
}
