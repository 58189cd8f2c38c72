/*
 * Main calendar screen: it picks a theme from the stored palette settings, asks for calendar and
 * notification permissions, rebuilds the list of shown calendars when the stored main calendar no
 * longer matches the system, and hosts a ViewPager of week or month pages. All state lives in the
 * "SimpleCalendar" shared preferences, which the menu actions, the adapter and the page listener
 * read and write. The "calendar_view" key decides whether pager positions count weeks or months
 * away from the center position SwipeFragmentAdapter.positionOffset. Most settings actions end in
 * recreate(), so onCreate runs again and reapplies theme, menu and pages. onPageScrolled keeps the
 * toolbar title in step with the page being shown.
 */
package cz.pelvara.marek.simplecalendar;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;

public class SwipeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    public ViewPager viewPager;
    /**
     * Values stored under "calendar_view"; the adapter, onPageScrolled and the view toggle all
     * treat any value other than CALENDAR_WEEK as month view.
     */
    public static final int CALENDAR_WEEK   = 0;
    public static final int CALENDAR_MONTH  = 1;
    public long lastScrollTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(getLocalClassName(),"onCreate");

        // spočítam čas, v ktorý sa začal onCreate(), aby som mohol neskôr započítať jeho dĺžku trvania
        long start = System.currentTimeMillis();

        // Every callback in this class opens this same private preferences file by name, so they
        // all read and write one shared set of keys.
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", MODE_PRIVATE);

        // načítam uložený index farebnej palety
        int paletteIndex = preferences.getInt("paletteID", 1);    // bez uloženej hodnoty sa použije prvá paleta

        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the activity's default theme; a paletteID outside 1..5 sets nothing and keeps that
        // default.
        switch (paletteIndex) {
            case 1:{
                // Predvolená paleta
                setTheme(R.style.NoActionBar_AppTheme1);
                break;
            }
            case 2:{
                // Farebná paleta 2
                setTheme(R.style.NoActionBar_AppTheme2);
                break;
            }
            case 3:{
                // Farebná paleta 3
                setTheme(R.style.NoActionBar_AppTheme3);
                break;
            }
            case 4:{
                // Farebná paleta 4
                setTheme(R.style.NoActionBar_AppTheme4);
                break;
            }
            case 5:{
                // Farebná paleta 5
                int value = preferences.getInt("color_week", 0) + 1;
                switch (value){
                    case 1:{
                        setTheme(R.style.NoActionBar_AppTheme01);
                        break;
                    }
                    case 2:{
                        setTheme(R.style.NoActionBar_AppTheme02);
                        break;
                    }
                    case 3:{
                        setTheme(R.style.NoActionBar_AppTheme03);
                        break;
                    }
                    case 4:{
                        setTheme(R.style.NoActionBar_AppTheme04);
                        break;
                    }
                    case 5:{
                        setTheme(R.style.NoActionBar_AppTheme05);
                        break;
                    }
                    case 6:{
                        setTheme(R.style.NoActionBar_AppTheme06);
                        break;
                    }
                    case 7:{
                        setTheme(R.style.NoActionBar_AppTheme07);
                        break;
                    }
                    case 8:{
                        setTheme(R.style.NoActionBar_AppTheme08);
                        break;
                    }
                    case 9:{
                        setTheme(R.style.NoActionBar_AppTheme09);
                        break;
                    }
                    case 10:{
                        setTheme(R.style.NoActionBar_AppTheme10);
                        break;
                    }
                    case 11:{
                        setTheme(R.style.NoActionBar_AppTheme11);
                        break;
                    }
                    case 12:{
                        setTheme(R.style.NoActionBar_AppTheme12);
                        break;
                    }
                    case 13:{
                        setTheme(R.style.NoActionBar_AppTheme13);
                        break;
                    }
                    case 14:{
                        setTheme(R.style.NoActionBar_AppTheme14);
                        break;
                    }
                    case 15:{
                        setTheme(R.style.NoActionBar_AppTheme15);
                        break;
                    }
                    case 16:{
                        setTheme(R.style.NoActionBar_AppTheme16);
                        break;
                    }
                    case 17:{
                        setTheme(R.style.NoActionBar_AppTheme17);
                        break;
                    }
                    case 18:{
                        setTheme(R.style.NoActionBar_AppTheme18);
                        break;
                    }
                    case 19:{
                        setTheme(R.style.NoActionBar_AppTheme19);
                        break;
                    }
                }
                break;

            }

        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        // The toolbar becomes the support action bar so that onPageScrolled can set its title and
        // subtitle through getSupportActionBar.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // pre prístup ku kalendáru aplikácia potrebuje povolenie
        if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
            // Znamená to, že aplikácia nemá potrebné povolenie - vypíš dialóg pre požiadanie o povolenie.

            Log.w("SwipeActivity", "onCreate: WRITE_CALENDAR permission not granted, requesting.");
            // Both calendar permissions are asked for together under request code 1; the
            // notification permission is asked only when calendar writing is already granted, so
            // on a fresh install the two prompts come from separate runs of onCreate, the second
            // after the recreate in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);

        } else if ((ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)){
                Log.w("SwipeActivity", "onCreate: POST_NOTIFICATION permission not granted, requesting.");
                // Reuses request code 1; onRequestPermissionsResult tells answers apart by
                // permission name, not by code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }


        // The stored main calendar id and name are compared below with the system calendars to
        // catch a calendar that is missing or has been renamed.
        int initialID = preferences.getInt("calendarID", 1);
        String initialName = preferences.getString("calendarName", "");
        boolean publicHolidays = preferences.getBoolean("public_holidays", true);

        // získam informácie o všetkých kalendároch zo systému
        TreeMap<Long, String> calendars = new MyCalendar(this).queryCalendars(false);

        // kalendáre sa nastavia nanovo, ak uložený kalendár chýba alebo sa zmenilo jeho meno
        if (!calendars.isEmpty() && (!calendars.containsKey((long) initialID) || !calendars.get((long) initialID).equals(initialName))) {

            // Reached only when the system returned at least one calendar; an empty map keeps all
            // stored calendar settings as they are.
            Log.i(getClass().getSimpleName(), "Setting up calendars..");

            int calendarFilter = 0x00000000;  // uložím si int, kde každý bit určuje jedno id kalendára, podľa ktorého viem či sa kalendár ma zobraziť alebo nie
            Iterator<Long> iterator = calendars.keySet().iterator();

            while (iterator.hasNext()) {
                long id = iterator.next();
                // Holiday calendars are recognised by the substring "svátky" in their name, and
                // they are skipped only while "public_holidays" is true, which is its default.
                if (calendars.get(id).contains("svátky") && publicHolidays){
                        // sviatkový kalendár sa do filtra nepridá
                        continue;
                }

                // Calendar id n sets bit n-1; for ids 1, 2 and 4 the filter becomes 1 | 2 | 8 =
                // 11.
                calendarFilter |= 1<<(int) (id-1);
            }

            // The filter starts from 0, so this replaces any earlier filter completely and
            // calendars absent from the map lose their bit.
            preferences.edit().putInt("calendarFilter", calendarFilter).commit();

            // If no "GoogleID" is stored, calendar ID 1 becomes the main calendar, or the first
            // calendar when ID 1 is absent from the map.
            long changeID = preferences.getLong("GoogleID", -1);
            int firstID;
            String firstName;

            // -1 marks an absent "GoogleID"; any stored value is used directly as the main
            // calendar id, with its name looked up in the same map.
            if (changeID != -1) {

                firstID = (int) changeID;
                firstName = calendars.get(changeID);

            } else{

                // Example: with ids 3, 5 and 7 the smallest key, 3, is chosen, because TreeMap
                // keeps its keys sorted and firstKey returns the lowest.
                firstID = calendars.containsKey(1L) ? 1 : calendars.firstKey().intValue();
                firstName = calendars.get((long) firstID);
            }

            // prepíšem nastavenia hlavného kalendára
            preferences.edit().putInt("calendarID", firstID).commit();
            preferences.edit().putString("calendarName", firstName).commit();


            Log.i(getClass().getSimpleName(), "calendarID: " + firstID + " calendarName: " + firstName);


        }


        Log.d("SwipeActivity", "viewPager things....");

        // The adapter gets the same preferences object and reads "calendar_view" on every getItem,
        // so the same pager serves weeks or months depending on that key.
        SwipeFragmentAdapter adapter = new SwipeFragmentAdapter(getSupportFragmentManager(), preferences);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The center position is the current week or month; lower positions are earlier periods
        // and higher ones are later.
        viewPager.setCurrentItem(SwipeFragmentAdapter.positionOffset);
        // Marks the activity as shown; onResume and onPause keep this flag in step afterwards.
        preferences.edit().putBoolean("calendarShown", true).commit();

        // A reminder dialog opens only when this stored id and the id in the launching intent are
        // equal and nonzero; 0 means no reminder on either side.
        long reminderEventID = preferences.getLong("reminderEventID", 0);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            long remEventID = extras.getLong("reminderEventID", 0);

            Log.d(getLocalClassName(), "remEventIDint: " + remEventID + " a pref: " + reminderEventID);

            if (reminderEventID != 0) {
                if (remEventID == reminderEventID) {

                    ReminderEventDialog reminderEventDialog = new ReminderEventDialog();
                    reminderEventDialog.setEventID(remEventID);
                    reminderEventDialog.show(getSupportFragmentManager(), "edit");
                    // Clearing the stored id means that a later recreate(), which reuses the same
                    // intent and extras, does not open the dialog a second time.
                    preferences.edit().putLong("reminderEventID", 0).commit();

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the notification posted under CalendarEventReminder.notifyId once
                    // its event dialog has been opened.
                    mNotificationManager.cancel(CalendarEventReminder.notifyId);
                }
            }
        } else {
            // extras not present
            Log.d(getLocalClassName(), "Extras null!");
        }


        Log.d("SwipeActivity", "onCreate time: " + (System.currentTimeMillis() - start));
    }

    /**
     * Each return from the stopped state rebuilds the whole activity, so onCreate runs again and
     * reads the theme, calendars, menu and page settings as they are stored at that moment.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(getLocalClassName(), "onRestart SwipeActivity: recreate"); //TODO naozaj to stačí vytvoriť nanovo iba pri zmene nastavení? (Zvážiť)
        recreate();
    }

    /**
     * The request code is ignored here. Only a granted WRITE_CALENDAR answer triggers recreate(),
     * which lets onCreate query the calendars again and then ask for the notification permission.
     * A denial, or an empty result from a cancelled prompt, leaves the activity as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // udalost pre reakciu na user prompt pre potvrdenie povolenia používať Kalendár.

        Log.i("SwipeActivity", "onRequestPermissionsResult..");
        if (grantResults != null && grantResults.length > 0) {
            // permissions and grantResults are parallel arrays, so index x of one belongs to index
            // x of the other.
            for (int x = 0; x < grantResults.length; x++) {
                Log.i("SwipeActivity", "Permission granted? " + permissions[x] + ": " + grantResults[x]);

                // ak používateľ povolí zápis do Kalendára, aktivita sa vytvorí nanovo
                if (permissions[x].equals(Manifest.permission.WRITE_CALENDAR) &&
                        grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("SwipeActivity", "Calendar write permission granted, restarting.. ");
                    recreate();
                }
            }
        } else {
            Log.i("SwipeActivity", "No permission granted, no results.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        // Set again on every return to the foreground and cleared in onPause, so the stored flag
        // is true only while this activity is resumed.
        preferences.edit().putBoolean("calendarShown", true).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("calendarShown", false).commit();
    }

    /**
     * The color picking menu appears only while palette 5 is active and "color_choose" is set;
     * action_check clears that flag and recreates the activity, which brings back the normal menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", MODE_PRIVATE);

        // ak sa jedná o zobrazenie farebnej palety
        if (preferences.getInt("paletteID", 1) == 5 && preferences.getBoolean("color_choose", false)) {
            // Vložím menu zo súboru do menu aktivity
            inflater.inflate(R.menu.swipe_activity_colors, menu);
        } else {
            // Vložím menu zo súboru do menu aktivity
            inflater.inflate(R.menu.swipe_activity, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // akcie pre jednotlivé položky

        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        switch (item.getItemId()){
            case R.id.action_today:{

                // Jumps back to the center page, which is the current week or month in either
                // view.
                viewPager.setCurrentItem(SwipeFragmentAdapter.positionOffset);

                return true;
            }
            case R.id.action_settings:{

                Intent intent = new Intent(this, SettingsActivity.class);
                // When the settings screen closes, onRestart recreates this activity, so changed
                // settings take effect without any handling here.
                startActivity(intent);

                return true;
            }
            case R.id.action_calendar:{

                CalendarDialog calendarDialog = new CalendarDialog();
                calendarDialog.show(getFragmentManager(), "edit");

                return true;
            }
            case R.id.action_calendar_filter:{

                CalendarFilterDialog calendarFilterDialog = new CalendarFilterDialog();
                calendarFilterDialog.show(getFragmentManager(), "edit");

                return true;
            }
            case R.id.action_filter: {
                FilterDialog filterDialog = new FilterDialog();
                filterDialog.show(getFragmentManager(), "edit");

                return true;
            }
            case R.id.action_calendar_view: {

                // nastavenie pre typ zbrazenia kalendára
                int view = preferences.getInt("calendar_view", CALENDAR_WEEK);

                if (view == CALENDAR_WEEK){
                    // save current week view position
                    preferences.edit().putInt("week_position", viewPager.getCurrentItem()).apply();
                    view = CALENDAR_MONTH;

                    // z indexu položky pager-a si viem vypočítať pozíciu_od_dnes
                    Calendar today =  Calendar.getInstance();
                    Calendar thisWeek = Calendar.getInstance();
                    // The week page's distance from the center, times 7 days, gives a date inside
                    // the week being shown; for example, position positionOffset+5 is 35 days from
                    // today.
                    thisWeek.add(Calendar.DAY_OF_YEAR, 7*(viewPager.getCurrentItem() - SwipeFragmentAdapter.positionOffset));

                    // spočítame rozdiel rokov a mesiacov
                    int m = (thisWeek.get(Calendar.YEAR)  - today.get(Calendar.YEAR))*12 + thisWeek.get(Calendar.MONTH) - today.get(Calendar.MONTH);

                    // m counts calendar months between today and that date. Example: today is in
                    // December and the date is in January of the next year, so m = 1*12 + 0 - 11 =
                    // 1 and the month pager opens one page past the center.
                    viewPager.setCurrentItem(m + SwipeFragmentAdapter.positionOffset);

                } else{	// MonthView
                    view = CALENDAR_WEEK;
                    // Returns to the week page saved when month view was entered, or to the
                    // current week if none was saved; the month that was on screen is not
                    // converted back.
                    viewPager.setCurrentItem(preferences.getInt("week_position", SwipeFragmentAdapter.positionOffset));
                }

                //save state
                preferences.edit().putInt("calendar_view", view).commit();

                PagerAdapter adapter = viewPager.getAdapter();

                // The adapter returns POSITION_NONE for every item, so this call drops all live
                // pages and builds new ones of the type stored in "calendar_view"; the commit
                // above must come first so that the rebuilt pages read the new type.
                adapter.notifyDataSetChanged();

                return true;
            }
            case R.id.action_check:{

                // Leaves color picking mode; onCreateOptionsMenu reads the flag again after the
                // recreate() below.
                preferences.edit().putBoolean("color_choose", false).apply();

                // aktualizácia widgetu agendy
                Intent intent = new Intent();
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(this, AgendaProvider.class);
                // Only the single id saved under "agendaWidgetId" is updated; if none was saved,
                // the array holds AppWidgetManager.INVALID_APPWIDGET_ID.
                int [] widgetId = new int [] {preferences.getInt("agendaWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)};
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
                // setClass makes this an explicit broadcast, so it goes only to AgendaProvider.
                sendBroadcast(intent);


                recreate();
                return true;
            }
            case R.id.action_colors:{
                ColorsDialog colorsDialog = new ColorsDialog();
                colorsDialog.show(getFragmentManager(), "edit");

                return true;
            }
            case R.id.action_change_color_1:{
                // colorWeekNumber
                int value = preferences.getInt("color_week", 0);

                // The modulo keeps the index in 0..18, matching the 19 theme cases in onCreate.
                // For example, 18 wraps to 0.
                preferences.edit().putInt("color_week", (value + 1) % ColorPalette2.MATERIAL_COLORS).apply();

                // recreate() applies the new "color_week" value, because onCreate picks the
                // palette 5 theme from it.
                recreate();

                return true;
            }
            case R.id.action_change_color_2:{
                // colorWeekendNumber
                int value = preferences.getInt("color_weekend", 0);

                // Advances the weekend color index by one, wrapping with the same modulo as
                // "color_week".
                preferences.edit().putInt("color_weekend", (value + 1) % ColorPalette2.MATERIAL_COLORS).apply();

                recreate();

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Moves the pager to the week that contains day and switches to week view. The offset is built
     * from WEEK_OF_YEAR numbers: week 1 in December counts as one past the last week of its year,
     * a January week above 50 counts as week 0, and the loops below then add the week counts of
     * the whole years between today and day. Example: today in week 10 and day in week 12 of the
     * same year give deltaWeek 2 and page positionOffset+2.
     */
    public void weekView(Calendar day){
        // Calendar aktuální den
        Calendar today = Calendar.getInstance();
        int weekNumber = day.get(Calendar.WEEK_OF_YEAR);

        // koniec decembra môže patriť do 1. týždňa nasledujúceho roka
        if (day.get(Calendar.MONTH) == Calendar.DECEMBER &&
                day.get(Calendar.WEEK_OF_YEAR) == 1){
            // Example: a late December day that reports week 1, in a year whose WEEK_OF_YEAR
            // maximum is 52, gets weekNumber 1 + 52 = 53.
            weekNumber = weekNumber +
                    (day.getActualMaximum(Calendar.WEEK_OF_YEAR));
        }

        // začiatok januára môže patriť do posledného týždňa predošlého roka
        if (day.get(Calendar.MONTH) == Calendar.JANUARY &&
                day.get(Calendar.WEEK_OF_YEAR) > 50){
            // An early January day still counted in the previous year's last week becomes week 0,
            // one week before week 1 of its own year.
            weekNumber = 0;
        }

        int todayYearWeek = today.get(Calendar.WEEK_OF_YEAR);

        // rovnaká úprava čísla týždňa pre dnešok
        if (today.get(Calendar.MONTH) == Calendar.DECEMBER &&
                today.get(Calendar.WEEK_OF_YEAR) == 1){
            todayYearWeek = todayYearWeek +
                    (today.getActualMaximum(Calendar.WEEK_OF_YEAR));
        }

        if (today.get(Calendar.MONTH) == Calendar.JANUARY &&
                today.get(Calendar.WEEK_OF_YEAR) > 50){
            todayYearWeek = 0;
        }
        int deltaWeek = weekNumber - todayYearWeek;

        // cez cyklus pripočítam počty týždňov všetkých rokov medzi dneškom a cieľovým dňom

        if (today.before(day)){
            // For a later year, each pass adds the week count of today's year and moves today
            // forward one year, until the years meet. Example: today in week 50 of a 52-week year
            // and day in week 2 of the next year give 2 - 50 + 52 = 4.
            while (today.get(Calendar.YEAR) < day.get(Calendar.YEAR)){
                deltaWeek += today.getActualMaximum(Calendar.WEEK_OF_YEAR);
                today.add(Calendar.YEAR, 1);
            }} else {
            // For an earlier year, the mirror step subtracts the week count of day's year and
            // advances the caller's own day object, so day no longer holds its original date after
            // this call.
            while (today.get(Calendar.YEAR) > day.get(Calendar.YEAR)){
                deltaWeek -= day.getActualMaximum(Calendar.WEEK_OF_YEAR);
                day.add(Calendar.YEAR, 1);
            }
        }

        viewPager.setCurrentItem(deltaWeek + SwipeFragmentAdapter.positionOffset);
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        // Week view is stored before the pages are rebuilt below, so the new pages are week pages
        // even if month view was active.
        preferences.edit().putInt("calendar_view", CALENDAR_WEEK).commit();

        PagerAdapter adapter = viewPager.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {}

    /**
     * The title is recomputed on every scroll callback from position, which ViewPager gives as the
     * leftmost visible page, so while dragging the title follows that page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        SharedPreferences preferences = getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);

        if (preferences.getInt("calendar_view", CALENDAR_WEEK) == CALENDAR_WEEK) {
            int deltaWeeks = position - SwipeFragmentAdapter.positionOffset;
            Calendar dayDate = Calendar.getInstance();
            dayDate.add(Calendar.DAY_OF_YEAR, 7 * deltaWeeks);

            MyCalendar myCalendar = new MyCalendar(this);
            // getFirstWeekDay supplies the start of the week around dayDate; the month of that day
            // is compared with the month six days later, and a week that spans two months shows
            // both names joined by "/".
            Calendar firstWeekDay = myCalendar.getFirstWeekDay(dayDate);
            int mesFirst = firstWeekDay.get(Calendar.MONTH);

            // From here firstWeekDay holds the last day of the week, so the year label and the
            // week number are taken from that day; a week that runs from late December into
            // January shows the new year.
            firstWeekDay.add(Calendar.DAY_OF_YEAR, 6);
            int mesLast = firstWeekDay.get(Calendar.MONTH);

            String monthFirstLabel = myCalendar.getMonthName(mesFirst);
            String monthLabel;

            if (mesFirst != mesLast){

                String monthLastLabel = myCalendar.getMonthName(mesLast);
                monthLabel = monthFirstLabel +"/"+monthLastLabel;

            } else{
                monthLabel =  monthFirstLabel;
            }

            String yearLabel = " "+ firstWeekDay.get(Calendar.YEAR);

            String headerLabel = monthLabel + yearLabel;

            getSupportActionBar().setTitle(headerLabel);

            // The subtitle holds the week number only when "week_number_show" is true; otherwise
            // it is emptied so that no number from an earlier page remains.
            if (!preferences.getBoolean("week_number_show", false)) {
                getSupportActionBar().setSubtitle("");
            } else {
                String weekNumberLabel = firstWeekDay.get(Calendar.WEEK_OF_YEAR)+". týden";
                getSupportActionBar().setSubtitle(weekNumberLabel);
            }
        } else {
            // In month view the position counts months from the center; for example, position
            // positionOffset-2 names the month two months before the current one.
            int deltaMonths = position - SwipeFragmentAdapter.positionOffset;
            Calendar calendar = Calendar.getInstance();

            calendar.add(Calendar.MONTH, deltaMonths);

            MyCalendar myCalendar = new MyCalendar(this);
            String monthLabel = myCalendar.getMonthName(calendar.get(Calendar.MONTH));
            String yearLabel = " "+calendar.get(Calendar.YEAR);

            String headerLabel = monthLabel + yearLabel;
            getSupportActionBar().setTitle(headerLabel);
            getSupportActionBar().setSubtitle("");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
