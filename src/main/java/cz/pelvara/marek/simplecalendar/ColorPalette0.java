/*
 * Defines four colour themes and their names, in the same shape as ColorPalette but without a
 * nameday colour. The constructor fills colorThemes in the order red, green, blue, new, and
 * getPalettes lists the names in that order. Unlike ColorPalette, getColors takes a zero-based id.
 */
package cz.pelvara.marek.simplecalendar;

public class ColorPalette0 {
    /**
     * Inner class with package-private ARGB fields; in every theme allDayEvents equals dayInfo of
     * the same variant Light, Dark, Sat or Sun.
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
        int textHigh;
        int textLight;
        int backGreen;
        int backBlue;
        int backRed;
        int backYellow;
    }

    Colors[] colorThemes;


    public ColorPalette0(){
        Colors redColors = new Colors();
        redColors.dayInfoLight = 0xFFEEDDDD;
        redColors.dayEventsLight = 0xFFEEEEEE;
        redColors.allDayEventsLight = 0xFFEEDDDD;
        redColors.dayInfoDark = 0xFFEECCCC;
        redColors.dayEventsDark = 0xFFEEDDDD;
        redColors.allDayEventsDark =  0xFFEECCCC;
        redColors.dayInfoSat = 0xFFBBBBDD;
        redColors.dayEventsSat = 0xFFDDDDEE;
        redColors.allDayEventsSat = 0xFFBBBBDD;
        redColors.dayInfoSun = 0xFFAAAACC;
        redColors.dayEventsSun = 0xFFCCCCEE;
        redColors.allDayEventsSun = 0xFFAAAACC;
        redColors.dayInfoToday = 0xFFBB9999;
        redColors.textHigh = 0xFFFF0000;
        redColors.textLight = 0xFFCC7777;
        redColors.backGreen = 0xFF5FD77D;
        redColors.backBlue = 0xFF7869E9;
        redColors.backRed = 0xFFE74B4B;
        redColors.backYellow = 0xFFFCF778;

        Colors greenColors = new Colors();
        greenColors.dayInfoLight = 0xFFDDEEDD;
        greenColors.dayEventsLight = 0xFFEEEEEE;
        greenColors.allDayEventsLight = 0xFFDDEEDD;
        greenColors.dayInfoDark = 0xFFCCEECC;
        greenColors.dayEventsDark = 0xFFE2FFE2;
        greenColors.allDayEventsDark =  0xFFCCEECC;
        // The Sat and Sun colours here are the same as in redColors.
        greenColors.dayInfoSat = 0xFFBBBBDD;
        greenColors.dayEventsSat = 0xFFDDDDEE;
        greenColors.allDayEventsSat = 0xFFBBBBDD;
        greenColors.dayInfoSun = 0xFFAAAACC;
        greenColors.dayEventsSun = 0xFFCCCCEE;
        greenColors.allDayEventsSun = 0xFFAAAACC;
        greenColors.dayInfoToday = 0xFF99BB99;
        greenColors.textHigh = 0xFFFF0000;
        greenColors.textLight = 0xFFCC7777;
        greenColors.backGreen = 0xFF5FD77D;
        greenColors.backBlue = 0xFF7869E9;
        greenColors.backRed = 0xFFE74B4B;
        greenColors.backYellow = 0xFFFCF778;

        Colors blueColors = new Colors();
        blueColors.dayInfoLight = 0xFFDDDDEE;
        blueColors.dayEventsLight = 0xFFEEEEEE;
        blueColors.allDayEventsLight = 0xFFDDDDEE;
        blueColors.dayInfoDark = 0xFFCCCCEE;
        blueColors.dayEventsDark = 0xFFE2E2FF;
        blueColors.allDayEventsDark =  0xFFCCCCEE;
        blueColors.dayInfoSat = 0xFFDDBBBB;
        blueColors.dayEventsSat = 0xFFEEDDDD;
        blueColors.allDayEventsSat = 0xFFDDBBBB;
        blueColors.dayInfoSun = 0xFFCCAAAA;
        blueColors.dayEventsSun = 0xFFEECCCC;
        blueColors.allDayEventsSun = 0xFFCCAAAA;
        blueColors.dayInfoToday = 0xFF9999BB;
        blueColors.textHigh = 0xFFFF0000;
        blueColors.textLight = 0xFFCC7777;
        blueColors.backGreen = 0xFF5FD77D;
        blueColors.backBlue = 0xFF7869E9;
        blueColors.backRed = 0xFFE74B4B;
        blueColors.backYellow = 0xFFFCF778;

        // Its dayInfo Light and Dark values and dayInfoToday equal redColors'. Its Sat and Sun
        // colours, dayEventsDark and all four back colours differ from the other three themes,
        // which share their back colours.
        Colors newColors = new Colors();
        newColors.dayInfoLight = 0xFFEEDDDD;
        newColors.dayEventsLight = 0xFFEEEEEE;
        newColors.allDayEventsLight = 0xFFEEDDDD;
        newColors.dayInfoDark = 0xFFEECCCC;
        newColors.dayEventsDark = 0xFFFFE2E2;
        newColors.allDayEventsDark =  0xFFEECCCC;
        newColors.dayInfoSat = 0xFF5C6BC0;
        newColors.dayEventsSat = 0xFF7986CB;
        newColors.allDayEventsSat = 0xFF5C6BC0;
        newColors.dayInfoSun = 0xFF3F51B5;
        newColors.dayEventsSun = 0xFF5C6BC0;
        newColors.allDayEventsSun = 0xFF3F51B5;
        newColors.dayInfoToday = 0xFFBB9999;
        newColors.textHigh = 0xFFFF0000;
        newColors.textLight = 0xFFCC7777;
        newColors.backGreen = 0xFF00FF00;
        newColors.backBlue = 0xFF3F51B5;
        newColors.backRed = 0xFFFF0000;
        newColors.backYellow = 0xFFFFFF00;

        // Array position is the palette id here: getColors(0) returns redColors.
        colorThemes = new Colors[] { redColors, greenColors, blueColors, newColors };
    }

    /**
     * Zero-based: ids 0 to 3 are valid, and any other id throws ArrayIndexOutOfBoundsException.
     */
    public Colors getColors(int paletteID){
        return colorThemes[paletteID];
    }

    /**
     * Names in colorThemes order, a new array on each call.
     */
    public String[] getPalettes(){
        return new String[] {"Červená", "Zelená", "Modrá", "Nová" };
    }


}
