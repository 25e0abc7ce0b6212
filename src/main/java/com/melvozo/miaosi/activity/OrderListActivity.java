/*
 * Shows the user's orders as a paged list. NetWork posts skip and max to the order-list endpoint,
 * and its callback appends the parsed rows to the adapter and moves skip past that page. The
 * scroll listener records whether the last row is visible. Once scrolling stops at the bottom with
 * no request running, it asks for the next page unless the previous page was short. Refresh sets
 * skip back to 0 so that the next reply replaces the rows instead of adding to them.
 */
package com.melvozo.miaosi.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.adapter.OrderList_adapter;
import com.melvozo.miaosi.eventbean.RefreshIndent;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity {
    private ListView lv_orderlist;
    OrderList_adapter adapter;
    /**
     * Set by onScroll while the last row is on screen, and cleared after each page arrives.
     */
    boolean isBottom;
    /**
     * True from sending a request until its callback runs, so an idle scroll never starts a second
     * request meanwhile.
     */
    boolean isLoading;
    List<Map<String,Object>> listadd=new ArrayList<>();
    /**
     * Offset of the next page to ask for, with max as the page size; for example, the third page
     * is requested with skip 40.
     */
    public int skip = 0;
    public int max = 20;
    private JsonObject json;

    void NetWork(){
        super.Refresh();
        json = new JsonObject();
        json.addProperty("skip", skip);
        json.addProperty("max",max);
        // The callback works with the offset this request used, so a page loaded at 20 sets skip
        // to 40 whatever skip holds by then.
        final int requestSkip = skip;
        isLoading = true;
        HttpUtil.loadData(AppConstant.LIST_ORDER, json.toString(), null, null,
                new HttpUtil.CallbackResponse() {
                    @Override
                    public void getjsonString(String jsonString) {
                        // Cleared before the null check, so a null reply allows another try while
                        // skip stays unchanged.
                        isLoading = false;
                        RequireLogin.isLogin(OrderListActivity.this,jsonString);
                        if (jsonString != null) {
                            listadd = ParseJson.parseJsonAll(jsonString);
                            // requestSkip == 0 means the first load or a Refresh, so old rows are
                            // cleared. The no-data view is hidden only when this first page has
                            // rows.
                            if(requestSkip == 0){
                                adapter.clearData();
                                if (listadd.size() > 0) {
                                    nodataHide();
                                }
                            }
                            adapter.addList(listadd);
                            netOver();
                            skip = requestSkip+max;
                            // Reset so that the next idle event does not fetch again until
                            // onScroll sees the bottom once more.
                            isBottom = false;
                        }
                    }
                });
    }
    private void findView(){
        lv_orderlist = (ListView) findViewById(R.id.lv_orderlist);
        adapter = new OrderList_adapter(this);
        lv_orderlist.setAdapter(adapter);
        lv_orderlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (isBottom && !isLoading) {
                            // listadd holds only the last page. A short page (say 13 of 20) means
                            // nothing is left, so reaching the bottom shows a toast instead of
                            // loading. While a page is still loading nothing happens here; after a
                            // failed first load the list is empty, which also counts as short.
                            if(listadd.size() < max){
                                WinToast.toast(OrderListActivity.this, R.string.not_more);
                                break;
                            }
                            NetWork();
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, rows 12 to 19 visible gives 12 + 8 == 20 total, so the bottom is
                // reached; an empty list gives 0 + 0 == 0 and counts as well.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }
    @Override
    protected void onCreate() {
        setTittleText("订单管理");
        setNodataText("您尚未下单");
        setContentLayout(R.layout.order_list_activity);
        findView();
        NetWork();
    }

    @Override
    protected void getdata() {
        loadingHide();
    }
    /**
     * Restarts paging at offset 0, which makes the callback clear the adapter before adding the
     * new page.
     */
    @Override
    public void Refresh() {
        skip = 0;
        NetWork();
    }
    public void onEventMainThread(RefreshIndent refresh){
        refresh.getIsResfresh();
    }
}
