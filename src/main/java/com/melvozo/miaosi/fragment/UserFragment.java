/*
 * A user menu screen that reads a login flag, nickname and avatar path from shared preferences and
 * shows the nickname and avatar at the top. Its entries open other activities. Orders, needs,
 * collections and image-making require the flag to equal "islogin"; otherwise a "please log in"
 * toast is shown and LoginActivity opens. About is open to everyone, and feedback opens an email
 * composer. IsExit and RefreshRight event handlers re-read the preferences and update the header.
 */
package com.melvozo.miaosi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.AboutActivity;
import com.melvozo.miaosi.activity.CollectActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.OrderListActivity;
import com.melvozo.miaosi.activity.PuzzleActivity;
import com.melvozo.miaosi.activity.UserInformationActivity;
import com.melvozo.miaosi.eventbean.IsExit;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.widgets.WinToast;

public class UserFragment extends BaseFragment implements View.OnClickListener {

	private ImageView user_image_fragment;// 用户头像
	private TextView txt_user_nickname_fragment;// 用户昵称
	private LinearLayout ll_indent_fragment;
	private LinearLayout ll_need_fragment;
	private LinearLayout ll_collent_fragment;
	private LinearLayout ll_make_image_fragment;
	private LinearLayout ll_about_fragment;
	private LinearLayout ll_feedback_fragment;
	private View view;
	/**
	 * One Intent is reused for every navigation; each path sets its target class just before
	 * startActivity.
	 */
	private Intent intent;
	/**
	 * Only the exact value "islogin" counts as logged in; null or any other value sends the user
	 * to the login screen.
	 */
	private String islogin;
	private BitmapUtils bitmapUtils;
	private String nickname_sp;
	private String headImg_sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_fragmet, container, false);
		// getSPData must come first, because findView reads nickname_sp when setting the nickname
		// text.
		getSPData();
		findView();
		return view;
	}

	private void findView() {
		user_image_fragment = (ImageView) view
				.findViewById(R.id.user_image_fragment);
		intent = new Intent();

		headImg_sp = SharedPreferenceUtils.getString("headImg_sp");
		bitmapUtils = BitmapHelp.getDefaultBitmapUtils(getActivity());

		// The avatar path is handed to BitmapUtils, which loads the image into the ImageView.
		bitmapUtils.display(user_image_fragment, headImg_sp);
		txt_user_nickname_fragment = (TextView) view
				.findViewById(R.id.txt_user_nickname_fragment);
		ll_indent_fragment = (LinearLayout) view
				.findViewById(R.id.ll_indent_fragment);
		ll_need_fragment = (LinearLayout) view
				.findViewById(R.id.ll_need_fragment);
		ll_collent_fragment = (LinearLayout) view
				.findViewById(R.id.ll_collent_fragment);
		ll_make_image_fragment = (LinearLayout) view
				.findViewById(R.id.ll_make_image_fragment);
		ll_about_fragment = (LinearLayout) view
				.findViewById(R.id.ll_about_fragment);
		ll_feedback_fragment = (LinearLayout) view
				.findViewById(R.id.ll_feedback_fragment);
		ll_indent_fragment.setOnClickListener(this);
		ll_need_fragment.setOnClickListener(this);
		ll_collent_fragment.setOnClickListener(this);
		ll_make_image_fragment.setOnClickListener(this);
		ll_about_fragment.setOnClickListener(this);
		ll_feedback_fragment.setOnClickListener(this);
		// An empty stored nickname shows the placeholder label instead.
		if (nickname_sp.equals("")) {
			txt_user_nickname_fragment.setText("昵称");
		} else {
			txt_user_nickname_fragment.setText(nickname_sp);
		}
		// Tapping the avatar opens user information when logged in; otherwise it goes straight to
		// login without a toast.
		user_image_fragment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin != null && islogin.equals("islogin")) {
					intent.setClass(getActivity(), UserInformationActivity.class);
					startActivity(intent);
				} else {
					selectRightMune();
				}
			}
		});
	}

	private void getSPData() {
		// If any read throws, a toast is shown and the fields not yet assigned keep their previous
		// values.
		try {
			islogin = SharedPreferenceUtils.getString("login");
			nickname_sp = SharedPreferenceUtils.getString("nickname_sp");
			headImg_sp = SharedPreferenceUtils.getString("headImg_sp");
		} catch (Exception e) {
			WinToast.toast(getActivity(), "读取数据失败");
		}
	}

	/**
	 * Opens LoginActivity through the shared intent; every login-gated branch uses it.
	 */
	private void selectRightMune() {
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case and the three after it follow the same gate: open the target activity when
		// logged in, or toast and open the login screen when not.
		case R.id.ll_indent_fragment:
			if (islogin != null && islogin.equals("islogin")) {
				intent.setClass(getActivity(), OrderListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
				selectRightMune();
			}
			break;

		case R.id.ll_collent_fragment:
			if (islogin != null && islogin.equals("islogin")) {
				intent.setClass(getActivity(), CollectActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
				selectRightMune();
			}
			break;
		case R.id.ll_need_fragment:
			if (islogin != null && islogin.equals("islogin")) {
				intent.setClass(getActivity(), NeedActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
				selectRightMune();
			}
			break;
		case R.id.ll_make_image_fragment:
			if (islogin != null && islogin.equals("islogin")) {
				intent.setClass(getActivity(), PuzzleActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
				selectRightMune();
			}
			break;
		// About needs no login.
		case R.id.ll_about_fragment:
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_feedback_fragment:

			try {
				// ACTION_SENDTO with a mailto URI and a prefilled subject and body. startActivity
				// throws when no app can handle it, and the catch turns that into a toast.
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:service@feedback.example"));
				i.putExtra(Intent.EXTRA_SUBJECT, "标题");
				i.putExtra(Intent.EXTRA_TEXT, "内容");
				startActivity(i);// 此处可能会因为没有邮箱类的软件而报错
			} catch (Exception e) {
				WinToast.toast(getActivity(), "你没有邮箱软件");
			}
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(IsExit isExit) {
		// On exit the nickname is reset to the placeholder whatever is stored, and the avatar is
		// redisplayed from the freshly re-read path; a false flag does nothing.
		if (isExit.getIsExit()) {
			getSPData();
			txt_user_nickname_fragment.setText("昵称");
			bitmapUtils.display(user_image_fragment, headImg_sp);
		}
	}

	public void onEventMainThread(RefreshRight refreshRight) {
		// Code 1 refreshes both nickname and avatar, code 3 only the avatar, and any other code is
		// ignored.
		switch (refreshRight.getIsResfresh()) {
		case 1:
			getSPData();
			txt_user_nickname_fragment.setText(nickname_sp);
			bitmapUtils.display(user_image_fragment, headImg_sp);
			break;
		case 3:
			getSPData();
			bitmapUtils.display(user_image_fragment, headImg_sp);
			break;
		default:
			break;
		}
	}
}
