/*
 * Shows the payment page for one order in a WebView. setIntent starts it with an order id and a
 * source flag, and onCreate registers with EventBus and calls getDate, which posts the order id to
 * the pay-URL endpoint. A reply with a url is loaded by loadUrl, whose WebViewClient shows a
 * progress dialog while pages load and closes the screen when a URL containing
 * AppConstant.BACK_STR starts. The back key and the title-bar back button both go through
 * myFinish, which picks the exit by source. onDestroy posts MyRef_OederDetail before
 * unregistering.
 */
package com.melvozo.miaosi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.eventbean.MyRef_OederDetail;
import com.melvozo.miaosi.eventbean.RefreshIndent;
import com.melvozo.miaosi.widgets.CustomProgressDialog;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

/**
 * 支付
 */
public class PayActivity extends UmengActivity {
    private static Intent intent;
    private WebView webView_home;
    private String orderId;
    CustomProgressDialog myDialog;
    AlertDialog.Builder builder;
    String url;
    /**
     * Read from the "com" extra and 0 when absent; 1 makes myFinish open the order detail screen
     * first.
     */
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.pay_activity);
        findView();
        getDate();
    }

    void loadUrl() {
        webView_home.loadUrl(url);
        builder = new AlertDialog.Builder(this);
        builder.setMessage("订单已完成，请返回商户界面");
        builder.setTitle("提示");
        webView_home.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                myDialog.dismiss();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The return URL finishes the screen before the dialog is shown, so no progress
                // dialog appears for it.
                if (url.indexOf(AppConstant.BACK_STR) != -1) {
                    Toast.makeText(PayActivity.this,"支付完成", Toast.LENGTH_LONG).show();
                    PayActivity.this.finish();
                    return;
                }
                myDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                myDialog.dismiss();
            }
        });
    }

    /**
     * Source 0 just closes the screen; 1 opens OrderDetailAcitvity for orderId and then closes;
     * any other value leaves the screen open.
     */
    void myFinish() {
        if (source == 0) {
            finish();
        } else if (source == 1) {
            OrderDetailAcitvity.setIntent(this, orderId);
            finish();
        }
    }

    public static void setIntent(Context context, String orderId, int source) {
        intent = new Intent(context,
                PayActivity.class);
        intent.putExtra("com", source);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    public void findView() {
        webView_home = (WebView) findViewById(R.id.webView_home);
        // JavaScript is switched on here, before loadUrl loads any page.
        webView_home.getSettings().setJavaScriptEnabled(true);
        myDialog = CustomProgressDialog.createDialog(this);
        myDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title-bar button posts RefreshIndent(1); the back key goes straight to
                // myFinish.
                EventBus.getDefault().post(new RefreshIndent(1));
                myFinish();
            }
        });
    }

    public void getDate() {
        source = getIntent().getIntExtra("com", 0);
        orderId = getIntent().getStringExtra("orderId");
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        HttpUtil.loadData(AppConstant.PAYURL_ORDER, json.toString(), null, null,
                new HttpUtil.CallbackResponse() {
                    @Override
                    public void getjsonString(String jsonString) {
                        // No response, or one containing error_code, ends the screen through
                        // myFinish. Otherwise the "url" field must be present, or
                        // get("url").toString() fails.
                        if (jsonString == null || ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
                            // ErrorUtil derives the error text from the same reply, which may be
                            // null at this point.
                            WinToast.toast(PayActivity.this, "获取付款连载失败" + ErrorUtil.getErrorMesfromJson(jsonString));
                            myFinish();
                        } else {
                            url = ParseJson.parseJsonDeatil(jsonString).get("url").toString();
                            loadUrl();
                        }
                    }
                });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the system from finishing the activity itself, so myFinish
            // decides the exit.
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whichever path closed the screen.
        EventBus.getDefault().post(new MyRef_OederDetail(true));
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus 2 rejects register for a class without onEvent methods, so this empty handler lets
     * the register call in onCreate succeed.
     */
    public void onEventMainThread(RefreshIndent fresh) {
    }
}
