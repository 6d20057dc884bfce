/*
 * Stores and loads Java-serialized objects in the app's private files, reads a short text asset,
 * and keeps a licence and a version record. openAndWrite and openAndRead set the shared stream
 * fields before calling writeObject, readObject and the close helpers, so those helpers only work
 * after an open has set the matching stream. The licence and version methods open their own
 * streams on fixed file names. Failures are caught and printed, and the caller gets null, false,
 * an empty string or a status code instead of an exception.
 */
package uk.co.fennemex.canastaroyalefree;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Class to manage access to files and directories
 * 
 *
 */
public class DataManager {
	private static String COPYRIGHT = "© Alex Sample 2014";

	private static String LATEST_NEWS = "LatestNews.txt";
	private static int MAX_BUFFER = 512;
	/**
	 * Status codes returned by checkLicence and validateLicence: -1 invalid, 0 newly created, 1
	 * valid.
	 */
	private static int INVALID_LICENCE = -1;
	private static int NEW_LICENCE = 0;
	private static int VALID_LICENCE = 1;

	/**
	 * Streams shared by readObject, writeObject and the close helpers; each open call replaces
	 * them.
	 */
	private ObjectOutputStream objOut = null;
	private FileOutputStream fOut = null;
	private FileInputStream fIn =null;
	private ObjectInputStream objIn = null;
	private Context context = null;
	
	DataManager(Context context) {
		try {
			this.context = context;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from whatever objIn currently holds; before any open it is null, and that exception,
	 * like any read or class error, is caught so null is returned.
	 */
	public Object readObject() {
		Object o = null;
		try {
			o = objIn.readObject();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public void writeObject(Object object) {
		try {
			objOut.writeObject(object);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes both sides; a side that was never opened only prints the caught exception.
	 */
	public void close() {		
		closeOutput();
		closeInput();
	}

	private void closeOutput() {
		try {
			objOut.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}	
	}

	private void closeInput() {
		try {
			objIn.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Opening with MODE_PRIVATE replaces any existing file of that name, so each call leaves
	 * exactly one object in the file.
	 */
	public void openAndWrite(String filename, Object o) {
		try {
			fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(fOut);
			this.writeObject(o);
			this.closeOutput();

		} catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns null when the file is missing or cannot be deserialized.
	 */
	public Object openAndRead(String filename) {
		Object o = null;
		
		try {
			fIn = context.openFileInput(filename);
			objIn = new ObjectInputStream(fIn);
			o = this.readObject();
			this.closeInput();

		} catch(Exception e) {
			e.printStackTrace();
		}	
		return o;
	}
	
	/**
	 * Returns NEW_LICENCE only when the directory and marker file exist on external storage and
	 * the licence file is then written; otherwise INVALID_LICENCE. Each such call rewrites the
	 * licence file with a fresh EgbLicence.
	 */
	public int checkLicence(){
		int retVal = INVALID_LICENCE;
		
		// The config directory and marker file must both exist
		if(directoryExists("ebgconfig")) {
			if (fileExists("ebgconfig","_ebghealth1")) {
				// Create the licence
				if (createInstallHistory()) {
					retVal = NEW_LICENCE;
				}
			}
		}
		return retVal;
	}
	
	private boolean directoryExists(String dirName) {
		/**
		 * Check if directory exists on external storage
		 */
		File sdCard;
		File directory;
		boolean retVal = false;
		
		try {						
			sdCard = Environment.getExternalStorageDirectory();
			directory = new File(sdCard.getAbsolutePath() + "/" + dirName);
			retVal = directory.exists();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return retVal;		
	}


	private boolean fileExists(String dir, String fileName) {
		/**
		 * Check if a particular file exists in a directory on external storage
		 */
		File sdCard;
		File directory;
		boolean retVal = false;
		
		try {						
			sdCard = Environment.getExternalStorageDirectory();
			directory = new File(sdCard.getAbsolutePath() + "/" + dir);
			File file = new File(directory, fileName);
			retVal = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return retVal;
	}
	
	/**
	 * True once the licence file opens and its stream header reads; since readObject catches its
	 * own errors, a body that fails to deserialize still counts as existing.
	 */
	private boolean checkLicenceExists() {
		boolean retVal = false;

		try {				
			fIn = context.openFileInput("_ebgLicence");
			objIn = new ObjectInputStream(fIn);
			this.readObject();
			objIn.close();
			retVal = true;

		} catch(Exception e) {
			e.printStackTrace();
		}	
		
		return retVal;
	}
	
	private Object getLicence() {
		Object o = null;

		try {				
			fIn = context.openFileInput("_ebgLicence");
			objIn = new ObjectInputStream(fIn);
			// A stored object of another type makes the cast throw, and the catch turns that into
			// null.
			o = (EgbLicence)this.readObject();
			objIn.close();

		} catch(Exception e) {
			e.printStackTrace();
			o = null;
		}	
		
		return o;
	}
	
	/**
	 * Uses local streams that shadow the fields, so the shared objIn and objOut stay as they were.
	 * Returns false if any write step throws.
	 */
	private boolean createInstallHistory() {
				
		boolean retVal = true;

		try {
			EgbLicence licence = new EgbLicence();
			
			// Write object
			FileOutputStream fOut = context.openFileOutput("_ebgLicence", Context.MODE_PRIVATE);
			ObjectOutputStream objOut = new ObjectOutputStream(fOut);
			objOut.writeObject(licence);
			objOut.flush();
			objOut.close();

		} catch(Exception e) {
			e.printStackTrace();
			retVal = false;
		}	
		
		return retVal;
	}
		
	/**
	 * The whole check sits in one try: a null licence from getLicence throws on isValid and, like
	 * any other exception, yields NEW_LICENCE without writing a file. When no file exists,
	 * NEW_LICENCE is returned whatever createInstallHistory returns.
	 */
	public int validateLicence() {
		/**
		 * Check if licence file exists and if it does get it and validate it
		 * a) If it does exist and is valid then return a code to indicate ready
		 * b) If it does exist but is invalid then indicate the licence is invalid
		 * c) If it doesn't exist then create one and indicate a new licence
		 */
		boolean exists;
		int retVal = VALID_LICENCE;
		
		try {
			 exists = checkLicenceExists();

			if (exists) {
				// Get the licence object
				EgbLicence licence = (EgbLicence)getLicence(); 

				if (licence.isValid()){
					retVal = VALID_LICENCE;
				} else {
					retVal = INVALID_LICENCE;
				}
			} else {
				// Create a new licence
				createInstallHistory();
				retVal = NEW_LICENCE;
			}
		} catch(Exception e) {
			// Assume we need to create a licence file
			retVal = NEW_LICENCE;
		}	
		return retVal;
	}
	
	/**
	 * Returns the stored Version, or null if the file is missing, unreadable or holds another
	 * type.
	 */
	public Version getVersion() {
		Version version = null;

		try {				
			fIn = context.openFileInput("_CRVersion");
			objIn = new ObjectInputStream(fIn);
			version = (Version)this.readObject();
			objIn.close();

		} catch(Exception e) {
			e.printStackTrace();
			try { fIn.close(); } catch(Exception e2) {}
			version = null;
		}	
		
		return version;
	}
	
	/**
	 * Overwrites the version file with the given object and returns false if any step throws.
	 */
	public boolean createVersionHistory(Version version) {
				
		boolean retVal = true;

		try {			
			// Write object
			FileOutputStream fOut = context.openFileOutput("_CRVersion", Context.MODE_PRIVATE);
			ObjectOutputStream objOut = new ObjectOutputStream(fOut);
			objOut.writeObject(version);
			objOut.flush();
			objOut.close();

		} catch(Exception e) {
			e.printStackTrace();
			retVal = false;
		}	
		
		return retVal;
	}
	
	/**
	 * A missing asset yields an empty string; otherwise the collected bytes become text in the
	 * platform default charset.
	 */
	public String getLatestNews() {
		String retVal;
		ByteArrayOutputStream bytes;
		
		try {
			bytes = new ByteArrayOutputStream();
			InputStream input = context.getAssets().open(LATEST_NEWS);
			
			int next = 0;
			int count = 0;
			
			// Read at most MAX_BUFFER bytes
			next = input.read();
			
			// Stops at end of stream or after MAX_BUFFER bytes, so a 700-byte asset yields only
			// its first 512 bytes.
			while ((next != -1) && (count < MAX_BUFFER)) {
				bytes.write(next);
				next = input.read();
				count++;
			} 
			input.close();
			retVal = bytes.toString();
		} catch (Exception e) {
			retVal = "";
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Same steps as openAndWrite with a fixed file name, so each call replaces the previously
	 * saved data.
	 */
	public void saveOnlineData(Object o) {
		try {
			fOut = context.openFileOutput("CRFreeOnlineData.dat", Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(fOut);
			this.writeObject(o);
			this.closeOutput();

		} catch(Exception e) {
			e.printStackTrace();
		}	
	}
}
