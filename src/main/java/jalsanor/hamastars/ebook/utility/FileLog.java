/*
 * Appends timestamped lines to a per-day text file in a Log folder under Config.SDCardRoot and
 * Config.ModifyRootDirectoryPath, but only while Config.writeLogEnable is true. write is an empty
 * method.
 */
package jalsanor.hamastars.ebook.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalsanor.hamastars.ebook.Loader.Config;

public class FileLog {
	static final String DEV = "FileLog";
	
	/**
	 * Set once when the class loads, so a process that runs past midnight keeps writing to the
	 * earlier day's file.
	 */
	public static String logFileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
	

	public static void write(String tag, String function, String message) {
	}
	
	public static void appendLog(String contents) {

		if(!Config.writeLogEnable)
			return;
        File file = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath +"/Log/" + logFileName);
        
         if (!file.exists()) {
				// Directory or file creation failures are only logged, and the write below is
				// still attempted.
				try {
					
					File dir = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath +"/Log/");
					
					if(!dir.exists())
						dir.mkdirs();
					
					 file.createNewFile();
				} catch (IOException e) {
					DebugMessage.errorLog(DEV,
							"appendLog","IOException = " + e.toString());

				}            
         }
         
         
         //BufferedWriter for performance, true to set append to file flag
         try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
		           
		           // The FileWriter opens in append mode, and try-with-resources flushes and
		           // closes it; IOExceptions are logged, not rethrown.
		           buf.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())+" "+contents);
		           buf.newLine();
			} catch (IOException e) {
				DebugMessage.errorLog(DEV,
						"appendLog","IOException = " + e.toString());
			} 
}
}
