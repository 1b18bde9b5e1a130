/*
 * Contract for views that take an empty-placeholder view through both a public and an internal
 * setter.
 */
package com.dorritec.hrvv.view.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public abstract void setEmptyView(View emptyView);

	public abstract void setEmptyViewInternal(View emptyView);

}
