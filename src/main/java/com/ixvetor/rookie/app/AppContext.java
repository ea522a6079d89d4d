/*
 * Holds the app-wide state of the takeout client in one Application object that screens reach
 * through getApplicationContext(): login and user data, server config, location, carts, the chosen
 * coupon, the order being paid and the order list. Cart entries are GouwuCheCache objects merged
 * by product id plus offer type id through the private addInto, findCache and newCache helpers.
 * Counts and totals are summed again from the lists on each call. Most setters swap null for an
 * empty object or list, and clearAllCache resets the login-bound state on logout.
 */
package com.ixvetor.rookie.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.bean.GouwuCheCache;
import com.ixvetor.rookie.app.bean.KitChenEntity;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.PayTypeYouHuiEntity;
import com.ixvetor.rookie.app.bean.PositionEntity;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全局应用程序类:登录状态、购物车、优惠券、订单等缓存
 */
public class AppContext extends Application {
	/**当前配送点(厨房)id*/
	public String kid = "";
	/**
	 * Reset to "" by clearAllCache together with the login flag.
	 */
	public String userPwd = "";
	public boolean isNeedlocation = true;
	public boolean isLocationOK = false;
	public boolean isLocalChange = false;
	public boolean isNeedRefreshYulan = false;
	/**是否营业*/
	public boolean isOpened = true;
	public boolean weixinPayNeedToTishi = false;
	public boolean weixinChongzhiNeedToTishi = false;

	/**
	 * Read and written only through isLogin() and setIsLogin(); clearAllCache sets it back to
	 * false.
	 */
	private boolean isLogin = false;
	/**
	 * These start as empty objects, and their setters replace null with a new empty object, so
	 * getters on them can be used without a null check.
	 */
	private UserEntity userInfo = new UserEntity();
	private ServerConfigEntity serverConfig = new ServerConfigEntity();
	private PositionEntity positionInfo = new PositionEntity();

	/**当前显示的购物车(立即购买时为立即购买列表)*/
	private List<GouwuCheCache> gouwuCheList = new ArrayList<GouwuCheCache>();
	/**保存的真实购物车*/
	private List<GouwuCheCache> gouwuCheStoreList = gouwuCheList;
	/**立即购买列表*/
	private List<GouwuCheCache> gotoBuyList = new ArrayList<GouwuCheCache>();
	/**优惠套餐选择中的临时缓存*/
	private List<GouwuCheCache> compoundCacheList = new ArrayList<GouwuCheCache>();

	/**
	 * An empty entity means no coupon is in use: the checks in this class test StringUtils.isEmpty
	 * on its id.
	 */
	private YouHuiQuanEntity nowUseingYouHuiQuan = new YouHuiQuanEntity();
	private List<YouHuiQuanEntity> youHuiQuanList = new ArrayList<YouHuiQuanEntity>();
	private List<PayTypeYouHuiEntity> payTypeYouhuiList = new ArrayList<PayTypeYouHuiEntity>();

	/**
	 * clearAllCache resets newOrder but leaves paySuccess and payWay as they were.
	 */
	private OrderInfoEntity newOrder = new OrderInfoEntity();
	private boolean paySuccess = false;
	private String payWay = "";
	private List<AllOrderEntity> allOrderList = new ArrayList<AllOrderEntity>();

	/**
	 * Unlike the other lists this one starts as null, and clearAllCache sets it back to null.
	 */
	private List<ContactEntity> contactList;
	private List<KitChenEntity> defaultKitchenList = new ArrayList<KitChenEntity>();

	/**
	 * Built in onCreate, which Android runs before any activity; its limit is counted in bytes
	 * through sizeOf, not in entries.
	 */
	private LruCache<String, Bitmap> mUserPicCache;
	/**
	 * Created on the first disPlayImg call and reused after that.
	 */
	private BitmapUtils bmpUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// The budget is one eighth of the heap limit in bytes: with a maxMemory of 256 MB the
		// cache holds up to 32 MB of bitmaps before it evicts the least recently used.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mUserPicCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry weighs its pixel bytes, so a 100x100 ARGB_8888 bitmap (400 bytes per
				// row) costs 40,000 of the budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	// ---------------- 用户 ----------------

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserEntity getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserEntity userInfo) {
		this.userInfo = userInfo == null ? new UserEntity() : userInfo;
	}

	public String getUserAgentname() {
		return userInfo.getAgentname();
	}

	public String getUsername() {
		return userInfo.getUsername();
	}

	/**
	 * 退出登录:清除用户、优惠券、订单和地址的缓存,购物车保留
	 */
	public void clearAllCache() {
		// Cart lists, kid, location and server config are not touched here, so a logged-out user
		// keeps the cart and the delivery point.
		isLogin = false;
		userPwd = "";
		userInfo = new UserEntity();
		nowUseingYouHuiQuan = new YouHuiQuanEntity();
		youHuiQuanList = new ArrayList<YouHuiQuanEntity>();
		payTypeYouhuiList = new ArrayList<PayTypeYouHuiEntity>();
		allOrderList = new ArrayList<AllOrderEntity>();
		contactList = null;
		newOrder = new OrderInfoEntity();
	}

	public ServerConfigEntity getServerConfig() {
		return serverConfig;
	}

	public void setServerConfig(ServerConfigEntity serverConfig) {
		this.serverConfig = serverConfig == null ? new ServerConfigEntity() : serverConfig;
	}

	// ---------------- 图片 ----------------

	public LruCache<String, Bitmap> getmUserPicCache() {
		return mUserPicCache;
	}

	public void putPicCache(String url, Bitmap bmp) {
		// A null url or bitmap is skipped, since LruCache.put throws on a null key or value.
		if (url != null && bmp != null) {
			mUserPicCache.put(url, bmp);
		}
	}

	public void disPlayImg(ImageView img, String url) {
		// The same adv_bg drawable is shown while loading and when loading fails.
		if (bmpUtils == null) {
			bmpUtils = new BitmapUtils(this);
			bmpUtils.configDefaultLoadingImage(R.drawable.adv_bg);
			bmpUtils.configDefaultLoadFailedImage(R.drawable.adv_bg);
		}
		bmpUtils.display(img, url);
	}

	// ---------------- 购物车 ----------------

	public List<GouwuCheCache> getGouwuCheList() {
		return gouwuCheList;
	}

	public void setGouwuCheList(List<GouwuCheCache> gouwuCheList) {
		// A null argument leaves the current list in place, unlike setGotoBugStoreList, which
		// installs an empty list.
		if (gouwuCheList != null) {
			this.gouwuCheList = gouwuCheList;
		}
	}

	/**
	 * The field initializer makes this the same list object as gouwuCheList, so until a setter
	 * replaces one of them, changes to one show in the other.
	 */
	public List<GouwuCheCache> getGouwuCheStoreList() {
		return gouwuCheStoreList;
	}

	public void setGouwuCheStoreList(List<GouwuCheCache> gouwuCheStoreList) {
		if (gouwuCheStoreList != null) {
			this.gouwuCheStoreList = gouwuCheStoreList;
		}
	}

	public List<GouwuCheCache> getGotoBugStoreList() {
		return gotoBuyList;
	}

	public void setGotoBugStoreList(List<GouwuCheCache> gotoBuyList) {
		this.gotoBuyList = gotoBuyList == null ? new ArrayList<GouwuCheCache>() : gotoBuyList;
	}

	/**
	 * 立即购买:立即购买列表只有这一件商品
	 */
	public void addGotoBuyCache(OrderEntity info, int count) {
		// A fresh list each time replaces any earlier buy-now item; with a count of 0 or less the
		// list stays empty.
		gotoBuyList = new ArrayList<GouwuCheCache>();
		if (count > 0) {
			gotoBuyList.add(newCache(info, count));
		}
	}

	/**
	 * 加入当前购物车,同一商品(同id,同一优惠套餐)累加数量
	 */
	public void addIntoGouwuCheCache(OrderEntity info, int count) {
		addInto(gouwuCheList, info, count);
	}

	/**
	 * 清空当前购物车(在原列表上清空)
	 */
	public void removeGouwuCheList() {
		// clear() empties the list in place, so every holder of the same list object sees it empty
		// too, including gouwuCheStoreList while the two are still shared.
		gouwuCheList.clear();
	}

	/**
	 * 购物车商品总数
	 */
	public int getGouWucheAllCount() {
		// Sums the entry counts, not the number of entries: counts of 2 and 3 give 5.
		int count = 0;
		for (GouwuCheCache item : gouwuCheList) {
			count += item.getCount();
		}
		return count;
	}

	/**
	 * 购物车总价(不含优惠券)
	 */
	public BigDecimal getGouwucheTotalPrice() {
		// An empty cart gives 0.
		BigDecimal total = new BigDecimal(0);
		for (GouwuCheCache item : gouwuCheList) {
			total = total.add(item.getAllprice());
		}
		return total;
	}

	/**
	 * 使用优惠券后的实付金额:不满足最低消费时不优惠,最少为0
	 */
	public BigDecimal getGouwucheTotalPriceWithYouhui() {
		BigDecimal total = getGouwucheTotalPrice();
		YouHuiQuanEntity youhuiquan = nowUseingYouHuiQuan;
		// Worked case: cart 30, min_money "20", money "5": 30 is not below 20, so 25 comes back.
		// With a cart of 15 the minimum is not met and 15 comes back; money "40" on 30 goes
		// negative and is clamped to 0.
		if (StringUtils.isEmpty(youhuiquan.getId())) {
			return total;
		}
		// An empty min_money means the coupon has no minimum.
		if (!StringUtils.isEmpty(youhuiquan.getMin_money())
				&& total.compareTo(new BigDecimal(youhuiquan.getMin_money())) < 0) {
			return total;
		}
		// A coupon with an id but no money amount leaves the total unchanged.
		if (StringUtils.isEmpty(youhuiquan.getMoney())) {
			return total;
		}
		BigDecimal result = total.subtract(new BigDecimal(youhuiquan.getMoney()));
		if (result.compareTo(BigDecimal.ZERO) < 0) {
			return new BigDecimal(0);
		}
		return result;
	}

	// ---------------- 优惠套餐 ----------------

	public void addIntoGouwuCheCompoundCache(OrderEntity info, int count) {
		// Same merge rule as the cart, but into the temporary list used while choosing offer
		// items, so gouwuCheList stays as it is.
		addInto(compoundCacheList, info, count);
	}

	public void delGouwuCheCompoundCache(OrderEntity info, int count) {
		// After setCountDel, an entry whose count is at or below 0 is removed; for example, taking
		// 2 from a count of 2 drops the row. An item that is not found is ignored.
		GouwuCheCache item = findCache(compoundCacheList, info.getId(), info.getYouhuiTypeId());
		if (item != null) {
			item.setCountDel(count);
			if (item.getCount() <= 0) {
				compoundCacheList.remove(item);
			}
		}
	}

	public void removeGouwuCheCompoundList() {
		compoundCacheList.clear();
	}

	/**
	 * 临时缓存中该套餐商品的数量
	 */
	public int getCompoundListCacheCount(CompoundEntity.CompoundItem item) {
		GouwuCheCache cache = findCache(compoundCacheList, item.getId(), item.getYouhuiTypeId());
		return cache == null ? 0 : cache.getCount();
	}

	/**
	 * 购物车中已有的该优惠套餐商品数量
	 */
	public int getCompoundTypeNowSelCount(CompoundEntity compound) {
		return getCompoundCountInCart(compound.getId());
	}

	/**
	 * Same count as getCompoundTypeNowSelCount, keyed by the entry's compound id and wrapped in
	 * BigDecimal: two cart entries of that offer with counts 1 and 2 give 3.
	 */
	public BigDecimal getCompoundTypeNowSelAnotherCount(GouwuCheCache key) {
		return new BigDecimal(getCompoundCountInCart(key.getCompoundId()));
	}

	private int getCompoundCountInCart(String compoundId) {
		int count = 0;
		for (GouwuCheCache item : gouwuCheList) {
			// Only entries flagged as compound with an equal compound id are counted; a null
			// compoundId matches nothing and gives 0.
			if (item.isCompound() && compoundId != null && compoundId.equals(item.getCompoundId())) {
				count += item.getCount();
			}
		}
		return count;
	}

	private void addInto(List<GouwuCheCache> list, OrderEntity info, int count) {
		// A null product or a count of 0 or less changes nothing.
		if (info == null || count <= 0) {
			return;
		}
		// A match adds to the existing count (2 added to 3 gives 5); otherwise a new entry is
		// appended.
		GouwuCheCache item = findCache(list, info.getId(), info.getYouhuiTypeId());
		if (item != null) {
			item.setCountAdd(count);
		} else {
			list.add(newCache(info, count));
		}
	}

	private GouwuCheCache newCache(OrderEntity info, int count) {
		GouwuCheCache item = new GouwuCheCache();
		item.setInfo(info);
		item.setCount(count);
		item.setCompound(info.isIs_compound());
		// The offer type id becomes the entry's compound id, which findCache and
		// getCompoundCountInCart compare against.
		item.setCompoundId(info.getYouhuiTypeId());
		item.setMimMoney(info.getYouhuiMinMoney());
		return item;
	}

	private GouwuCheCache findCache(List<GouwuCheCache> list, String id, String youhuiTypeId) {
		for (GouwuCheCache item : list) {
			// Both ids must be non-null and equal, so a product with a null offer type id never
			// matches, and each add of it appends a separate entry.
			if (id != null && id.equals(item.getId())
					&& youhuiTypeId != null && youhuiTypeId.equals(item.getCompoundId())) {
				return item;
			}
		}
		return null;
	}

	// ---------------- 优惠券 ----------------

	public YouHuiQuanEntity getNowUseingYouHuiQuan() {
		return nowUseingYouHuiQuan;
	}

	public void setNowUseingYouHuiQuan(YouHuiQuanEntity youHuiQuan) {
		this.nowUseingYouHuiQuan = youHuiQuan == null ? new YouHuiQuanEntity() : youHuiQuan;
	}

	public void removeNowUseingYouHuiQuan() {
		nowUseingYouHuiQuan = new YouHuiQuanEntity();
	}

	/**
	 * 是否使用优惠券:"1"使用,"0"不使用
	 */
	public String isUseYouHuiQuan() {
		return StringUtils.isEmpty(nowUseingYouHuiQuan.getId()) ? "0" : "1";
	}

	public List<YouHuiQuanEntity> getYouHuiQuanList() {
		return youHuiQuanList;
	}

	public void setYouHuiQuanList(List<YouHuiQuanEntity> youHuiQuanList) {
		this.youHuiQuanList = youHuiQuanList == null ? new ArrayList<YouHuiQuanEntity>() : youHuiQuanList;
	}

	public void setPayTypeYouhuiList(List<PayTypeYouHuiEntity> payTypeYouhuiList) {
		this.payTypeYouhuiList = payTypeYouhuiList;
	}

	// ---------------- 订单与支付 ----------------

	public OrderInfoEntity getNewOrder() {
		return newOrder;
	}

	public void setNewOrder(OrderInfoEntity newOrder) {
		this.newOrder = newOrder == null ? new OrderInfoEntity() : newOrder;
	}

	public boolean getPaySuccess() {
		return paySuccess;
	}

	public void setPaySuccess(boolean paySuccess) {
		this.paySuccess = paySuccess;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setAllOrderList(List<AllOrderEntity> allOrderList) {
		this.allOrderList = allOrderList == null ? new ArrayList<AllOrderEntity>() : allOrderList;
	}

	/**
	 * 按订单号移除订单
	 */
	public void removeOrderListById(String ordername) {
		// Removing through the iterator drops every order with that number, not just the first,
		// without a ConcurrentModificationException.
		Iterator<AllOrderEntity> it = allOrderList.iterator();
		while (it.hasNext()) {
			if (it.next().getOrdername().equals(ordername)) {
				it.remove();
			}
		}
	}

	public void removeAllOrderList() {
		// This replaces the list rather than clearing it, so a list handed in through
		// setAllOrderList stays as it was.
		allOrderList = new ArrayList<AllOrderEntity>();
	}

	// ---------------- 地址、位置、配送点 ----------------

	/**
	 * 默认收货地址,即用户的常用地址
	 */
	public ContactEntity getDefaultRecvAddress() {
		// The address lives on userInfo, so the logout reset of userInfo drops it; when none is
		// set, an empty ContactEntity is stored on first read.
		if (userInfo.getContactInfo() == null) {
			userInfo.setContactInfo(new ContactEntity());
		}
		return userInfo.getContactInfo();
	}

	public void setDefaultRecvAddress(ContactEntity contact) {
		// A null contact is accepted; the next getDefaultRecvAddress call puts an empty one in its
		// place.
		userInfo.setContactInfo(contact);
	}

	public void setContactList(List<ContactEntity> contactList) {
		this.contactList = contactList;
	}

	public List<KitChenEntity> getDefaultKitchenList() {
		return defaultKitchenList;
	}

	public void setDefaultKitchenList(List<KitChenEntity> defaultKitchenList) {
		this.defaultKitchenList = defaultKitchenList == null ? new ArrayList<KitChenEntity>() : defaultKitchenList;
	}

	public PositionEntity getPositionInfo() {
		return positionInfo;
	}

	public void setPositionInfo(PositionEntity positionInfo) {
		this.positionInfo = positionInfo == null ? new PositionEntity() : positionInfo;
	}
}
