/*
 * A phone's AppWidgetManager ignores an update for a widget id that no home screen holds, such as
 * the 0 the app sends before any widget was placed; Robolectric's throws. Registered for the start
 * and the tests in robolectric.properties.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(AppWidgetManager.class)
public class PhoneAppWidgetManager extends ShadowAppWidgetManager {

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (reflector(Widgets.class, this).getWidgetInfos().containsKey(appWidgetId)) {
            super.updateAppWidget(appWidgetId, views);
        }
    }

    @ForType(ShadowAppWidgetManager.class)
    interface Widgets {
        @Accessor("widgetInfos")
        Map<Integer, ?> getWidgetInfos();
    }
}
