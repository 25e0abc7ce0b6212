/*
 * Shows a puzzle passed in intent extras and lets the user share it through five buttons. getdata
 * reads the image url, name and id and builds share_url from a fixed prefix and the id. onCreate
 * displays the image and name and starts loading a bitmap into obmp. findView first sets obmp to
 * the app icon, so a share tapped before the image has loaded sends the icon. Weibo results come
 * back through onNewIntent into onResponse.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapRecycle;
import com.melvozo.miaosi.Utils.ShareUtlis;
import com.melvozo.miaosi.widgets.WinToast;

/**
 * 拼图分享
 */
public class SharePuzzleActivity extends BaseActivity implements
		IWeiboHandler.Response, View.OnClickListener {

	private ImageView imv_puzzleShare;
	private TextView tv_puzzleShare;

	private ImageButton imb_weiboShare;
	private ImageButton imb_weixinShare;
	private ImageButton imb_weixin_p_Share;
	private ImageButton imb_QQShare;
	private ImageButton imb_QQzoneShare;

	/**
	 * Static and shared by every instance; setIntent overwrites it on each launch.
	 */
	static Intent intent;

	/**
	 * Holds the decoded app icon until the puzzle image finishes loading, then holds the loaded
	 * bitmap.
	 */
	private Bitmap obmp;

	private String puzzle_url;
	private String puzzle_text;
	private String puzzle_id;
	private String share_url;
	@Override
	protected void getdata() {
		// Any exception while reading the extras shows an error toast and closes the screen.
		try {
		puzzle_url = getIntent().getStringExtra("puzzle_url");
		puzzle_text = getIntent().getStringExtra("puzzle_text");
		puzzle_id= getIntent().getStringExtra("puzzle_id");
		// The share link is a fixed prefix followed by the puzzle id.
		share_url = "https://share.app.example:907/jigsaw/"+puzzle_id;
		} catch (Exception e) {
			WinToast.toast(this, R.string.intent_erro);
			finish();
		}
	}
	/**
	 * Gives the title bar a white background, hides the normal back icon, shows the night variant
	 * and shows the black title text.
	 */
	private void setTittleBar() {
 
		setTittleText(null);
		titlebar.getTittle_Background().setBackgroundColor(Color.WHITE);
		titlebar.findViewById(R.id.title_bar_back_img).setVisibility(View.GONE);
		titlebar.findViewById(R.id.title_bar_back_imgnight).setVisibility(
				View.VISIBLE);
		titlebar.getTitle_titleBlack().setText("分享拼图");
		titlebar.getTitle_titleBlack().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate() {
		// Called before the content layout is set, as the first step of setup.
		notUseLoading();
		setContentLayout(R.layout.puzzle_share_activity);

		setTittleBar();
		findView();
		try{
		// The same url is fetched twice: once into the view, and once as a Bitmap for obmp; any
		// exception in this block is dropped, leaving the icon in place.
		ImageLoader.getInstance().displayImage(puzzle_url, imv_puzzleShare);
		
		tv_puzzleShare.setText(puzzle_text);
		ImageLoader.getInstance().loadImage(puzzle_url,new SimpleImageLoadingListener(){
			
		
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Replaces the default icon, so later WeChat shares send the loaded puzzle image.
				obmp = loadedImage;
			}
			
		});
		}catch(Exception e){
			
		}
	}

	private void findView() {
		imv_puzzleShare = (ImageView) findViewById(R.id.imv_puzzleShare);
		tv_puzzleShare = (TextView) findViewById(R.id.tv_puzzleShare);
		// Default share image, used until the load in onCreate completes.
		obmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

		imb_QQShare = (ImageButton) findViewById(R.id.imb_QQShare);
		imb_QQShare.setOnClickListener(this);
		imb_QQzoneShare = (ImageButton) findViewById(R.id.imb_QQzoneShare);
		imb_QQzoneShare.setOnClickListener(this);
		imb_weixinShare = (ImageButton) findViewById(R.id.imb_weixinShare);
		imb_weixinShare.setOnClickListener(this);
		imb_weixin_p_Share = (ImageButton) findViewById(R.id.imb_weixin_p_Share);
		imb_weixin_p_Share.setOnClickListener(this);
		imb_weiboShare = (ImageButton) findViewById(R.id.imb_weiboShare);
		imb_weiboShare.setOnClickListener(this);

	}

	/**
	 * 
	 * @函数名称：setIntent
	 * @功能描述：跳转到此activity并传递拼图参数
	 * @param context
	 *            上下文
	 * @param puzzle_url
	 *            拼图图片地址
	 * @param puzzle_text
	 *            拼图名称
	 * @param puzzle_id
	 * @返回值类型： void
	 */
	public static void setIntent(Context context, String puzzle_url,
			String puzzle_text, String puzzle_id) {
		// The three extras are read back in getdata.
		intent = new Intent(context, SharePuzzleActivity.class);
		intent.putExtra("puzzle_url", puzzle_url);
		intent.putExtra("puzzle_text", puzzle_text);
		intent.putExtra("puzzle_id", puzzle_id);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client's result is passed to handleWeiboResponse, with this as the receiver of
		// onResponse.
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据

		ShareUtlis.getWeiboAPI().handleWeiboResponse(intent, this);

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show success, cancel and failure toasts; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this,
					R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this,
					R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Weibo gets only share_url; the WeChat targets get obmp and the QQ targets get
		// puzzle_url, each with the name and a "拼图：" label plus the id.
		switch (v.getId()){
		case R.id.imb_weiboShare:
						ShareUtlis.shareToSinaWeiBo(this, share_url);
					
			break;

		case R.id.imb_weixinShare:
					ShareUtlis.shareToWexin(share_url, puzzle_text,"拼图："+puzzle_id, obmp);
					
			break;
		case R.id.imb_weixin_p_Share:
			ShareUtlis.shareToWexinPenYouQuan(share_url, puzzle_text,"拼图："+puzzle_id,
					obmp);
			break;
		case R.id.imb_QQShare:
			ShareUtlis.shareToQQ(share_url, SharePuzzleActivity.this, puzzle_text,
					"拼图："+puzzle_id, puzzle_url);
			break;
		case R.id.imb_QQzoneShare:
			ShareUtlis.shareToQQZone(share_url, SharePuzzleActivity.this,
					puzzle_text,"拼图："+puzzle_id,
					puzzle_url);
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles whichever bitmap obmp holds at destroy time, icon or loaded image.
		BitmapRecycle.myRecycle(obmp);
	}
}
