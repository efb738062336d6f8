package com.pritara.CalendarCore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The README's start command: runs the app as its host does, from the launcher activity that the
 * manifest declares, follows each activity it starts and saves a PNG of each screen under
 * target/screens/. The screen is an HD tablet's, the one this package is made for. Not part of
 * the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.pritara.P714CalendarHD");
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName("com.pritara.P714CalendarHD", found.get(0).activityInfo.name);

        Set<String> seen = new HashSet<>();
        Intent next = launch;
        while (next != null && next.getComponent() != null && seen.add(next.getComponent().getClassName())) {
            Activity activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            String name = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
            save(activity, name);
            System.out.println("START screen " + name + " -> target/screens/" + name + ".png");
            next = waitForNext(activity);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 1280);
        Bitmap bmp = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
