/*
 * Collects a custom-make request (title, material, price, description, phone, finish date and an
 * optional picture) and publishes it to the server as JSON. A picture comes from the camera or
 * gallery, goes through the system crop screen, and is then shown, kept in `bitmap` and saved to
 * external storage. Publishing runs `sendAll` (checks), then `upImage` (uploads the saved file
 * only when `bitmap` is set), then `getAlldataAndSend` (posts the request). Only when `bitmap` is
 * set does `upImage` read `path`, which `saveFile` must already have set. On success the form is
 * cleared and the host activity switches content.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.UpImgUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared `onClick` handles the three picture-dialog buttons and the three finish-date
 * TextViews.
 */
public class PortfolioFragmentMake extends BaseFragment implements View.OnClickListener{

	private ImageView add_photo_make;
	private EditText edt_make_title, edt_make_material, edt_make_price,
			edt_make_description,edt_make_telephone;

	TextView edt_make_finishDate_year, edt_make_finishDate_moon,
			edt_make_finishDate_day;

	CircularProgressButton circularButton_publish;

	/**
	 * `uid` comes from the fragment arguments and is sent as `sellerUid`; it is also in the list
	 * of values that `sendAll` checks.
	 */
	private String uid, title, material, price, description,telephone;
	private String finishDate_year, finishDate_moon, finishDate_day;

	/**
	 * Folder set by `saveFile`; `upImage` appends "muse" to it, so it only points at the image
	 * after a successful save.
	 */
	private String path;
	private Dialog dialog;
	/**
	 * Cropped picture; non-null means `upImage` must upload it first, and it is reset to null on
	 * save failure or by `cleanData`.
	 */
	private Bitmap bitmap;
	/**
	 * Parsed upload response; on success its "url" entry becomes the request's image.
	 */
	Map<String, Object> temp = new HashMap<String, Object>();

	/**
	 * Host activity, cast in `findview`, told to go back and switch content after a successful
	 * publish.
	 */
	PortfolioActivity portfolioActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.portfolio_fragment_make,
				container, false);
		// Missing arguments throw here; the toast is shown and `uid` stays null.
		try {
			uid=getArguments().getString("uid");
		} catch (Exception e) {
			WinToast.toast(getActivity(), R.string.intent_erro);
		}
		findview();
		addPhoto();

		return parentView;
	}

	public void findview() {
		portfolioActivity = (PortfolioActivity) getActivity();

		add_photo_make = (ImageView) parentView
				.findViewById(R.id.add_photo_make);
		edt_make_title = (EditText) parentView
				.findViewById(R.id.edt_make_title);
		edt_make_material = (EditText) parentView
				.findViewById(R.id.edt_make_material);
		edt_make_price = (EditText) parentView
				.findViewById(R.id.edt_make_price);
		edt_make_description = (EditText) parentView
				.findViewById(R.id.edt_make_description);
		edt_make_finishDate_year = (TextView) parentView
				.findViewById(R.id.edt_make_finishDate_year);
		edt_make_finishDate_moon = (TextView) parentView
				.findViewById(R.id.edt_make_finishDate_moon);
		edt_make_finishDate_day = (TextView) parentView
				.findViewById(R.id.edt_make_finishDate_day);
		edt_make_telephone = (EditText) parentView
				.findViewById(R.id.edt_make_telephone);
		circularButton_publish = (CircularProgressButton) parentView
				.findViewById(R.id.circularButton_publish);
		// Indeterminate mode makes any progress between 1 and 99 show a spinner.
		circularButton_publish.setIndeterminateProgressMode(true);
		circularButton_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-zero state (-1 after an error, 100, or 50 while sending) is reset to 0 by
				// a tap; only a button at 0 starts `sendAll`, so retrying after an error takes two
				// taps.
				if (circularButton_publish.getProgress() != 0) {
					circularButton_publish.setProgress(0);
				} else {
					sendAll();

				}

			}
		});
		// All three date fields open the same picker, which fills all three at once.
		edt_make_finishDate_year.setOnClickListener(this);
		edt_make_finishDate_moon.setOnClickListener(this);
		edt_make_finishDate_day.setOnClickListener(this);

	}

	private void addPhoto() {
		add_photo_make.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoosePictureDialog();

			}
		});

	}

	/** 隐藏dialog */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 显示 选择图片dialog */
	void showChoosePictureDialog() {
		// The dialog is built once and reused; its buttons route to this fragment's `onClick`.
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
			dialog.setContentView(R.layout.dialog_choose_pic);

			dialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Setting the width to the screen width makes the bottom-aligned dialog span the full
			// width.
			wl.width = dm.widthPixels;
			dialogWindow.setAttributes(wl);
		}
		dialog.show();
	}

	/** 返回图片 地址 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and so is a result with no intent data.
		if (resultCode == getActivity().RESULT_OK) {

			if (data == null) {

				return;
			}
			switch (requestCode) {
			// Pre-KitKat gallery result: its content URI goes straight to the crop screen.
			case 0: // 图库
				Uri uri = data.getData();
				Log.d("tag", "uri=" + uri);
				cropPicture(uri);

				break;
			// The camera returns a small bitmap in the "data" extra, which is passed to crop as an
			// extra rather than a URI; the crop result comes back as request 2.
			case 5: // 返回相机照片
				Bitmap bit = (Bitmap) data.getParcelableExtra("data");
				Intent temp = new Intent("com.android.camera.action.CROP");
				temp.setType("image/*");
				temp.putExtra("data", bit);
				temp.putExtra("crop", "true");
				temp.putExtra("aspectX", 1);
				temp.putExtra("aspectY", 1);
				temp.putExtra("outputX", 320);
				temp.putExtra("outputY", 320);
				temp.putExtra("return-data", true);
				startActivityForResult(temp, 2);

				break;
			// From KitKat on, the document URI is turned into a file path by `UpImgUtils`, and the
			// crop screen gets a file URI.
			case 1: // 如果是4.4 以上  从相册 获取照片
				Uri pickedUri = data.getData();
				Log.d("tag", "uri=" + pickedUri);
				String path = UpImgUtils.getInstance().getPath(getActivity(),
						pickedUri);
				File file = new File(path);
				cropPicture(Uri.fromFile(file));

				break;
			// Crop returns the bitmap inline because of "return-data"; it is shown at once, and if
			// saving fails `bitmap` is cleared so publishing goes on without a picture.
			case 2: // 返回剪切后的图片地址
				bitmap = (Bitmap) data.getParcelableExtra("data");
				add_photo_make.setImageBitmap(bitmap);
				try {
					saveFile(bitmap, "muse");
				} catch (IOException e) {
					e.printStackTrace();
					bitmap = null;
					WinToast.toast(getActivity(), "图片保存失败");
				}

				break;
			}
		}

	}

	@SuppressLint("InlinedApi")
	private void getPicFromContent() {
		// Below KitKat the gallery uses ACTION_GET_CONTENT with request 0; otherwise
		// ACTION_OPEN_DOCUMENT with request 1, whose URI needs path resolution in
		// `onActivityResult`.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(intent, 0);

		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Asks the system crop screen for a square (1:1) 320x320 result returned inline; the result
	 * arrives as request 2.
	 */
	public void cropPicture(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		intent.putExtra("scale", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存方法
	 * 
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String filenName) throws IOException {
		// The file lands at external storage + "/muse/" + name; the name "muse" passed from the
		// crop result matches what `upImage` appends.
		path = Environment.getExternalStorageDirectory() + "/muse/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + filenName);
		// JPEG at quality 80. The stream is closed even if compress or flush throws.
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}
	}

	/**
	 * 上传图片请求
	 */
	private void upImage() {
		// Without a picture the request is posted at once with a null image, which
		// `getAlldataAndSend` leaves out.
		if (bitmap == null) {
			getAlldataAndSend(null);
		} else {
			HttpUtil.SendImg(AppConstant.UPLOAD_IMAGE, path + "muse",
					MuseApplication.getUid(), MuseApplication.getToken(), new HttpUtil.CallbackResponse() {

						@Override
						public void getjsonString(String result) {
							// Any "error_code" in the response means failure: the button shows -1
							// and becomes clickable again, so a tap resets it.
							temp = ParseJson.parseJsonDeatil(result);
							if (temp.containsKey("error_code")) {
								WinToast.toast(getActivity(), "图片上传失败"
										+ ErrorUtil.getErrorMesfromJson(result));
								circularButton_publish.setProgress(-1);
								circularButton_publish.setClickable(true);
							} else {
								Log.i("---上传图片成功----", result);
								// The uploaded image's URL returned by the server is what gets
								// posted as the request image.
								getAlldataAndSend(temp.get("url").toString());

							}
						}
					});
		}

	}

	/*
	 * 上传所有内容 method
	 */
	void sendAll() {
		// A user who is not logged in is sent to the login screen and nothing is uploaded.
		if (!MuseApplication.isLogin()) {

			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		// Only the length is checked: "1380013800" (10 chars) is rejected, while any 11 characters
		// pass.
		if (edt_make_telephone.getText().toString().length() != 11) {
			WinToast.toast(getActivity(), "请输入11位正确的手机号码");
			return;
		}
		// Values handed to `MyTextUitls.isnullAllString`; the month field is not in this list.
		List<String> temp = new ArrayList<String>();
		temp.add(edt_make_description.getText().toString());
		temp.add(edt_make_finishDate_day.getText().toString());
		temp.add(edt_make_finishDate_year.getText().toString());
		temp.add(edt_make_material.getText().toString());
		temp.add(edt_make_price.getText().toString());
		temp.add(edt_make_telephone.getText().toString());
		temp.add(edt_make_title.getText().toString());
		temp.add(uid);
		if (MyTextUitls.isnullAllString(temp)) {
			WinToast.toast(getActivity(), "请先完善输入框里的数据");
			return;
		}

		// The button is disabled and shows the spinner before the async calls; each callback makes
		// it clickable again.
		circularButton_publish.setClickable(false);
		circularButton_publish.setProgress(50);
		upImage();
	}

	/**
	 * 收集其余数据并发表需求
	 * 
	 */
	void getAlldataAndSend(String image) {
		// Copies the current field text into the string fields used below.
		getotherData();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("sellerUid", uid);

		jsonObject.addProperty("title", title);
		// The "image" key is added only for a non-empty URL, so posts without a picture have no
		// "image" key.
		if (!TextUtils.isEmpty(image)) {
			jsonObject.addProperty("image", image);
		}
		jsonObject.addProperty("description", description);
		jsonObject.addProperty("material", material);
		jsonObject.addProperty("price", price);
		// Joins the year, month and day text with the Chinese year, month and day characters
		// between them.
		jsonObject.addProperty("finishDate", finishDate_year + "年" + finishDate_moon
				+ "月" + finishDate_day + "日");
		jsonObject.addProperty("telephone", telephone);
		Log.i("上传的 json", jsonObject.toString());
		HttpUtil.loadData(AppConstant.ADD_Demand, jsonObject.toString(),
				MuseApplication.getUid(), MuseApplication.getToken(), new HttpUtil.CallbackResponse() {

					@Override
					public void getjsonString(String result) {
						// The same "error_code" check as the upload decides failure.
						if (ParseJson.parseJsonDeatil(result).containsKey(
								"error_code")) {
							WinToast.toast(getActivity(), "发表需求失败"
									+ ErrorUtil.getErrorMesfromJson(result));
							circularButton_publish.setProgress(-1);
							circularButton_publish.setClickable(true);
						} else {
							// On success: full progress, open `NeedActivity`, have the host go
							// back and show content 0, then reset the button and empty the form.
							circularButton_publish.setProgress(100);
							circularButton_publish.setClickable(true);
							startActivity(new Intent(getActivity(),
									NeedActivity.class));
							portfolioActivity.makeback();
							portfolioActivity.switchContent(0);
							circularButton_publish.setProgress(0);
							cleanData();
						}
					}
				});
	}

	/*
	 * 清空数据 method
	 */
	void cleanData() {
		// setText(null) empties each field.
		edt_make_title.setText(null);
		edt_make_material.setText(null);
		edt_make_price.setText(null);
		edt_make_description.setText(null);
		edt_make_telephone.setText(null);
		edt_make_finishDate_year.setText(null);
		edt_make_finishDate_moon.setText(null);
		edt_make_finishDate_day.setText(null);
		// Clearing `bitmap` makes the next publish skip the upload; the placeholder image is
		// restored.
		bitmap = null;
		add_photo_make.setImageResource(R.drawable.add_photo);

	}

	/*
	 * 获取 其它数据 method
	 */
	private void getotherData() {
		title = edt_make_title.getText().toString();
		material = edt_make_material.getText().toString();
		price = edt_make_price.getText().toString();
		description = edt_make_description.getText().toString();
		finishDate_year = edt_make_finishDate_year.getText().toString();
		finishDate_moon = edt_make_finishDate_moon.getText().toString();
		finishDate_day = edt_make_finishDate_day.getText().toString();
		telephone = edt_make_telephone.getText().toString();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 5);
			dismissDialog();
			break;
		case R.id.btn_pick_photo:
			// 从相册
			getPicFromContent();
			dismissDialog();
			break;
		case R.id.btn_cancel:
			dismissDialog();
			break;
		// Each date field opens the same picker.
		case R.id.edt_make_finishDate_year:
			choseDate();

			break;
		case R.id.edt_make_finishDate_moon:
			choseDate();
			break;
		case R.id.edt_make_finishDate_day:
			choseDate();
			break;
		default:
			break;
		}
	}
	/**
	 * A new dialog is built on every call, so each opening starts from the defaults below.
	 */
	private void choseDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dateView = View.inflate(getActivity(), R.layout.data_chose,
				null);
		final DatePicker picker = (DatePicker) dateView
				.findViewById(R.id.date_picker);
		
		builder.setView(dateView);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Preselects the day after today (day + 1); `setMinDate` with the current time blocks
		// earlier dates.
		picker.init(year, month, day + 1, null);
		picker.setMinDate(System.currentTimeMillis());
		builder.setTitle("选取定制完工时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						edt_make_finishDate_year.setText(picker.getYear() + "");
						// DatePicker months run 0–11, so 1 is added: a picker month of 0 shows
						// "1".
						edt_make_finishDate_moon.setText((picker.getMonth() + 1) + "");
						edt_make_finishDate_day.setText(picker.getDayOfMonth() + "");

						// Closes the picker once all three fields are written.
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
