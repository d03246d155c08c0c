/*
 * A Robolectric test that starts whichever activity the manifest names as launcher, takes the
 * permission request it opens as the next started activity, grants those permissions and delivers
 * the result. It then prints the label of every touchable view and saves the drawn window as
 * target/start.png.
 */
package com.velvebex.happyholivideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.FileOutputStream;

/** The start: launches the app as a phone's launcher would; the permission dialog is answered yes. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the test never names the start screen.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Permissions are granted before the result is delivered, so the activity sees them as
        // held when it handles the answer.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
        View screen = activity.getWindow().getDecorView();
        // Every touchable view is cast to Button, so any other touchable view makes the test
        // throw.
        for (View view : screen.getTouchables())
            System.out.println(((Button) view).getText());
        // The bitmap takes the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
    }
}
