package com.melvozo.miaosi.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类
 */
public class UmengActivity extends FragmentActivity {

}
