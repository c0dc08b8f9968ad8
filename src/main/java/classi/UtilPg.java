/*
 * PostgreSQL helpers for the update. On Windows they add a credentials line to the user's
 * pgpass.conf. They recreate a reference database and fill it by running an external restore
 * command, dump the working database with pg_dump into a timestamped file, and query the server
 * encoding and information_schema. Most methods return null on success and a message on failure,
 * logging through UtilIo.ErrorLog. doBackup derives the pg_dump path from the last entry of the
 * restore command array, so it needs that array as built for pg_restore.
 */
package classi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class UtilPg {

    /**
     * Builds a line of the form host:port:*:user:password, where the asterisk matches any
     * database, and appends it to APPDATA\postgresql\pgpass.conf if no line starts with it. Only
     * Windows is handled; on other systems it returns null without touching any file.
     */
    public static String compilaPgPass(String hostDB, String portDB, String nomeUserDB, String pwDbOrigine, String percorsoDefault){
    	String ret=null;
    	String nomeDir="";
    	String nomeFile="";
    	String rigaNew=hostDB+":"+portDB+":*:"+nomeUserDB+":"+pwDbOrigine;      //host:porta:*:utente:password
    	
    	if( File.separator.equals("\\")) {
    		Map m = System.getenv();
    		nomeDir=String.valueOf(m.get("APPDATA")) + "\\postgresql";
    		nomeFile=String.valueOf(m.get("APPDATA")) + "\\postgresql\\pgpass.conf";
    		try{
    			File filePgConfDir=new File(nomeDir);
    			// mkdir creates only the postgresql folder, so APPDATA must exist.
    			if(!filePgConfDir.exists()) filePgConfDir.mkdir(); 
    			File filePgConf=new File(nomeFile);
    			if(!filePgConf.exists()) scriviNuovaRigaPgPass(filePgConf, rigaNew, percorsoDefault);	//Se il file pg non esiste
    			else{											//se pgPass.conf esiste già
    				FileReader frPgConf = new FileReader (filePgConf);
    				BufferedReader frBuffPgConf = new BufferedReader ( frPgConf );
    				String riga="";
    				boolean rigaNewPresente=false;
    				// The whole file is scanned. Because of startsWith, an existing line that
    				// begins with the new one and has extra text also counts as present, and
    				// nothing is appended then.
    				while(frBuffPgConf.ready()){
    					riga=frBuffPgConf.readLine();
    					if(riga.startsWith(rigaNew)) rigaNewPresente=true;
    				}
    				frBuffPgConf.close();
    				frPgConf.close();
    				if(!rigaNewPresente) scriviNuovaRigaPgPass(filePgConf, rigaNew, percorsoDefault);	//Se la riga non esiste già
    			}	
    		}catch(Exception e){
    			ret="Si è verificato un errore nella lettura del file pgPass.";
    			UtilIo.ErrorLog(ret, percorsoDefault);
    		}
    	}
    	
    	return ret;
    }

    /**
     * Appends the line, creating the file if it is absent. Errors are logged and not returned.
     */
    private static void scriviNuovaRigaPgPass(File filePgConf, String rigaNew, String percorsoDefault) {
    	try{
    		FileWriter fwOutput    = new FileWriter(filePgConf,true); 	// append writing
    		PrintWriter outputStream= new PrintWriter(fwOutput);
    		outputStream.println(rigaNew);
    		
    		outputStream.close();
    		fwOutput.close();
    		UtilIo.ErrorLog("Aggiunta riga in pgPass", percorsoDefault);
    	}catch(Exception e){
    		UtilIo.ErrorLog("Si è verificato un errore nella lettura del file pgPass.", percorsoDefault);
    	}
    }
    
    /**
     * Drops the reference database, recreates it, drops plpgsql inside it, then runs the restore
     * command and waits for it. A failed drop is only logged, because the database may not exist.
     * Any later failure returns the message.
     */
    public static String doRestore(Connection connessioneOrigine, String hostDB, String phDB, String dbRiferimento, String encoding, String percorsoDefault, String nomeUserDB, String[] argomenti, String tmpDir, String pwDbOrigine) {
    	String ret=null;
    	
    	try{
    		dropDb(connessioneOrigine, dbRiferimento, percorsoDefault);

    	}catch(Exception e){ 	
    		UtilIo.ErrorLog("Eliminazione vecchio database di riferimento non riuscita, o non presente. ",percorsoDefault);
    	}
    	try{
    		// ricrea il db di riferimento; su Windows con la codifica indicata
    		String sqlString = "CREATE DATABASE \""+String.valueOf(dbRiferimento).replace("\"", "\"\"")+"\" OWNER DEFAULT ";
    		if( File.separator.equals("\\")) {
    			sqlString += " ENCODING = '"+String.valueOf(encoding).replace("'", "''")+"'";
    		}
    		
    		PreparedStatement sql = connessioneOrigine.prepareStatement(sqlString);
    		sql.execute();
    		UtilIo.ErrorLog("Database di riferimento creato. ", percorsoDefault);

    		Connection connessioneRif = null;
    		// Uses its own connection to the new database. Any failure here is logged and does not
    		// stop the restore.
    		try{
    			Class.forName("org.postgresql.Driver");
    			connessioneRif =  DriverManager.getConnection("jdbc:postgresql://"+hostDB+":"+phDB+"/"+dbRiferimento, nomeUserDB, pwDbOrigine);

    			sqlString = "DROP PROCEDURAL LANGUAGE plpgsql ";
    			sql = connessioneRif.prepareStatement(sqlString);
    			sql.execute();
    		}
    		catch(Exception e){ 	
    			UtilIo.ErrorLog("LINGUAGGIO plpgsql non presente. ",percorsoDefault);
    		}
    		finally{
    			if(connessioneRif != null)
    			{
    				connessioneRif.close();
    			}
    		}


    		// esegue il ripristino
    		ProcessBuilder pb = new ProcessBuilder(argomenti);
    		pb.environment();
    		// The command runs in tmpDir; waitFor blocks until it ends, so the success line is
    		// logged after the restore command returns.
    		pb.directory(new File(tmpDir));
    		Process p3 = pb.start();
    		p3.waitFor();
    		UtilIo.ErrorLog("Database di riferimento ripristinato. ", percorsoDefault);

    	} catch(Exception e) { 
    		UtilIo.ErrorLog(e.toString(),percorsoDefault); 
    		ret="Errore: non è stato possibile creare il database di riferimento. Chiudere le eventuali connessioni attive, eventualmente riavviare il server database.";  
    		UtilIo.ErrorLog(ret,percorsoDefault); 
    	} 
    	return(ret);
    }

    
    /**
     * Compares the server encoding with the given value as exact strings and returns the message
     * on mismatch. On any exception the result stays null.
     */
    public static String checkEncoding(Connection connessioneOrigine, String encoding) {
    	String ret=null;
    	try{
    		String sqlString = "show SERVER_ENCODING  ";
    		PreparedStatement sql = connessioneOrigine.prepareStatement(sqlString);
    		ResultSet rs = sql.executeQuery();
    		rs.next();
    		String currentEnc = rs.getString(1);
    		if (!currentEnc.equals(encoding)) ret="Errore: la codifica utilizzata per il database non è adatta al sistema di aggiornamenti. Contattare l'assistenza.";
    	} catch(Exception e) { 
    		UtilIo.ErrorLog(ret,""); 
    	}
    	return(ret);
    }

    /**
     * Returns null after a successful drop, or the exception text. Only success is logged.
     */
    public static String dropDb(Connection connessioneOrigine, String nomeDb, String percorsoDefault) {
    	String ret=null;
    	try{
    		String sqlString = "DROP DATABASE \""+String.valueOf(nomeDb).replace("\"", "\"\"")+"\" ";
    		PreparedStatement sql = connessioneOrigine.prepareStatement(sqlString);
    		sql.execute();
    		UtilIo.ErrorLog("Database di riferimento cancellato. ",percorsoDefault);

    	} catch(Exception e) { 
    		ret=e.toString();
    	} 
    	return(ret);
    }
    
    
    /**
     * Builds the pg_dump path from the last restore argument. The text before the first
     * "pg_restore" is kept and "pg_dump" is appended, so "/usr/bin/pg_restore -h ..." gives
     * "/usr/bin/pg_dump". If "pg_restore" is absent, substring throws outside the try, and the
     * exception reaches the caller.
     */
    public static String doBackup( String nomeDb, String percorsoDefault,   String[] argomenti_restore, String hostDB, String phDB, String nomeUserDB) {
    	String ret="";
    	String tmpDir="";
    	String[] argomenti=null;	
    	String pg_dumpExe=argomenti_restore[argomenti_restore.length-1];
    	pg_dumpExe=pg_dumpExe.substring(0, pg_dumpExe.indexOf("pg_restore"));
    	pg_dumpExe=pg_dumpExe+"pg_dump";
    	
    	Calendar cal = new GregorianCalendar();
    	// Builds a yyyyMMddHHmmss stamp. Each field is padded to width 2 with spaces, which are
    	// then turned into zeros, so month 3 becomes " 3" and then "03".
    	String dataOra=""+cal.get(Calendar.YEAR)+String.format("%1$2s",String.valueOf(cal.get(Calendar.MONTH)+1))+String.format("%1$2s",cal.get(Calendar.DAY_OF_MONTH))+String.format("%1$2s",cal.get(Calendar.HOUR_OF_DAY))
    	+String.format("%1$2s",cal.get(Calendar.MINUTE))+String.format("%1$2s",cal.get(Calendar.SECOND));
    	dataOra=dataOra.replace(" ","0");
    	String fileLocale=percorsoDefault+nomeDb+"_database_"+dataOra+".backup";

    	Map m = System.getenv();
    	if( File.separator.equals("\\")) {
    		tmpDir=String.valueOf(m.get("SystemDrive"));
    		// -F c selects the custom archive format, -b includes large objects, and -f names the
    		// quoted output file.
    		argomenti= new String[]{"cmd.exe","","/C",pg_dumpExe+" -h "+hostDB+" -p "+phDB+" -U "+nomeUserDB+" -F c -b -f \"" +fileLocale+"\" "+nomeDb};
    	}
    	else {
    		tmpDir="/tmp";
    		argomenti= new String[]{"/bin/bash","-c",pg_dumpExe+" -h "+hostDB+" -p "+phDB+" -U "+nomeUserDB+" -F c -b -f \"" +fileLocale+"\" "+nomeDb};
    	}

    	try{    			
    		ProcessBuilder pb = new ProcessBuilder(argomenti);
    		pb.environment();
    		pb.directory(new File(tmpDir));
    		Process p3 = pb.start();
    		p3.waitFor();
    		UtilIo.ErrorLog("Database di lavoro salvato. ", percorsoDefault);

    	} catch(Exception e) { 
    		UtilIo.ErrorLog(e.toString(),percorsoDefault); 
    		ret="Errore: non è stato possibile salvare il database di lavoro.";  
    		UtilIo.ErrorLog(ret,percorsoDefault); 
    	} 
    	return(ret);
    }
    
    
	/**
	 * True when information_schema.columns lists the column in that schema and table. Any
	 * exception gives false.
	 */
	public static boolean controllaEsistenzaColonna(Connection connessione, String schema, String tabella, String colonna) {
		boolean ret=false;
		String sqlString = " select count(*) as conteggio from information_schema.columns " +
		" where table_schema=? and table_name=? and column_name =? ";
		try{
			PreparedStatement sql = connessione.prepareStatement(sqlString);
			sql.setString(1, schema);
			sql.setString(2, tabella);
			sql.setString(3, colonna);
			ResultSet rs = sql.executeQuery();
			rs.next();
			if(rs.getInt("conteggio")>0) ret=true;
			rs.close();
		} catch(Exception e) { 
		} 
		
		return ret;
	}

	/**
	 * Counts rows in information_schema.columns, so a table is reported only if at least one of
	 * its columns is visible there. Any exception gives false.
	 */
	public static boolean controllaEsistenzaTabella(Connection connessione, String schema, String tabella) {
		boolean ret=false;
		String sqlString = " select count(*) as conteggio from information_schema.columns " +
		" where table_schema=? and table_name=?  ";
		try{
			PreparedStatement sql = connessione.prepareStatement(sqlString);
			sql.setString(1, schema);
			sql.setString(2, tabella);
			ResultSet rs = sql.executeQuery();
			rs.next();
			if(rs.getInt("conteggio")>0) ret=true;
			rs.close();
		} catch(Exception e) { 
		} 
		
		return ret;
	}
    
    
}
