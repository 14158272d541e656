/*
 * Opens the private preferences file named after the app's package and holds an editor for it.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PackagePrefs {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public PackagePrefs(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
}
