/*
 * Activity screen that only passes its layout resource to the AbstractActivity constructor.
 */
package com.dorritec.hrvv.gallery;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class GalleryAnimationActivity extends AbstractActivity {

	public GalleryAnimationActivity() {
		super(R.layout.activity_gallery_animation);
	}

}
