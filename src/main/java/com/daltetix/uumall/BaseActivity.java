package com.daltetix.uumall;

import android.support.v4.app.FragmentActivity;

/**
 * 应用内 Activity 的基类
 */
public class BaseActivity extends FragmentActivity {
}
