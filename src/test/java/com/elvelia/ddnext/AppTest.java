package com.elvelia.ddnext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test starts as a fresh process would: the app's static singletons
 * (activities, fragments, the database helper) are cleared before it, since Robolectric keeps classes
 * loaded between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    @Before
    public void clearSingletons() throws Exception
    {
        Path classes = new File("target/classes").toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("com/elvelia/ddnext")))
        {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files)
        {
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            if (name.endsWith(".R") || name.contains(".R$")) continue;
            Class<?> type = Class.forName(name, false, AppTest.class.getClassLoader());
            for (Field field : type.getDeclaredFields())
            {
                int mod = field.getModifiers();
                String declared = field.getType().getName();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && (declared.startsWith("com.elvelia.") || declared.startsWith("android.")))
                {
                    field.setAccessible(true);
                    if (field.get(null) instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) field.get(null)).close();
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the launcher activity of the manifest, resumed, as the app's start does. */
    public static Activity start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return startActivity(launch);
    }

    /** Starts the activity an intent resolves to in the manifest, resumed. */
    public static Activity startActivity(Intent intent) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null)
        {
            intent.setComponent(context.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is posted to the UI thread. */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds, letting worker threads finish; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }

    public static Dialog latestDialog()
    {
        return ShadowDialog.getLatestDialog();
    }
}
