/*
 * Shows the first 20 works of the user whose uid comes from the fragment arguments, and reports
 * the result to the host PortfolioActivity. onCreateView inflates the layout, finds the list and
 * host, builds the callback and sends the request. On success, while isCanRender is set, the
 * callback installs a fresh adapter and calls netOver; on failure it calls netFailure. A
 * MyRef_Portfo event whose getRef is true repeats the request.
 */
package com.melvozo.miaosi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.adapter.PortfolioContent_adapter;
import com.melvozo.miaosi.bean.Goods;
import com.melvozo.miaosi.eventbean.MyRef_Portfo;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.LinearLayoutForListView;

import java.util.List;

public class PortfolioFragmentContent extends BaseFragment {
    private String uid;
    private PortfolioContent_adapter adapter;
    private LinearLayoutForListView lvs;
    PortfolioActivity parentActivity;
    private CallBackForJsonArray<Goods> mCallBack;

    private void initCallBack(){
        // Built once per view creation and reused by every networkGetData call.
        mCallBack =new CallBackForJsonArray<Goods>(Goods.class) {
            @Override
            public void doSuccess(List<Goods> goodsList) {
                // Only rendering and netOver depend on isCanRender; the failure path notifies the
                // host unconditionally.
                if(isCanRender){
                    setListView(goodsList);
                    parentActivity.netOver();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                parentActivity.netFailure();
            }
        };
    }

    /**
     * Always asks for the first page (skip 0, max 20), so each refresh replaces the list instead
     * of paging.
     */
    private void networkGetData(){
        JsonObject json = new JsonObject();
        json.addProperty("uid",uid);
        json.addProperty("skip", 0);
        json.addProperty("max", 20);
        Network.postNetwork(AppConstant.GET_WORKS, json, mCallBack);
    }

    void setListView(List<Goods> listadd){
        // A new adapter on each success discards the previous list entirely.
        adapter=new PortfolioContent_adapter(getActivity(),listadd);
        lvs.setAdapter(adapter);


    }

    public void findview(){
        // The cast requires the host to be a PortfolioActivity; any other host throws
        // ClassCastException here.
        parentActivity=(PortfolioActivity)getActivity();
            lvs=(LinearLayoutForListView)parentView.findViewById(R.id.lv_listPortfolio);
    }

    public void onEventMainThread(MyRef_Portfo event) {
        if(event.getRef()){
            networkGetData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.portfolio_fragment_content, container, false);
        // If the arguments or the uid are missing, uid stays null and the request is still sent.
        try{
            uid=getArguments().getString("uid");

        } catch (Exception e){

        }
        findview();
        // The flag and the callback must be set before networkGetData, because the request uses
        // mCallBack and the callback checks isCanRender.
        isCanRender = true;
        initCallBack();
        networkGetData();

        return  parentView;
    }


}
