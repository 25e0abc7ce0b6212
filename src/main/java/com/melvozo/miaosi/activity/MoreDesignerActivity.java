/*
 * Shows the full designer list sorted by a pinyin comparator, with a letter side bar that jumps
 * the list to the first entry for the touched letter. onCreate sets the layout through the base
 * class, attaches an adapter over the still-empty list, then posts a request whose success
 * callback sorts the returned users and swaps in a new adapter. Pull-to-refresh is enabled only
 * while the list sits at its top, and Refresh repeats the request.
 */
package com.melvozo.miaosi.activity;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.adapter.SortAdapter;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.letterIndex.PinyinComparator;
import com.melvozo.miaosi.widgets.letterIndex.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreDesignerActivity extends BaseActivity {

    private CallBackForJsonArray<User> mCallBack;
    ListView lv_designer;
    private SideBar sideBar;
    private TextView dialog;
    SortAdapter adapter;

    PinyinComparator pinyinComparator;

    List<User> list_u = new ArrayList<>();

    private void findView() {
        pinyinComparator = new PinyinComparator();
        lv_designer = (ListView) findViewById(R.id.lv_designer);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_designer.setSelection(position);
                }

            }
        });

        // list_u is still empty here; the adapter is rebuilt when the request returns.
        Collections.sort(list_u,pinyinComparator);
        adapter = new SortAdapter(this, list_u);
        lv_designer.setAdapter(adapter);
//判断侧滑冲突
        lv_designer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enabling pull-to-refresh only at the first item keeps a downward scroll inside
                // the list from starting a refresh.
                if(firstVisibleItem == 0){
                    Log.e("log", "滑到顶部");
                    getSwipeRefreshLayout().setEnabled(true);
                }else {
                    getSwipeRefreshLayout().setEnabled(false);
                }
                if(firstVisibleItem+visibleItemCount == totalItemCount){
                    Log.e("log","滑到底部");
                }

            }
        });
    }



    @Override
    protected void onCreate() {
        setNodataText("没有数据,请下拉刷新");
        setContentLayout(R.layout.more_designer_activity);
        findView();
        initCallBack();
        networkGetData();
    }

    private void initCallBack() {
        mCallBack = new CallBackForJsonArray<User>(User.class) {
            @Override
            public void doSuccess(List<User> objs) {
                if (!objs.isEmpty()) {
                    Log.i("成功", objs.get(0).getNickname().toString());
                }
                // Sorting before building the new adapter keeps getPositionForSection consistent
                // with the order the list shows.
                list_u = objs;
                Collections.sort(list_u, pinyinComparator);
                adapter = new SortAdapter(MoreDesignerActivity.this, objs);
                lv_designer.setAdapter(adapter);
                // netOver is called on both success and failure, so the request state ends either
                // way.
                netOver();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("失败","失败");
                super.onFailure(error, msg);
                netOver();
            }
        };
    }

    private void networkGetData() {
        JsonObject j = new JsonObject();
        Network.postNetwork(AppConstant.GET_Designer_List, j, mCallBack);
    }

    private void setdaddd() {
        String[] dates = getResources().getStringArray(R.array.date);
        for(int i = 0;i<dates.length;i++){
            User u = new User();
            u.setNickname(dates[i]);
            list_u.add(u);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void Refresh() {
        // Runs the base refresh first, then fetches the list again.
        super.Refresh();
        networkGetData();
    }


    @Override
    protected void getdata() {

    }

}
