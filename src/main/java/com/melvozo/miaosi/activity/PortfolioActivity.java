/*
 * Shows a designer's portfolio page. It has a header with avatar, nickname and intro, and a
 * RadioGroup that toggles between two fragments under a sliding cursor. onCreate builds the views
 * and cursor animations, attaches the content fragment, then requests brief user info for uid; the
 * CallBack stores the returned User and fills the header through setdata. Switching tabs hides the
 * visible fragment and adds or shows the target one, tracking the visible index in frg_now_num;
 * the cursor animation is chosen from that index before it changes. uid and userHeadImg come from
 * the extras that setIntent writes and getdata reads.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.viewUtil.MyViewUtils;
import com.melvozo.miaosi.bean.TelephoneInfo;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.eventbean.MyRef_Portfo;
import com.melvozo.miaosi.fragment.PortfolioFragmentContent;
import com.melvozo.miaosi.fragment.PortfolioFragmentMake;
import com.melvozo.miaosi.net.CallBack;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.ShenSuoTextView;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PortfolioActivity extends BaseActivity implements View.OnClickListener {

    TextView cursor;

    int nowY;
    private RadioGroup rg_poract;
    private Fragment frg0;
    /**
     * Created with the activity, while frg0 is built anew in setFragments; both share bundle1
     * holding uid.
     */
    private Fragment frg1 = new PortfolioFragmentMake();
    /**
     * Index into fragments of the visible tab, 0 for content and 1 for make; it starts at 0,
     * matching frg0 being the one attached in setFragments.
     */
    int frg_now_num;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String uid;
    private String userHeadImg;
    private ImageView imv_listPortfolio_headicon;
    private TextView tv_listPortfolio_username;
    private ShenSuoTextView ssTextView;
    private CallBack<User> uCallBack;
    static Intent intent;
    private int screenW;
    Bundle bundle1 = new Bundle();
    Bundle bundle2 = new Bundle();
    Animation animation = null;
    Animation animation2 = null;
    /**
     * Stays empty until the user-info reply replaces it in doSuccess.
     */
    User u = new User();
    ScrollView sv;

    private void findview() {
        setTittleText("作品集");
        tv_listPortfolio_username = (TextView) findViewById(R.id.tv_listPortfolio_username);
        ssTextView = (ShenSuoTextView) findViewById(R.id.sstv_por_intro);
        cursor = (TextView) findViewById(R.id.cursor);
        initAnim();
        rg_poract = (RadioGroup) findViewById(R.id.rg_poract);
        imv_listPortfolio_headicon = (ImageView) findViewById(R.id.imv_listPortfolio_headicon);
        sv = (ScrollView) findViewById(R.id.sv_listPortfolio);
    }

    private void initAnim() {
        screenW = TelephoneInfo.getScreenWidth();
        // On a screen 1080 pixels wide, animation slides the cursor from 540 to 0 (back to the
        // first tab) and animation2 from 0 to 540; fillAfter keeps the end position so the cursor
        // stays under the chosen tab.
        animation = new TranslateAnimation(screenW / 2, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation2 = new TranslateAnimation(0, screenW / 2, 0, 0);
        animation2.setFillAfter(true);
        animation2.setDuration(300);
    }

    private void initCallBack() {
        // Built with User.class so the reply is parsed into a User; success stores it and refills
        // the header, while failure only runs the base handling.
        uCallBack = new CallBack<User>(User.class) {
            @Override
            public void doSuccess(User t) {
                u = t;
                setdata();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error,
                                  String msg) {
                super.onFailure(error, msg);
            }
        };
    }

    @Override
    protected void onCreate() {
        setContentLayout(R.layout.portfolio_activity);
        findview();
        setFragments();
        initCallBack();
        networkGetUserData();
        onRadioGroupClick();
        // Starts the page scrolled to its top.
        moveSV(0, 0);
    }

    void moveSV(int x, int y) {
        sv.smoothScrollTo(x, y);
    }

    private void networkGetUserData() {
        JsonObject json_net = new JsonObject();
        json_net.addProperty("uid", uid);
        Network.postNetwork(AppConstant.UserBriefInfo, json_net, uCallBack);
    }

    @Override
    protected void getdata() {
        // Reads the extras written by setIntent; any exception here only shows a toast.
        try {
            uid = getIntent().getStringExtra("uid");
            userHeadImg = getIntent().getStringExtra("userHeadImg");
        } catch (Exception e) {
            WinToast.toast(getApplicationContext(), R.string.intent_erro);
        }
    }

    public static void setIntent(Context context, String uid, String headImg) {
        intent = new Intent(context, PortfolioActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("userHeadImg", headImg);
        context.startActivity(intent);
    }

    void setdata() {
        // Any exception while filling the header is dropped, leaving the views as they were.
        try {
            ssTextView.setText(u.getIntro());
            MyViewUtils.setTV(u.getNickname(), "设计师还没有昵称", tv_listPortfolio_username);
            ImageLoader.getInstance().displayImage(u.getUserHeadImg(),
                    imv_listPortfolio_headicon,
                    MuseApplication.getOptionsForHead(30));
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void Refresh() {
        networkGetUserData();
        // Also posts MyRef_Portfo(true) to EventBus subscribers after asking for the user info
        // again.
        EventBus.getDefault().post(new MyRef_Portfo(true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRadioGroupClick() {
        rg_poract.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_Portfolio_content:
                        nowY = sv.getScrollY();
                        moveSV(0, nowY);
                        // The cursor slides back only when leaving tab 1, because frg_now_num
                        // still holds the old index until switchContent runs.
                        if (frg_now_num == 1) {
                            cursor.startAnimation(animation);
                        }
                        switchContent(0);
                        break;
                    case R.id.rb_Portfolio_make:
                        if (frg_now_num == 0) {
                            cursor.startAnimation(animation2);
                        }
                        switchContent(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setFragments() {
        fragments.clear();
        frg0 = new PortfolioFragmentContent();
        bundle1.putString("uid", uid);
        frg0.setArguments(bundle1);
        frg1.setArguments(bundle1);
        fragments.add(frg0);
        fragments.add(frg1);
        // Only frg0 is attached at first, under tag "0"; frg1 is added on the first switch to tab
        // 1.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flt_Portfolio, frg0, "0")
                .commit();
    }

    /**
     * Both fragments are looked up before the index check, and asking for the visible tab returns
     * without committing. Fragments are hidden and never removed, so each keeps its state. For
     * example, the first switch to 1 hides frg0 and adds frg1, and later switches only hide and
     * show.
     */
    public void switchContent(int now_num) {
        Fragment from = fragments.get(frg_now_num);
        Fragment to = fragments.get(now_num);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out); // 添加淡入淡出效果
        if (frg_now_num == now_num) {
            return;
        } else {
            frg_now_num = now_num;
            if (!to.isAdded()) { // 先判断是否被add过
                ft.hide(from).add(R.id.flt_Portfolio, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * Checking rb_Portfolio_content fires onCheckedChanged, which calls switchContent(0).
     */
    public void makeback() {
        if (frg_now_num == 1) {
            cursor.startAnimation(animation);
        }
        rg_poract.check(R.id.rb_Portfolio_content);
    }
}
