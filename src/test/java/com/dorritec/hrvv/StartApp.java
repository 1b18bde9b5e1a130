package com.dorritec.hrvv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.activities.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start: runs the stand-in server in-process, launches the launcher activity under Robolectric (its host here)
 * and prints what the screen shows. Run it with the command in README.md; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Unlike the test base, nothing is stopped first.
        StubServer.start();
        try {
            Activity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            StubServer.stop();
        }
    }

    private static void print(View v) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // Printed are edit fields, clickable texts and non-empty texts, each with its hint in
            // brackets when set.
            if (v instanceof EditText || v.isClickable() || !text.isEmpty()) {
                String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
                System.out.println(v.getClass().getSimpleName() + ": " + text + hint);
            }
        } else if (v.isClickable() && !(v instanceof ViewGroup)) {
            System.out.println(v.getClass().getSimpleName() + " [clickable]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
