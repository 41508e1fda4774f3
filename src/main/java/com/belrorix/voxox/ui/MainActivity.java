package com.belrorix.voxox.ui;

/**
 * The main screen, opened by the start after a successful sign-in.
 */
public class MainActivity extends BaseActivity {
}
