/*
 * Defines five fixed colour themes and the names shown for them. The constructor fills one Colors
 * instance per theme and stores them in colorThemes. getPalettes returns the names in the same
 * order, so the name at index i belongs to palette id i + 1 passed to getColors. Every value is an
 * ARGB int with alpha 0xFF, fully opaque.
 */
package cz.pelvara.marek.simplecalendar;

public class ColorPalette {
    /**
     * A non-static inner class, so instances need an enclosing ColorPalette; the fields are
     * package-private and read directly. Day colours come in the groups dayInfo, dayEvents and
     * allDayEvents, each with the variants Light, Dark, Sat and Sun. In all five themes
     * allDayEvents equals dayInfo of the same variant, dayEventsDark equals dayInfoLight and
     * dayEventsSun equals dayInfoSat.
     */
    public class Colors {
        int dayInfoLight;
        int dayEventsLight;
        int allDayEventsLight;
        int dayInfoDark;
        int dayEventsDark;
        int allDayEventsDark;
        int dayInfoSat;
        int dayEventsSat;
        int allDayEventsSat;
        int dayInfoSun;
        int dayEventsSun;
        int allDayEventsSun;
        int dayInfoToday;
        /**
         * Same value in four themes; purpleColors has its own nameday and textHigh.
         */
        int nameday;
        int textHigh;
        int textLight;
        /**
         * The four back colours, dayInfoToday and textLight hold the same values in every theme.
         */
        int backGreen;
        int backBlue;
        int backRed;
        int backYellow;
    }

    /**
     * Index order fixes the palette ids: index 0, blueColors, is id 1.
     */
    Colors[] colorThemes;


    public ColorPalette(){
        // Modrá
        Colors blueColors = new Colors();
        blueColors.dayInfoLight = 0xFFDDDDFF;
        blueColors.dayEventsLight = 0xFFEEEEEE;
        blueColors.allDayEventsLight = 0xFFDDDDFF;
        blueColors.dayInfoDark = 0xFFCCCCEE;
        blueColors.dayEventsDark = 0xFFDDDDFF;
        blueColors.allDayEventsDark =  0xFFCCCCEE;
        blueColors.dayInfoSat = 0xFFDDBBBB;
        blueColors.dayEventsSat = 0xFFEECCCC;
        blueColors.allDayEventsSat = 0xFFDDBBBB;
        blueColors.dayInfoSun = 0xFFCCAAAA;
        blueColors.dayEventsSun = 0xFFDDBBBB;
        blueColors.allDayEventsSun = 0xFFCCAAAA;
        blueColors.dayInfoToday = 0xFF959595;
        blueColors.nameday = 0xFF669900;
        blueColors.textHigh = 0xFFFF0000;
        blueColors.textLight = 0xFFCC7777;
        blueColors.backGreen = 0xFF5FD77D;
        blueColors.backBlue = 0xFF7869E9;
        blueColors.backRed = 0xFFE74B4B;
        blueColors.backYellow = 0xFFFCF778;

        // Červená
        Colors redColors = new Colors();
        redColors.dayInfoLight = 0xFFEEDDDD;
        redColors.dayEventsLight = 0xFFEEEEEE;
        redColors.allDayEventsLight = 0xFFEEDDDD;
        redColors.dayInfoDark = 0xFFDDCCCC;
        redColors.dayEventsDark = 0xFFEEDDDD;
        redColors.allDayEventsDark =  0xFFDDCCCC;
        redColors.dayInfoSat = 0xFFCCCCEE;
        redColors.dayEventsSat = 0xFFDDDDFF;
        redColors.allDayEventsSat = 0xFFCCCCEE;
        redColors.dayInfoSun = 0xFFBBBBDD;
        redColors.dayEventsSun = 0xFFCCCCEE;
        redColors.allDayEventsSun = 0xFFBBBBDD;
        redColors.dayInfoToday = 0xFF959595;
        redColors.nameday = 0xFF669900;
        redColors.textHigh = 0xFFFF0000;
        redColors.textLight = 0xFFCC7777;
        redColors.backGreen = 0xFF5FD77D;
        redColors.backBlue = 0xFF7869E9;
        redColors.backRed = 0xFFE74B4B;
        redColors.backYellow = 0xFFFCF778;

        // Zelená
        Colors greenColors = new Colors();
        greenColors.dayInfoLight = 0xFFCCDDCC;
        greenColors.dayEventsLight = 0xFFEEEEEE;
        greenColors.allDayEventsLight = 0xFFCCDDCC;
        greenColors.dayInfoDark = 0xFFB0D0B0;
        greenColors.dayEventsDark = 0xFFCCDDCC;
        greenColors.allDayEventsDark =  0xFFB0D0B0;
        greenColors.dayInfoSat = 0xFFFEDA5E;
        greenColors.dayEventsSat = 0xFFFEE280;
        greenColors.allDayEventsSat = 0xFFFEDA5E;
        greenColors.dayInfoSun = 0xFFFFC64B;
        greenColors.dayEventsSun = 0xFFFEDA5E;
        greenColors.allDayEventsSun = 0xFFFFC64B;
        greenColors.dayInfoToday = 0xFF959595;
        greenColors.nameday = 0xFF669900;
        greenColors.textHigh = 0xFFFF0000;
        greenColors.textLight = 0xFFCC7777;
        greenColors.backGreen = 0xFF5FD77D;
        greenColors.backBlue = 0xFF7869E9;
        greenColors.backRed = 0xFFE74B4B;
        greenColors.backYellow = 0xFFFCF778;

        // Hnědá
        Colors brownColors = new Colors();
        brownColors.dayInfoLight = 0xFFE1B79A;
        brownColors.dayEventsLight = 0xFFE9CBB6;
        brownColors.allDayEventsLight = 0xFFE1B79A;
        brownColors.dayInfoDark = 0xFFD9A27C;
        brownColors.dayEventsDark = 0xFFE1B79A;
        brownColors.allDayEventsDark =  0xFFD9A27C;
        brownColors.dayInfoSat = 0xFFD29165;
        brownColors.dayEventsSat = 0xFFD9A17A;
        brownColors.allDayEventsSat = 0xFFD29165;
        brownColors.dayInfoSun = 0xFFCD8452;
        brownColors.dayEventsSun = 0xFFD29165;
        brownColors.allDayEventsSun = 0xFFCD8452;
        brownColors.dayInfoToday = 0xFF959595;
        brownColors.nameday = 0xFF669900;
        brownColors.textHigh = 0xFFFF0000;
        brownColors.textLight = 0xFFCC7777;
        brownColors.backGreen = 0xFF5FD77D;
        brownColors.backBlue = 0xFF7869E9;
        brownColors.backRed = 0xFFE74B4B;
        brownColors.backYellow = 0xFFFCF778;

        // Fialová
        Colors purpleColors = new Colors();
        purpleColors.dayInfoLight = 0xFFE6D0EB;
        purpleColors.dayEventsLight = 0xFFF1E5F4;
        purpleColors.allDayEventsLight = 0xFFE6D0EB;
        purpleColors.dayInfoDark = 0xFFDAB9E2;
        purpleColors.dayEventsDark = 0xFFE6D0EB;
        purpleColors.allDayEventsDark =  0xFFDAB9E2;
        purpleColors.dayInfoSat = 0xFFC39DCC;
        purpleColors.dayEventsSat = 0xFFCAABD1;
        purpleColors.allDayEventsSat = 0xFFC39DCC;
        purpleColors.dayInfoSun = 0xFFBB8FC7;
        purpleColors.dayEventsSun = 0xFFC39DCC;
        purpleColors.allDayEventsSun = 0xFFBB8FC7;
        purpleColors.dayInfoToday = 0xFF959595;
        purpleColors.nameday = 0xFFAA66CC;
        purpleColors.textHigh = 0xFFE74B4B;
        purpleColors.textLight = 0xFFCC7777;
        purpleColors.backGreen = 0xFF5FD77D;
        purpleColors.backBlue = 0xFF7869E9;
        purpleColors.backRed = 0xFFE74B4B;
        purpleColors.backYellow = 0xFFFCF778;

        // Reordering this array changes which theme every palette id selects, and getPalettes must
        // then follow the same order.
        colorThemes = new Colors[] { blueColors, redColors, greenColors, brownColors, purpleColors };
    }

    /**
     * Ids are one-based: getColors(3) returns colorThemes[2], greenColors; any id outside 1 to 5
     * throws ArrayIndexOutOfBoundsException.
     */
    public Colors getColors(int paletteID){
        return colorThemes[paletteID - 1];
    }

    /**
     * A new array on each call, five names in the order of colorThemes.
     */
    public String[] getPalettes(){
        return new String[] {"Modrá", "Červená", "Zelená", "Hnědá", "Fialová" };
    }


}
