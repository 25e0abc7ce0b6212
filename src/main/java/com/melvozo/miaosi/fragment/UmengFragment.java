package com.melvozo.miaosi.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public class UmengFragment extends Fragment {

}
