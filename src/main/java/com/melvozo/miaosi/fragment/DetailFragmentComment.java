/*
 * Lists an item's comments and posts new ones from the comment box. onCreateView reads itemId and
 * uid from the arguments, builds mCallBack and requests the comments. Each successful load
 * replaces list_c and rebuilds the list adapter. Tapping a row makes that comment the reply
 * target, which sendmessage sends as toUid and toNickname; after a successful post the list is
 * reloaded at the returned comment count. The comment box's focus controls whether the parent
 * DetailsActivity's buy bar is shown.
 */
package com.melvozo.miaosi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.InputUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.adapter.DetailComment_adapter;
import com.melvozo.miaosi.bean.Comment;
import com.melvozo.miaosi.bean.CommentList;
import com.melvozo.miaosi.bean.TelephoneInfo;
import com.melvozo.miaosi.eventbean.CommentNumber;
import com.melvozo.miaosi.net.CallBack;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.ListViewForScrollView;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import java.util.ArrayList;
import java.util.List;

public class DetailFragmentComment extends BaseFragment implements View.OnClickListener{
	private DetailComment_adapter adapter;
	private int max;//评论总数，重新加载时按此条数请求
	private String uid,itemId;
	
	
	CircularProgressButton circularButton_sendcomment;

	TextView line_comment_fouces;//发表成功后接收焦点
	
	EditText edt_comment;//评论框
	DetailsActivity parentActivity;
	String temp_touid;
	String temp_tonickname;
	
	private ListViewForScrollView lvs;
	/**
	 * Reply lookups in answer() index this list by row position. Each load replaces it with the
	 * same list given to the adapter, so the positions line up.
	 */
	List<Comment> list_c=new ArrayList<Comment>();
	
	private CallBack<CommentList> mCallBack;

	
	private void answer(){
		lvs.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				//点击的条目申请焦点
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();

				edt_comment.setText(null);
				
				temp_tonickname=list_c.get(position).getNickname().toString();
				temp_touid=list_c.get(position).getUid()+"";
				edt_comment.setHint("@"+temp_tonickname+":  ");
				parentActivity.getsv().smoothScrollTo(0, TelephoneInfo.getScreenHeight()/4);
			}});
			
		
			
		
	}
	/**
	 * Asks for comments from offset 0 up to max, so the whole list is reloaded in one request; for
	 * example, commentCount 12 sends skip 0 and max 12.
	 */
	void networkGetData(int max){
		JsonObject json = new JsonObject();
		json.addProperty("itemId", itemId);
		json.addProperty("skip", 0);
		json.addProperty("max", max);
		Network.postNetwork(AppConstant.GET_COMMENTS, json, mCallBack);
	}
	private void initCallBack(){
		mCallBack = new CallBack<CommentList>(CommentList.class) {
			
			@Override
			public void doSuccess(CommentList cmt) {
				// A result is drawn only while isCanRender is true, which onCreateView sets once
				// the views are found.
				if(isCanRender){
					list_c=cmt.getCommentList();
					setListView(list_c);
				}
				
				
			}
		};
	}
	
	/**
	 * Sends only itemId, with no skip or max fields.
	 */
	private void networkGetData(){
		JsonObject json = new JsonObject();
		json.addProperty("itemId", itemId);
		Network.postNetwork(AppConstant.GET_COMMENTS, json, mCallBack);
	}
	private void isfocus(){
		// While the box has focus the buy bar is hidden, and showrl_buy brings it back when focus
		// leaves.
		edt_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					parentActivity.getrl_buy().setVisibility(View.GONE);
				}else{
					parentActivity.showrl_buy();
				}
				
			}
		});
		edt_comment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				// The scroll is posted to run 200 ms after the touch, not at once.
				parentActivity.getsv().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						parentActivity.getsv().smoothScrollTo(0, TelephoneInfo.getScreenHeight()/4);
						
					}
				}, 200);
				
				
				v.performClick();
				// Returning false leaves the touch unconsumed, so the EditText still handles it
				// itself.
				return false;
			}
		});
	}
	
	private void sendmessage(){
		//验证用户是否登陆
		if (MuseApplication.isLogin()) {
			//判断是否为空
			if (TextUtils.isEmpty(edt_comment.getText())) {
				WinToast.toast(getActivity(), "评论内容不能为空");
			} else { 
				JsonObject saveCommentJson = new JsonObject();
				saveCommentJson.addProperty("itemId", itemId);
				saveCommentJson.addProperty("comment", edt_comment.getText().toString());
				// The reply fields are added only after a row was tapped; otherwise the comment is
				// top-level.
				if(!TextUtils.isEmpty(temp_touid)){
					saveCommentJson.addProperty("toUid", temp_touid);
					saveCommentJson.addProperty("toNickname", temp_tonickname);

				}
				
				// The button stays unclickable until the response arrives, which blocks a second
				// send.
				circularButton_sendcomment.setClickable(false);
				circularButton_sendcomment.setProgress(50);
				HttpUtil.loadData(AppConstant.COMMENT,saveCommentJson.toString(), MuseApplication.getUid(), MuseApplication.getToken(),new HttpUtil.CallbackResponse() {
					
					@Override
					public void getjsonString(String context) {
						// A response containing error_code counts as a failure, and its error
						// message is added to the toast.
						if(ParseJson.parseJsonDeatil(context).containsKey("error_code")){
							WinToast.toast(getActivity(), "发表评论失败"+ErrorUtil.getErrorMesfromJson(context));
						}else{
							WinToast.toast(getActivity(), "发表评论成功");
							
							// The server's commentCount sets how many comments the reload asks
							// for.
							int commentNumber=Integer.parseInt(ParseJson.parseJsonDeatil(context).get("commentCount").toString());
							networkGetData(commentNumber);
							edt_comment.setText(null);
							edt_comment.setHint("想说什么说什么");
							parentActivity.addCommentNumber();
							// Moving focus to this line takes it from the comment box, so the
							// box's focus listener shows the buy bar again.
							line_comment_fouces.setFocusable(true);
							line_comment_fouces.setFocusableInTouchMode(true);
							line_comment_fouces.requestFocus();
							
							

						}circularButton_sendcomment.setProgress(0);
						circularButton_sendcomment.setClickable(true);
					
					}});
				
			}
		} else { // 未登录前往登陆
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}
	/* 显示评论内容 */
	void setListView(List<Comment> mList) {
		// A new adapter is built on every load, and uid is passed along with the list.
		adapter=new DetailComment_adapter(getActivity(), mList, uid);
		lvs.setAdapter(adapter);
	}
	public void findview() {
		parentActivity=(DetailsActivity) getActivity();
		lvs=(ListViewForScrollView) parentView.findViewById(R.id.lv_frg_comment);
		edt_comment=(EditText) parentView.findViewById(R.id.edt_comment);
		line_comment_fouces=(TextView) parentView.findViewById(R.id.line_comment_fouces);
		circularButton_sendcomment = (CircularProgressButton) parentView .findViewById(R.id.circularButton_sendcomment);
		circularButton_sendcomment.setIndeterminateProgressMode(true);
		circularButton_sendcomment.setOnClickListener(this);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// findview must run first because answer and isfocus use its views. initCallBack must run
		// before networkGetData, which passes mCallBack.
		parentView = inflater.inflate(R.layout.detail_fragment_comment,container, false);
		findview();
		isCanRender = true;
		// If the arguments are missing, a toast is shown, itemId stays null and the request is
		// still sent.
		try {
			Bundle args = getArguments();
			itemId = args.getString("itemId");
			uid=getArguments().getString("uid");
		} catch (Exception e) {
			WinToast.toast(getActivity(), R.string.intent_erro);
		}
		initCallBack();
		networkGetData();
		
		answer();
		isfocus();
		return parentView;
	}
	    /**
	     * Reloads the full list using the count carried by the CommentNumber, which is also kept
	     * in max.
	     */
	    public void onEventMainThread(CommentNumber commentNumber) {
		  max=commentNumber.getCommentNumber();
		  networkGetData(max);
		  
		  
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circularButton_sendcomment:
			sendmessage();
			// sendmessage has already copied the reply target into the request body, so clearing
			// it here only resets the target for the next comment.
			temp_tonickname=null;
			temp_touid=null;
			try {
				InputUtil.getInstance(getActivity()).hide();
			} catch (Exception e) {
			}
			parentActivity.getrl_buy().setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	

}
