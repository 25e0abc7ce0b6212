/*
 * Builds a form for publishing a custom order request: title, material, price, description, phone,
 * a finish date picked in a dialog, and an optional square picture. The picture comes from the
 * camera or the gallery and passes through a crop activity that returns with request code 2; the
 * returned bitmap is shown and written to external storage. Tapping publish checks login and
 * fields, uploads the saved file if a bitmap exists, then posts the form as JSON to the demand
 * endpoint with the returned image URL. The progress button doubles as state: 0 ready, 50 busy, -1
 * failed, and a tap at any non-zero value only resets it to 0.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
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
import com.melvozo.miaosi.Utils.HttpUtil.CallbackResponse;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.UpImgUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.PortfolioActivity2;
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
 * 作品首页-定制
 */
public class PortfolioFragmentMake2 extends BaseFragment implements OnClickListener {
	/**
	 * Seller id from the fragment arguments; stays null when the arguments are missing, and is
	 * sent as sellerUid.
	 */
	private String uid;
	/**
	 * Parsed reply of the image upload; the success branch reads its "url" entry.
	 */
	private Map<String, Object> temp = new HashMap<String, Object>();
	private ImageView add_photo_make;
	private Dialog dialog;
	/**
	 * Cropped picture awaiting upload; null means publish sends no image. It is reset to null when
	 * saving fails and after a successful publish.
	 */
	private Bitmap bitmap;
	/**
	 * Directory set by saveFile; upImage appends the same file name "muse" to find the saved
	 * picture, so saveFile must have run before an upload.
	 */
	private String path;
	private EditText edt_make_title, edt_make_material, edt_make_price, edt_make_description,
			edt_make_telephone;
	private TextView edt_make_finishDate_year, edt_make_finishDate_moon, edt_make_finishDate_day;
	private CircularProgressButton circularButton_publish;

	/**
	 * Snapshot of the form filled by getotherData just before the JSON is built.
	 */
	private String title, material, price, description, finishDate_year, finishDate_moon, finishDate_day, telephone;

	PortfolioActivity2 portfolioActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.portfolio_fragment_make, container, false);
		// getArguments() may return null, so the exception is caught and only a toast is shown.
		try {
			uid = getArguments().getString("uid");
		} catch (Exception e) {
			WinToast.toast(getActivity(), R.string.intent_erro);
		}
		findview();
		addPhoto();
		return parentView;
	}

	/**
	 * 找控件
	 */
	public void findview() {
		portfolioActivity = (PortfolioActivity2) getActivity();
		add_photo_make = (ImageView) parentView.findViewById(R.id.add_photo_make);
		edt_make_title = (EditText) parentView.findViewById(R.id.edt_make_title);
		edt_make_material = (EditText) parentView.findViewById(R.id.edt_make_material);
		edt_make_price = (EditText) parentView.findViewById(R.id.edt_make_price);
		edt_make_description = (EditText) parentView.findViewById(R.id.edt_make_description);
		edt_make_finishDate_year = (TextView) parentView.findViewById(R.id.edt_make_finishDate_year);
		edt_make_finishDate_moon = (TextView) parentView.findViewById(R.id.edt_make_finishDate_moon);
		edt_make_finishDate_day = (TextView) parentView.findViewById(R.id.edt_make_finishDate_day);

		edt_make_telephone = (EditText) parentView.findViewById(R.id.edt_make_telephone);

		circularButton_publish = (CircularProgressButton) parentView.findViewById(R.id.circularButton_publish);
		circularButton_publish.setIndeterminateProgressMode(true);
		circularButton_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress 0 is the idle state; after a failure (-1) or any other value the first
				// tap only resets the button, so the next tap can publish again.
				if (circularButton_publish.getProgress() == 0) {
					sendAll();
				} else {
					circularButton_publish.setProgress(0);
				}
			}
		});

		// All three date fields open the same picker, which fills all three at once.
		edt_make_finishDate_year.setOnClickListener(this);
		edt_make_finishDate_moon.setOnClickListener(this);
		edt_make_finishDate_day.setOnClickListener(this);

	}

	/**
	 * 设置添加图片的点击事件
	 */
	private void addPhoto() {
		add_photo_make.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePictureDialog();
			}
		});
	}

	/**
	 * 弹出选择图片的对话框
	 */
	private void showChoosePictureDialog() {
		// The dialog is built once and reused; later calls only show it again.
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
			dialog.setContentView(R.layout.dialog_choose_pic);
			// The three buttons route to this fragment's onClick, which also dismisses the dialog.
			dialog.findViewById(R.id.btn_take_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕尺寸
			// Stretches the bottom sheet to the full screen width.
			lp.width = dm.widthPixels; // 宽度为屏幕宽度
			dialogWindow.setAttributes(lp);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		// Besides the dialog buttons, the three date fields land here too and all open the same
		// picker.
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 用户点击了拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 5);
			dismissDialog();
			break;
		case R.id.btn_pick_photo:
			// 用户点击了从相册里面拿
			getPicFromContent();
			dismissDialog();
			break;
		case R.id.btn_cancel:
			// 用户点击了取消
			dismissDialog();
			break;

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

	private void dismissDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled activities and a null result intent are ignored, so the current picture stays.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri;
				// Request codes used across the picture flow: 0 and 1 for gallery picks, 5 for the
				// camera, 2 for the crop result.
				switch (requestCode) {
				// 从相册里拿
				case 0:
					uri = data.getData();
					Log.d("tag", "uri=" + uri);
					cropPicture(uri);
					break;
				// 从相冊里拿，单适用于4.4以上
				case 1:
					// Document URIs from the newer picker are resolved to a file path first, so
					// the crop activity receives a file URI.
					uri = data.getData();
					Log.d("tag", "uri=" + uri);
					String thePath = UpImgUtils.getInstance().getPath(getActivity(), uri);
					cropPicture(Uri.fromFile(new File(thePath)));
					break;
				case 2:
					// The crop activity returns the 320x320 bitmap inline because return-data was
					// requested.
					bitmap = (Bitmap) data.getParcelableExtra("data");
					add_photo_make.setImageBitmap(bitmap);
					// The bitmap is written to disk because the upload reads the file, not the
					// in-memory bitmap; on failure bitmap is cleared so publish sends no image
					// while the preview still shows the picture.
					try {
						saveFile(bitmap, "muse");
					} catch (IOException e) {
						e.printStackTrace();
						bitmap = null;
						WinToast.toast(getActivity(), "图片保存失败");
					}
					break;
				// 拍照
				case 5:
					// The camera's inline thumbnail is handed to the crop activity as an extra
					// rather than a URI, and the crop result also comes back as code 2.
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					intent.putExtra("data", photo);
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);// x方向上的比例
					intent.putExtra("aspectY", 1);// y方向上的比例
					intent.putExtra("outputX", 320);// 裁剪区的x方向的宽
					intent.putExtra("outputY", 320);// 裁剪区的y方向的宽
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * 从图库获取图片
	 */
	@SuppressLint("InlinedApi")
	private void getPicFromContent() {
		// Below KitKat GET_CONTENT is used (code 0, URI cropped directly); from KitKat on
		// OPEN_DOCUMENT is used (code 1, path resolved first).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);

			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void cropPicture(Uri uri) {
		// Asks for a 1:1 crop scaled to 320 by 320 pixels, returned inline in the result intent
		// under "data".
		Intent innerIntent = new Intent("com.android.camera.action.CROP");
		innerIntent.setDataAndType(uri, "image/*");
		innerIntent.putExtra("crop", "true");
		innerIntent.putExtra("aspectX", 1);
		innerIntent.putExtra("aspectY", 1);
		innerIntent.putExtra("outputX", 320);
		innerIntent.putExtra("outputY", 320);
		innerIntent.putExtra("return-data", true);
		innerIntent.putExtra("scale", true);
		startActivityForResult(innerIntent, 2);
	}

	/**
	 * 保存图片到SD卡上
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Writes to the external storage root plus /muse/ plus fileName; only one folder level is
		// created, and a file with the same name is replaced each time.
		path = Environment.getExternalStorageDirectory() + "/muse/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + fileName);
		// JPEG at quality 80; try-with-resources closes the stream even when compress or flush
		// throws.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}

	}

	private void upImage() {
		// Without a picture the form is posted straight away with a null URL, which
		// getAlldataAndSend leaves out.
		if (bitmap == null) {
			getAlldataAndSend(null);
		} else {
			// Uploads path + "muse", the file saveFile wrote; the callback either marks the button
			// as failed or continues publishing with the server's image URL.
			HttpUtil.SendImg(AppConstant.UPLOAD_IMAGE, path + "muse", MuseApplication.getUid(), MuseApplication.getToken(),
					new CallbackResponse() {
						@Override
						public void getjsonString(String jsonString) {
							temp = ParseJson.parseJsonDeatil(jsonString);
							// Any reply carrying error_code counts as failure: the button shows -1
							// and becomes clickable again so the user can reset and retry.
							if (temp.containsKey("error_code")) {
								WinToast.toast(getActivity(), "图片上传失败" + ErrorUtil.getErrorMesfromJson(jsonString));
								circularButton_publish.setProgress(-1);
								circularButton_publish.setClickable(true);
							} else {
								Log.i("---上传图片成功----", jsonString);
								getAlldataAndSend(temp.get("url").toString());
							}
						}
					});
		}
	}

	private void sendAll() {
		// Checks run in order: login first (opening the login screen instead of publishing), then
		// an exact 11-character phone, then the helper's check over the collected values.
		if (!MuseApplication.isLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else if (edt_make_telephone.getText().toString().length() != 11) {
			WinToast.toast(getActivity(), "请输入11位正确的手机号码");
		} else {
			List<String> listedittext = new ArrayList<String>();
			listedittext.add(edt_make_description.getText().toString());
			listedittext.add(edt_make_finishDate_day.getText().toString());
			listedittext.add(edt_make_finishDate_year.getText().toString());
			listedittext.add(edt_make_material.getText().toString());
			listedittext.add(edt_make_price.getText().toString());
			listedittext.add(edt_make_telephone.getText().toString());
			listedittext.add(edt_make_title.getText().toString());
			listedittext.add(uid);

			boolean flag = MyTextUitls.isnullAllString(listedittext);
			if (flag) {
				WinToast.toast(getActivity(), "请先完善输入框里的数据");
			} else {
				// Disabled and set to 50 so the indeterminate spinner shows and a second tap
				// cannot start another upload while this one runs.
				circularButton_publish.setClickable(false);
				circularButton_publish.setProgress(50);
				upImage();
			}
		}

	}

	/**
	 * 发表
	 * @param imgUrl 图片路径
	 */
	private void getAlldataAndSend(String imgUrl) {
		// Field values are read again here, so what is posted is the form as it stands at send
		// time.
		getotherData();
		JsonObject jo_make = new JsonObject();
		jo_make.addProperty("sellerUid", uid);
		jo_make.addProperty("title", title);
		// The image key is left out entirely when there is no URL.
		if (!TextUtils.isEmpty(imgUrl)) {
			jo_make.addProperty("image", imgUrl);
		}
		jo_make.addProperty("description", description);
		jo_make.addProperty("material", material);
		jo_make.addProperty("price", price);
		// Joined with the Chinese year, month and day characters, giving Y年M月D日; the month text is
		// already 1-based from the picker.
		jo_make.addProperty("finishDate", finishDate_year + "年" + finishDate_moon + "月" + finishDate_day + "日");
		jo_make.addProperty("telephone", telephone);
		Log.i("上传的 json", jo_make.toString());
		HttpUtil.loadData(AppConstant.ADD_Demand, jo_make.toString(), MuseApplication.getUid(), MuseApplication.getToken(),
				new CallbackResponse() {
					@Override
					public void getjsonString(String jsonString) {
						Map<String, Object> makeMap = ParseJson.parseJsonDeatil(jsonString);
						if (makeMap.containsKey("error_code")) {
							WinToast.toast(getActivity(), "发表需求失败" + ErrorUtil.getErrorMesfromJson(jsonString));
							circularButton_publish.setProgress(-1);
							circularButton_publish.setClickable(true);
						} else {
							// On success the button passes through 100 and back to 0 after the
							// needs screen is launched, and the form is cleared for a fresh entry.
							circularButton_publish.setProgress(100);
							circularButton_publish.setClickable(true);
							startActivity(new Intent(getActivity(), NeedActivity.class));
							circularButton_publish.setProgress(0);
							cleanData();
						}
					}
				});
	}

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

	/**
	 * 时间选择
	 */
	private void choseDate() {
		// A new dialog is built on every call, so each opening starts from the current date again.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View view = View.inflate(getActivity(), R.layout.data_chose, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		builder.setView(view);
		// 获取当前的年月日
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// DatePicker months are 0-based like Calendar; the initial day is today plus one, and no
		// change listener is set.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1, null);
		// Dates before the current moment cannot be chosen.
		datePicker.setMinDate(System.currentTimeMillis());
		builder.setTitle("选取定制完工时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The month is stored 1-based: getMonth() 0 is written as "1".
				edt_make_finishDate_year.setText(datePicker.getYear() + "");
				edt_make_finishDate_moon.setText((datePicker.getMonth() + 1) + "");
				edt_make_finishDate_day.setText(datePicker.getDayOfMonth() + "");
				dialog.cancel();
			}
		});

		Dialog dialog_date = builder.create();
		dialog_date.show();

	}

	private void cleanData() {
		// Resets every field, drops the bitmap and restores the placeholder image so the next
		// publish starts empty.
		edt_make_title.setText(null);
		edt_make_material.setText(null);
		edt_make_price.setText(null);
		edt_make_description.setText(null);
		edt_make_telephone.setText(null);
		edt_make_finishDate_year.setText(null);
		edt_make_finishDate_moon.setText(null);
		edt_make_finishDate_day.setText(null);
		bitmap = null;
		add_photo_make.setImageResource(R.drawable.add_photo);
	}
}
