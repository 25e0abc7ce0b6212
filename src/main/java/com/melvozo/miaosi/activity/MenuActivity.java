/*
 * Hosts the main screen: a fragment container between two slide-out menus, a left one listing star
 * designers fetched from the network and a right one with the user's profile and shortcuts to
 * orders, favourites, requests, feedback and about. onCreate reads the login flag, nickname and
 * avatar URL from shared preferences before findView, because findView writes them into the right
 * menu. setUpMenu must follow findView, since it adds the right menu item that findView built.
 * EventBus delivers IsExit and RefreshRight events, which reset or redraw the right menu's
 * profile. The flag field records whether the home fragment is showing, which decides whether Back
 * returns home or asks to quit.
 */
package com.melvozo.miaosi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.update.UmengUpdateAgent;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.eventbean.IsExit;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.fragment.AboutFragment;
import com.melvozo.miaosi.fragment.HomeFragment;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.mydialog.IOSAlertDialog;
import com.melvozo.miaosi.widgets.residemenu.ResideMenu;
import com.melvozo.miaosi.widgets.residemenu.ResideMenuItem_list;
import com.melvozo.miaosi.widgets.residemenu.ResideMenuItem_right;
import de.greenrobot.event.EventBus;

import java.util.List;

public class MenuActivity extends UmengActivity implements View.OnClickListener {
    /**
     * Static so other classes can reach the menu through getResideMenu; each onCreate replaces it
     * with a new instance attached to the newest activity.
     */
    static ResideMenu resideMenu;


    /**
     * Shared Intent for the right-menu handlers: each one calls setClass on it before starting, so
     * only the target class changes between uses.
     */
    Intent intent;
    private ResideMenuItem_right item_userList_right;//侧滑右边内容
    private TextView right_mune_user_information;    //侧滑右边内容，用户名称
    private ImageView right_mune_user_image;    //侧滑右边内容，用户图像
    private LinearLayout right_mune_indent;     //侧滑右边内容，订单
    private LinearLayout right_mune_collent;    //侧滑右边内容，收藏

    private LinearLayout right_mune_need;       //侧滑右边内容，定制需求
    private LinearLayout right_mune_feedback;   //侧滑右边内容，反馈
    private LinearLayout right_mune_about;      //侧滑右边内容，关于界面



    /**
     * Set false when the About fragment replaces home; onKeyDown reads it to choose between going
     * back home and offering to quit.
     */
    boolean flag = true;                        //点击侧滑效果时，主界面应该显示的内容标志，此处默认显示首页
    /**
     * The title-bar buttons only open a menu while this is true, and menuListener.closeMenu sets
     * it back to true.
     */
    boolean mune_stauts = true;                 //判断侧滑菜单打开和关闭状态
    /**
     * Counts as logged in only when it equals the exact string "islogin"; null or any other value
     * is treated as logged out.
     */
    String islogin;                             //判断是否已经登录
    private String nickname_sp;
    private String headImg_sp;
    private BitmapUtils bitmapUtils;            //图片加载工具
    private CallBackForJsonArray<User> mCallBack;  //明星设计师回调
    MenuActivity mContext;
    TextView txt_title_menuActivity;
    ResideMenuItem_list item_userList;          //侧滑左边内容，明星设计师列表


    @Override
    public void onClick(View v) {


    }

    /*
    *创建
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the onEventMainThread handlers below receive
        // events for this activity's lifetime.
        EventBus.getDefault().register(this);
        // Must run before findView, which writes nickname_sp and headImg_sp into the right menu.
        getSPData();
        setContentView(R.layout.main);
        findView();
        initPushInActivity();
        // Needs item_userList_right created by findView, so this call cannot move above it.
        setUpMenu();
        upUpdate();
        // On recreation the fragment manager restores the previous fragment itself, so the home
        // fragment is only added on a fresh start.
        if (savedInstanceState == null)
            changeFragment(new HomeFragment());
        flag = true;

    }
    //退出登录
    public void onEventMainThread(IsExit msg) {
        // Re-reads preferences so islogin reflects the logout, then shows the same placeholder
        // name and default avatar that setUpMenu uses for a logged-out user.
        if (msg.getIsExit()) {
            getSPData();
            right_mune_user_information.setText("请登陆");
            right_mune_user_image.setImageResource(R.drawable.user_head);
        }
    }

    //刷新数据
    public void onEventMainThread(RefreshRight msg) {
        // Values 1 and 3 both reload preferences and redraw the profile from the fresh nickname
        // and avatar URL; any other value is ignored.
        switch(msg.getIsResfresh()){
            case 1:
                getSPData();
                right_mune_user_information.setText(nickname_sp);
                bitmapUtils.display(right_mune_user_image, headImg_sp);
                resideMenu.addMenuItem(item_userList_right, 1);
                break;
            case 3:
                getSPData();
                right_mune_user_information.setText(nickname_sp);
                bitmapUtils.display(right_mune_user_image, headImg_sp);
                resideMenu.addMenuItem(item_userList_right, 1);
                break;
        }
    }

    //编辑侧滑
    private void findView() {
        // Kept so the anonymous listeners below can pass this activity as the Intent context.
        mContext = this;
        item_userList_right = new ResideMenuItem_right(this);
        right_mune_user_information = item_userList_right.getUserView();
        right_mune_indent = item_userList_right.getIndentView();
        right_mune_collent = item_userList_right.getCollentView();
        right_mune_need = item_userList_right.getNeedView();
        right_mune_feedback = item_userList_right.getFeedBackView();
        right_mune_about = item_userList_right.getAboutView();
        right_mune_user_image = item_userList_right.getUserImageView();
        txt_title_menuActivity = (TextView) findViewById(R.id.txt_title_menuActivity);

        bitmapUtils = new BitmapUtils(this);
        // Shows whatever preferences held, even when logged out; setUpMenu then overwrites it with
        // the placeholder in that case.
        right_mune_user_information.setText(nickname_sp);
        bitmapUtils.display(right_mune_user_image, headImg_sp);

        //编写本页面的点击事件，设置点击之后跳转到修改页面
        intent = new Intent();
        right_mune_user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each right-menu entry that needs login sends the user to LoginActivity through
                // selectRightMune when the flag is not set, and every branch then closes the menu.
                if (islogin != null && islogin.equals("islogin")) {
                    intent.setClass(mContext, UserInformationActivity.class);
                    startActivity(intent);
                } else {
                    selectRightMune();
                }
                resideMenu.closeMenu();
            }
        });
        right_mune_user_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin != null && islogin.equals("islogin")) {
                    intent.setClass(mContext, UserInformationActivity.class);
                    startActivity(intent);
                } else {
                    selectRightMune();
                }
                resideMenu.closeMenu();
            }
        });
        right_mune_indent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin != null && islogin.equals("islogin")) {
                    intent.setClass(mContext, OrderListActivity.class);
                    startActivity(intent);
                } else {
                    // Of the login-gated entries, only orders shows a toast before redirecting to
                    // login.
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
                    selectRightMune();
                }
                resideMenu.closeMenu();
            }
        });
        right_mune_collent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin != null && islogin.equals("islogin")) {
                    intent.setClass(mContext, CollectActivity.class);
                    startActivity(intent);
                } else {
                    selectRightMune();
                }
                resideMenu.closeMenu();
            }
        });



        right_mune_need.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin != null && islogin.equals("islogin")) {
                    intent.setClass(mContext, NeedActivity.class);
                    startActivity(intent);
                } else {
                    selectRightMune();
                }
                resideMenu.closeMenu();
            }
        });
        right_mune_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can handle the mailto intent, and the catch
                // turns that into a message instead of a crash; the local intent leaves the shared
                // field's target class untouched.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
                    intent.putExtra(Intent.EXTRA_TEXT, "内容");
                    startActivity(intent);
                } catch (Exception e) {
                    WinToast.toast(MenuActivity.this, "你没有邮箱软件");
                }
                resideMenu.closeMenu();
            }
        });
        right_mune_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing flag makes the next Back press return to the home fragment instead of
                // offering to quit.
                changeFragment(new AboutFragment());
                flag = false;
                txt_title_menuActivity.setText("关于");
                resideMenu.closeMenu();
            }
        });
    }

    private void initPushInActivity() {
             /*
        * 推送注册方法
        * */
        PushService.setDefaultPushCallback(this, MenuActivity.class);
        // Saves the device installation in the background; the empty callback means a failed save
        // is not reported.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    /**
     * 获取明星列表并
     * 设定用户资料
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.bg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        //更改弹出菜单滑动比例
        resideMenu.setScaleValue(0.5f);
        //设置右侧内容类型
        resideMenu.addMenuItem(item_userList_right, 1);

        //再次检测是否登录并设置用户资料
        if (islogin == null || !islogin.equals("islogin")) {
            right_mune_user_information.setText("请登陆");
            right_mune_user_image.setImageResource(R.drawable.user_head);
        }

        //设置左侧内容类型
        item_userList = new ResideMenuItem_list(this);
        // The callback must exist before networkGetData posts the request, because the request
        // hands over mCallBack.
        initCallBack();
        networkGetData();
        // Index 0 holds the designer list, the same index the left title button passes to
        // openMenu; the right profile item uses index 1.
        resideMenu.addMenuItem(item_userList, 0);

        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only when no menu is open, then disables the opposite button so the other
                // menu can't be requested; menuListener.closeMenu re-enables both.
                if (mune_stauts) {
                    resideMenu.openMenu(0);
                    mune_stauts = false;
                }
                findViewById(R.id.title_bar_right_menu).setEnabled(false);
            }
        });

        findViewById(R.id.title_bar_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mune_stauts) {
                    resideMenu.openMenu(1);
                    mune_stauts = false;
                }
                findViewById(R.id.title_bar_left_menu).setEnabled(false);
            }
        });

        item_userList.getMore_Designer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, MoreDesignerActivity.class));
            }
        });


    }


    /**
     * 侧滑菜单生命周期监听
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
            // Undoes what the title-bar handlers did on opening: re-enables both buttons and marks
            // the menus closed so the next tap can open one.
            findViewById(R.id.title_bar_right_menu).setEnabled(true);
            findViewById(R.id.title_bar_left_menu).setEnabled(true);
            mune_stauts = true;
        }
    };

    /**
     * 替换主界面的fragment
     */
    void changeFragment(Fragment targetFragment) {
        // Clears the menu's ignored-view list before the swap; the fragment is added under the tag
        // "fragment", replacing whatever occupied the container.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * 获取侧滑菜单
     */
    public static ResideMenu getResideMenu() {
        // Null until a MenuActivity has run setUpMenu in onCreate.
        return resideMenu;
    }

    /*
    *侧滑监听
    * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns the menu's result directly instead of calling the activity's own dispatch, so
        // every touch on the screen goes through ResideMenu.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * 判断登录 跳转到登录页面
     */
    void selectRightMune() {
        // Reuses the shared intent, replacing whatever target class an earlier click set.
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * 更新提示框
     */
    private void upUpdate() {
   /*自动更新检测
        * 友盟*/
        UmengUpdateAgent.setDefault();
        // Runs the update check with default settings, passing the application context rather than
        // the activity.
        UmengUpdateAgent.update(getApplicationContext());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key stops its default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {//监听菜单键
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {//监听后退键,如果后退，改变fragment
            // From the About fragment, Back swaps home back in and restores the title; from home
            // it asks for confirmation, and only the positive button calls finish().
            if (!flag) {
                changeFragment(new HomeFragment());
                flag = true;
                txt_title_menuActivity.setText("妙思");
            } else {
                new IOSAlertDialog(this).builder().setMsg("是否要退出 妙思?")
                        .setTitle("离开").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setCanceledOnTouchOutside(false).show();
            }
            // Back is consumed in both cases, so the default handler never finishes the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    * 网络回调
    * */
    private void initCallBack() {
        // doCache and doSuccess handle a list the same way: an empty list shows the retry
        // placeholder, otherwise the placeholder is hidden and the adapter gets the new users.
        mCallBack = new CallBackForJsonArray<User>(User.class, AppConstant.GET_StarDesigner_List) {
            @Override
            public void doCache(List<User> objs) {
                if(objs.size()<1){
                    userStarError();
                }else {
                    item_userList.getNodata().setVisibility(View.GONE);
                    item_userList.getListView().setVisibility(View.VISIBLE);
                    item_userList.getAdpter().updateList(objs);
                }
            }

            @Override
            public void doSuccess(List<User> objs) {
                if(objs.size()<1){
                    userStarError();
                }else {
                    item_userList.getNodata().setVisibility(View.GONE);
                    item_userList.getListView().setVisibility(View.VISIBLE);
                    item_userList.getAdpter().updateList(objs);
                }
            }
        };
    }

    /*
    * 网络请求
    * */
    void networkGetData() {
        // The star designer request is posted with an empty JSON body.
        JsonObject j = new JsonObject();
        Network.postNetwork(AppConstant.GET_StarDesigner_List, j, mCallBack);
    }

    /*
    * 网络返回错误处理
    * */
    void userStarError() {
        // Tapping the placeholder repeats the request; a later non-empty result hides it again
        // through the callback.
        item_userList.getNodata().setText("现在还有明星设计师,点击重试");
        item_userList.getNodata().setVisibility(View.VISIBLE);
        item_userList.getNodata().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkGetData();
            }
        });
        item_userList.getListView().setVisibility(View.GONE);

    }

    /*
    * 获取缓存数据
    * */
    private void getSPData() {
        // Any exception leaves the fields at their earlier values and shows a toast; on first run
        // they are still null, which the login checks treat as logged out.
        try {
            islogin = SharedPreferenceUtils.getString("login");
            nickname_sp = SharedPreferenceUtils.getString("nickname_sp");
            headImg_sp = SharedPreferenceUtils.getString("headImg_sp");
        } catch (Exception e) {
            WinToast.toast(this, "读取数据失败");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
