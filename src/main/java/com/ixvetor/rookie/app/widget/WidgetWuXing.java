/*
 * Five-star rating widget with two separate modes. setStarScore paints a given number of stars in
 * the lit drawable for display. useClickScore turns the stars into an input: a tap lights every
 * star up to the tapped one, grays the rest and stores that count in pinjiaScore for
 * getPinjiaScore to return. The two modes share the star views but not the score, since
 * setStarScore never writes pinjiaScore.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;

/**
 * 五星评价
 * 
 * @category WidgetWuXing
 */
public class WidgetWuXing extends RelativeLayout {
    public WidgetWuXing(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiUi(context);
    }

    public WidgetWuXing(Context context) {
        super(context);
        intiUi(context);
    }

    public WidgetWuXing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intiUi(context);
    }

    private void intiUi(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_wuxing, this);

        // The binding order here sets the rating order: the click handlers and setStarScore take
        // first through five as one through five.
        firstStar = (ImageView) findViewById(R.id.first_star);
        secondStar = (ImageView) findViewById(R.id.second_star);
        thirdStar = (ImageView) findViewById(R.id.third_star);
        fourthStar = (ImageView) findViewById(R.id.fourth_star);
        fiveStar = (ImageView) findViewById(R.id.five_star);
    }

    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fiveStar;
    
    /**
     * 设置评分的初始星级
     * 
     * @param score 评几星就传几
     */
    public void setStarScore(int score) {
    	// Scores of zero or below change nothing. Any score of five or more falls to the final
    	// branch, so 7 lights the same five stars as 5. Only the lit drawable is assigned in this
    	// method; gray images come from the layout or the click handlers.
    	if (score > 0) {
    		if (score == 1) {
                firstStar.setImageResource(R.drawable.pingjia);
            } else if (score == 2) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
            } else if (score == 3) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
            } else if (score == 4) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
                fourthStar.setImageResource(R.drawable.pingjia);
            } else {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
                fourthStar.setImageResource(R.drawable.pingjia);
                fiveStar.setImageResource(R.drawable.pingjia);
            }
    	}
    }
    
    /**
     * Starts at 0 and stays 0 until a star is tapped after useClickScore, so 0 means no star has
     * been tapped yet.
     */
    private int pinjiaScore = 0;
    
    /**
	 * 得到评论分数
	 */
	public int getPinjiaScore() {
		return pinjiaScore;
	}
	
	/**
	 * 实例化点击操作
	 */
	public void useClickScore(){
        // Until this method runs the stars have no click listeners, so taps do nothing and the
        // score stays 0. Calling it again just replaces the listeners.
        firstStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler writes all five images, so the result depends only on the star
                // tapped. Tapping the third star after the fifth leaves three lit and two gray.
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia_gray);
                thirdStar.setImageResource(R.drawable.pingjia_gray);
                fourthStar.setImageResource(R.drawable.pingjia_gray);
                fiveStar.setImageResource(R.drawable.pingjia_gray);
                
                // The stored value is the tapped star's position, from 1 for the first star up to
                // 5 for the last.
                pinjiaScore = 1;
            }
        });

        secondStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia_gray);
                fourthStar.setImageResource(R.drawable.pingjia_gray);
                fiveStar.setImageResource(R.drawable.pingjia_gray);
                
                pinjiaScore = 2;
            }
        });

        thirdStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
                fourthStar.setImageResource(R.drawable.pingjia_gray);
                fiveStar.setImageResource(R.drawable.pingjia_gray);
                
                pinjiaScore = 3;
            }
        });

        fourthStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
                fourthStar.setImageResource(R.drawable.pingjia);
                fiveStar.setImageResource(R.drawable.pingjia_gray);
                
                pinjiaScore = 4;
            }
        });
        
        fiveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstStar.setImageResource(R.drawable.pingjia);
                secondStar.setImageResource(R.drawable.pingjia);
                thirdStar.setImageResource(R.drawable.pingjia);
                fourthStar.setImageResource(R.drawable.pingjia);
                fiveStar.setImageResource(R.drawable.pingjia);
                
                pinjiaScore = 5;
            }
        });
	}
}
