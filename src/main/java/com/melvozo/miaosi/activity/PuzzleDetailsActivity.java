/*
 * Shows one puzzle's details and lets the user share it. onCreate inflates a header holding the
 * puzzle image, the designer's avatar and name, and the title, and places it above a list of the
 * puzzle's resources. It then sends one request for the puzzle id from the launching intent. The
 * response is parsed into map, and setData fills the header, clears or extends the list adapter,
 * and loads a small bitmap; when that bitmap arrives the share button appears, and the share
 * dialog opens at once if the intent's flag is true. MyShare builds its texts from fields that
 * only setData fills, and Weibo results come back through onNewIntent into onResponse.
 */
package com.melvozo.miaosi.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.BitmapRecycle;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.NoDoubleClickListener;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.Utils.ShareUtlis;
import com.melvozo.miaosi.adapter.Puzzle_Detail_Adapter;
import com.melvozo.miaosi.widgets.mydialog.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼图详情
 */
public class PuzzleDetailsActivity extends BaseActivity implements
		IWeiboHandler.Response {

	/**
	 * Built in setData from AppConstant.JIGSAW and the puzzle id, so it stays null until a detail
	 * response has been handled.
	 */
	private String share_url;

	private ShareDialog share_dialog;

	private ImageView img_puzzle_act;
	private ImageView img_designer_puzzle_act;
	private TextView txt_designer_puzzle_act;
	private ListView listView_collent_details_activity;
	/**
	 * Resource entries parsed from the "puzzle_resources" field of the latest response; each
	 * setData replaces it.
	 */
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private JsonObject json;
	View view;
	/**
	 * Static, so it is shared by every instance; setIntent and the header click both overwrite it
	 * before starting an activity.
	 */
	static Intent intent;
	/**
	 * Offset sent with the request; setData adds max after each response and Refresh sets it back
	 * to 0, which makes the next response replace the list instead of appending.
	 */
	public int skip = 0;
	public int max = 20;
	private boolean isBottom;
	private String puzzle_text;
	private String puzzle_url;
	private String user_nick_name;
	private RelativeLayout rl_puzzle_act;
	private String puzzle_id;
	private TextView txt_puzzle_title_act;

	/**
	 * Thumbnail set when the load in setData completes; the two share calls that take a bitmap get
	 * null until then, and onDestroy hands it to BitmapRecycle.
	 */
	private Bitmap obmp;

	private Puzzle_Detail_Adapter adapter;

	/**
	 * Starts empty and is replaced by the parsed detail of each response.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate() {
		setTittleText("拼图详情");
		setContentLayout(R.layout.puzzle_detiails_activity2);
		view = LayoutInflater.from(this).inflate(
				R.layout.puzzle_detiails_activity, null);
		findView();
		// setData, reached from this request's callback, writes to the header fields looked up in
		// the next line and to the adapter created by findView.
		NetWork();
		findDetailsHeadView();
		listView_collent_details_activity.addHeaderView(view);
		listView_collent_details_activity.setAdapter(adapter);
	}

	/**
	 * Maps 1 to 5 onto five fixed slogans for the Weibo text; any other value returns null.
	 * MyShare only passes values in 1 to 5.
	 */
	private String getRandom(int i) {
		String	MyChoice = null;

		switch (i) {
		case 1:
			MyChoice = "自由搭配，百变由我";
			break;
		case 2:
			MyChoice = "首饰造就女神";
			break;
		case 3:
			MyChoice = "看我这服饰搭配，堪比时尚大咖";
			break;
		case 4:
			MyChoice = "我要我的style";
			break;
		case 5:
			MyChoice = "首饰拼图这个功能亮了";
			break;
		default:
			break;
		}

		return MyChoice;

	};

	@Override
	public void MyShare() {
		// A new dialog is built on every call; it cannot be closed by touching outside, and one
		// listener dispatches on the id of the tapped button.
		share_dialog = new ShareDialog(this);
		share_dialog.builder().setCanceledOnTouchOutside(false)

		.setonclick(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Math.random() lies in [0,1), so the product lies in [1,6) and the cast truncates
				// to 1 to 5; for example, 0.999 gives 5.995, which becomes 5.
				int myChoice = (int) (Math.random()*5+1);
				switch (v.getId()) {
				case R.id.imb_weiboShare:

					// The Weibo text is one string: a tag, the random slogan, a fixed prompt and
					// share_url.
					ShareUtlis.shareToSinaWeiBo(
							PuzzleDetailsActivity.this,
							"#妙思#" + getRandom(myChoice)
									+ "。快来妙思看看我的搭配。" + share_url);
					
					Toast.makeText(PuzzleDetailsActivity.this, "复制成功", Toast.LENGTH_SHORT).show();

					break;

				case R.id.imb_weixinShare:
					// The two shareToWexin calls send the in-memory thumbnail obmp, while the two
					// QQ calls below send puzzle_url instead.
					ShareUtlis.shareToWexin(
							share_url,
							user_nick_name + "在妙思上搭配了特美的一身服饰。快来看看吧！",
							puzzle_text, obmp);
					break;
				case R.id.imb_weixin_p_Share:
					ShareUtlis
							.shareToWexinPenYouQuan(
									share_url,
									user_nick_name + "在妙思上搭配了特美的一身服饰。快来看看吧！",
									puzzle_text, obmp);
					break;

				case R.id.imb_QQShare:
					ShareUtlis.shareToQQ(
							share_url,
							PuzzleDetailsActivity.this,
							user_nick_name + "在妙思上搭配了特美的一身服饰。快来看看吧！",
							puzzle_text, puzzle_url);
					break;
				case R.id.imb_QQzoneShare:
					ShareUtlis.shareToQQZone(
							share_url,
							PuzzleDetailsActivity.this,
							user_nick_name + "在妙思上搭配了特美的一身服饰。快来看看吧！",
							puzzle_text, puzzle_url);
					break;
				case R.id.imb_copy_link:
					 // Puts share_url on the system clipboard as plain text labelled "puzzle".
					 ClipboardManager cmb =(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					  ClipData textCd = ClipData.newPlainText("puzzle", share_url);
					  //把数据放入我们的剪贴板中
					   cmb.setPrimaryClip(textCd);
					   Toast.makeText(PuzzleDetailsActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			
					break;
				}
			}
		}).show();

	}

	private void findDetailsHeadView() {

		img_puzzle_act = (ImageView) view.findViewById(R.id.img_puzzle_act);
		img_designer_puzzle_act = (ImageView) view
				.findViewById(R.id.img_designer_puzzle_act);
		txt_designer_puzzle_act = (TextView) view
				.findViewById(R.id.txt_designer_puzzle_act);
		rl_puzzle_act = (RelativeLayout) view
				.findViewById(R.id.rl_puzzle_act);
		txt_puzzle_title_act = (TextView) view
				.findViewById(R.id.txt_puzzle_title_act);

	}

	
	
	/**
	 * Requires map to hold id, name, user_nick_name, puzzle_url, user_head_img, user_id and
	 * puzzle_resources, because toString is called on each of them.
	 */
	private void setData() {
		
		puzzle_id = map.get("id").toString();
		puzzle_text = map.get("name").toString();
		user_nick_name = map.get("user_nick_name").toString();
		puzzle_url = map.get("puzzle_url").toString();
		share_url = AppConstant.JIGSAW + puzzle_id;
		txt_designer_puzzle_act.setText("作品来自："
				+ map.get("user_nick_name").toString());
		ImageLoader.getInstance().displayImage(puzzle_url,
				img_puzzle_act);
		ImageLoader.getInstance().displayImage(
				map.get("user_head_img").toString(), img_designer_puzzle_act);
		txt_puzzle_title_act.setText(puzzle_text);
		// user_id and user_nick_name are read from map at click time, so they follow the latest
		// response.
		rl_puzzle_act.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
					intent = new Intent(PuzzleDetailsActivity.this,
							CatalogPuzzleActivity.class);
					intent.putExtra("user_id", map.get("user_id").toString());
					intent.putExtra("user_nick_name", map.get("user_nick_name").toString());
					
					startActivity(intent);

			}
		});

		
			if (map != null) {
				listadd = ParseJson.parseJsonAll(map.get("puzzle_resources")
						.toString());
				// A first page (skip 0) clears the adapter and hides the no-data view only if the
				// page is not empty; later pages are appended. Then skip moves on one page, for
				// example from 0 to 20.
				if (skip == 0) {
					adapter.clearData();
					if (listadd.size() > 0) {
						nodataHide();
					}
				}
				adapter.addList(listadd);

				netOver();
				skip += max;

				isBottom = false;
			}
		
		// A fixed suffix is added to puzzle_url for this load. Only its completion shows the share
		// button, and a true "flag" extra from setIntent opens the share dialog right away.
		ImageLoader.getInstance().loadImage(puzzle_url + "@1e_200w_200h_1c_0i_1o_90Q_1x.jpg", new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				obmp = loadedImage;
					titlebar.showShare();

					if(getIntent().getBooleanExtra("flag", false)){
						MyShare();
					}
				
				}
					
				});
	}

	private void NetWork() {
		// BaseActivity.Refresh runs before every request; skip, max and the intent's "puzzle_id"
		// extra make up the request body.
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);// skip 整型(integer) 是 第skip位(下标从0开始)
		json.addProperty("max", max);// max 整型(integer) 是 第skip位以后的 max位
		json.addProperty("id", getIntent().getStringExtra("puzzle_id"));

		HttpUtil.loadData(AppConstant.PUZZLE_DETAIL, json.toString(), null,
				null, new HttpUtil.CallbackResponse() {
					@Override
					public void getjsonString(String jsonString) {
						// RequireLogin sees the raw response before the empty check below.
						RequireLogin.isLogin(PuzzleDetailsActivity.this,
								jsonString);
						// A failed request gives null or an empty text: there is no puzzle to
						// show, so only the spinner stops.
						if (TextUtils.isEmpty(jsonString)) {
							netOver();
							return;
						}

						map = ParseJson.parseJsonDeatil(jsonString);
						setData();
					}
				});
	}

	private void findView() {
		listView_collent_details_activity = (ListView) findViewById(R.id.listView_collent_details_activity);
		adapter = new Puzzle_Detail_Adapter(this);
	}

	@Override
	protected void getdata() {
		loadingHide();
	}

	/**
	 * 
	 * @函数名称：setIntent
	 * @功能描述：跳转到此activity传递参数 主要是标题栏标题
	 * @param context
	 *            上下文
	 * @param title
	 *            标题名字
	 * @param puzzle_id
	 * @返回值类型： void
	 */
	public static void setIntent(Context context, String title,
			String puzzle_id, boolean flag) {
		// A true flag makes the screen open the share dialog as soon as the thumbnail has loaded.
		intent = new Intent(context, PuzzleDetailsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("puzzle_id", puzzle_id);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	@Override
	public void Refresh() {
		// Resetting skip makes the next response clear the list before adding rows.
		skip = 0;
		NetWork();
	}

	@Override
	protected void onNewIntent(Intent intent) {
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
	public void onDestroy() {
		super.onDestroy();
		// Recycles only the thumbnail held at destroy time.
		BitmapRecycle.myRecycle(obmp);
	}
}
