/*
 * Boots the app in Robolectric through the manifest's launcher intent instead of naming an
 * activity. It seeds one account into the account service first, so the sign-in can succeed. It
 * then walks the first screen's view tree and prints what a user would see. Finally it draws the
 * window into a bitmap and saves it as a PNG.
 */
package com.belrorix.voxox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import common.core.app.backend.AccountService;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the activity of the launcher intent, on a fresh install. Prints
 * what the first screen shows and writes a picture of it (path printed). Not one of the tests (the
 * name matches no test pattern): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The account service stand-in starts empty: one demo account to sign in with.
        AccountService.getInstance().addAccount("demo", "demo1234", "demo-sip-secret", true).setNumber("+15550100001");

        // The launcher activity's class is resolved from the intent's component and loaded by
        // reflection. Whatever activity the manifest declares is the one started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and becoming visible, and
        // passing the launch intent lets it read the same extras Android would give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks the activity posted to the main looper while starting, so the printed
        // tree and the picture show their results.
        shadowOf(getMainLooper()).idle();

        System.out.println("Launcher: " + launcher.getName() + " (demo account: demo / demo1234)");
        print(activity.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view never laid out would have zero
        // width or height, which Bitmap.createBitmap refuses.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // Relative to the working directory, so the file lands in the build's target folder when
        // run from the project root.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    /** Prints the texts and controls of the view tree that are on the screen, one a line. */
    private static void print(View view) {
        // Returning before the recursion drops a hidden or off-screen view together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String line = null;
        // EditText and Button both extend TextView, so they must be tested before the TextView
        // branch or they would print as plain text; a field prints its hint, not its typed text.
        if (view instanceof EditText) {
            line = "field: " + ((EditText) view).getHint();
        } else if (view instanceof Button) {
            line = "button: " + ((Button) view).getText();
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            line = "text: " + ((TextView) view).getText();
        } else if (view instanceof ImageView) {
            line = "image" + (view.getContentDescription() != null ? ": " + view.getContentDescription() : "");
        } else if (view instanceof ProgressBar) {
            line = "progress";
        }
        if (line != null) {
            System.out.println("  " + line);
        }
        // Children are visited depth-first in index order, so lines come out in the order the tree
        // holds the views.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
