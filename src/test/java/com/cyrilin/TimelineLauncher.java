package com.cyrilin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher would, lets the clock tick for a few seconds
 * and writes the window to target/screen.png. Run with: mvn test -Dtest=TimelineLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineLauncher {
 @Test public void start() throws Exception {
  Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
  // Three seconds of main-looper time let the posted ticks and start animations run before the
  // capture.
  shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
  View root = activity.getWindow().getDecorView();
  // The size comes from the laid-out decor view. createBitmap throws if the width or height is
  // still zero.
  Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
  root.draw(new Canvas(bitmap));
  // The path is relative to the working directory, so target/ must already exist there.
  try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
   bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
  }
 }
}
