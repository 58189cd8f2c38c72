/*
 * Settings screen backed by the private SharedPreferences file "SimpleCalendar". onCreate first
 * chooses a theme from the stored palette values, then inflates the layout. Each checkbox is tied
 * to one preference key and rewritten with commit() on every toggle, and toggles that affect the
 * agenda widget also broadcast an update to AgendaProvider. Other rows and menu items open dialogs
 * for reminder time, colors and calendars. onPause tells the backup service that data may have
 * changed.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.getLocalClassName(), "onCreate");
        // Declared final so the anonymous listeners below can capture it. All reads and writes on
        // this screen go through this object, except the widget-id lookups, which reopen the same
        // file by name.
        final SharedPreferences preferences = getSharedPreferences("SimpleCalendar", MODE_PRIVATE);

        // paletteID defaults to 1. Values 1 to 4 pick a fixed theme, and 5 picks one of 19 color
        // themes. Any other value sets no theme, leaving the one the activity was declared with.
        int paletteIndex = preferences.getInt("paletteID", 1);
        switch (paletteIndex) {
            case 1:
                setTheme(R.style.NoActionBar_AppTheme1);
                break;
            case 2:
                setTheme(R.style.NoActionBar_AppTheme2);
                break;
            case 3:
                setTheme(R.style.NoActionBar_AppTheme3);
                break;
            case 4:
                setTheme(R.style.NoActionBar_AppTheme4);
                break;
            case 5:
                // color_week is zero-based, hence the +1. The default 0 gives AppTheme01, 6 gives
                // AppTheme07 and 18 gives AppTheme19. Values outside 0 to 18 set no theme.
                switch (preferences.getInt("color_week", 0)+1) {
                    case 1:
                        setTheme(R.style.NoActionBar_AppTheme01);
                        break;
                    case 2:
                        setTheme(R.style.NoActionBar_AppTheme02);
                        break;
                    case 3:
                        setTheme(R.style.NoActionBar_AppTheme03);
                        break;
                    case 4:
                        setTheme(R.style.NoActionBar_AppTheme04);
                        break;
                    case 5:
                        setTheme(R.style.NoActionBar_AppTheme05);
                        break;
                    case 6:
                        setTheme(R.style.NoActionBar_AppTheme06);
                        break;
                    case 7:
                        setTheme(R.style.NoActionBar_AppTheme07);
                        break;
                    case 8:
                        setTheme(R.style.NoActionBar_AppTheme08);
                        break;
                    case 9:
                        setTheme(R.style.NoActionBar_AppTheme09);
                        break;
                    case 10:
                        setTheme(R.style.NoActionBar_AppTheme10);
                        break;
                    case 11:
                        setTheme(R.style.NoActionBar_AppTheme11);
                        break;
                    case 12:
                        setTheme(R.style.NoActionBar_AppTheme12);
                        break;
                    case 13:
                        setTheme(R.style.NoActionBar_AppTheme13);
                        break;
                    case 14:
                        setTheme(R.style.NoActionBar_AppTheme14);
                        break;
                    case 15:
                        setTheme(R.style.NoActionBar_AppTheme15);
                        break;
                    case 16:
                        setTheme(R.style.NoActionBar_AppTheme16);
                        break;
                    case 17:
                        setTheme(R.style.NoActionBar_AppTheme17);
                        break;
                    case 18:
                        setTheme(R.style.NoActionBar_AppTheme18);
                        break;
                    case 19:
                        setTheme(R.style.NoActionBar_AppTheme19);
                        break;
                }
        }

        // The theme is chosen above, before super.onCreate and setContentView, so the inflated
        // views and toolbar are built with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar. The up arrow's click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults differ per key: week numbers and timeless events start unchecked, while the
        // other checkboxes start checked. A default only matters while its key has never been
        // written.
        final boolean weekNumber = preferences.getBoolean("week_number_show", false);
        CheckBox checkBoxWeekNumber = findViewById(R.id.weekNumber);
        checkBoxWeekNumber.setChecked(weekNumber);
        checkBoxWeekNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the new value is stored before the listener
                // returns.
                preferences.edit().putBoolean("week_number_show", isChecked).commit();
            }
        });

        final boolean timelessEvents = preferences.getBoolean("timeless_events", false);
        CheckBox checkBoxTimelessEvents = findViewById(R.id.timelessEvents);
        checkBoxTimelessEvents.setChecked(timelessEvents);
        checkBoxTimelessEvents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is committed before the broadcast, so AgendaProvider reads the new
                // setting when it handles the update.
                preferences.edit().putBoolean("timeless_events", isChecked).commit();

                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(getApplicationContext(), AgendaProvider.class);
                // Targets only the agenda widget whose id was saved under agendaWidgetId. When no
                // id was saved, the array holds 0.
                int[] ids = {getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            }
        });

        final boolean namedaysWeek = preferences.getBoolean("week_namedays", true);
        CheckBox checkBoxNamesWeek = findViewById(R.id.checkNamesWeek);
        checkBoxNamesWeek.setChecked(namedaysWeek);
        checkBoxNamesWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Preference-only toggle: no widget broadcast follows, unlike the timeless and
                // agenda toggles.
                preferences.edit().putBoolean("week_namedays", isChecked).commit();
            }
        });

        final boolean publicHolidays = preferences.getBoolean("public_holidays", true);
        CheckBox checkBoxPublicHolidays = findViewById(R.id.checkPublicHolidays);
        checkBoxPublicHolidays.setChecked(publicHolidays);
        checkBoxPublicHolidays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("public_holidays", isChecked).commit();
            }
        });

        // Horizontal month layout
        final boolean monthHorizontal = preferences.getBoolean("month_horizontal", true);
        CheckBox checkBoxMonthHorizontal = findViewById(R.id.monthHorizontal);
        checkBoxMonthHorizontal.setChecked(monthHorizontal);
        checkBoxMonthHorizontal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("month_horizontal", isChecked).commit();
            }
        });

        // Show names in month detail
        final int monthDetail = preferences.getInt("month_detail", MonthFragment.DETAIL_NONAME);
        CheckBox checkBoxMonthDetail = findViewById(R.id.checkNames);
        checkBoxMonthDetail.setChecked(monthDetail == MonthFragment.DETAIL_ON);
        checkBoxMonthDetail.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            preferences.edit().putInt("month_detail", MonthFragment.DETAIL_ON).commit();
                        else
                            preferences.edit().putInt("month_detail", MonthFragment.DETAIL_NONAME).commit();
                    }
                }
        );

        // Agenda widget all day events
        final boolean agendaAllDay = preferences.getBoolean("agendaAllDay", true);
        CheckBox checkBoxAgendaAllDay = findViewById(R.id.agendaAllDay);
        checkBoxAgendaAllDay.setChecked(agendaAllDay);
        checkBoxAgendaAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same commit-then-broadcast order as the timeless events toggle, so the agenda
                // widget redraws with the new all-day setting right away.
                preferences.edit().putBoolean("agendaAllDay", isChecked).commit();

                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(getApplicationContext(), AgendaProvider.class);
                int[] ids = {getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            }
        });

        // Widget anniversary on agenda
        final boolean agendaAnniversary = preferences.getBoolean("agendaAnniversary", true);
        CheckBox checkBoxAgendaAnniversary = findViewById(R.id.agendaAnniversary);
        checkBoxAgendaAnniversary.setChecked(agendaAnniversary);
        checkBoxAgendaAnniversary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also committed before broadcasting, so the agenda widget sees the new
                // anniversary setting when it updates.
                preferences.edit().putBoolean("agendaAnniversary", isChecked).commit();

                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(getApplicationContext(), AgendaProvider.class);
                int[] ids = {getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE).getInt("agendaWidgetId", 0)};
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            }
        });

        // Reminder
        TextView timeView = findViewById(R.id.timeView);
        // Reminder lead time in minutes, default 15. The switch turns it into the label shown on
        // the reminder row.
        int minutes = preferences.getInt("reminderMinutes", 15);
        String timeString;
        // Case order does not matter in a Java switch. 180 matches 3*60 and shows the three-hour
        // label, while a value with no case, such as 45, falls to default and shows the "Nikdy"
        // label.
        switch (minutes) {
            case 60:
                timeString = "1 hodina";
                break;
            case 3*60:
                timeString = "3 hodiny";
                break;
            case 6*60:
                timeString = "6 hodin";
                break;
            case 12*60:
                timeString = "12 hodin";
                break;
            case 24*60:
                timeString = "24 hodin";
                break;
            default:
                timeString = "Nikdy";
                break;
            case 30:
                timeString = "30 minut";
                break;
            case 15:
                timeString = "15 minut";
                break;
            case 5:
                timeString = "5 minut";
                break;
            case 0:
                timeString = "0 minut";
                break;
        }
        // The label is set once here from the stored value.
        timeView.setText(timeString);
        // The whole reminderTime row opens the time dialog through the activity's platform
        // fragment manager.
        findViewById(R.id.reminderTime).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeDialog timeDialog = new TimeDialog();
                        timeDialog.show(getFragmentManager(), "edit");
                    }
                }
        );

        // Colors
        findViewById(R.id.action_colors).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The colors row opens the color dialog.
                        new ColorsDialog().show(getFragmentManager(), "edit");
                    }
                }
        );

        // Calendar filter
        findViewById(R.id.action_calendar_filter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CalendarFilterDialog fragmentCalendarFilter = new CalendarFilterDialog();
                        fragmentCalendarFilter.show(getFragmentManager(), "edit");
                    }
                }
        );

        // Used calendar
        findViewById(R.id.action_calendar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CalendarDialog().show(getFragmentManager(), "edit");
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter and calendar items open the same dialogs as the rows with those ids in
        // onCreate. Any other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this one in the manifest, which
                // NavUtils requires to be present.
                NavUtils.navigateUpFromSameTask(SettingsActivity.this);
                return true;
            case R.id.action_calendar_filter:
                CalendarFilterDialog fragmentCalendarFilter = new CalendarFilterDialog();
                fragmentCalendarFilter.show(getFragmentManager(), "edit");
                return true;
            case R.id.action_calendar:
                CalendarDialog calendarDialog = new CalendarDialog();
                calendarDialog.show(getFragmentManager(), "edit");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(this.getClass().getName(), "onPause - backup dataChanged");
        // Runs on every pause, whether or not a setting changed. dataChanged only asks the backup
        // service to schedule a backup of the app's data.
        BackupManager bmgr = new BackupManager(this);
        bmgr.dataChanged();
    }


}
