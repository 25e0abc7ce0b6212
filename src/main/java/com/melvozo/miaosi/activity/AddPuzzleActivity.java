/*
 * Builds a photo puzzle from one item and several picked images, then publishes it. The user picks
 * a template (1–5) from a radio group, and its layout is inflated into a frame. Tapping a slot
 * opens the catalog picker with that slot's number, and the chosen resource comes back as a
 * PuzzleIntent handled by onEventMainThread, which stores its id and URL per slot. The share
 * action checks that the template's slots are filled and requires login. It then snapshots the
 * frame to a JPEG, uploads it, asks for a title in a dialog, and posts the JSON built by makeJson
 * before opening the new puzzle's details.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.BitmapRecycle;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.eventbean.PuzzleIntent;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.mydialog.SendAlertDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPuzzleActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	/**
	 * Static and overwritten by each setIntent call; it only carries the extras into the started
	 * activity.
	 */
	static Intent intent;
	private FrameLayout fl_addPuzzle;
	private View templetView;
	private RadioGroup rg_templet;
	private int nowTempletNo;					//当前模板号
	private TextView title_bar_right_share_text;
	private ImageView imv1,imv2,imv3,imv4,imv5;
	private ImageView imv_tag;
	private Bitmap bitmap;

	/**
	 * Per-slot resource id and image URL. Slot 2 is the item: getdata fills it from the launch
	 * extras, and makeJson sends it with is_item "1". Slots 1, 3, 4 and 5 are filled only by
	 * PuzzleIntent events, and all values survive template switches.
	 */
	private String img_id1,img_id2,img_id3,img_id4,img_id5;
	private String img_url1,img_url2,img_url3,img_url4,img_url5;
	private SendAlertDialog dialog;

	/**
	 * Filled by makeJson after the upload succeeds; the dialog then adds puzzle_url and name
	 * before the post.
	 */
	JSONObject message = new JSONObject();
	JSONObject puzzle_resource=new JSONObject();
	JSONArray puzzle_resources =new JSONArray();

	
	
	
	@Override
	protected void getdata() {
		// Missing extras leave the slot-2 fields null, so that slot shows its placeholder and
		// blocks publishing until an item is chosen.
		try {
			img_id2=getIntent().getStringExtra("itemId");
			img_url2=getIntent().getStringExtra("headImg");
		} catch (Exception e) {
		}
	}

	/**
	 * The extra keys written here must match the ones getdata reads.
	 */
	public static void setIntent(Context context, String itemId,String headImg) {
		intent = new Intent(context, AddPuzzleActivity.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("headImg", headImg);
		context.startActivity(intent);
	}

	/**
	 * Swaps the normal back icon for its night variant and shows the share text, which sendImage
	 * later uses as a publishing-status label.
	 */
	private void setTittleBar(){
		this.setTittleText(null);
		this.titlebar.getTittle_Background().setBackgroundColor(Color.WHITE);
		this.titlebar.findViewById(R.id.title_bar_back_img).setVisibility(View.GONE);
		this.titlebar.findViewById(R.id.title_bar_back_imgnight).setVisibility(View.VISIBLE);
		title_bar_right_share_text=(TextView) this.titlebar.findViewById(R.id.title_bar_right_share_text);
		title_bar_right_share_text.setVisibility(View.VISIBLE);
		this.titlebar.findViewById(R.id.title_bar_right_share).setVisibility(View.VISIBLE);
		this.titlebar.getTitle_titleBlack().setText("创建拼图");
		this.titlebar.getTitle_titleBlack().setVisibility(View.VISIBLE);
	}


	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleBar();
		setContentLayout(R.layout.puzzle_add_activity);
		findView();
	}



	private void findView() {
		fl_addPuzzle = (FrameLayout) findViewById(R.id.fl_addPuzzle);

		rg_templet = (RadioGroup) findViewById(R.id.rg_templet);
		rg_templet.setOnCheckedChangeListener(this);

		// Template 1 is shown at start without changing the radio group's checked state, so
		// onCheckedChanged is not involved in this first layout.
		setTempletView(1);
	}

	@Override
	public void onClick(View v) {

		// The slot number is passed as the picker's tab. The picker loads a different catalog list
		// for tab 2, the item slot, than for the other slots.
		switch (v.getId()) {
		case R.id.imv1:
			AddPuzzleCatalogsActivity.setIntent(this,1);
			break;
		case R.id.imv2:
			AddPuzzleCatalogsActivity.setIntent(this,2);
			break;
		case R.id.imv3:
			AddPuzzleCatalogsActivity.setIntent(this,3);
			break;
		case R.id.imv4:
			AddPuzzleCatalogsActivity.setIntent(this,4);
			break;
		case R.id.imv5:
			AddPuzzleCatalogsActivity.setIntent(this,5);
			break;
		}
	}

	/**
	 * Each call inflates a new view, so the old ImageViews are dropped and images are reapplied
	 * from the stored URLs. Slot views wired: 1–3 always, 4 when the template is above 1, and 5
	 * when it is above 3. That gives templates 1 → 3 slots, 2–3 → 4 slots and 4–5 → 5 slots. An
	 * unknown number leaves both templetView and nowTempletNo as they were.
	 */
	private void setTempletView(int templetNo) {
		switch (templetNo) {
		case 1:
			templetView = LayoutInflater.from(this).inflate(R.layout.templet1, null);
			nowTempletNo=1;
			break;
		case 2:
			templetView = LayoutInflater.from(this).inflate(R.layout.templet2, null);
			nowTempletNo=2;
			break;
		case 3:
			templetView = LayoutInflater.from(this).inflate(R.layout.templet3, null);
			nowTempletNo=3;
			break;
		case 4:
			templetView = LayoutInflater.from(this).inflate(R.layout.templet4, null);
			nowTempletNo=4;
			break;
		case 5:
			templetView = LayoutInflater.from(this).inflate(R.layout.templet5, null);
			nowTempletNo=5;
			break;
		default:
			break;
		}


		// Only one template may sit in the frame, because the whole frame is what sendImage
		// snapshots.
		fl_addPuzzle.removeAllViews();
		fl_addPuzzle.addView(templetView);
		// If a layout lacks one of these ids, the exception is swallowed and the slots after it
		// stay unwired.
		try {
			imv_tag=(ImageView) templetView.findViewById(R.id.imv_tag);
			imv1=(ImageView) templetView.findViewById(R.id.imv1);
			imv1.setOnClickListener(this);
			setImage(img_url1, imv1, false);

			
			imv2=(ImageView) templetView.findViewById(R.id.imv2);
			setImage(img_url2, imv2, true);
			imv2.setOnClickListener(this);
			
			imv3=(ImageView) templetView.findViewById(R.id.imv3);
			imv3.setOnClickListener(this);
			setImage(img_url3, imv3, false);
			
			
			if (nowTempletNo>1) {
				imv4=(ImageView) templetView.findViewById(R.id.imv4);
				imv4.setOnClickListener(this);
				setImage(img_url4, imv4, false);
			}
			
			if (nowTempletNo>3) {
				imv5=(ImageView) templetView.findViewById(R.id.imv5);
				imv5.setOnClickListener(this);
				setImage(img_url5, imv5, false);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An empty URL leaves the view's own placeholder look. A set URL loads the image and gives the
	 * view a white background. For the item slot, the current template's imv_tag overlay is
	 * hidden.
	 */
	private void setImage(String url,ImageView imv,boolean is_jewelry){
		try {
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, imv, MuseApplication.getOptions());
				imv.setBackgroundColor(Color.WHITE);
				
				if (is_jewelry) {
					imv_tag.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.templet1:
			setTempletView(1);
			break;
		case R.id.templet2:
			setTempletView(2);
			break;
		case R.id.templet3:
			setTempletView(3);
			break;
		case R.id.templet4:
			setTempletView(4);
			break;
		case R.id.templet5:
			setTempletView(5);
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * The tab number picks which slot's id and URL to overwrite. The id is stored as text because
	 * makeJson sends it as a string.
	 */
	public void onEventMainThread(PuzzleIntent p){
		switch (p.getTabNo()) {
		case 1:
			img_id1=p.getPuzzlRes().getId()+"";
			img_url1=p.getPuzzlRes().getImage_url();
			setImage(img_url1, imv1, false);
			break;
		case 2:
			img_id2=p.getPuzzlRes().getId()+"";
			img_url2=p.getPuzzlRes().getImage_url();
			LogUtil.log.e("+++++++++", p.getPuzzlRes().getImage_url());
			setImage(img_url2, imv2, true);
			break;
		case 3:
			img_id3=p.getPuzzlRes().getId()+"";
			img_url3=p.getPuzzlRes().getImage_url();
			setImage(img_url3, imv3, false);
			break;
		case 4:
			img_id4=p.getPuzzlRes().getId()+"";
			img_url4=p.getPuzzlRes().getImage_url();
			setImage(img_url4, imv4, false);
			break;
		case 5:
			img_id5=p.getPuzzlRes().getId()+"";
			img_url5=p.getPuzzlRes().getImage_url();
			setImage(img_url5, imv5, false);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Publishing goes through sendMessage's completeness check first.
	 */
	@Override
	public void MyShare() {
		sendMessage();
	}


	
	
	
	/**
	 * Rebuilds the array and message from scratch each call, so a later call never appends
	 * duplicates. The item always comes first, then slots 1, 3, 4 and 5 as the template allows.
	 * For template 2 that gives four entries: item, slot 1, slot 3, slot 4, with layout_id 2.
	 */
	private void makeJson(){
		try {
			puzzle_resources =new JSONArray();
			puzzle_resource=new JSONObject();
			puzzle_resource.put("is_item", "1");
			puzzle_resource.put("resource_id", img_id2);
			puzzle_resources.put(puzzle_resource);
			
			puzzle_resource=new JSONObject();
			puzzle_resource.put("is_item", "0");
			puzzle_resource.put("resource_id", img_id1);
			puzzle_resources.put(puzzle_resource);
			
			puzzle_resource=new JSONObject();
			puzzle_resource.put("is_item", "0");
			puzzle_resource.put("resource_id", img_id3);
			puzzle_resources.put(puzzle_resource);
			
			if (nowTempletNo>1) {
				puzzle_resource=new JSONObject();
				puzzle_resource.put("is_item", "0");
				puzzle_resource.put("resource_id", img_id4);
				puzzle_resources.put(puzzle_resource);
			}
			
			if (nowTempletNo>3) {
				puzzle_resource=new JSONObject();
				puzzle_resource.put("is_item", "0");
				puzzle_resource.put("resource_id", img_id5);
				puzzle_resources.put(puzzle_resource);
			}
			message=new JSONObject();
			message.put("item_id", img_id2);
			message.put("layout_id", nowTempletNo);
			message.put("puzzle_resources", puzzle_resources);
		}catch (JSONException e) {e.printStackTrace();}
	}
	
	/**
	 * The required slots match the counts wired in setTempletView and sent by makeJson. Template 1
	 * needs URLs 1–3, templates 2–3 need 1–4, and templates 4–5 need 1–5. The check uses URLs, not
	 * ids.
	 */
	private void sendMessage() {
		switch (nowTempletNo) {
		case 1:
			if (!TextUtils.isEmpty(img_url1)&&!TextUtils.isEmpty(img_url2)&&!TextUtils.isEmpty(img_url3)) {
				sendImage();
			}else {WinToast.toast(this, "请完成拼图再发布");}
			break;
		case 2:
			if (!TextUtils.isEmpty(img_url1)&&!TextUtils.isEmpty(img_url2)&&!TextUtils.isEmpty(img_url3)&&!TextUtils.isEmpty(img_url4)) {
				sendImage();
			}else {WinToast.toast(this, "请完成拼图再发布");}
			break;
		case 3:
			if (!TextUtils.isEmpty(img_url1)&&!TextUtils.isEmpty(img_url2)&&!TextUtils.isEmpty(img_url3)&&!TextUtils.isEmpty(img_url4)) {
				sendImage();
			}else {WinToast.toast(this, "请完成拼图再发布");}
			break;
		case 4:
			if (!TextUtils.isEmpty(img_url1)&&!TextUtils.isEmpty(img_url2)&&!TextUtils.isEmpty(img_url3)&&!TextUtils.isEmpty(img_url4)&&!TextUtils.isEmpty(img_url5)) {
				sendImage();
			}else {WinToast.toast(this, "请完成拼图再发布");}
			break;
		case 5:
			if (!TextUtils.isEmpty(img_url1)&&!TextUtils.isEmpty(img_url2)&&!TextUtils.isEmpty(img_url3)&&!TextUtils.isEmpty(img_url4)&&!TextUtils.isEmpty(img_url5)) {
				sendImage();
			}else {WinToast.toast(this, "请完成拼图再发布");}
			break;
		}
	}
	
	/**
	 * When logged out, it only opens the login screen; after logging in, the user must tap share
	 * again.
	 */
	private void sendImage() {
		if (!MuseApplication.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			// The copy is made while the drawing cache is still enabled, because disabling the
			// cache afterwards may drop the cached bitmap.
			fl_addPuzzle.setDrawingCacheEnabled(true);
			fl_addPuzzle.buildDrawingCache();

			bitmap= Bitmap.createBitmap(fl_addPuzzle.getDrawingCache());
			fl_addPuzzle.setDrawingCacheEnabled(false);
			// Each failure path in the upload callback sets this label back to "发布".
			title_bar_right_share_text.setText("发布中");
			try {
				// The file is written and then uploaded from the same path. The "puzzle" name here
				// must match the "puzzle.jpg" passed to SendImg.
				saveFile(bitmap, "puzzle");
				HttpUtil.SendImg(AppConstant.UPLOAD_IMAGE, AppConstant.ImgPath+"puzzle.jpg",MuseApplication.getUid(),MuseApplication.getToken(),new HttpUtil.CallbackResponse() {

					@Override
					public void getjsonString(String jsonString) {
						if (TextUtils.isEmpty(jsonString)) {
							WinToast.toast(AddPuzzleActivity.this, "发布失败");
							title_bar_right_share_text.setText("发布");
							return ;
						}
						if(ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")){							
							RequireLogin.isLogin(AddPuzzleActivity.this, jsonString);
							title_bar_right_share_text.setText("发布");
							return ;
						}else {
							try {	
								// The JSON is built only after a successful upload, from the
								// template and slot ids current at that moment.
								makeJson();
								title_bar_right_share_text.setText("发布");
								// The uploaded image's URL from the reply is shown in the dialog
								// and later sent as puzzle_url.
								showDialog(ParseJson.parseJsonDeatil(jsonString).get("url").toString());
								Log.e(ParseJson.parseJsonDeatil(jsonString).get("url").toString(), message.toString()+"___________");
							} catch (Exception e) {
							}
						}
					}});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG, so the file takes the .jpg extension. mkdir creates only the last
	 * directory level. An existing file of the same name is overwritten.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last directory level, so the parent path must already exist.
		File dirFile = new File(AppConstant.ImgPath );
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(AppConstant.ImgPath
				+ fileName + ".jpg");
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile))) {
			// JPEG quality 80. The try-with-resources closes the stream even if compress or flush
			// throws, and the IOException goes to the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}
	}


	/**
	 * An empty title only shows a toast. After a failed post, the button can be tapped again; put
	 * replaces puzzle_url and name rather than adding keys, so a retry sends the same message with
	 * the current title.
	 */
	private void showDialog(final String image_url) {		
		dialog=new SendAlertDialog(this) .builder().setImg(image_url).setPositiveButton("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(dialog.getEdt().getText().toString())) {
					WinToast.toast(AddPuzzleActivity.this, "请输入标题");
				}else {
					try {
						message.put("puzzle_url", image_url);
						message.put("name", dialog.getEdt().getText().toString());
						dialog.setpos_Text("发布中");
						HttpUtil.loadData(AppConstant.ADDPuzzle, message.toString(), MuseApplication.getUid(), MuseApplication.getToken(), new HttpUtil.CallbackResponse() {	
							@Override
							public void getjsonString(String jsonString) {
								// A failed request gives null or an empty text, shown like an error reply.
								if(TextUtils.isEmpty(jsonString)||ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")){
									WinToast.toast(AddPuzzleActivity.this, "拼图发布失败"+ErrorUtil.getErrorMesfromJson(jsonString));
									RequireLogin.isLogin(AddPuzzleActivity.this, jsonString);
									dialog.setpos_Text("发布失败,点击重试");
									return ;
								}else{
									WinToast.toast(getApplicationContext(), "拼图发布成功");
									dialog.setpos_Text("发布成功");
									// The new puzzle's name and id are read from the post reply.
									// After opening its details, the dialog and this screen are
									// closed.
									PuzzleDetailsActivity.setIntent(AddPuzzleActivity.this, ParseJson.parseJsonDeatil(jsonString).get("name").toString(), ParseJson.parseJsonDeatil(jsonString).get("id").toString(), true);
									dialog.dismiss();
									finish();
								}
							}
						});
					} catch (JSONException e) {e.printStackTrace();}
				}
			}
		}).setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * The snapshot bitmap lives until the activity is destroyed, and is recycled here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BitmapRecycle.myRecycle(bitmap);
	}
	
}
