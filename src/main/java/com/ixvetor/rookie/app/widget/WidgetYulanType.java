/*
 * One selectable tab cell: it inflates a title and a bottom image and sets their selected state
 * together, so selectors in the layout can change the look of both at once.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 预览菜单的其中一个格子
 * @category WidgetYulanType
 */
public class WidgetYulanType extends RelativeLayout {

    public TextView getTitle() {
        return title;
    }

    /**
     * Only swaps the reference that later calls such as setTitle(String) and setSelect use; the
     * given view is not added to this layout.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }

    public ImageView getBottomPic() {
        return bottomPic;
    }

    public void setBottomPic(ImageView bottomPic) {
        this.bottomPic = bottomPic;
    }

    public WidgetYulanType(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiUi(context);
    }

    public WidgetYulanType(Context context) {
        super(context);
        intiUi(context);
    }

    public WidgetYulanType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intiUi(context);
    }

    private ImageView bottomPic;
    private TextView title;

    private void intiUi(Context context){
        LayoutInflater.from(context).inflate(R.layout.widget_yulancaidan_type, this);
        title = (TextView)findViewById(R.id.title);
        bottomPic = (ImageView)findViewById(R.id.bottom_pic);
    }

    /**
     * The id goes to the inner title view and super.setId is not called, so this call leaves the
     * layout's own id unchanged.
     */
    @Override
    public void setId(int id){
        title.setId(id);
    }

    public void setTitle(String title) {
    	this.title.setText(title);
	}
    
    public void setSelect(boolean isSelected){
        title.setSelected(isSelected);
        bottomPic.setSelected(isSelected);
    }

    public void setNoPaddingParams() {
    	title.setPadding(0, 0, 0, 0);
	}
}
