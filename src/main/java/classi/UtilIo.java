/*
 * Helpers for an update run. They read a nine-line version file into a list of values and a shell
 * command that runs pg_restore. They also swap application folders and files by renaming, copy
 * files, and append timestamped lines to a log under a default data path. Most methods return null
 * on success and an Italian user-facing message on failure, logging details through ErrorLog.
 * leggePathsArgs fills two caller-owned lists in a fixed order that callers read back by index.
 */
package classi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class UtilIo {
    
    
    /**
     * Appends one line, "date text", to update_messaggi.log. percorsoDefault is joined to the file
     * name with no separator, so it must already end with one; an empty value puts the log in the
     * working directory. Every exception is swallowed.
     */
    public static void ErrorLog(String testo, String percorsoDefault){
		PrintWriter outputStream = null;
        try{
    		File    fOutput       = new File(percorsoDefault+"update_messaggi.log");
    		FileWriter fwOutput;
    		// The log is size-capped: below 1,000,000 bytes it is appended to. At or above that
    		// size it is opened without append, so it is truncated and restarts with this line.
    		// For example, 999,999 bytes appends and 1,000,000 bytes overwrites.
    		if(fOutput.length()<1000000) fwOutput    = new FileWriter(fOutput,true); // append writing
    		else fwOutput    = new FileWriter(fOutput,false); // non append writing
    		outputStream    = new PrintWriter(fwOutput);
        	Calendar calendar = new GregorianCalendar();
        	outputStream.print(calendar.getTime().toString());
        	outputStream.print("  ");
        	outputStream.print(testo);
        	outputStream.println("");
        	
        }catch (Exception e) {
    	
        } finally {
            // Closing in finally flushes the PrintWriter; without it the buffered text would not
            // reach the file.
            if (outputStream != null)
                outputStream.close();
        }
    }
    
	/**
	 * Removes a tree depth-first, clearing a directory's children before deleting the directory
	 * itself, because a non-empty directory cannot be deleted. Only the deletion of path itself
	 * decides the result, so a path that does not exist returns false.
	 */
	public static boolean deleteDirectory(File path) {
		if(path.exists()) {
		  File[] files = path.listFiles();
		  for(int i=0; i<files.length; i++) {
		     if(files[i].isDirectory()) {
		       deleteDirectory(files[i]);
		     }
		     else {
		       files[i].delete();
		     }
		  }
		}
		return( path.delete() );
	}    
    
    /**
     * Reads the version file line by line and clears both lists before filling them.
     * argomentiArrList gets the pg_restore command and nomePathsArgs gets nine values. Returns
     * null on success. If the file has fewer than nine lines, a null readLine makes a later call
     * throw, and the catch returns the message.
     */
    public static String leggePathsArgs(String pathVersione, ArrayList nomePathsArgs, ArrayList argomentiArrList){
    	String ret=null;
    	String fileLocale="";
    	String pg_restoreExe="";
    	String programFiles="";
    	String pathRootApp="";
    	String pathRootAppUpdate="";
    	String pathRootAppOld="";
    	String tmpDir="";
    	String doRestore="";
    	String versioneAttuale="";
    	String fileDbRif="";
    	String oldDir="";
    	String newDir="";
    	String percorsoDefault="";
    	String appInAggiornamento="";
    	try{
        	File fileVersione = new File(pathVersione);
    		FileReader fr = new FileReader ( fileVersione );
    		BufferedReader frBuff = new BufferedReader ( fr );
    		appInAggiornamento	=	frBuff.readLine();      //prima riga: applicazione in aggiornamento (TAWEB o DEMA)
			versioneAttuale		=	frBuff.readLine();      //seconda riga: versione attuale
			doRestore			=	frBuff.readLine();		//terza riga: true,false
        	fileDbRif			=   frBuff.readLine();		//quarta riga: file.backup
			newDir				=	frBuff.readLine();      //quinta riga: percorso nuova versione
			oldDir				=	frBuff.readLine();      //sesta riga: percorso vecchia versione
			pathRootApp			=	frBuff.readLine();		//settima riga: path root dell'applicazione
			pg_restoreExe		=   frBuff.readLine();		//ottava riga: path dell'eseguibile pg_restore
			percorsoDefault		=   frBuff.readLine();		//nona riga: path dati di default
			frBuff.close();
			fr.close();
	
			// The database name is the backup file name without its suffix, for example
			// "rif.backup" gives "rif".
			String nomeDbRif = fileDbRif.replace(".backup","");
	    	
			// A backslash separator is taken to mean Windows; any other separator follows the
			// Linux branch.
			if( File.separator.equals("\\")) {
				// per Windows possiamo provare e impostare ulteriori variabili di sistema 
				Map m = System.getenv();
				if (programFiles==null) programFiles=String.valueOf(m.get("ProgramFiles"));
				programFiles=programFiles.replace(":\\",":\\\"");
				programFiles=programFiles+"\"";
				tmpDir=String.valueOf(m.get("SystemDrive"));
				
				// TAWEB: percorsi relativi alla cartella del jar
				if("TAWEB".equals(appInAggiornamento)){ 						
					// For TAWEB, the root and default paths are resolved two levels above the
					// folder that holds the jar or classes.
					pathRootApp=UtilIo.getJarFolderName() + File.separator + ".." + File.separator +".." + File.separator +pathRootApp; 
					percorsoDefault=UtilIo.getJarFolderName()+ File.separator + ".."+ File.separator + ".."+ File.separator +percorsoDefault;
				}
	        	// DEMA Windows
				else if("DEMA".equals(appInAggiornamento)){
				}
				// fileDbRif is appended directly, so percorsoDefault must end with a separator.
				fileLocale		=   percorsoDefault+fileDbRif;
				
				argomentiArrList.clear();
				// The whole pg_restore invocation is a single argument after /C, so cmd.exe parses
				// it as one command line.
				argomentiArrList.add("cmd.exe");
				argomentiArrList.add("");
				argomentiArrList.add("/C");
				argomentiArrList.add(pg_restoreExe+" -h localhost -p 5432 -U postgres -d "+nomeDbRif+" "+fileLocale+" ");	
			}
			else {	//Linux
				tmpDir="/tmp";
				fileLocale		=   percorsoDefault+fileDbRif;
				
				argomentiArrList.clear();
				// Linux hands the same command string to bash through -c.
				argomentiArrList.add("/bin/bash");
				argomentiArrList.add("-c");
				argomentiArrList.add(pg_restoreExe+" -h localhost -p 5432 -U postgres -d "+nomeDbRif+" "+fileLocale+" ");	
			}
			


			// The new and old version folders are resolved under percorsoDefault, not under
			// pathRootApp.
			pathRootAppUpdate=percorsoDefault+ newDir;
			pathRootAppOld=percorsoDefault+ oldDir;
			
			// Entry order is fixed: version, restore flag, database name, temp dir, app root,
			// update folder, old folder, default path, application.
			nomePathsArgs.clear();
			nomePathsArgs.add(versioneAttuale);
			nomePathsArgs.add(doRestore);
			nomePathsArgs.add(nomeDbRif);
			nomePathsArgs.add(tmpDir);
			nomePathsArgs.add(pathRootApp);
			nomePathsArgs.add(pathRootAppUpdate);
			nomePathsArgs.add(pathRootAppOld);
			nomePathsArgs.add(percorsoDefault);	
			nomePathsArgs.add(appInAggiornamento);
			
			ErrorLog("Percorso di default di pg_restore: "+pg_restoreExe, percorsoDefault);
			
			
        }catch(Exception e){
        	// If reading fails early, percorsoDefault may still be "", so these lines go to
        	// update_messaggi.log in the working directory.
        	ret="Si è verificato un errore nella lettura del file di versione dell'aggiornamento.";
			ErrorLog(pathVersione, percorsoDefault);
        	ErrorLog(e.toString(), percorsoDefault);
        	ErrorLog(ret, percorsoDefault);
        }
    	
    	return ret;
    	
    }
    
    /**
     * Swaps folders in three steps: delete the old folder, rename the current root to the old
     * name, then rename the update folder to the root name. Returns null on success or the message
     * if any rename fails.
     */
    public static String folderExchange(String pathRootApp, String pathRootAppUpdate, String pathRootAppOld, String percorsoDefault){
    	//definite le directory lavora su quelle 
    	String ret=null;
		String errore="Il database è stato aggiornato ma si è verificato un errore nell'aggiornameto dei files. Chiudere tutte le cartelle aperte e ripetere l'aggiornamento.";
		boolean renameRes = true;
    	try{
			// cancella la cartella vecchia 
			File rootApp=new File(pathRootApp);
			File rootAppOld=new File(pathRootAppOld);
			// The old name is cleared first so that the rename which follows finds a free target.
			deleteDirectory(rootAppOld);
			// If the root does not exist yet, no backup rename happens and the update folder
			// simply takes the root name.
			if(rootApp.exists() && renameRes) { 											//cartella dell'applicazione esiste
				renameRes=renameRes && rootApp.renameTo(rootAppOld); 						//rinomina la cartella attuale come vecchia
			} 
			// mette la cartella nuova 
			rootApp=new File(pathRootApp);
			File rootAppUpdate=new File(pathRootAppUpdate);
			// Runs only while renameRes is true, so the root name is not reused when the backup
			// rename failed.
			if (renameRes) renameRes=renameRes && rootAppUpdate.renameTo(rootApp);
			if (!renameRes) ret=errore;
		}catch(Exception e){
			ret=errore;
			ErrorLog(ret, percorsoDefault);
			ErrorLog(e.toString(), percorsoDefault);
		}
		return ret;
	}
    
    /**
     * Swaps two files through a temporary name. Example: with a.conf and a.conf.new, a.conf
     * becomes a.conf.new_tmp, a.conf.new becomes a.conf, and a.conf.new_tmp becomes a.conf.new.
     * Each step is skipped once a rename has failed, so a failure can leave the files
     * half-swapped.
     */
    public static String fileExchange(String pathRootApp, String pathRootAppOld, String percorsoDefault){
    	String ret=null;
		String errore="Il database è stato aggiornato ma si è verificato un errore nell'aggiornameto dei files. Chiudere tutte le cartelle aperte e ripetere l'aggiornamento.";
		boolean renameRes = true;
    	try{
    		File fileAppConf = new File(pathRootApp); 									//file attuale
        	if (renameRes) renameRes=renameRes && fileAppConf.renameTo(new File(pathRootAppOld+"_tmp")); 		//rinomina il file attuale come tmp
    		File fileAppConfNew = new File(pathRootAppOld);				//file nuovo
			if (renameRes) renameRes=renameRes && fileAppConfNew.renameTo(new File(pathRootApp));  		//il file nuovo prende il posto di quello attuale
    		fileAppConf = new File(pathRootAppOld+"_tmp");				//il vecchio file prende il nome di quello nuovo
     		if (renameRes) renameRes=renameRes && fileAppConf.renameTo(new File(pathRootAppOld));
			if (!renameRes) ret=errore;
		}catch(Exception e){
			// The exception message is appended straight after the fixed text.
			ret=errore+e.getMessage();
			ErrorLog(ret, percorsoDefault);
		}
		return ret;
    }
    
    /**
     * Moves pathRootApp onto pathRootAppOld, first deleting any file already there. A missing
     * source is not an error and returns null.
     */
    public static String fileMove(String pathRootApp, String pathRootAppOld, String percorsoDefault){
    	String ret=null;
		String errore="Errore nello spostamento del file"+pathRootApp;
		boolean renameRes = true;
    	try{
    		File f_n = new File(pathRootApp); 					
        	if (f_n.exists()) { 							
        		File f_o = new File(pathRootAppOld); 	
            	if (f_o.exists()) f_o.delete();            	
        		renameRes&=f_n.renameTo(f_o);            	
        	}
             
        	if (!renameRes) ret=errore;
		}catch(Exception e){
			ret=errore;
			ErrorLog(ret, percorsoDefault);
		}
		return ret;
    }
    
    /**
     * Despite the name, moves top-level files by renaming them: first the root's files into the
     * old folder, then the update folder's files into the root. Subdirectories are left in place.
     * The error message is returned only when an exception is thrown.
     */
    public static String filesFolderCopy(String pathRootApp, String pathRootAppUpdate, String pathRootAppOld, String percorsoDefault){
    	//definite le directory lavora su quelle 
    	String ret=null;
		String errore="Il database è stato aggiornato ma si è verificato un errore nell'aggiornameto della parte web. Chiudere tutte le cartelle aperte e ripetere l'aggiornamento.";
		boolean renameRes = true;
    	try{
			File f1 = new File(pathRootAppOld);
        	// mkdir creates only the last path level, so the parent of the old folder must already
        	// exist.
        	if (!f1.exists()) f1.mkdir();
			File rootApp = new File(pathRootApp);
			File[] fl_old = rootApp.listFiles();
			// listFiles gives null when the folder is missing or is not a directory, and then that
			// phase is skipped.
			if(fl_old!=null){
				for(int i=0; i<fl_old.length;++i){
					if(fl_old[i].isFile()){
						// The target is built by text replacement of the root prefix. For example,
						// /app/x.jar with old folder /app_old becomes /app_old/x.jar. Every
						// occurrence of the prefix in the path is replaced.
						File f = new File(fl_old[i].getPath().replace(pathRootApp,pathRootAppOld));
						fl_old[i].renameTo(f);
  					}
				}
			}			
			File rootAppUpdate = new File(pathRootAppUpdate);
			File[] fl_new = rootAppUpdate.listFiles();				
			if(fl_new!=null){
				for(int i=0; i<fl_new.length;++i){
					if(fl_new[i].isFile() ){
						File f = new File(fl_new[i].getPath().replace(pathRootAppUpdate,pathRootApp));
						fl_new[i].renameTo(f);
					}
				}
			}
			if (!renameRes) ret=errore;
		}catch(Exception e){
			ret=errore;
			ErrorLog(ret, percorsoDefault);
		}
		return ret;
	}
    
    /**
     * For each top-level file in the update folder, any same-named file in the root is first moved
     * to the old folder. The new file is then placed in the root: copied when noRenameNewFile is
     * true, which leaves the update folder intact, or moved otherwise. Copy failures are only
     * logged.
     */
    public static String filesFolderExchange(boolean noRenameNewFile, String pathRootApp, String pathRootAppUpdate, String pathRootAppOld, String percorsoDefault){
    	//definite le directory lavora su quelle 
    	String ret=null;
		String errore="Il database è stato aggiornato ma si è verificato un errore nell'aggiornameto della parte web. Chiudere tutte le cartelle aperte e ripetere l'aggiornamento.";
		boolean renameRes = true;
    	try{
			File f1 = new File(pathRootAppOld);
        	if (!f1.exists()) f1.mkdir();
			File rootAppUpdate = new File(pathRootAppUpdate);
			File[] fl_new = rootAppUpdate.listFiles();				
			if(fl_new!=null){
				for(int i=0; i<fl_new.length;++i){
					if(fl_new[i].isFile() ){
						// file corrispondente nella cartella dell'applicazione
			    		File f_n = new File(fl_new[i].getPath().replace(pathRootAppUpdate,pathRootApp)); 
			    		
			    		// se il file esiste già	
			        	if (f_n.exists()) {
			        		// file corrispondente nella cartella della vecchia versione
				    		File f_o = new File(fl_new[i].getPath().replace(pathRootAppUpdate,pathRootAppOld));
				    		
		            		// elimina l'eventuale copia vecchia e sposta lì il file attuale
		            		if (f_o.exists()) f_o.delete();            	
		        			// The &= accumulation lets the loop go on after a failed rename, while
		        			// ret still reports that some rename failed.
		        			renameRes&=f_n.renameTo(f_o);
		            	}
			        	
		        		// destinazione del nuovo file
			    		File f_c = new File(fl_new[i].getPath().replace(pathRootAppUpdate,pathRootApp)); 
		        		// se richiesto copia il nuovo file invece di spostarlo
		        		if(noRenameNewFile) UtilIo.CopyFile(fl_new[i],f_c, percorsoDefault);
		        		else	renameRes&=fl_new[i].renameTo(f_c);
					}
				}
			}
			if (!renameRes) ret=errore;
		}catch(Exception e){
			ret=errore;
			ErrorLog(ret, percorsoDefault);
		}
		return ret;
	}
    
	/**
	 * Returns the parent of this class's code source location, for example /opt/app/lib for
	 * /opt/app/lib/x.jar. When running from a class directory, it returns that directory's parent.
	 * Returns null if the location cannot be resolved.
	 */
	public static  String getJarFolderName() 
	{
		String pathVersione = null;
		try {
		    File jarFile = new File(UtilIo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		    pathVersione = jarFile.getParentFile().toString();
		} catch (Exception e) {
			e.toString();
		}
		return pathVersione;
	}
	    
  	   /**
  	    * Copies in 1024-byte chunks, writing only the bytes actually read; a 2500-byte file is
  	    * written as 1024, 1024 and 452 bytes. The output file is created or truncated, and
  	    * exceptions are only logged.
  	    */
  	   public static void CopyFile(File in, File out, String percorsoDefault)  
      { 
        try {
          FileInputStream fis  = new FileInputStream(in); 
          FileOutputStream fos = new FileOutputStream(out); 
          byte[] buf = new byte[1024]; 
          int i = 0; 
          while((i=fis.read(buf))!=-1) { 
            fos.write(buf, 0, i); 
          } 
          fis.close(); 
          fos.close(); 
        } catch (Exception e) { 
        	ErrorLog(e.toString(), percorsoDefault);
       } 
     } 
	    
	
}
