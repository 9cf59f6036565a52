package com.example.lianpaienglish.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the app's fragment-hosting screens (MainActivity): a FragmentActivity, so that
 * they page fragments through getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
