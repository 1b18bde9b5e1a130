package com.dorritec.hrvv.activities;

/**
 *
 * @ClassName:  OnImageTouchedListener   
 * @Description: image TouchedListener （just touched noting）
 */
public interface OnImageTouchedListener {
    /**
     * Called when an image is touched; it carries no event or position.
     */
    public void onImageTouched();
}
