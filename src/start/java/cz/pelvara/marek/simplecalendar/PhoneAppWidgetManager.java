/*
 * A phone's AppWidgetManager ignores an update for a widget id that no home screen holds, such as
 * the 0 the app sends before any widget was placed; Robolectric's throws. A phone's gives the
 * provider's info for every id that a home screen holds; Robolectric's leaves it out for the widgets
 * it places. Registered for the start and the tests in robolectric.properties.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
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

    @Override
    @Implementation
    protected AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        AppWidgetProviderInfo info = super.getAppWidgetInfo(appWidgetId);
        if (info == null && reflector(Widgets.class, this).getWidgetInfos().containsKey(appWidgetId)) {
            info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(RuntimeEnvironment.getApplication(), getAppWidgetProviderFor(appWidgetId).getClass());
        }
        return info;
    }

    @ForType(ShadowAppWidgetManager.class)
    interface Widgets {
        @Accessor("widgetInfos")
        Map<Integer, ?> getWidgetInfos();
    }
}
