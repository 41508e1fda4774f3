package com.belrorix.voxox.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity, so each screen has the support action bar.
 */
public class BaseActivity extends AppCompatActivity
{
}
