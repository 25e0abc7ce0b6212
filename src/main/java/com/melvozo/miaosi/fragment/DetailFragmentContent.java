/*
 * Shows a goods item's image content and its material tags. onCreateView inflates the layout and
 * finds the list and tag container. onEventMainThread receives a DetailToDetailContent and stores
 * its goods. If rendering is allowed, it fills the list from getContent, rebuilds the tags and
 * tells the parent DetailsActivity through netOver.
 */
package com.melvozo.miaosi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.LogInfo;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.adapter.DetailContent_adpter;
import com.melvozo.miaosi.bean.Content;
import com.melvozo.miaosi.bean.Goods;
import com.melvozo.miaosi.eventbean.DetailToDetailContent;
import com.melvozo.miaosi.widgets.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

public class DetailFragmentContent extends BaseFragment {
	private LinearLayoutForListView lvs;
    private DetailContent_adpter adapter;
    private LinearLayout material_tag;
	private List<Content> listContent= new ArrayList<Content>();
	private DetailsActivity parentActivity;
    private Goods good=null;

    /* 显示图片内容 */
    private	void setListView(List<Content> mList) {
    	adapter=new DetailContent_adpter(getActivity(), mList);
    	lvs.setAdapter(adapter);
    }
    /*材质标签*/
    private void setdata() {
    	// If the material text is empty or null, nothing is changed here, not even the container's
    	// visibility.
    	if (!TextUtils.isEmpty(good.getMaterial())){
    		material_tag.removeAllViews();
    		material_tag.setVisibility(View.VISIBLE);
        	String[] ss=MyTextUitls.toMaterialsArray(good.getMaterial());
        	for(int i=0;i<ss.length;i++){
        	 // The entry at index 4 gets a plain TextView, and every other entry uses the material
        	 // layout. With six entries, indexes 0 to 3 and 5 are styled and index 4 is plain.
        	 if(i==4){
        		 TextView tv=new TextView(getActivity());
        		 tv.setText(ss[i]);
        		 material_tag.addView(tv);
        	 }else{        		
        		 // Inflating with material_tag as parent and false gives layout params without
        		 // attaching, so addView attaches it once.
        		 TextView v1=(TextView) LayoutInflater.from(getActivity()).inflate(R.layout.material, material_tag,false);
        		 v1.setText(ss[i]);
        		 material_tag.addView(v1);
        		 
        	 }	
        	}
    		
    	}
    	
   
	}

    public void findview() {
    	parentActivity=(DetailsActivity) getActivity();
    	lvs=(LinearLayoutForListView) parentView.findViewById(R.id.lv_listDetails);
    	material_tag=(LinearLayout) parentView.findViewById(R.id.material_tag);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		parentView=inflater.inflate(R.layout.detail_fragment_content, container, false);
		findview();
		isCanRender = true;
		Log.i("fragment创建成功","ddd");
		return parentView;
	}
	    public void onEventMainThread(DetailToDetailContent detailToDetailContent) {
		 LogInfo.debug("接收到消息");
   		// An event whose goods are null is ignored.
   		if(detailToDetailContent.getGoods()!=null){
			this.good=detailToDetailContent.getGoods();
			// Goods that arrive before isCanRender is set are stored, but nothing is drawn.
			if (isCanRender) {
				listContent=good.getContent();
   			setListView(listContent);
   			setdata();
   			parentActivity.netOver();
   			}
			
		}
   		
	 }
	

}
