/*
 * Two-option switch built as a compound view: it inflates a layout holding a RadioGroup with two
 * RadioButtons and a cursor view, labels the buttons from the rb0_text and rb1_text XML
 * attributes, and slides the cursor by half the screen width when the caller reports a choice
 * through c0 or c1. The now field records which option the cursor sits under, so a slide runs only
 * when the side actually changes. Callers reach the group through getRG to attach their own
 * listeners.
 */
package com.melvozo.miaosi.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.bean.TelephoneInfo;

public class MyRadioButton extends RelativeLayout {

	private Context context;
	private RadioGroup myrg;
	private RadioButton rb_0,rb_1;
	private TextView cursor;//动画

    private String rb0_text,rb1_text;
	
	private Animation animation = null, animation2 = null;
	private int screenW;//屏幕宽度
	/**
	 * Holds 0 or 1; c0 and c1 check it first, so repeated calls for the same option do not replay
	 * the slide.
	 */
	private int now = 0;//当前被选中的项

	public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews(attrs);
	}
	
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(attrs);
	}
	
	public MyRadioButton(Context context) {
		super(context);
		this.context = context;
		initViews(null);
	}
	
	private void initViews(AttributeSet attrs){
		// Built before inflation because the animations depend only on the screen width, not on
		// any child view.
		initAnim();
		LayoutInflater.from(context).inflate(R.layout.my_radio_button, this, true);
		myrg = (RadioGroup)findViewById(R.id.myrg);
		rb_0 = (RadioButton)findViewById(R.id.rb_0);
		rb_1 = (RadioButton)findViewById(R.id.rb_1);
		cursor = (TextView)findViewById(R.id.my_cursor);
		
		initValue(attrs);
	}
	
	private void initValue(AttributeSet attrs){
		// getString yields null for an attribute the XML does not set, which leaves that button
		// without a label.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
		rb0_text = typedArray.getString(R.styleable.MyRadioButton_rb0_text);
		rb1_text = typedArray.getString(R.styleable.MyRadioButton_rb1_text);
		typedArray.recycle();
		
		rb_0.setText(rb0_text);
		rb_1.setText(rb1_text);
	}
	
	public void c0(){
		if (now==1) {
			// Posted 20 ms later on the calling thread's looper; animation moves the cursor from
			// an x offset of screenW/2 back to 0.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					cursor.startAnimation(animation);
				}
			}, 20);
		}
		now = 0;
		
	}
	
	public void c1(){
		if (now==0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					cursor.startAnimation(animation2);
				}
			}, 20);
			now = 1;
		}
	}
	
	public RadioGroup getRG(){
		return myrg;
	}
	
	/**
	 * 初始化动画
	 */
	private void initAnim() {
		screenW = TelephoneInfo.getScreenWidth();// 获取分辨率宽度
		// With screenW 1080 the cursor travels 540 px: this one from 540 back to 0, animation2
		// from 0 to 540, each over 300 ms, and fill-after keeps it at the end offset under the
		// chosen option.
		animation = new TranslateAnimation(screenW / 2, 0, 0, 0);
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);// 动画持续时间
		
		animation2 = new TranslateAnimation(0,screenW/2, 0, 0);
		animation2.setFillAfter(true);
		animation2.setDuration(300);
	}

	
	
	public interface CallbackRB {
		void getNum(int num);
	}

}
