/*
 * Lets a user apply for a refund (mode 1) or a return of goods (mode 3) on an order. setIntent
 * starts the screen with the mode, order id and total amount as extras, getdata reads them, and
 * findView sets up the views for that mode, so mode must already be set when findView runs. For a
 * return, up to two photos are taken or picked, cropped, shown and saved as JPEG files under
 * ImgPath. On submit, upImage uploads the saved files one at a time, calling itself again from
 * each success callback and collecting the returned URLs, and then sendRefund posts the request.
 * On success an event is posted and the screen finishes; on failure the progress button shows its
 * -1 state, and the next tap only resets it.
 */
package com.melvozo.miaosi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.HttpUtil.CallbackResponse;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.UpImgUtils;
import com.melvozo.miaosi.Utils.viewUtil.MyViewUtils;
import com.melvozo.miaosi.eventbean.MyRef_OederDetail;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static, so setIntent overwrites the same field on each call, and every instance shares it.
	 */
	private static Intent intent;

	private TextView tv_refund_reason, tv_refund_money, tv_refund_otherReason,
			tv_mode, tv_refund_totalAmount;
	private LinearLayout ll_images_refund;
	private Spinner sp_refundApply, sp_refundGoods;
	private EditText edt_reason;

	private Dialog dialog;
	private ImageView add_photo_refund, add_photo_refund2;

	/**
	 * Chooses which slot, 1 or 2, the next cropped image fills; onClick sets it from the tapped
	 * image view.
	 */
	private int bitmapNo = 1;// 标记 选择的图片是图片1还是图片2
	Bitmap bitmap1, bitmap2;
	// 退货商品使用
	JSONArray images = new JSONArray();
	JSONObject imageurl = new JSONObject();
	/**
	 * nowImg is the number in the file name to upload next (1 gives ReturnGoodsImg01), and haveImg
	 * is how many uploads remain.
	 */
	int nowImg = 1;
	int haveImg = 0;

	CircularProgressButton circularButton_refund;

	private int mode;
	private String mode_str;
	private String orderId;
	private String totalAmount;

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void findView() {
		tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
		tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
		tv_refund_otherReason = (TextView) findViewById(R.id.tv_refund_otherReason);
		ll_images_refund = (LinearLayout) findViewById(R.id.ll_images_refund);
		sp_refundApply = (Spinner) findViewById(R.id.sp_refundApply);
		sp_refundGoods = (Spinner) findViewById(R.id.sp_refundGoods);
		tv_mode = (TextView) findViewById(R.id.tv_mode);
		tv_refund_totalAmount = (TextView) findViewById(R.id.tv_refund_totalAmount);
		edt_reason = (EditText) findViewById(R.id.edt_reason);
		circularButton_refund = (CircularProgressButton) findViewById(R.id.circularButton_refund);
		circularButton_refund.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A progress of -1 is the error state, so this tap only clears it to 0 and sends
				// nothing; the user must tap again to submit.
				if (circularButton_refund.getProgress() == -1) {
					circularButton_refund.setProgress(0);
				} else {
					// Cleared so a retry does not keep URLs from an earlier, failed attempt.
					images = new JSONArray();
					// Counts the selected photos. For example, with both photos chosen haveImg is
					// 2, so files 01 and then 02 are uploaded before the request.
					if (bitmap1 != null && bitmap2 != null) {
						haveImg = 2;
					} else if (bitmap1 != null && bitmap2 == null) {
						haveImg = 1;
					} else if (bitmap1 == null && bitmap2 == null) {
						haveImg = 0;
					}
					nowImg = 1;
					// In mode 1 the image row is hidden, so the bitmaps normally stay null and
					// upImage goes straight to sendRefund.
					upImage();
				}

			}
		});

		// Mode 0 is the default when the extra is absent, and it closes the screen. Any other
		// value leaves the layout's default texts, with mode_str still null for setData.
		switch (mode) {
		case 0:
			WinToast.toast(RefundActivity.this, "数据传输有误, 请重新进入退货退款界面");
			finish();
			break;
		case 1:
			mode_str = "退款";
			setTittleText(mode_str + "界面");
			sp_refundApply.setVisibility(View.VISIBLE);
			sp_refundGoods.setVisibility(View.GONE);
			ll_images_refund.setVisibility(View.GONE);
			break;
		case 3:
			mode_str = "退货";
			setTittleText(mode_str + "界面");
			tv_refund_reason.setText(mode_str + "原因");
			tv_refund_money.setText(mode_str + "金额");
			tv_refund_otherReason.setText(mode_str + "说明");
			sp_refundApply.setVisibility(View.GONE);
			sp_refundGoods.setVisibility(View.VISIBLE);
			break;
		}

		setData();

		add_photo_refund = (ImageView) findViewById(R.id.add_photo_refund);
		add_photo_refund2 = (ImageView) findViewById(R.id.add_photo_refund2);
		add_photo_refund.setOnClickListener(this);
		add_photo_refund2.setOnClickListener(this);
	}

	/**
	 * Builds the request for the given mode and posts it. Mode 1 sends only orderId and reason;
	 * mode 3 also sends the collected image URLs. The server reply counts as a failure when there
	 * is none or it holds an "error_code" key.
	 */
	private void sendRefund(int i) throws JSONException {
		JSONObject json = new JSONObject();
		String url = null;
		switch (i) {
		// 退款申请
		case 1:
			String reason_allways;

			// The reason is the selected spinner item, with the typed text added after it when
			// there is any, e.g. "item    其他原因text".
			if (!TextUtils.isEmpty(edt_reason.getText().toString())) {
				reason_allways = sp_refundApply.getSelectedItem().toString()
						+ "    其他原因" + edt_reason.getText().toString();
			} else {
				reason_allways = sp_refundApply.getSelectedItem().toString();
			}
			json = new JSONObject();
			json.put("orderId", orderId);
			json.put("reason", reason_allways);

			Log.i("最终上传的 json", json.toString());

			url = AppConstant.REFUNDAPPLY_ORDER;
			break;

		// 退货申请
		case 3:
			String reason_return;

			if (!TextUtils.isEmpty(edt_reason.getText().toString())) {
				reason_return = sp_refundGoods.getSelectedItem().toString()
						+ "    其他原因" + edt_reason.getText().toString();
			} else {
				reason_return = sp_refundGoods.getSelectedItem().toString();
			}
			json = new JSONObject();
			json.put("orderId", orderId);
			json.put("reason", reason_return);
			// An empty array is sent when no photos were uploaded.
			json.put("images", images);
			Log.i("images", images.toString());
			Log.i("最终上传的 json", json.toString());
			url = AppConstant.RETURNGOODS_ORDER;
			break;
		}

		HttpUtil.loadData(url, json.toString(), MuseApplication.getUid(),
				MuseApplication.getToken(), new CallbackResponse() {

					@Override
					public void getjsonString(String jsonString) {
						// A missing reply or one with an "error_code" key is a failure; anything
						// else counts as success.
						if (jsonString == null || ParseJson.parseJsonDeatil(jsonString)
								.containsKey("error_code")) {
							ErrorUtil.tostError(jsonString);
							circularButton_refund.setClickable(true);
							// Puts the button in its error state, so the next tap resets it
							// instead of resending.
							circularButton_refund.setProgress(-1);
						} else {
							circularButton_refund.setProgress(100);
							// Posts MyRef_OederDetail(true) on the default EventBus, so its
							// subscribers hear of the success before this screen finishes.
							EventBus.getDefault().post(new MyRef_OederDetail(true));
							finish();
						}
					}
				});
	}

	private void setData() {
		MyViewUtils.setTV(mode_str, "未知状态", tv_mode);
		MyViewUtils.setTV(totalAmount, "价格未知", tv_refund_totalAmount);
	}

	/**
	 * 传递进来的 退货类型 退货类型标识
	 * 
	 * @param context
	 * @param refundMode
	 * @param orderId
	 * @param totalAmount
	 */
	public static void setIntent(Context context, int refundMode,
			String orderId, String totalAmount) {
		intent = new Intent(context, RefundActivity.class);
		intent.putExtra("refundMode", refundMode);
		intent.putExtra("orderId", orderId);
		intent.putExtra("totalAmount", totalAmount);
		context.startActivity(intent);
	}

	private void showChoosePictureDialog() {
		// The dialog is built once and reused. Its three buttons go to this activity's onClick,
		// which closes it after each choice.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.MyDialogStyleBottom);
			dialog.setContentView(R.layout.dialog_choose_pic);
			dialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

			DisplayMetrics d = new DisplayMetrics(); // 获取屏幕尺寸
			getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
			// Stretches the bottom dialog to the full screen width.
			lp.width = d.widthPixels;
			window.setAttributes(lp);
		}
		dialog.show();
	}

	// 退货申请 用于上传图片
	void upImage() {
		// Base case: once no uploads remain, the request is sent with whatever is in images.
		if (haveImg == 0) {
			try {
				sendRefund(mode);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("发送具体信息时错误", "xxx");
			}
		} else {
			Log.i("有几张图片", "剩余" + haveImg + "张图片即将上传ReturnGoodsImg0"
					+ nowImg);
			// Uploads the file that saveFile wrote for slot nowImg, so the picture must already
			// have been cropped and saved.
			HttpUtil.SendImg(AppConstant.UPLOAD_IMAGE, AppConstant.ImgPath
					+ "ReturnGoodsImg0" + nowImg, MuseApplication.getUid(),
					MuseApplication.getToken(), new CallbackResponse() {

						@Override
						public void getjsonString(String jsonString) {

							if (jsonString == null || ParseJson.parseJsonDeatil(jsonString)
									.containsKey("error_code")) {
								WinToast.toast(RefundActivity.this, "图片"
										+ nowImg
										+ "上传失败"
										+ ErrorUtil
												.getErrorMesfromJson(jsonString));
								// A failure ends the chain here. The URLs gathered so far stay in
								// images until the next submit clears them.
								circularButton_refund.setProgress(-1);
								circularButton_refund.setClickable(true);
							} else {
								try {
									Log.i("---上传图片" + nowImg + "成功----",
											jsonString);
									imageurl = new JSONObject();
									imageurl.put(
											"image",
											ParseJson.parseJsonDeatil(
													jsonString).get("url"));
									Log.i("imagesurl", imageurl.toString());
									images.put(imageurl);
									// With two photos, haveImg goes 2→1→0 and nowImg goes 1→2→3
									// over two callbacks, and the third call sends the request.
									haveImg--;
									nowImg++;
									upImage();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	@Override
	protected void getdata() {
		try {
			// Falls back to 0 when the extra is missing, which makes findView show a message and
			// finish.
			mode = getIntent().getIntExtra("refundMode", 0);
			totalAmount = getIntent().getStringExtra("totalAmount");
			orderId = getIntent().getStringExtra("orderId");

		} catch (Exception e) {
			finish();
			WinToast.toast(this, R.string.intent_erro);

		}
		notUseLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored, so the selected slot and bitmapNo stay
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				// 如果是直接从相册获取
				case 0:
					Uri uri = data.getData();
					Log.d("tag", "uri=" + uri);
					UpImgUtils.getInstance().cropPicture(this, uri);
					break;
				case 1:
					Uri uri1 = data.getData();
					Log.d("tag", "uri=" + uri1);
					String path = UpImgUtils.getInstance().getPath(this, uri1);
					UpImgUtils.getInstance().cropPicture(this,
							Uri.fromFile(new File(path)));
					break;
				// 取得裁剪后的图片
				case 2:
					// Filling slot 1 reveals the second image view and moves bitmapNo to 2, but
					// only when the crop returned a bitmap.
					if (bitmapNo == 1) {
						bitmap1 = (Bitmap) data.getParcelableExtra("data");
						add_photo_refund.setImageBitmap(bitmap1);
						if (bitmap1 != null) {
							add_photo_refund2.setVisibility(View.VISIBLE);
							bitmapNo = 2;
						}
						try {
							// The fixed file names match the ones upImage uploads, and picking
							// again for a slot overwrites its file.
							saveFile(bitmap1, "ReturnGoodsImg01");
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (bitmapNo == 2) {
						bitmap2 = (Bitmap) data.getParcelableExtra("data");
						add_photo_refund2.setImageBitmap(bitmap2);
						try {
							saveFile(bitmap2, "ReturnGoodsImg02");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				// 拍照返回后进行裁剪
				case 5:
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					// Sends the camera's returned bitmap to the crop action with a 1:1 aspect,
					// 320×320 output and return-data set, so the result arrives as the "data"
					// extra under code 2.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					intent.putExtra("data", bitmap);
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 320);
					intent.putExtra("outputY", 320);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
					break;
				default:
					break;

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 5);
			dismissDialog();
			break;
		case R.id.btn_pick_photo:
			UpImgUtils.getInstance().selectPicture(this);
			dismissDialog();
			break;
		case R.id.btn_cancel:
			dismissDialog();
			break;
		case R.id.add_photo_refund:
			showChoosePictureDialog();
			// Setting the slot after showing the dialog is enough, because the picture result only
			// comes back later in onActivityResult.
			bitmapNo = 1;
			break;
		case R.id.add_photo_refund2:
			showChoosePictureDialog();
			bitmapNo = 2;
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate() {
		setContentLayout(R.layout.refund_activity);
		findView();
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(AppConstant.ImgPath);
		if (!dirFile.exists()) {
			// mkdir creates only the last directory, so the parent path must already exist.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(AppConstant.ImgPath + fileName);
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile))) {
			// JPEG at quality 80, replacing any earlier file with the same name.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}
	}
}
