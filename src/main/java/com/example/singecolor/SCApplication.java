/*
 * On app start, creates the folder that camera shots and copied gallery images are written to.
 */
package com.example.singecolor;

import android.app.Application;

import com.example.singecolor.util.Constans;

import java.io.File;

public class SCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new File(Constans.IMG_PATH).mkdirs();
	}
}
