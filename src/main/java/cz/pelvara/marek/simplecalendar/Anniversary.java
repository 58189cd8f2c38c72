/*
 * Supplies the text shown for a calendar day. This covers fixed observances from the
 * publicHolidays table, the nameday from svatky or a user's override, observances dated by weekday
 * rules, and a set of namedays marked as important. The user overrides and the important names
 * live in two static collections shared by all instances. Each is loaded lazily from a file
 * through FileManager on first use and written back whole, followed by a BackupManager
 * notification, when it changes. The file and backup methods use the context passed to the
 * constructor.
 */
package cz.pelvara.marek.simplecalendar;

import android.app.backup.BackupManager;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

/*
 * File contains anniversaries of any type since it use Zaznam class 
 */
public class Anniversary {
	/**
	 * Static, so one loaded copy is shared by every instance for the life of the process; null
	 * means it is not loaded yet or must be read again.
	 */
	private static HashSet<String> importantNames = null; 
	/**
	 * Keyed by month*100 + day of month, with the month 0-based as Calendar returns it; null until
	 * loaded.
	 */
	private static HashMap<Integer, String> userNames = null;
	
	private Context context = null; 
	
	
	public Anniversary() {	
	}

	public Anniversary(Context context) {	
		this.context = context;
	}

	
	/**
	 * Entry matched by getListForDay. mesic is compared with the 1-based month and den with the
	 * day of month, and a non-zero rok appends the difference in years to text.
	 */
	public class Zaznam {
		int den;
		int mesic;
		int rok;
		int predstih;
		String text;

		public Zaznam(int den, int mesic, int rok, int predstih, String text) {
			super();
			this.den = den;
			this.mesic = mesic;
			this.rok = rok;
			this.predstih = predstih;
			this.text = text;
		}
	}
	
	/**
	 * Every entry has rok 0, so no year count is ever appended to these texts.
	 */
	public Zaznam[] publicHolidays = {
			new Zaznam(1,5,0,0,"Svátek práce"),
			new Zaznam(8,5,0,0,"Den vítězství"),
			new Zaznam(5,7,0,0,"Den slovanských věrozvěstů Cyrila a Metoděje"),
			new Zaznam(6,7,0,0,"Den upálení mistra Jana Husa"),
			new Zaznam(28,9,0,0,"Den české státnosti"),
			new Zaznam(28,10,0,0,"Den vzniku samostatného československého státu"),
			new Zaznam(17,11,0,0,"Den boje za svobodu a demokracii"),
			new Zaznam(24,12,0,0,"Štědrý den"),
			new Zaznam(25,12,0,0,"1. svátek vánoční"),
			new Zaznam(26,12,0,0,"2. svátek vánoční"),		
			new Zaznam(1,1,0,0,"Den obnovy samostatného českého státu"),
			new Zaznam(14,2,0,0,"Den svatého Valentýna"),
			new Zaznam(8,3,0,0,"Mezinárodní den žen"),
			new Zaznam(1,6,0,0,"Mezinárodní den dětí"),
	};

	
	/**
	 * Indexed by the 0-based month and then by day of month minus 1. Each row has one string per
	 * day, so the February row has 29 entries, including the leap day.
	 */
	public String[][] svatky = {
			{"Nový rok","Karin","Radmila/Radomil","Diana","Dalimil","Tři králové","Vilma","Čestmír","Vladan","Břetislav","Bohdana","Pravoslav","Edita/Leontýna","Radovan","Alice","Ctirad","Drahoslav","Vladislav(a)","Doubravka","Ilona/Sebastián","Běla","Slavomír","Zdeněk","Milena","Miloš","Zora","Ingrid","Otýlie","Zdislava","Robin","Marika"},
			{"Hynek","Nela/Hromnice","Blažej","Jarmila","Dobromila","Vanda","Veronika","Milada","Apolena","Mojmír","Božena","Slavěna","Věnceslava","Valentýn(a)","Jiřina","Ljuba","Miloslav","Gizela","Patrik","Oldřich","Lenka/Eleonora","Petr","Svatopluk","Matěj/Matyáš","Liliana","Dorota","Alexandr","Lumír","Horymír"},
			{"Bedřich/Bedřiška","Anežka","Kamil","Stela","Kazimír","Miroslav","Tomáš","Gabriela","Františka","Viktorie","Anděla","Řehoř","Růžena","Matylda/Rút","Ida","Elena/Herbert","Vlastimil(a)","Eduard","Josef(a)","Světlana","Radek","Leona/Lea","Ivona","Gabriel","Marián/Mario","Emanuel","Dita","Soňa","Taťána/Táňa","Arnošt","Kvido"},
			{"Hugo","Erika","Richard","Ivana","Miroslava","Vendula/Venuše","Heřman/Hermína","Ema","Dušan","Darja","Izabela","Julius","Aleš","Vincenc","Anastázie","Irena","Rudolf","Valérie","Rostislav","Marcela","Alexandra","Evženie","Vojtěch","Jiří","Marek","Oto","Jaroslav","Vlastislav","Robert","Blahoslav"},
			{"Svátek práce","Zikmund","Alexej/Alex","Květoslav","Klaudie","Radoslav(a)","Stanislav","Den vítězství","Ctibor","Blažena","Svatava","Pankrác","Servác","Bonifác","Žofie/Sofie","Přemysl","Aneta","Nataša","Ivo","Zbyšek","Monika","Emil","Vladimír(a)","Jana/Vanesa","Viola","Filip","Valdemar","Vilém/Viliam","Maxmilián/Maxim","Ferdinand","Kamila"},
			{"Laura","Jarmil","Tamara/Kevin","Dalibor","Dobroslav","Norbert","Iveta","Medard","Stanislava","Gita/Margita","Bruno","Antonie","Antonín","Roland/Herta","Vít","Zbyněk","Adolf","Milan(a)","Leoš/Leo","Květa/Květuše","Alois/Aloisie","Pavla","Zdeňka","Jan","Ivan","Adrian(a)","Ladislav(a)","Lubomír","Petr/Pavel","Šárka"},
			{"Jaroslava","Patricie","Radomír(a)","Prokop","Cyril a Metoděj","Mistr Jan Hus","Bohuslava","Nora","Drahoslava/Drahuše","Libuše/Amálie","Olga","Bořek","Markéta/Margita","Karolína","Jindřich","Luboš","Martina","Drahomír(a)","Čeněk","Ilja","Vítězslav(a)","Magdaléna/Magda","Libor","Kristýna","Jakub","Anna/Anita","Věroslav","Viktor/Slavomír","Marta","Bořivoj","Ignác"},
			{"Oskar","Gustav","Miluše","Dominik(a)","Kristián","Oldřiška","Lada","Soběslav","Roman","Vavřinec","Zuzana","Klára","Alena","Alan","Hana","Jáchym","Petra","Helena","Ludvík","Bernard","Johana","Bohuslav","Sandra","Bartoloměj","Radim","Luděk","Otakar","Augustýn","Evelína","Vladěna","Pavlína"},
			{"Linda/Samuel","Adéla","Bronislav(a)","Jindřiška/Rozálie","Boris","Boleslav","Regína","Mariana","Daniela","Irma","Denis(a)","Marie/Mia","Lubor","Radka","Jolana","Ludmila/Lidmila","Naděžda/Naďa","Kryštof","Zita","Oleg","Matouš","Darina","Berta","Jaromír(a)","Zlata/Zlatuše","Andrea/Ondřejka","Jonáš","Václav(a)","Michal/Michael","Jeroným"},
			{"Igor","Olívie/Oliver","Bohumil","František","Eliška","Hanuš","Justýna","Věra","Štefan/Sára","Marina","Andrej","Marcel","Renáta","Agáta","Tereza/Terezie","Havel","Hedvika","Lukáš","Michaela/Michala","Vendelín","Brigita","Sabina","Teodor","Nina","Beáta","Erik","Šarlota/Zoe","Alfréd","Silvie/Sylva","Tadeáš","Štěpánka"},
			{"Felix","Památka zesnulých/Tobiáš","Hubert","Karel/Karla","Miriam","Liběna","Saskie","Bohumír","Bohdan","Evžen","Martin","Benedikt","Tibor","Sáva","Leopold","Otmar","Mahulena","Romana","Alžběta","Nikol(a)","Albert","Cecílie","Klement","Emílie","Kateřina","Artur","Xénie","René","Zina","Ondřej"},
			{"Iva","Blanka","Svatoslav","Barbora","Jitka","Mikuláš/Nikolas","Benjamín/Ambrož","Květoslava","Vratislav","Julie","Dana/Danuše","Simona","Lucie","Lýdie","Radan(a)","Albína","Daniel","Miloslav","Ester","Dagmar/Dáša","Natálie","Šimon","Vlasta","Adam/Eva","Boží hod","Štěpán","Žaneta","Bohumila","Judita","David","Silvestr/Melanie"}};
	
	
	
	/**
	 * Linear scan of the given table that returns an empty list when nothing matches. For example,
	 * an entry with den 28, mesic 10 and rok 1918, looked up for 28 October 2018, gives its text
	 * followed by " (100)".
	 */
	public ArrayList<String> getListForDay(Zaznam[] zaznamy, Calendar day) {
		ArrayList<String> anniversaryList = new ArrayList<String>();

		int year = day.get(Calendar.YEAR);
		int month = day.get(Calendar.MONTH);
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		
		for (Zaznam zaznam : zaznamy) {
			if ((zaznam.mesic == month+1) && (zaznam.den == dayOfMonth)) {
				String text = zaznam.text;
				if (zaznam.rok != 0)
					text += " ("+ (year - zaznam.rok) +")";
				anniversaryList.add(text);
			}
		}
		return anniversaryList;
	}
	

	public String getCalendarNameday(Calendar day) {
		// For example, 14 February gives MONTH 1 and index 14-1 = 13, so svatky[1][13] is
		// returned.
		return svatky[day.get(Calendar.MONTH)][day.get(Calendar.DAY_OF_MONTH)-1];
	}

	
	//User names have priority
	public String getNameday(Calendar day) {
		String name = getUserNameday(day);
		// A null here covers both a day with no override and a failed load of the user map, and in
		// either case the table value is used.
		if ((name == null) || (name.equals(""))) {
			name = getCalendarNameday(day);
		}
		
		return name;
	}

	
	/**
	 * Joins the matches with newlines and leaves no trailing newline; the result is empty when
	 * nothing matches.
	 */
	public String viewListForDay(Zaznam[] zaznamy, Calendar day) {
		ArrayList<String> anniversaryList = getListForDay(zaznamy, day);
		String strList = new String();
		for (String string : anniversaryList) {
			if (strList.length() > 0)
				strList += "\n";
			strList += string;
		}
		return strList;
	}

	public String viewPublicHolidays(Calendar day) {
		// Weekday-based observances are appended after the fixed ones, each one preceded by a
		// newline only when text is already present.
		String dayInfoText = viewListForDay(publicHolidays, day); 

		int month = day.get(Calendar.MONTH);
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
		// Days 15 to 21 select the third Sunday of June.
		if ((month == Calendar.JUNE) && (dayOfWeek == Calendar.SUNDAY) && ((dayOfMonth > 14) && (dayOfMonth <=21))) { 
			if (dayInfoText.length() > 0)
				dayInfoText += "\n";
			dayInfoText += "Den otců";
		}
		// Days 8 to 14 select the second Sunday of May.
		if ((month == Calendar.MAY) && (dayOfWeek == Calendar.SUNDAY) && ((dayOfMonth > 7) && (dayOfMonth <=14))) { 
			if (dayInfoText.length() > 0)
				dayInfoText += "\n";
			dayInfoText += "Den matek";
		}
		return dayInfoText;
	}

	
	public String viewDayInfo(Calendar day) {
		// Unlike viewPublicHolidays, this reads no table and applies only the weekday rules.
		String dayInfoText = ""; 
		int month = day.get(Calendar.MONTH);
		int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
		// A Sunday after the 24th is the last Sunday of the month.
		if ((month == Calendar.MARCH) && (dayOfWeek == Calendar.SUNDAY) && (dayOfMonth > 24)) {
			dayInfoText += "posun na letní čas 2 > 3 hod"; 
		}
		if ((month == Calendar.OCTOBER) && (dayOfWeek == Calendar.SUNDAY) && (dayOfMonth > 24)) {
			if (dayInfoText.length() > 0)
				dayInfoText += "\n";
			dayInfoText += "posun na zimní čas 3 > 2 hod";
		}
		return dayInfoText;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// Important namedays
	// ----------------------------------------------------------------------------------------------------

	public boolean isImportantNameday(Calendar day) {
		// Checks the effective nameday, so a user override is what gets looked up in the set, not
		// the table entry.
		return isImportantNameday(getNameday(day));
	}
	
	
	public boolean isImportantNameday (String name) {
		// When there is no file yet the set stays empty instead of null, so contains still works;
		// a file that exists but can't be read is tried again next time and never written over
		// with the empty set. A successfully read null would make contains throw.
		if (importantNames == null) {
			FileManager fileManager = new FileManager(this.context);
			importantNames = new HashSet<String>();
			try {
				@SuppressWarnings("unchecked")
				HashSet <String> input = (HashSet<String>) fileManager.retrieveObject("Namedays.set");
				importantNames = input;
			} catch (Exception e) {
				Log.w("Anniversary", "Can not open file."); 
				if (fileManager.exists("Namedays.set")) {
					importantNames = null;
					return false;
				}
			}
		}
		
		
		// Matching needs exact equality with the whole nameday string, including any
		// slash-separated alternatives.
		return importantNames.contains(name);
	}
	
	
	/**
	 * Marks or unmarks the effective nameday of the day. Because the set holds names, the change
	 * affects every day that shows the same name string.
	 */
	public void setImportantNameday(Calendar day, boolean important) {
		FileManager fileManager = new FileManager(this.context);
		
		// Loaded before changing so that existing entries are kept when the whole set is written
		// back; nothing is saved when a file that exists could not be read.
		if (importantNames == null) {
			importantNames = new HashSet<String>();
			try {
				@SuppressWarnings("unchecked")
				HashSet <String> input = (HashSet<String>) fileManager.retrieveObject("Namedays.set");
				importantNames = input;
			} catch (Exception e) {
				Log.w("Anniversary", "Can not open file."); 
				if (fileManager.exists("Namedays.set")) {
					importantNames = null;
					return;
				}
			}
		}
		
		// Adding a name already present or removing one that is absent leaves the set as it was,
		// but the file is still rewritten.
		if (important) {
			importantNames.add(getNameday(day));
		} else {
			importantNames.remove(getNameday(day));
		}
		
		// If the save fails, the change stays in memory only, and the backup notification below is
		// still sent.
		try {
			fileManager.storeObject("Namedays.set", importantNames);			
		} catch (IOException e) {
			Log.w("Anniversary", "Can not save file."); 
		}
		Log.v("Anniversary", "importantNames: " + importantNames.toString());
		BackupManager bckMgr = new BackupManager(this.context);
		// Asks the Android backup service to schedule a backup of the app's data after a change.
		bckMgr.dataChanged();
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// User's namedays
	// ----------------------------------------------------------------------------------------------------

	public String getUserNameday(Calendar day) {
		if (userNames == null) {
			FileManager fileManager = new FileManager(this.context);
			// On a read failure this returns null. Without a file it leaves the empty map in place,
			// so later calls skip the file and return no user names; a file that exists but can't
			// be read is tried again next time and never written over with the empty map.
			userNames = new HashMap<Integer, String>();
			try {
				@SuppressWarnings("unchecked")
				HashMap<Integer, String> input = (HashMap<Integer, String>) fileManager.retrieveObject("UserNamedays.map");
				userNames = input;
				Log.v("Anniversary", "Reading userNames: " + userNames.toString());
			} catch (Exception e) {
				Log.w("Anniversary", "Can not open file."); 
				if (fileManager.exists("UserNamedays.map")) userNames = null;
				return null;
			}
		}
		
		// For example, 5 March gives 2*100 + 5 = 205; setUserNameday builds its key the same way,
		// so the two agree.
		int key = day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
		
		return userNames.get(key);
	}
	
	
	/**
	 * Sets or clears the override for the day and then saves the whole map. name must not be null,
	 * because equals is called on it.
	 */
	public void setUserNameday(Calendar day, String name) {
		FileManager fileManager = new FileManager(this.context);
		
		// The map is loaded first so that existing overrides are kept when it is written back; if
		// the read fails, the method returns without saving anything.
		if (userNames == null) {
			userNames = new HashMap<Integer, String>();
			try {
				@SuppressWarnings("unchecked")
				HashMap<Integer, String> input = (HashMap<Integer, String>) fileManager.retrieveObject("UserNamedays.map");
				userNames = input;
			} catch (Exception e) {
				Log.w("Anniversary", "Can not open file."); 
				return;
			}
		}
		int key = day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
		
		// An empty name removes the key, so getNameday falls back to the svatky table for that
		// day.
		if (!name.equals("")) {
			userNames.put(key, name);
		} else {
			userNames.remove(key);			
		}
		
		try {
			fileManager.storeObject("UserNamedays.map", userNames);	
			Log.v("Anniversary", "Saving userNames: " + userNames.toString());
		} catch (IOException e) {
			Log.w("Anniversary", "Can not save file."); 
		}
		
		// Sent after every call that reaches this point, even when the save above failed.
		BackupManager bckMgr = new BackupManager(this.context);
		bckMgr.dataChanged();
	}
	
}
