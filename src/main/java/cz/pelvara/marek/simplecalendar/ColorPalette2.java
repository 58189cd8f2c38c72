/*
 * Holds the Material Design colour table and turns it into five ready-made colour themes for the
 * calendar. The constructor reads the user's week and weekend colour rows from the SimpleCalendar
 * shared preferences. It then drives one PaletteBuilder through a chain of setters per theme, each
 * chain starting with newPalette and ending with build. Themes one to four use fixed rows; the
 * fifth uses the stored rows and is then patched in place for matching, grey or yellow choices.
 * getColors hands out a theme by its 1-based ID, and the static helpers blend or grey out packed
 * ARGB ints.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class ColorPalette2 {
    /**
     * Equals the number of rows in material and the number of row constants from RED to BLUE_GREY.
     */
    public static final int MATERIAL_COLORS = 19;
    public static final int NO_COLOR=-1;
	public static final int NO_COLOR2=0;

    /**
     * Row indices into material. The constructor also treats the stored color_week and
     * color_weekend preferences as values from this set, so a stored value outside 0..18 throws
     * ArrayIndexOutOfBoundsException.
     */
    final int RED = 0;
    final int PINK = 1;
    final int PURPLE = 2;
    final int DEEP_PURPLE = 3;
    final int INDIGO = 4;
    final int BLUE = 5;
    final int LIGHT_BLUE = 6;
    final int CYAN = 7;
    final int TEAL = 8;
    final int GREEN = 9;
    final int LIGHT_GREEN = 10;
    final int LIME = 11;
    final int YELLOW = 12;
    final int AMBER = 13;
    final int ORANGE = 14;
    final int DEEP_ORANGE = 15;
    final int BROWN = 16;
    final int GREY = 17;
    final int BLUE_GREY = 18;

    /**
     * Column indices into each material row. Column 0 and column 6 hold the same 500 value and no
     * constant names 6, so SHADE_600 starts at 7. The constructor writes offsets such as SHADE_500
     * + 3, which is column 3, the 200 shade.
     */
    final int SHADE_500=0;
    final int SHADE_50=1;
    final int SHADE_100=2;
    final int SHADE_200=3;
    final int SHADE_300=4;
    final int SHADE_400=5;
    final int SHADE_600=7;
    final int SHADE_700=8;
    final int SHADE_800=9;
    final int SHADE_900=10;
    final int SHADE_A100=11;
    final int SHADE_A200=12;
    final int SHADE_A400=13;
    final int SHADE_A700=14;

    /**
     * Plain 0xRRGGBB values with no alpha byte, so readers OR in 0xff000000 to get an opaque
     * colour. The last three rows have no accent shades and hold 0 in columns 11 to 14, which
     * would become opaque black.
     */
    int[][] material = new int[][]{
        {0xf44336, 0xffebee, 0xffcdd2, 0xef9a9a, 0xe57373, 0xef5350, 0xf44336, 0xe53935, 0xd32f2f, 0xc62828, 0xb71c1c, 0xff8a80, 0xff5252, 0xff1744, 0xd50000}, // RED
        {0xe91e63, 0xfce4ec, 0xf8bbd0, 0xf48fb1, 0xf06292, 0xec407a, 0xe91e63, 0xd81b60, 0xc2185b, 0xad1457, 0x880e4f, 0xff80ab, 0xff4081, 0xf50057, 0xc51162}, // PINK
        {0x9c27b0, 0xf3e5f5, 0xe1bee7, 0xce93d8, 0xba68c8, 0xab47bc, 0x9c27b0, 0x8e24aa, 0x7b1fa2, 0x6a1b9a, 0x4a148c, 0xea80fc, 0xe040fb, 0xd500f9, 0xaa00ff}, // PURPLE
        {0x673ab7, 0xede7f6, 0xd1c4e9, 0xb39ddb, 0x9575cd, 0x7e57c2, 0x673ab7, 0x5e35b1, 0x512da8, 0x4527a0, 0x311b92, 0xb388ff, 0x7c4dff, 0x651fff, 0x6200ea}, // DEEP_PURPLE
        {0x3f51b5, 0xe8eaf6, 0xc5cae9, 0x9fa8da, 0x7986cb, 0x5c6bc0, 0x3f51b5, 0x3949ab, 0x303f9f, 0x283593, 0x1a237e, 0x8c9eff, 0x536dfe, 0x3d5afe, 0x304ffe}, // INDIGO
        {0x2196f3, 0xe3f2fd, 0xbbdefb, 0x90caf9, 0x64b5f6, 0x42a5f5, 0x2196f3, 0x1e88e5, 0x1976d2, 0x1565c0, 0x0d47a1, 0x82b1ff, 0x448aff, 0x2979ff, 0x2962ff}, // BLUE
        {0x03a9f4, 0xe1f5fe, 0xb3e5fc, 0x81d4fa, 0x4fc3f7, 0x29b6f6, 0x03a9f4, 0x039be5, 0x0288d1, 0x0277bd, 0x015798, 0x80d8ff, 0x40c4ff, 0x00b0ff, 0x0091ea}, // LIGHT_BLUE
        {0x00bcd4, 0xe0f7fa, 0xb2ebf2, 0x80deea, 0x4dd0e1, 0x26c6da, 0x00bcd4, 0x00acc1, 0x0097a7, 0x00838f, 0x006064, 0x84ffff, 0x18ffff, 0x00e5ff, 0x00b8d4}, // CYAN
        {0x009688, 0xe0f2f1, 0xb2dfdb, 0x80cbc4, 0x4db6ac, 0x26a69a, 0x009688, 0x00897b, 0x00796b, 0x00695c, 0x004d40, 0xa7ffeb, 0x64ffda, 0x1de9b6, 0x00bfa5}, // TEAL
        {0x4caf50, 0xe8f5e9, 0xc8e6c9, 0xa5d6a7, 0x81c784, 0x66bb6a, 0x4caf50, 0x43a047, 0x388e3c, 0x2e7d32, 0x1b5e20, 0xb9f6ca, 0x69f0ae, 0x00e676, 0x00c853}, // GREEN
        {0x8bc34a, 0xf1f8e9, 0xdcedc8, 0xc5e1a5, 0xaed581, 0x9ccc65, 0x8bc34a, 0x7cb342, 0x689f38, 0x558b2f, 0x33691e, 0xccff90, 0xb2ff59, 0x76ff03, 0x64dd17}, // LIGHT_GREEN
        {0xcddc39, 0xf9fbe7, 0xf0f4c3, 0xe6ee9c, 0xdce775, 0xd4e157, 0xcddc39, 0xc0ca33, 0xafb42b, 0x9e9d24, 0x827717, 0xf4ff81, 0xeeff41, 0xc6ff00, 0xaeea00}, // LIME
        {0xffeb3b, 0xfffde7, 0xfff9c4, 0xfff59d, 0xfff176, 0xffee58, 0xffeb3b, 0xfdd835, 0xfbc02d, 0xf9a825, 0xf57f17, 0xffff8d, 0xffff00, 0xffea00, 0xffd600}, // YELLOW
        {0xffc107, 0xfff8e1, 0xffecb3, 0xffe082, 0xffd54f, 0xffca28, 0xffc107, 0xffb300, 0xffa000, 0xff8f00, 0xff6f00, 0xffe57f, 0xffd740, 0xffc400, 0xffab00}, // AMBER
        {0xff9800, 0xfff3e0, 0xffe0b2, 0xffcc80, 0xffb74d, 0xffa726, 0xff9800, 0xfb8c00, 0xf57c00, 0xef6c00, 0xe65100, 0xffd180, 0xffab40, 0xff9100, 0xff6d00}, // ORANGE
        {0xff5722, 0xfbe9e7, 0xffccbc, 0xffab91, 0xff8a65, 0xff7043, 0xff5722, 0xf4511e, 0xe64a19, 0xd84315, 0xbf360c, 0xff9e80, 0xff6e40, 0xff3d00, 0xdd2c00}, // DEEP_ORANGE
        {0x795548, 0xefebe9, 0xd7ccc8, 0xbcaaa4, 0xa1887f, 0x8d6e63, 0x795548, 0x6d4c41, 0x5d4037, 0x4e342e, 0x3e2723, 0, 0, 0, 0}, // BROWN
        {0x9e9e9e, 0xfafafa, 0xf5f5f5, 0xeeeeee, 0xe0e0e0, 0xbdbdbd, 0x9e9e9e, 0x757575, 0x616161, 0x424242, 0x212121, 0, 0, 0, 0}, // GREY
        {0x607d8b, 0xeceff1, 0xcfd8dc, 0xb0bec5, 0x90a4ae, 0x78909c, 0x607d8b, 0x546e7a, 0x455a64, 0x37474f, 0x263238, 0, 0, 0, 0}, // BLUE_GREY
    };

    /**
     * Five themes at indices 0..4, filled by the constructor; entry 4 is the theme driven by
     * preferences.
     */
    Colors[] colorThemes;

	/**
	 * Averages each RGB channel with integer division and forces full alpha; input alpha is
	 * ignored. Example: red channels 200 and 101 give 301 / 2 = 150.
	 */
	static public int avgColor(int a, int b){
		return Color.argb(0xff, (Color.red(a)+Color.red(b))/2, (Color.green(a)+Color.green(b))/2, (Color.blue(a)+Color.blue(b))/2);
	}

  /**
   * Moves each channel a third of the way toward white as (2c + 255) / 3, so 0 becomes 85 and 255
   * stays 255.
   */
  static public int lightColor(int c){
		return Color.argb(0xff, (Color.red(c)*2+0xff)/3, (Color.green(c)*2+0xff)/3, (Color.blue(c)*2+0xff)/3);
	}

  /**
   * Scales each channel to three quarters with truncation, so 200 becomes 150.
   */
  static public int darkColor(int c){
		return Color.argb(0xff, (Color.red(c)*3)/4, (Color.green(c)*3)/4, (Color.blue(c)*3)/4);
	}

	/**
	 * Opaque grey whose level is the plain mean of the three channels.
	 */
	static public int grayScale(int c){
		int i=(Color.red(c)+Color.green(c)+Color.blue(c))/3;
		return Color.argb(255,i,i,i);
	}
	/**
	 * Mean of the three channels plus two white samples, so no result falls below 102: black gives
	 * 510 / 5 = 102, and white gives 255.
	 */
	static public int grayScaleLight(int c){
		int i=(Color.red(c)+Color.green(c)+Color.blue(c)+255+255)/5;
		return Color.argb(255,i,i,i);
	}

	/**
	 * IDs are 1-based: 1 to 5 map to indices 0 to 4, and any other ID throws
	 * ArrayIndexOutOfBoundsException. The stored object itself is returned.
	 */
	public Colors getColors(int paletteID) {
		return colorThemes[paletteID-1];
	}

	/**
	 * Non-static inner class, so it can read material and the row and shade constants of its
	 * enclosing palette. Every setter writes into the current palette field, so newPalette or
	 * usePalette must come first or the setter throws NullPointerException.
	 */
	public class PaletteBuilder {
    Colors palette;

		public PaletteBuilder newPalette(){
			palette = new Colors();
			return this;
		}

		/**
		 * Points the builder at an existing Colors so that later setters edit it in place; the
		 * constructor uses this to patch colorThemes[4] after it was built.
		 */
		public PaletteBuilder usePalette(Colors c){
			palette = c;
			return this;
		}

		public PaletteBuilder setEventLight(int color){
			palette.dayEventsLight = color;
			return this;
		}

		/**
		 * The dark event colour doubles as the light info and light all-day colour, the same
		 * grouping setWeek gives its average.
		 */
		public PaletteBuilder setEventDark(int color){
			palette.dayEventsDark = palette.dayInfoLight = palette.allDayEventsLight = color;
			return this;
		}

		public PaletteBuilder setInfoDark(int color){
			palette.dayInfoDark = palette.allDayEventsDark = color;
			return this;
		}

		public PaletteBuilder setEventSat(int color){
			palette.dayEventsSat = color;
			return this;
		}

		/**
		 * The Sunday event colour doubles as the Saturday info and Saturday all-day colour, the
		 * grouping setWeekend gives its average.
		 */
		public PaletteBuilder setEventSun(int color){
			palette.dayEventsSun = palette.dayInfoSat = palette.allDayEventsSat = color;
			return this;
		}

		public PaletteBuilder setInfoSun(int color){
			palette.dayInfoSun = palette.allDayEventsSun = color;
			return this;
		}

		/**
		 * Today, name-day and highlight colours are the same in every theme; textHigh is a literal
		 * opaque red and the rest are material shades made opaque.
		 */
		public PaletteBuilder setHigh(){
			palette.dayInfoToday = 0xff000000 | material[GREY][SHADE_600];
			palette.nameday = 0xff000000 | material[LIGHT_GREEN][SHADE_800];
			palette.namedayToday = 0xff000000 | material[LIGHT_GREEN][SHADE_300];
			palette.textHigh = 0xffff0000;
			palette.textHighLight = 0xff000000 | material[PINK][SHADE_400];
			return this;
		}

		/**
		 * Fixed opaque background and text colours that do not depend on the theme rows.
		 */
		public PaletteBuilder setAllDay(){
            palette.backGreen = 0xff5fd77d;
            palette.backBlue = 0xff7869e9;
            palette.backRed = 0xffe74b4b;
            palette.backYellow = 0xfffcf778;

			palette.textLight = 0xffffffff;
			palette.textDark = 0xff000000 | material[GREY][SHADE_800];
			return this;
		}
        
        /**
         * Twelve event colours, each the 500 shade of a row except the first, which is grey 700.
         */
        public PaletteBuilder setEventColors(){
            palette.eventColor1 = 0xff000000 | material[GREY][SHADE_700];
            palette.eventColor2 = 0xff000000 | material[GREEN][SHADE_500];
            palette.eventColor3 = 0xff000000 | material[INDIGO][SHADE_500];
            palette.eventColor4 = 0xff000000 | material[RED][SHADE_500];

            palette.eventColor5 = 0xff000000 | material[YELLOW][SHADE_500];
            palette.eventColor6 = 0xff000000 | material[ORANGE][SHADE_500];
            palette.eventColor7 = 0xff000000 | material[PURPLE][SHADE_500];
            palette.eventColor8 = 0xff000000 | material[PINK][SHADE_500];

            palette.eventColor9 = 0xff000000 | material[CYAN][SHADE_500];
            palette.eventColor10 = 0xff000000 | material[TEAL][SHADE_500];
            palette.eventColor11 = 0xff000000 | material[AMBER][SHADE_500];
            palette.eventColor12 = 0xff000000 | material[BROWN][SHADE_500];
            return this;
        }

		/**
		 * Makes both inputs opaque, then derives three tiers: primary for the light event cells,
		 * second for the dark info and all-day cells, and their channel average for the other
		 * three fields. Example: cyan 50 (0xe0f7fa) and cyan 200 (0x80deea) average to 0xffb0eaf2.
		 */
		public PaletteBuilder setWeek(int primary, int second){
			primary |=0xff000000;
			second |=0xff000000;
			int a=avgColor(primary, second);
			palette.dayEventsLight = primary;
			palette.dayInfoDark = palette.allDayEventsDark = second;
			palette.dayInfoLight = palette.allDayEventsLight = palette.dayEventsDark = a;
			return this;
		}

		/**
		 * Same three-tier scheme as setWeek on the weekend fields: primary to dayEventsSat, second
		 * to the Sunday info and all-day fields, and the average to the rest.
		 */
		public PaletteBuilder setWeekend(int primary, int second){
			primary |=0xff000000;
			second |=0xff000000;
			int a=avgColor(primary, second);
			palette.dayEventsSat = primary;
			palette.dayInfoSun = palette.allDayEventsSun = second;
			palette.dayInfoSat = palette.allDayEventsSat = palette.dayEventsSun = a;
			return this;
		}

		public PaletteBuilder setMenu(int c){
			palette.menu = 0xff000000 | c;
			return this;
		}

		/**
		 * Returns the current object itself; the builder keeps pointing at it until the next
		 * newPalette or usePalette, so further setters would still change the returned theme.
		 */
		public Colors build(){
			return palette;
		}
	}

	/**
	 * Plain holder of opaque ARGB ints read directly by package code. Each constructor chain
	 * assigns every field, and a field that a chain skipped would stay 0, which is fully
	 * transparent.
	 */
	public class Colors {
	   int backGreen;
	   int backBlue;
	   int backRed;
	   int backYellow;
	   int textHigh;
	   int textHighLight;
	   int menu;
	   int textLight;
	   int textDark;
	   int dayInfoLight;
	   int dayInfoDark;
	   int dayInfoToday;
	   int dayInfoSat;
	   int dayInfoSun;
	   int namedayToday;
	   int dayEventsLight;
	   int dayEventsDark;
	   int dayEventsSat;
	   int dayEventsSun;
	   int allDayEventsLight;
	   int allDayEventsDark;
	   int allDayEventsSat;
	   int allDayEventsSun;
	   int nameday;
       
       int eventColor1;
       int eventColor2;
       int eventColor3;
       int eventColor4;

       int eventColor5;
       int eventColor6;
       int eventColor7;
       int eventColor8;

       int eventColor9;
       int eventColor10;
       int eventColor11;
       int eventColor12;
    }

	/**
	 * Both preferences default to RED, so with nothing stored the week and weekend rows are equal
	 * and the matching-colour patch below runs.
	 */
	public ColorPalette2(Context context){
		PaletteBuilder pb = new PaletteBuilder();
		SharedPreferences prefs = context.getSharedPreferences("SimpleCalendar", Context.MODE_PRIVATE);
		int colorWeek = prefs.getInt("color_week", RED);
		int colorWeekEnd = prefs.getInt("color_weekend", RED);

		colorThemes = new Colors[5];

		// Fixed themes take shades 50 and 200 (columns 1 and 3) for the week, shade 300 for the
		// menu, and shades 100 and 200 for the weekend.
		colorThemes[0] = pb.newPalette()
			 .setWeek(material[CYAN][SHADE_500 + 1], material[CYAN][SHADE_500 + 3])
			 .setMenu(material[CYAN][SHADE_500 + 4])
			 .setWeekend(material[PURPLE][SHADE_500 + 2], material[PURPLE][SHADE_500 + 3])
			 .setHigh()
			 .setAllDay()
             .setEventColors()
			 .build()
			 ;
		colorThemes[1] = pb.newPalette()
			 .setWeek(material[ORANGE][SHADE_500 + 1], material[ORANGE][SHADE_500 + 3])
			 .setMenu(material[ORANGE][SHADE_500 + 4])
			 .setWeekend(material[GREEN][SHADE_500 + 2], material[GREEN][SHADE_500 + 3])
			 .setHigh()
			 .setAllDay()
             .setEventColors()
			 .build()
			 ;
		// This theme pairs a purple week with a grey weekend, using 300 as primary and 500 as
		// second.
		colorThemes[2] = pb.newPalette()
			 .setWeek(material[PURPLE][SHADE_500 + 1], material[PURPLE][SHADE_500 + 3])
			 .setMenu(material[PURPLE][SHADE_500 + 4])
			 .setWeekend(material[GREY][SHADE_500 + 4], material[GREY][SHADE_500 + 0])
			 .setHigh()
			 .setAllDay()
             .setEventColors()
			 .build()
			 ;
		colorThemes[3] = pb.newPalette()
			 .setWeek(material[INDIGO][SHADE_500 + 1], material[INDIGO][SHADE_500 + 3])
			 .setMenu(material[INDIGO][SHADE_500 + 4])
			 .setWeekend(material[BROWN][SHADE_500 + 2], material[BROWN][SHADE_500 +3])
			 .setHigh()
			 .setAllDay()
             .setEventColors()
			 .build()
			 ;
		// Built from the stored rows with the same offsets as the fixed themes; the checks below
		// overwrite fields of this same object. With RED for both, the matching branch sets the
		// weekend primary to avg(0xffcdd2, 0xef9a9a) = 0xfff7b3b6 and second to 0xe57373.
		colorThemes[4] = pb.newPalette()
			 .setWeek(material[colorWeek][SHADE_500 + 1], material[colorWeek][SHADE_500 + 3])
			 .setMenu(material[colorWeek][SHADE_500 + 4])
			 .setWeekend(material[colorWeekEnd][SHADE_500 + 2], material[colorWeekEnd][SHADE_500 + 3])
			 .setHigh()
			 .setAllDay()
             .setEventColors()
			 .build()
			 ;

		// Custom theme: other shades when both colours match or grey/yellow is chosen
		if(colorWeekEnd == colorWeek)
			pb.usePalette(colorThemes[4])
			.setWeekend(
				avgColor(material[colorWeekEnd][SHADE_500 + 2], material[colorWeekEnd][SHADE_500 + 3]),
				material[colorWeekEnd][SHADE_500 + 4]);
		// The checks run in order and each one replaces what earlier ones set, so with both rows
		// GREY or both YELLOW the colour-specific weekend shades win over the matching-colour
		// ones. A grey week uses shades 200 and 400 and a 500 menu.
		if(colorWeek == GREY)
			pb.usePalette(colorThemes[4])
			.setWeek(material[colorWeek][SHADE_500 + 3], material[colorWeek][SHADE_500 + 5])
			.setMenu(material[colorWeek][SHADE_500 + 0]);
		if(colorWeekEnd == GREY)
			pb.usePalette(colorThemes[4])
			.setWeekend(material[colorWeekEnd][SHADE_500 + 4], material[colorWeekEnd][SHADE_500 + 0]);
		// A yellow week moves one step darker than the default offsets: shades 100 and 300, with a
		// 400 menu.
		if(colorWeek == YELLOW)
			pb.usePalette(colorThemes[4])
			.setWeek(material[colorWeek][SHADE_500 + 2], material[colorWeek][SHADE_500 + 4])
			.setMenu(material[colorWeek][SHADE_500 + 5]);
		// A yellow weekend uses shades 200 and 400.
		if(colorWeekEnd == YELLOW)
			pb.usePalette(colorThemes[4])
			.setWeekend(material[colorWeekEnd][SHADE_500 + 3], material[colorWeekEnd][SHADE_500 + 5]);
	}

}
