/*
 * Shows a paged list of all works with pull-to-refresh and load-more when the list comes to rest
 * at the bottom. onCreateView inflates the layout, findView wires the list, adapter, swipe and
 * scroll listeners, and then NetWork fetches the first page. NetWork posts skip and max to
 * ALL_WORKS. Its callback either replaces the list for page zero and caches that page, or appends
 * later pages, and then advances skip. When offline, the cached first page stored under "Home" is
 * shown instead, and the fields skip, isLoading, isBottom and listadd tie these paths together.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.adapter.Home_Adapter;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页--所有作品
 */
public class HomeFragment extends Fragment {
    /**
     * Holds only the most recently parsed page, from the network or the cache, not the whole list;
     * the scroll listener checks its size against max to decide whether another page exists.
     */
    List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
    //跳过数量
    public int skip = 0;
    //请求数量
    public int max = 20;
    private View parentView;
    private ListView works_home_fragment_listView;
    Home_Adapter adapter;
    /**
     * Set by onScroll whenever the last row is visible, and cleared after each non-null response.
     */
    boolean isBottom;
    // 请求发出后到回复前为 true，期间滑到底部不再请求
    boolean isLoading;
    private JsonObject json;
    SwipeRefreshLayout swipeLayout;
    /**
     * Runs the posted spinner runnables on the main thread; handleMessage maps what 1 to showing
     * and 2 to hiding the refresh indicator.
     */
    @SuppressLint("HandlerLeak")
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    swipeLayout.setRefreshing(true);
                    break;
                case 2:
                    swipeLayout.setRefreshing(false);
                    break;
            }
        }
    };
    /**
     * Sends one page request built from the current skip and max, showing the spinner first and
     * hiding it on every path that finishes.
     */
    void NetWork(){
        showRefresh();
        json = new JsonObject();
        json.addProperty("skip", skip);
        json.addProperty("max", max);
        // Captures the offset at send time so the callback uses the page actually requested when
        // choosing between replace and append and when computing the next offset.
        final int requestSkip = skip;
        // Offline: no request is made, isLoading stays unchanged, and the cached first page is
        // shown instead.
        if(!Network.isNetConnected(MuseApplication.getInstance())){
            WinToast.toast(MuseApplication.getInstance(), R.string.erro_net);
            getCache();
            stopRefresh();
        }else{
            // Stays true until the callback runs, so the idle-at-bottom handler cannot send a
            // duplicate request meanwhile.
            isLoading = true;
            HttpUtil.loadData(AppConstant.ALL_WORKS, json.toString(), null, null, new HttpUtil.CallbackResponse() {

                @Override
                public void getjsonString(String jsonstring) {
                    isLoading = false;
                    RequireLogin.isLogin(getActivity(), jsonstring);

                    // A null response leaves skip and the adapter untouched but still stops the
                    // spinner.
                    if(jsonstring != null){
                        listadd = ParseJson.parseJsonAll(jsonstring);

                        // requestSkip == 0 means a first load or pull-to-refresh, so the list is
                        // replaced rather than appended. Only a non-empty first page is cached
                        // under "Home".
                        if(requestSkip==0){
                            adapter.updateList(listadd);
                            if(listadd.size()>0){
                                SharedPreferenceUtils.putString("Home", jsonstring);
                            }
                        }else{
                            adapter.addList(listadd);

                        }
                        // For example, requestSkip 20 with max 20 sets skip to 40 for the next
                        // load-more.
                        skip = requestSkip + max;

                        // Forces another scroll that reaches the bottom before the next page can
                        // be requested.
                        isBottom = false;

                    }
                    stopRefresh();

                }
            });

        }

    }
    private void findView(){
        works_home_fragment_listView = (ListView) parentView.findViewById(R.id.works_home_fragment_listView);
        adapter = new Home_Adapter(getActivity());

        swipeLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout_home);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
                                             @Override
                                             public void onRefresh() {
                                                 // Resetting the offset makes the response replace
                                                 // the list rather than append to it.
                                                 skip = 0;
                                                 NetWork();

                                             }
                                         }
        );

        works_home_fragment_listView.setAdapter(adapter);


        works_home_fragment_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 10 with visibleItemCount 10 and totalItemCount 20
                // gives 20 == 20, so the bottom is reached.
                isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        if (isBottom && !isLoading) {
                            // A last page shorter than max, such as 12 rows out of 20, means the
                            // server has no more, so only a toast is shown.
                            if(listadd.size()<max){

                                WinToast.toast(getActivity(), R.string.not_more);


                            }else {
                                NetWork();

                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //滚动状态

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        break;
                }
            }
        });


    }

/**
 * Shows the cached first page by clearing the adapter and adding the parsed rows; an empty cache
 * does nothing, and any exception is caught so the list stays as it was.
 */
private void getCache(){
    Log.i("第一步","先走缓存");
    try {
    String resultJSON = SharedPreferenceUtils.getString("Home");

    if (!TextUtils.isEmpty(resultJSON)) {
        listadd = ParseJson.parseJsonAll(resultJSON);
        adapter.clearData();
        adapter.addList(listadd);

    }
    } catch (Exception e) {

    }
}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.home, container, false);
        findView();
        NetWork();

        return parentView;
    }




    /**
     * Posts the change through homeHandler after 10 ms instead of setting it directly.
     */
    public void showRefresh() {
        homeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }, 10);

    }


    /**
     * The 1000 ms delay keeps the spinner visible for about a second even when the response
     * arrives sooner.
     */
    public void stopRefresh() {
        homeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
