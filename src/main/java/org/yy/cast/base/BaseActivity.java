/*
 * Common base class for the app's activities, adding nothing to AppCompatActivity.
 */
package org.yy.cast.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
