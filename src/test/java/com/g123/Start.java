package com.g123;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.g123.host.AppRun;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -q test -Dtest=Start`. Runs the launcher activity against the local API server,
 * then each screen it starts in turn, printing each screen's class and visible texts, and writes a
 * picture of the last screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppRun.server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        for (int i = 0; i < 10 && intent != null; i++) {
            screen = AppRun.launch(intent);
            intent = AppRun.nextStarted(8000);
            System.out.println("== " + screen.getClass().getName());
            List<String> texts = AppRun.texts(screen);
            texts.forEach(t -> System.out.println("   " + t.replace('\n', ' ')));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture of the last screen: target/start.png");
    }
}
