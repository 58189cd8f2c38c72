/*
 * Stores app data as Java-serialized objects or plain text, by default in the app's internal files
 * directory or else in any directory path the caller passes. A path name of exactly "assets" reads
 * from the packaged assets instead. The one-argument methods hand fileDir to the path-taking
 * overloads. storeDictionary writes through a temporary file, and smsLog keeps a rolling text log
 * built on retrieveText and storeText.
 */
package cz.pelvara.marek.simplecalendar;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileManager {
	private Context context;
	/**
	 * Allocated once in the constructor and reused by every retrieveText call, so a text read
	 * never returns more than 10000 characters.
	 */
	private char[] buf;
	public String fileDir;
	public String fileExtDir;

	public FileManager(Context context) {
		this.context = context;
		fileDir = context.getFilesDir().getAbsolutePath();
		fileExtDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		buf = new char[10000];
	}

	public boolean exists(String filename) {
		return new File(fileDir, filename).exists();
	}

	/**
	 * Both names resolve inside fileDir; the boolean from File.renameTo is discarded, so the
	 * caller gets no signal whether the rename happened.
	 */
	public void renameTo(String srcName, String dstName) {
		File src = new File(fileDir, srcName);
		File dst = new File(fileDir, dstName);
		src.renameTo(dst);
	}

	public Object retrieveObject(String filename) throws IOException, ClassNotFoundException {
		return retrieveObject(fileDir, filename);
	}

	public Object retrieveObject(String pathName, String filename) throws IOException, ClassNotFoundException {
		Object object;
		InputStream inputStream;
		File file;

		// A pathName equal to "assets" opens the packaged asset of that name through the
		// AssetManager rather than a file on disk.
		if (pathName.equals("assets")) {
			inputStream = context.getAssets().open(filename);
			object = retrieveObject(inputStream);
		} else {
			file = new File(pathName + File.separator + filename);
			object = retrieveObject(new FileInputStream(file));
		}
		return object;
	}
	private Object retrieveObject(InputStream inputStream) throws IOException, ClassNotFoundException {
		Object object;
		ObjectInputStream objectInputStream;

		object = null;
		// A null stream gives a null result instead of an exception; closing the ObjectInputStream
		// also closes the stream it wraps, and a failed read closes the stream too.
		if (inputStream != null) {
			try {
				objectInputStream = new ObjectInputStream(inputStream);
				object = objectInputStream.readObject();
				objectInputStream.close();
			} finally {
				inputStream.close();
			}
		}
		return object;
	}

	public void storeObject(String filename, Object object) throws IOException {
		storeObject(fileDir, filename, object);
	}
	public void storeObject(String pathName, String filename, Object object) throws IOException {
		File file;
		ObjectOutputStream obj_out;

		file = new File(pathName + File.separator + filename);
		Log.i("FileManager", "Storing object " + filename);
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			obj_out = new ObjectOutputStream(fileOut);
			obj_out.writeObject(object);
			obj_out.close();
		} finally {
			fileOut.close();
		}
	}
	
	public String retrieveText(String filename) throws IOException {
		return retrieveText(fileDir, filename);
	}
	public String retrieveText(String pathName, String filename) throws IOException {
		int len;
		Reader fileReader;
		InputStream inputStream;
		
		if (pathName.equals("assets")) {
			inputStream = context.getAssets().open(filename);
			fileReader = new InputStreamReader(inputStream);
		} else {
			fileReader = new FileReader(pathName + File.separator + filename);
		}
		// A single read fills at most the shared buffer, so at most 10000 characters come back; at
		// end of stream read returns -1, which becomes 0, so an empty file yields the empty
		// string.
		try {
			len = fileReader.read(buf);
			if (len == -1) len = 0;
		} finally {
			fileReader.close();
		}
		return new String(buf, 0, len);
	}
	
	public void storeText(String filename, String text) throws IOException {
		storeText(fileDir, filename, text);
	}
	public void storeText(String pathName, String filename, String text) throws IOException {
		FileWriter fileWriter;
		
		Log.i("FileManager", "Storing text to: " + filename);
		fileWriter = new FileWriter(pathName + File.separator + filename);
		fileWriter.write(text);
		fileWriter.close();
	}

	public void fileCopy(String pathSrcName, String srcName, String pathDstName, String dstName) throws IOException {
		final int BUF = 10000;
		byte[] buf;
		int len;
		File src;
		File dst;
		InputStream in;
		OutputStream out;
		
		buf = new byte[BUF];
		in = null;
		if (pathSrcName.equals("assets")) {
				in = context.getAssets().open(srcName);
		} else {
			src = new File(pathSrcName, srcName);
			in = new FileInputStream(src);
		}
		dst = new File(pathDstName, dstName);
		try {
			out = new FileOutputStream(dst);
			try {
				// Copies in 10000-byte chunks and stops once read returns -1 at end of stream.
				len = in.read(buf);
				while (len > 0) {
					out.write(buf, 0, len);
					len = in.read(buf);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	public void storeDictionary(String filename, Object dictionary)
		throws IOException {

		// Store to temp. file
		storeObject("temp.fil", dictionary);

		// Delete previous version
		File f1 = new File(fileDir, filename);
		// The old file is deleted only after the temporary copy has been fully written, so if
		// storeObject throws, the previous version is left in place.
		f1.delete();

		// Rename to real filename
		File f2 = new File(fileDir, "temp.fil");
		f2.renameTo(new File(fileDir, filename));
	}
	
	public void smsLog(String t) 
	{
		String text = "";
		try {
			// A missing or unreadable log is ignored, and the log starts from the empty string.
			text = retrieveText("supersms.log");
		} catch (IOException ignored) { }
		StringBuffer strippedText = new StringBuffer(text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM. HH:mm");
		// Each entry is prepended as day.month. hour:minute, a colon and the message, so the
		// newest entries come first and the 5000-character cut below drops the oldest tail: a
		// 4990-character log plus a 20-character entry makes 5010 and loses its last 10
		// characters.
		strippedText.insert(0, format.format(c.getTime())+": "+t+"\n");
		// Keep the log at most 5000 characters long
		strippedText.setLength(Math.min(strippedText.length(), 5000));
		
		try 
		{
			storeText("supersms.log", strippedText.toString());
		} 
		catch (IOException e) 
		{
			// A write failure is only logged; this method never throws to its caller.
			Log.e("FileManager", "Error storing supersms.log");
			return;
		}
	}
}
