/*
 * Drives the launcher path under native graphics: the manifest's launcher must be MainActivity
 * with a HomeFragment in the frame container, and the resumed window is drawn to PNG files before
 * and after the drawer opens.
 */
package com.elvelia.ddnext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.elvelia.ddnext.controllers.player_mode.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: resolves the launcher activity from the manifest, brings it to resumed and
 * saves a picture of its screen as target/start.png, and one with the drawer open as
 * target/start-drawer.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest
{
    @Test
    public void launcherOpensOnCharactersPage() throws Exception
    {
        Activity activity = start();
        assertEquals(MainActivity.class, activity.getClass());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof HomeFragment);

        save(activity, "target/start.png");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the idle that follows is enough for
        // the second picture to show it fully open.
        drawer.openDrawer(activity.findViewById(R.id.drawer_list), false);
        idle();
        save(activity, "target/start-drawer.png");
    }

    private static void save(Activity activity, String path) throws Exception
    {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must be resumed first;
        // a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checks only that some PNG bytes were written, not what the picture shows.
        assertTrue(png.length() > 0);
    }
}
