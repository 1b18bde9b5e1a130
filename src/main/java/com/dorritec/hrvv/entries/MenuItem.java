/*
 * Menu entry with a numeric id, label, Drawable icon and a selection flag that defaults to false.
 */
package com.dorritec.hrvv.entries;

import android.graphics.drawable.Drawable;

public class MenuItem {
	public int id;
	public String label;
	public boolean selected = false;
	public Drawable icon;
}
