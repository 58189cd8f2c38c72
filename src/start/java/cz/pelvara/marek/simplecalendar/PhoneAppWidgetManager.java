/*
 * A phone's AppWidgetManager gives the provider's info for every widget id that a home screen
 * holds; Robolectric's leaves it out for the widgets it places. Registered for the start and the
 * tests in robolectric.properties.
 */
package cz.pelvara.marek.simplecalendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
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
        Object widget = reflector(Widgets.class, this).getWidgetInfos().get(appWidgetId);
        if (info == null && widget != null) {
            info = new AppWidgetProviderInfo();
            // The component that the host holds for a widget placed by createWidget or bindAppWidgetId.
            info.provider = ReflectionHelpers.getField(widget, "providerComponent");
        }
        return info;
    }

    @ForType(ShadowAppWidgetManager.class)
    interface Widgets {
        @Accessor("widgetInfos")
        Map<Integer, ?> getWidgetInfos();
    }
}
