/*
 * Keeps app-wide static state, the loaded radio station list and the selected station's position,
 * reachable from anywhere in the app.
 */
package com.jalrono.socaradio;

import android.app.Application;

import com.utils.RadioObject;

import java.util.ArrayList;

public class Global extends Application {
	public static String startappid = "YOUR_STARTAPP_APP_ID";
	public static String moreapp = "Sample Tunes Studio";
    public static ArrayList<RadioObject> mRadioObjects;
    public static int mRadioPosition;

}
