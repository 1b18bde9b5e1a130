/*
 * Contract for a loading indicator whose pull, release, refreshing and last-updated labels can be
 * set by the caller, along with its drawable and text typeface.
 */
package com.dorritec.hrvv.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable drawable);

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel);

	public abstract void setTextTypeface(Typeface tf);

}
