/*
 * Supplies the pages of the main ViewPager. Each position maps to a week or a month relative to
 * now, counted from the center positionOffset, and the page type follows the "calendar_view"
 * preference read on each call. A page receives only a time in milliseconds.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.Calendar;

public class SwipeFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Center page index; since getCount returns twice this, positions 0..1999 reach 1000 periods
     * back and 999 forward.
     */
    public static int positionOffset = 1000;

    private SharedPreferences preferences;

    public SwipeFragmentAdapter(FragmentManager fragmentManager, SharedPreferences preferences) {
        super(fragmentManager);
        this.preferences = preferences;
    }

    @Override
    public Fragment getItem(int i) {

        Log.d(getClass().getSimpleName(), "getItem: " +i);

        Fragment fragment;

        if (preferences.getInt("calendar_view", SwipeActivity.CALENDAR_WEEK) == SwipeActivity.CALENDAR_WEEK) {
            int deltaWeeks = i - positionOffset;
            Calendar dayDate = Calendar.getInstance();
            // Example: position 1003 gives deltaWeeks 3, which is a moment 21 days from now.
            dayDate.add(Calendar.DAY_OF_YEAR, deltaWeeks * 7);

            // Vytvára sa nový fragment pre týždeň, ktorý bude zobrazovaný
            // .. posiela sa iba millis
            fragment = WeekFragment.newInstance(dayDate.getTimeInMillis());
        } else {
            int deltaMonths = i - positionOffset;
            Calendar firstMonthsDayDate = Calendar.getInstance();

            // aby som dostal to iste číslo, musim vždy nastavíť deň na 1.
            firstMonthsDayDate.set(Calendar.DATE, 1);

            // posunom o deltaMonths dostanem požadovaný mesiac
            firstMonthsDayDate.add(Calendar.MONTH, deltaMonths);

            // Setting day 1 before the month shift matters near the end of a month: on 31 March a
            // shift of -1 would give 28 or 29 February, while starting from day 1 every shift
            // lands on day 1 of the target month.
            fragment = MonthFragment.newInstance(firstMonthsDayDate.getTimeInMillis());
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2 * positionOffset;
    }

    /**
     * Because every object reports POSITION_NONE, notifyDataSetChanged rebuilds all pages, and
     * this is how a change of "calendar_view" swaps week pages for month pages.
     */
    @Override
    public int getItemPosition(Object object) {
        // da notifyDataSetChanged funkčnosť. inak neobnovi stranu
        return POSITION_NONE;
    }

}
