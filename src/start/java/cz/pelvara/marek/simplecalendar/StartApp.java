/*
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp`. It gives the app
 * the device's calendar, opens SwipeActivity as the launcher does (allowing what it asks for),
 * prints the toolbar title and the seven day cells of the week page, and writes a screenshot to
 * target/start.png. The plain test run leaves it out.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Host.installDeviceCalendar();
        SwipeActivity activity = Host.start(new Intent(Intent.ACTION_MAIN)).get();

        ActionBar bar = activity.getSupportActionBar();
        System.out.println(bar.getTitle() + (bar.getSubtitle() == null ? "" : "  " + bar.getSubtitle()));
        ViewGroup week = (ViewGroup) Host.currentPage(activity).getView();
        for (int i = 0; i < week.getChildCount(); i++) {
            if (week.getChildAt(i).getId() == R.id.day_in_week) {
                System.out.println(texts(week.getChildAt(i)).trim());
            }
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /** The texts shown in a view, in reading order, separated by " | ". */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + " | ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
