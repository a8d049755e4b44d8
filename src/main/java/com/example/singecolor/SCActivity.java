/*
 * Empty Activity base class that RoomEditActivity extends; it adds no behavior.
 */
package com.example.singecolor;

import android.app.Activity;

public class SCActivity extends Activity {
}
