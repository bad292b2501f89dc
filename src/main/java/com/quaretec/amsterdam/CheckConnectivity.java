package com.quaretec.amsterdam;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CheckConnectivity {

	/** Returns the drawable of the given resource. */
	public static Drawable getMyMarker(Context c, int resId) {
		return c.getResources().getDrawable(resId);
	}
}
