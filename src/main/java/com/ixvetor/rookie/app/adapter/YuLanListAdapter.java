/*
 * Binds a list of OrderEntity products into rows that show an image, name, price and either an
 * order button or an out-of-stock label, and adds products to the cart kept in AppContext. A
 * product without specs is added at once. A scaled copy of its row image then flies toward
 * bottomShopPic on an overlay attached to the window's decor view, and when that animation ends
 * changeShopCount refreshes the cart widgets passed in through the setters. A product with specs
 * opens a reusable bottom dialog instead. Its spec rows ask the server for the matching variant,
 * which replaces nowSelGoods before the dialog's add button puts it into the cart. The setters for
 * bottomShopPic and the cart widgets must be called before any add, because setAnim and
 * changeShopCount use those views directly.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.core.AsyncDrawable;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.ui.HotFoodBuyActivity;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.AddCutLayout;
import com.ixvetor.rookie.app.widget.WidgetGuigeLay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuLanListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderEntity> infoList;
	private LayoutInflater mInflater;
	private BitmapUtils bmpUtils;
	/**
	 * Product the next dialog add will use: set to the tapped row's entity, then replaced by each
	 * variant parsed in getGuigeInfo, and read by the dialog's add button.
	 */
	private OrderEntity nowSelGoods;
	private int screenWidth;
	private AppContext appContext;
	
	private OrderEntity nowProduct;
	private AddCutLayout countCutAdd;
	
	/**
	 * Views owned by the hosting screen; changeShopCount writes to all of them after every add.
	 */
	private TextView shop_count,total_price,tv_emptyshop_str;				// 右下角购物车中的商品数
	private ImageView shop_pic;					// 右下角购物车图片
	private RelativeLayout shop_piclay;
	private ListView listView; 
	private ImageView bottomShopPic;
	
	/**
	 * The spec dialog and its child views are built on first use and then refilled for each
	 * product shown.
	 */
	private Dialog selSpecDialog;
	private TextView tv_title,tv_price;
	private LinearLayout ll_specval;
	private ImageView iv_pic;
	private Button btn_add;
	
	public void setShop_piclay(RelativeLayout shop_piclay) {
		this.shop_piclay = shop_piclay;
	}

	public void setShop_count(TextView shop_count) {
		this.shop_count = shop_count;
	}

	public void setShop_pic(ImageView shop_pic) {
		this.shop_pic = shop_pic;
	}
	
	public void setTotal_price(TextView total_price) {
		this.total_price = total_price;
	}
	
	public void setTv_emptyshop_str(TextView tv_emptyshop_str) {
		this.tv_emptyshop_str = tv_emptyshop_str;
	}
	
	public void setBottomShopPic(ImageView bottomShopPic) {
		// Only the first non-null view is kept, so the animation target stays fixed even if this
		// setter is called again.
		if(this.bottomShopPic==null){
			this.bottomShopPic = bottomShopPic;
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * The context must be an Activity, because it is cast to reach the decor view used as the
	 * animation overlay root and to read the display metrics.
	 */
	public YuLanListAdapter(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		bmpUtils = new BitmapUtils(context);
		bmpUtils.configDefaultLoadFailedImage(R.drawable.adv_bg);
		bmpUtils.configDefaultLoadingImage(R.drawable.adv_bg);
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	public void notifyChange(List<OrderEntity> infoList) {
		// Keeps the caller's list reference rather than a copy; a null list gives zero rows.
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YuLanViewHolder vieHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_yulan_list, null);
			vieHolder = new YuLanViewHolder();
			vieHolder.img = (ImageView) convertView.findViewById(R.id.order_pic);
			vieHolder.title = (TextView) convertView.findViewById(R.id.title);
			vieHolder.price = (TextView) convertView.findViewById(R.id.price);
			vieHolder.dinggou = (ImageView) convertView.findViewById(R.id.dinggou);
			vieHolder.nostock_txt = (TextView) convertView.findViewById(R.id.nostock_txt);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (YuLanViewHolder) convertView.getTag();
		}

		final OrderEntity info = infoList.get(position);
		if(OrderEntity.ZHUCAN_TYPE.equals(info.getClsid())){
			vieHolder.title.setText(info.getName());
		}else{
			vieHolder.title.setText(info.getName());
		}
		// Loads asynchronously and shows adv_bg while loading and on failure, which is why the
		// click handler checks for AsyncDrawable.
		bmpUtils.display(vieHolder.img, info.getImages());
		vieHolder.price.setText("￥"+info.getSaleprice());
		
		//判断是否可以加入购物车
		int kucun = 0;
		// Stock arrives as a string, and an empty value counts as zero. For example, stock "" or
		// "0" hides the order button and shows the label, while "3" shows the button.
		if(!StringUtils.isEmpty(info.getStock())&&info.getStock()!=null){
			kucun = Integer.valueOf(info.getStock());
		}
		if(kucun<1){
			vieHolder.dinggou.setVisibility(View.GONE);
			vieHolder.nostock_txt.setVisibility(View.VISIBLE);
		}else{
			vieHolder.nostock_txt.setVisibility(View.GONE);
			vieHolder.dinggou.setVisibility(View.VISIBLE);
			// A final copy lets the listener reach the holder; the listener is set again on every
			// bind, so a recycled row acts on its current entity.
			final YuLanViewHolder holder = vieHolder;
			vieHolder.dinggou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nowSelGoods = info;
					if(info.IsSpec()){
						showSelSpecDialog(info);
					}else{
						// Quantity 1 is added before the animation starts, but the count widgets
						// update only when the animation ends.
						appContext.addIntoGouwuCheCache(info, 1);
						ViewGroup anim_mask_layout = createAnimLayout();
						rootView.addView(anim_mask_layout);
						
						Bitmap oldBmp = null;
						Drawable drawable = holder.img.getDrawable();
						// While the image is still loading the view holds an AsyncDrawable rather
						// than a BitmapDrawable, so the placeholder resource is decoded instead of
						// casting.
						if (drawable instanceof AsyncDrawable) {
							oldBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.adv_bg);
						} else{
							oldBmp = ((BitmapDrawable) holder.img.getDrawable()).getBitmap();
						}
						// Scaling to the image view's current size makes the flying copy match the
						// row image on screen.
						Bitmap bmp = Bitmap.createScaledBitmap(oldBmp, holder.img.getWidth(), holder.img.getHeight(), true);
						
						int[] start_location = new int[2];								
						holder.img.getLocationInWindow(start_location);
						ImageView buyImg = new ImageView(context);
						buyImg.setBackgroundDrawable(new BitmapDrawable(bmp));
						// Both sides use the image width, so the copy is square; the margins put
						// it at the image's window coordinates inside the full-window overlay.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(holder.img.getWidth(), holder.img.getWidth());
						lp.leftMargin = start_location[0];
						lp.topMargin = start_location[1];
						buyImg.setLayoutParams(lp);
						anim_mask_layout.addView(buyImg);									
						setAnim(buyImg, start_location, anim_mask_layout);
					}
					
				}
			});
		}
		
		// Tapping the image or the title opens HotFoodBuyActivity with the entity as the "info"
		// extra.
		vieHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HotFoodBuyActivity.class);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}
		});
		
		vieHolder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HotFoodBuyActivity.class);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class YuLanViewHolder {
		public ImageView img;
		public TextView title;
		public TextView price;
		public ImageView dinggou;
		public TextView nostock_txt;
	}

    private ViewGroup rootView;
    
    /** 
     * @Description: 代码动态创建动画层
     */  
    private ViewGroup createAnimLayout() {
        // A transparent layout that fills the window and holds the flying copy above the content;
        // it is added to rootView for each add and removed when the animation ends.
        LinearLayout animLayout = new LinearLayout(context);   
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);  
        animLayout.setId(Integer.MAX_VALUE);  
        animLayout.setBackgroundResource(android.R.color.transparent); 
        return animLayout;
    }
    
    /** 
     * @Description: 设置添加到购物车的动画 
     */  
    private void setAnim(final View v, int[] start_location,final ViewGroup anim_mask_layout) {
        int[] end_location = new int[2];
        
        // The end point is the cart image's position in window coordinates, in the same frame as
        // start_location.
        bottomShopPic.getLocationInWindow(end_location);
          
        // Final scale factor for both axes, so the copy shrinks to 40% of its size during the
        // flight.
        float toX = 0.4f;
        
        // The deltas come from the two window positions. For example, an image at (20, 300) and a
        // cart icon at (40, 1700) give a move of 20 right and 1400 down.
        float endX =  end_location[0]- start_location[0];// 动画位移的X坐标  
        float endY =  end_location[1] - start_location[1]; // 动画位移的y坐标  
          
        // X moves linearly while Y accelerates, so the copy follows a curve that drops faster near
        // the end.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0); 
        translateAnimationX.setInterpolator(new LinearInterpolator());  
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数  
        translateAnimationX.setFillAfter(true);  
  
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,  endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());  
        translateAnimationY.setRepeatCount(0);  
        translateAnimationX.setFillAfter(true);  
          
        ScaleAnimation scaleAnimation=new ScaleAnimation(1, toX, 1, toX);  

        
        // Passing false lets each child keep its own interpolator; all three share the 800 ms
        // duration set below.
        AnimationSet set = new AnimationSet(false);  
        set.setFillAfter(true);  
        set.addAnimation(scaleAnimation);  
        set.addAnimation(translateAnimationY);  
        set.addAnimation(translateAnimationX);  
        set.setDuration(800);// 动画的执行时间  
        
          
        set.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The copy is hidden and removed, and then the overlay is removed, so repeated
                // adds do not pile up layers on the decor view.
                v.setVisibility(View.GONE);
                anim_mask_layout.removeView(v);
                rootView.removeView(anim_mask_layout);
                changeShopCount();
            }  
        });  
          
        v.startAnimation(set);  
    }
    
    private void changeShopCount(){
    	// The count is published to Status and the label. At zero, the pic layout and price are
    	// hidden, the empty text is shown and the empty icon is used; otherwise the total price is
    	// shown with the add icon.
    	Status.setUiShopCount(appContext.getGouWucheAllCount());
		shop_count.setText(""+appContext.getGouWucheAllCount());
		if(appContext.getGouWucheAllCount()==0){
			shop_piclay.setVisibility(View.GONE);
			total_price.setVisibility(View.GONE);
			tv_emptyshop_str.setVisibility(View.VISIBLE);
			shop_pic.setImageResource(R.drawable.empty_shoppic);
		}else{
			shop_piclay.setVisibility(View.VISIBLE);
			total_price.setText("￥"+appContext.getGouwucheTotalPrice());
			total_price.setVisibility(View.VISIBLE);
			tv_emptyshop_str.setVisibility(View.GONE);
			shop_pic.setImageResource(R.drawable.shop_add_pic);
		}
    }
    
    
    /**
     * 显示规格选择框
     */
    private void showSelSpecDialog(final OrderEntity info){
    	// Built once; later calls only refill the shared views below.
    	if(selSpecDialog==null){
    		selSpecDialog=new Dialog(context,R.style.FullHeightDialog);  
    		View selView = LayoutInflater.from(context).inflate(R.layout.dialog_spacsel, null);
    		tv_title = (TextView) selView.findViewById(R.id.tv_title);
    		tv_price = (TextView) selView.findViewById(R.id.tv_price);
    		ll_specval = (LinearLayout) selView.findViewById(R.id.ll_guigelay);
    		iv_pic = (ImageView) selView.findViewById(R.id.iv_pic);
    		btn_add = (Button) selView.findViewById(R.id.btn_add);
	        selSpecDialog.getWindow().setGravity(Gravity.BOTTOM);
	        
			//获取屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// The content spans the full screen width, and the bottom gravity set above anchors
			// the dialog to the screen's bottom edge.
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
    		selSpecDialog.setContentView(selView,la);
    	}
    	
    	tv_title.setText(info.getName());
    	tv_price.setText("￥"+info.getSaleprice());
    	bmpUtils.display(iv_pic, info.getImages());
    	// Set again on each show; it adds nowSelGoods, which stays the tapped product until a spec
    	// lookup replaces it.
    	btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appContext.addIntoGouwuCheCache(nowSelGoods, 1);
				selSpecDialog.dismiss();
				changeShopCount();
			}
		});
    	// Cleared so that spec rows from the previous product do not remain.
    	ll_specval.removeAllViews();
    	for(int i=0;i<info.getSpecList().size();i++){
    		WidgetGuigeLay lay = new WidgetGuigeLay(context);
    		final OrderEntity.Spec specItem = info.getSpecList().get(i);
    		lay.setGuigeTag(specItem.getSpec_name());
    		lay.setGuigeVal(specItem.getSpecItems());
    		lay.setGuiGeClickListener(new WidgetGuigeLay.GuiGeClickListener() {
				@Override
				public void guigeClick(OrderEntity.SpecItem spec) {
					//找到所有布局中被选中的规格
					int layCount = ll_specval.getChildCount();
					// Builds spec_id:value_id pairs from every row's current selection. For
					// example, specs 5 and 7 with selected values 12 and 30 give "5:12,7:30,", and
					// the trailing comma is cut before the request.
					StringBuffer sb = new StringBuffer();
					for(int j=0;j<layCount;j++){
						WidgetGuigeLay layItem = (WidgetGuigeLay)ll_specval.getChildAt(j);
						OrderEntity.SpecItem valItem = layItem.getNowSelViewVaL();
						// 第j个布局对应规格列表中的第j个规格
						OrderEntity.Spec laySpec = info.getSpecList().get(j);
						sb.append(laySpec.getSpec_id());
						sb.append(":");
						sb.append(valItem.getSpec_value_id());
						sb.append(",");
					}
					
					//查询到这个商品
					getGuigeInfo(info.getId(),sb.toString().substring(0,sb.toString().length()-1));
				}
			});
    		ll_specval.addView(lay);
    	}
    	
    	selSpecDialog.show();
    	
    	
    }
    
    /**
     * 获取规格对应的商品
     */
    private void getGuigeInfo(String id,String params){
    	// Posts get_spec_pro with kid, the product id and the pair string, and shows a wait dialog
    	// that cannot be cancelled.
    	BaseHttpUtils httpUtils = new BaseHttpUtils(context);
    	httpUtils.setIsShowWaitDialog(true);
    	httpUtils.setWaitDialogCanCalcel(false);
    	httpUtils.setServerApiStr("获取规格接口");
    	httpUtils.setWaitDialogStr("加载中...");
    	httpUtils.setRequestParams("get_spec_pro", new String[]{"kid","id","params"}, new String[]{appContext.kid,id,params});
    	httpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			@Override
			public void resultErr(String errInfo) {
				
			}
			@Override
			public void resultOkDataStr(String string) {
				// The response is a JSON array of products. Each entry refreshes the dialog's
				// title, price and image and becomes nowSelGoods, so the last entry wins. A
				// JSONException shows a toast, and entries handled before it stay applied.
				try {
					List<OrderEntity> orderInfosTmp = new ArrayList<OrderEntity>();
					JSONArray jsonArr = new JSONArray(string);
					for(int i=0;i<jsonArr.length();i++){
						JSONObject jsonItem = (JSONObject)jsonArr.get(i);
						OrderEntity advInfo = new OrderEntity();
						advInfo.setId(jsonItem.getString("id"));
						advInfo.setName(jsonItem.getString("name"));
						advInfo.setUnit(jsonItem.getString("unit"));
						advInfo.setDefaultprice(jsonItem.getString("defaultprice"));
						advInfo.setSaleprice(jsonItem.getString("saleprice"));
						advInfo.setContent(jsonItem.getString("content"));
						advInfo.setImages(jsonItem.getString("images"));
						advInfo.setScore(jsonItem.getString("score"));
						advInfo.setStock(jsonItem.getString("stock"));
						advInfo.setScorenum(jsonItem.getString("scorenum"));
						advInfo.setSize(jsonItem.getString("size"));
						// clsname is optional; every other key is read with getString, which
						// throws when the key is missing.
						if(jsonItem.has("clsname"))
							advInfo.setClsname(jsonItem.getString("clsname"));
						
						tv_title.setText(advInfo.getName());
						tv_price.setText("￥"+advInfo.getSaleprice());
						bmpUtils.display(iv_pic, advInfo.getImages());
						
						nowSelGoods = advInfo;
						
						orderInfosTmp.add(advInfo);
					}

					
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取商品规格数据解析失败", 2000);
					e.printStackTrace();
				}
			}
			@Override
			public void resultOk(String resultStr) {
				
			}
			@Override
			public void httpErr() {
				
			}
		});
    	httpUtils.doPost();
    }
    
    
}
