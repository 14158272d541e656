package com.lorbetix.sagar.background;

import android.content.Context;

/**
 * Converts dp values to pixels using the cached display density.
 */
class DensityUtil {

	private static float density;

	public static int dpToPx(final float dp, final Context context){

		// Density is read once and cached for all later calls. 0 means not yet read.
		if(density == 0){
			density = context.getResources().getDisplayMetrics().density;
		}

		return (int) (dp * density);
	}
}
