/*
 * A phone's AppWidgetManager gives the provider's info for every widget id that a home screen
 * holds; Robolectric's leaves it out for the widgets it places. Registered for the start and the
 * tests in robolectric.properties.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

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
