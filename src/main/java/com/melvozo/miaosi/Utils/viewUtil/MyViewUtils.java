/*
 * Static helpers that write text into a TextView, falling back to a given label when the value is
 * missing, or formatting a postage amount.
 */
package com.melvozo.miaosi.Utils.viewUtil;

import android.text.TextUtils;
import android.widget.TextView;

public class MyViewUtils {
	

	/**
	 * TextUtils.isEmpty treats null and "" alike, so either one shows the label.
	 */
	public static void setTV(String content,String label,TextView textview){
		if(TextUtils.isEmpty(content)){
			textview.setText(label);
		}else{
			textview.setText(content);
		}
	}
	
	/**
	 * The prefix and suffix are added only when content is present; content "5" with prefix "x"
	 * and suffix "y" shows "x5y".
	 */
	public static void setTV(String content,String preLabel,String afetLabel,String label,TextView textview){
		if(TextUtils.isEmpty(content)){
			textview.setText(label);
		}else{
			textview.setText(preLabel+content+afetLabel);
		}
	}
	
	
	public static void setTv(String content,String preLabel,String afetLabel	, String label, TextView textview) {
		if(!TextUtils.isEmpty(preLabel)){
			content+=preLabel;
		}
		if(!TextUtils.isEmpty(afetLabel)){
			content+=afetLabel;
		}
		if(TextUtils.isEmpty(preLabel)&&TextUtils.isEmpty(afetLabel)){
			textview.setText(label);
		}else{
			textview.setText(content);
		}	
	}
	
	
	
	/**
	 * A postage of exactly 0 shows the free-shipping text. Any other value prints as a double
	 * followed by 元, so 12 shows "12.0元".
	 */
	public static void setTvPostage(double postage, TextView textview) {
		if(postage==0){
			textview.setText("包邮");
		}else{
			textview.setText(postage+"元");
		}
		
	}

	
}
