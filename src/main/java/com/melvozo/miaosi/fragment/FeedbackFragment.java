/*
 * Shows a feedback form whose submit button opens an email app. onCreateView inflates the layout
 * and findView looks up the form's views. The click listener then starts an ACTION_SENDTO intent
 * with a mailto address and fixed subject and body extras.
 */
package com.melvozo.miaosi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvozo.miaosi.R;

public class FeedbackFragment extends Fragment {
	private View view;
	/*ui_view*/
	private TextView txt_recipients_feedback_fragment;
	private EditText edt_sender_feedback_fragment,edt_theme_feedback_fragment,edt_issue_feedback_fragment;
	private Button btn_submit_feedback_fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.feedback_fragment, container,false);
		findView();
	
		btn_submit_feedback_fragment.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View   v){
				  // ACTION_SENDTO with a mailto URI is only handled by email apps. startActivity
				  // throws ActivityNotFoundException if none is installed.
				  Intent i=new Intent(Intent.ACTION_SENDTO);
				  i.setData(Uri.parse("mailto:support@company.example"));
				  i.putExtra(Intent.EXTRA_SUBJECT,"标题");
				  i.putExtra(Intent.EXTRA_TEXT,"内容");
				  startActivity(i);
			    }
			   });
		return view;
	}
	
	/**
	 * It reads from view, so it must run after onCreateView has inflated it.
	 */
	private void findView (){
		txt_recipients_feedback_fragment=(TextView)view.findViewById(R.id.txt_recipients_feedback_fragment);
		edt_sender_feedback_fragment=(EditText)view.findViewById(R.id.edt_sender_feedback_fragment);
		edt_theme_feedback_fragment=(EditText)view.findViewById(R.id.edt_theme_feedback_fragment);
		edt_issue_feedback_fragment=(EditText)view.findViewById(R.id.edt_issue_feedback_fragment);
		btn_submit_feedback_fragment=(Button)view.findViewById(R.id.btn_submit_feedback_fragment);
	}
	

}
