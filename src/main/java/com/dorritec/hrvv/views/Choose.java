/*
 * Contract taking an activity, a request code and an extras bundle to perform a choice.
 */
package com.dorritec.hrvv.views;

import android.app.Activity;
import android.os.Bundle;

public interface Choose {

    void choose(Activity activity, int requestCode, Bundle extra);

}
