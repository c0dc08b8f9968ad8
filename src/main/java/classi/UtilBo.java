package classi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;

public class UtilBo {

	/**
	 * Runs the whole update: reads the parameters, and for a local database backs it up,
	 * optionally restores the reference database, and synchronises the schema. It then replaces
	 * the application files. Returns null or "" on success and an error text otherwise.
	 */
	public static String aggiorna(boolean aggiorna, boolean showlog)
	{
		String ret = null;
		Connection connessioneDestinazione = null;

		/*** il database su cui lavoro */

		String hostDB = "";
		String phDB = "5432";
		String pwDbOrigine = "";
		String nomeUserDB = "";
		String dbRiferimento = "";
		String dbCorrente = "";
		String percorsoDefault = "";
		String tmpDir = "";
		String doRestore = "";
		String pathRootApp = "";
		String pathRootAppUpdate = "";
		String pathRootAppOld = "";
		String versioneAttuale = "";
		boolean databaseLocale = false;

		try
		{

			/** argomenti per comandi esterni */
			String[] argomenti = null;
			/** Elementi di comandi esterni */
			ArrayList<String> argomentiArrList = new ArrayList<String>();
			/** nome/path comandi esterni e variabili particolari */
			ArrayList<String> nomePathsArgs = new ArrayList<String>();

			/*** recupero i parametri utilizzati per fare l'aggiornamento */
			String pathVersione = UtilIo.getJarFolderName() + File.separator
					+ "gbofficeUpdate.config";

			ret = UtilIo.leggePathsArgs(pathVersione, nomePathsArgs,
					argomentiArrList);

			if (ret != null)
				return ret;

			/** 0 versione attuale */
			versioneAttuale = nomePathsArgs.get(0);
			/** 1 se fare o no il restore del database /RESTORE/ */
			doRestore = nomePathsArgs.get(1);
			/** 2 nome del db di riferimento */
			dbRiferimento = nomePathsArgs.get(2);
			/** 3 path dove salvare le copie */
			tmpDir = nomePathsArgs.get(3);
			/** 4 path dove si trova l'applicazione corrente */
			pathRootApp = nomePathsArgs.get(4);
			/** 5 path dove si trova la nuova versione */
			pathRootAppUpdate = nomePathsArgs.get(5);
			/** 6 path dove salvare la vecchia versione */
			pathRootAppOld = nomePathsArgs.get(6);
			/** 7 path del file di log e del file di appoggio per il restore */
			percorsoDefault = nomePathsArgs.get(7);

			/***
			 * recupero i parametri per collegarmi al database dell'applicazione
			 */

			ArrayList<String> nomePass = new ArrayList<String>();

			ret = leggeConfig(pathRootApp, pathRootAppUpdate, percorsoDefault, nomePass);

			if (ret != null)
				return ret;

			dbCorrente = nomePass.get(0);
			nomeUserDB = nomePass.get(1);
			pwDbOrigine = nomePass.get(2);
			hostDB = nomePass.get(3).trim();
			phDB = nomePass.get(4).trim();

			databaseLocale = checkLocalDatabase(hostDB);

			//
			// Aggiorno user, host e port nella parte finale del backup
			//
			String lastArg = argomentiArrList.get(argomentiArrList.size() - 1);
			// The replacements match only the exact tokens with a space on each side, such as " -U
			// postgres ". A template written differently keeps its original user, host and port.
			lastArg = lastArg.replace(" -U postgres ", " -U " + nomeUserDB + " ");
			lastArg = lastArg.replace(" -h localhost ", " -h " + hostDB + " ");
			lastArg = lastArg.replace(" -p 5432 ", " -p " + phDB + " ");
			argomentiArrList.remove(argomentiArrList.size() - 1);
			argomentiArrList.add(lastArg);

			/** conversione in array di argomenti */

			argomenti = new String[argomentiArrList.size()];

			for (int i = 0; i < argomentiArrList.size(); i++)

				argomenti[i] = argomentiArrList.get(i);
			
			
			// provo a determinare la versione di partenza
			String versionePartenza;
			
			// This first connection only reads the starting version. On any failure the version
			// stays null, so the move of obsolete files is skipped, but the update itself
			// continues.
			try
			{
				connessioneDestinazione = DriverManager
						.getConnection("jdbc:postgresql://" + hostDB + ":" + phDB + "/"
								+ dbCorrente, nomeUserDB, pwDbOrigine);
				
				versionePartenza = DbRowsBoUpdate
						.reperisciVersione(connessioneDestinazione);
				
				connessioneDestinazione.close();
			}
			catch (Exception e)
			{
				versionePartenza = null;
				UtilIo.ErrorLog("Errore nella determinazione della versione del database " + hostDB + ":" + 
						phDB + "/" + dbCorrente, percorsoDefault);
				if(!databaseLocale)					
					UtilIo.ErrorLog("Database non locale, i file verranno aggiornati ", percorsoDefault);
			}

			
			// Starts as "" so the check below works when the database is not local and none of the
			// database steps run. A non-local database therefore goes straight to the file update.
			ret = "";
			
			// The backup, encoding check, restore and schema comparison run only on a database
			// found to be on this machine, because they need the pgpass file and local tools.
			if ( databaseLocale) {
				
				/** compilo questo file per backup e restore */

				ret = UtilPg.compilaPgPass(hostDB, phDB, nomeUserDB, pwDbOrigine,
						percorsoDefault);
				if (ret != null)
					return ret;

				/*** eseguo il backup del database prima di ogni modifica */

				UtilPg.doBackup(dbCorrente, percorsoDefault, argomenti, hostDB,
						phDB, nomeUserDB);
	
				/** connessione al database */

				Class.forName("org.postgresql.Driver");

				connessioneDestinazione = DriverManager
						.getConnection("jdbc:postgresql://" + hostDB + ":" + phDB + "/"
								+ dbCorrente, nomeUserDB, pwDbOrigine);

				/*** nel caso non abbia la codifica giusta, la modifico */
				ret = UtilPg.checkEncoding(connessioneDestinazione, "WIN1252");

				if (ret != null)
					return ret;

				/*** nel caso abbia la codifica giusta, il database di riferimento sostituisce quello
				 * dell'utente ****/
				/**
				 * ATTENZIONE *** !!! SE Database di riferimento nuovo, distrugge il database che stai vedendo !!!! *********
				 */
				if (doRestore.toUpperCase().equals("RESTORE"))
				{

					ret = UtilPg.doRestore(connessioneDestinazione, hostDB, phDB,
							dbRiferimento, "WIN1252", percorsoDefault, nomeUserDB,
							argomenti, tmpDir, pwDbOrigine);

					if (ret != null)
						return ret;
				}

				/*** fine preliminari */

				/*** eseguo l'aggiornamento con il DB EXPLORER */

				UtilIo.ErrorLog("Il Db sta per essere aggiornato ", percorsoDefault);
				DbExplorerParams p = new DbExplorerParams(hostDB + ":" + phDB + "/"
						+ dbRiferimento, nomeUserDB, pwDbOrigine, hostDB + ":" + phDB + "/"
						+ dbCorrente, nomeUserDB, pwDbOrigine);

				p.setUpdateOptions(versioneAttuale, aggiorna, showlog, true, 2, false);

				DBexplorer dbe = new DBexplorer();

				ret = dbe.confrontaDB(p);
				
			}

		 // Only the exact text "Errore" from confrontaDB blocks the file update; any other value,
		 // including "", lets it go ahead.
		 if (!ret.equals("Errore"))
			{
		    if (databaseLocale)
		       UtilIo.ErrorLog("Database di lavoro aggiornato. ", percorsoDefault);


				/*** quindi aggiornamento file */
				// se sono a cavallo di versioni
				if(versionePartenza != null)
					ret = spostaOldFIles(versionePartenza, pathRootApp, pathRootAppUpdate,
							pathRootAppOld, percorsoDefault);

				/***
				 * sostituisco i files nelle varie cartelle
				 */
				ret = aggiornaRoot(pathRootApp, pathRootAppUpdate, pathRootAppOld,
						percorsoDefault);

				if (ret != null)
					return ret;

				UtilIo.ErrorLog("Aggiornamento eseguito correttamente ", percorsoDefault);

			} else
			{

				ret = "Errore nella sincronizzazione del database.";
				UtilIo.ErrorLog(ret, percorsoDefault);
			}

			/** elimino il database di riferimento */

			UtilPg.dropDb(connessioneDestinazione, dbRiferimento, percorsoDefault);

		} catch (Exception e)
		{
			ret = "Errore: " + e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		} finally
		{
			try
			{
				// The connection may still be null if setup failed first; the resulting exception
				// is swallowed here.
				connessioneDestinazione.close();
			} catch (Exception e)
			{
				e.toString();
			}
		}

		return ret;
	}

	/** verifica se il database e' locale */
	public static boolean checkLocalDatabase(String hostDB) {

		boolean databaseLocale = false;

		/*** verifico se il database e' locale */
		try
		{

			// An IPv4 literal is converted into the 4 raw bytes for InetAddress.getByAddress. Any
			// other host form leaves ns.length != 4 and skips this.
			String[] ns = hostDB.split("\\.");
			byte[] cs = new byte[4];

			if (ns.length == 4)
			{

				try
				{

					for (int i = 0; i < ns.length; i++)
					{

						int ottavoBit = 0;
						int n = Integer.valueOf(ns[i]);
						ottavoBit = n >> 7;

						// For values of 128 and above, this builds the negative byte by hand.
						// Example: 192 is "11000000", inverted "00111111", first digit dropped
						// "0111111" = 63, then -(1+63) = -64, which is the byte for 192.
						if (ottavoBit == 1)
						{
							String bitsStr = Integer.toBinaryString(n);
							String bitsStrRev = bitsStr.replace("0", "x");
							bitsStrRev = bitsStrRev.replace("1", "0");
							bitsStrRev = bitsStrRev.replace("x", "1");
							bitsStrRev = bitsStrRev.substring(1);
							cs[i] = (byte) (-1 * (1 + Integer.parseInt(bitsStrRev, 2)));
						} else
						{
							cs[i] = (byte) n;
						}

					}

				} catch (Exception e)
				{

				}

			}

			/*** verifico se e' un indirizzo di localhost */
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			while (ni.hasMoreElements())
			{

				NetworkInterface niTmp = ni.nextElement();

				// The host text is checked both as an interface name and as a resolved address, so
				// either form marks the database as local.
				if (niTmp.equals(NetworkInterface.getByName(hostDB)))
					databaseLocale = true;

				if (niTmp.equals(NetworkInterface.getByInetAddress(InetAddress
						.getByName(hostDB))))
					databaseLocale = true;

				if (ns.length == 4)

					try
					{

						if (niTmp.equals(NetworkInterface.getByInetAddress(InetAddress
								.getByAddress(cs))))
							databaseLocale = true;

					} catch (Exception e)
					{
						// mantiene il valore di prima
						e.toString();
					}

			}

			// These literals count as local even if no interface matched. An exception in the loop
			// above skips this check and returns whatever had been found so far.
			if (hostDB.toLowerCase().equals("localhost") || hostDB.equals("127.0.0.1"))
				databaseLocale = true;

		} catch (Exception e)
		{

		}

		return databaseLocale;
	}
	

	private static String spostaOldFIles(String versionePartenza, String pathRootApp,
			String pathRootAppUpdate, String pathRootAppOld, String percorsoDefault) {

		String ret = null;

		// Each test is independent, so one starting version can trigger several cleanups in this
		// order. ret keeps only the result of the last one that ran.
		if (versionePartenza.compareTo("0504020") < 0)
		{
			// Every cleanup uses the fixed folder aggiornamenti/old_copie under the application
			// root, not the pathRootAppOld passed in.
			pathRootAppOld = pathRootApp + File.separator + "aggiornamenti"
					+ File.separator + "old_copie";

			File f1 = new File(pathRootAppOld);

			if (!f1.exists())
				f1.mkdir();

			ret = spostaOldFIles_0504020(pathRootApp, pathRootAppOld, percorsoDefault);
		}

		if (versionePartenza.compareTo("0505000") < 0)
		{
			pathRootAppOld = pathRootApp + File.separator + "aggiornamenti"
					+ File.separator + "old_copie";

			File f1 = new File(pathRootAppOld);

			if (!f1.exists())
				f1.mkdir();

			ret = spostaOldFIles_0505000(pathRootApp, pathRootAppOld, percorsoDefault);
		}
		
		if (versionePartenza.compareTo("0506000") < 0)
		{
			pathRootAppOld = pathRootApp + File.separator + "aggiornamenti"
					+ File.separator + "old_copie";

			File f1 = new File(pathRootAppOld);

			if (!f1.exists())
				f1.mkdir();

			ret = spostaOldFIles_0506000(pathRootApp, pathRootAppOld, percorsoDefault);
		}
		
		if (versionePartenza.compareTo("0506002") < 0)
		{
			pathRootAppOld = pathRootApp + File.separator + "aggiornamenti"
					+ File.separator + "old_copie";

			File f1 = new File(pathRootAppOld);

			if (!f1.exists())
				f1.mkdir();

			ret = cancellaVecchieFoto_0506002(pathRootApp, pathRootAppOld, percorsoDefault);
		}
		

		return ret;
	}

	/***
	 * questa serve se sono partito da una versione inferiore alla
	 * 0504020
	 */
	private static String spostaOldFIles_0504020(String pathRootApp, String pathRootAppOld,
			String percorsoDefault) {

		String ret = null;

		boolean renameRes = true;

		try
		{

			// spostare i file di vecchia versione nella cartella
			// "old_copie"

			// vecchi file non più utilizzati
			UtilIo.fileMove(pathRootApp + File.separator + "CasseGalaxy.exe",
					pathRootAppOld + File.separator + "CasseGalaxy.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "CasseSuperPos.exe",
					pathRootAppOld + File.separator + "CasseSuperPos.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "CompletaRigheCarichi.exe",
					pathRootAppOld + File.separator + "CompletaRigheCarichi.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "GBO.bmp",
					pathRootAppOld + File.separator + "GBO.bmp", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "GBO.ICO",
					pathRootAppOld + File.separator + "GBO.ICO", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "LeggiVer.txt",
					pathRootAppOld + File.separator + "LeggiVer.txt", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "MOVFL.FOD",
					pathRootAppOld + File.separator + "MOVFL.FOD", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "SAD400.BMP",
					pathRootAppOld + File.separator + "SAD400.BMP", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "SBLOCCO.BAT",
					pathRootAppOld + File.separator + "SBLOCCO.BAT", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "TERMI.BAT",
					pathRootAppOld + File.separator + "TERMI.BAT", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "VenditeIn.exe",
					pathRootAppOld + File.separator + "VenditeIn.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "PROCFATT"
					+ File.separator + "FATTGLX.BAT", pathRootAppOld
					+ File.separator + "FATTGLX.BAT", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "PROCFATT"
					+ File.separator + "FATTSUP.BAT", pathRootAppOld
					+ File.separator + "FATTSUP.BAT", percorsoDefault);
			// The whole PROCFATT folder is removed only after its two batch files have been moved
			// out.
			File oldProcfatt = new File(pathRootApp + File.separator + "PROCFATT");
			UtilIo.deleteDirectory(oldProcfatt);

		} catch (Exception e)
		{
			ret = e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		}

		return ret;
	}
	
	
	
	
	/*** questa serve se sono partito da una versione inferiore alla
	 * 0505000 */
	private static String spostaOldFIles_0505000(String pathRootApp, String pathRootAppOld,
			String percorsoDefault) {

		String ret = null;

		boolean renameRes = true;

		try
		{

			// spostare i file di vecchia versione nella cartella
			// "old_copie"

			// vecchi exe non più utilizzati
			UtilIo.fileMove(pathRootApp + File.separator + "LstExec.exe",
					pathRootAppOld + File.separator + "LstExec.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "SincPNC.exe",
					pathRootAppOld + File.separator + "SincPNC.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "InoltroAutomatico.exe",
					pathRootAppOld + File.separator + "InoltroAutomatico.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "GBO_PNFUT.exe",
					pathRootAppOld + File.separator + "GBO_PNFUT.exe", percorsoDefault);


		} catch (Exception e)
		{
			ret = e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		}

		return ret;
	}
	
	/*** questa serve se sono partito da una versione inferiore alla
	 * 0506000 */
	private static String spostaOldFIles_0506000(String pathRootApp, String pathRootAppOld,
			String percorsoDefault) {

		String ret = null;

		boolean renameRes = true;

		try
		{

			// spostare i file di vecchia versione nella cartella
			// "old_copie"

			// vecchi file non più utilizzati
			UtilIo.fileMove(pathRootApp + File.separator + "Download.exe",
					pathRootAppOld + File.separator + "Download.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "GboFacyng.exe",
					pathRootAppOld + File.separator + "GboFacyng.exe", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "JZip.jar",
					pathRootAppOld + File.separator + "JZip.jar", percorsoDefault);
			UtilIo.fileMove(pathRootApp + File.separator + "Licenza.exe",
					pathRootAppOld + File.separator + "Licenza.exe", percorsoDefault);


		} catch (Exception e)
		{
			ret = e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		}

		return ret;
	}
	
	/*** questa serve se sono partito da una versione inferiore alla
	 * 0506002 */
	private static String cancellaVecchieFoto_0506002(String pathRootApp, String pathRootAppOld,
			String percorsoDefault) {

		String ret = null;

		boolean renameRes = true;

		try
		{

			// The FOTO folder is deleted outright, not moved into old_copie.
			UtilIo.deleteDirectory(new File(pathRootApp + File.separator
					+ "FOTO"));


		} catch (Exception e)
		{
			ret = e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		}

		return ret;
	}
	

	private static String aggiornaRoot(String pathRootApp, String pathRootAppUpdate,
			String pathRootAppOld, String percorsoDefault) {

		String ret = null;
		String ret0 = null;
		String ret1 = null;
		String ret2 = null;
		String ret3 = null;
		String ret4 = null;
		String ret5 = null;
		String ret6 = null;
		String ret7 = null;

		try
		{

			/*** creo la cartella aggiornamenti con sottocartelle */
			File f1 = new File(pathRootAppOld);
			// The folders are created first so each exchange below has an existing target. The
			// old-copies folder is then emptied, so it only ever holds the previous version.
			if (!f1.exists())
				f1.mkdir();

			File f2 = new File(pathRootApp + File.separator + "PROC");
			if (!f2.exists())
				f2.mkdir();

			File f3 = new File(pathRootApp + File.separator + "PROCPOS");
			if (!f3.exists())
				f3.mkdir();

			File flib = new File(pathRootApp + File.separator + "lib");
			if (!flib.exists())
				flib.mkdir();

			File f4 = new File(pathRootApp + File.separator + "Term1");
			if (!f4.exists())
				f4.mkdir();

			File f5 = new File(pathRootApp + File.separator + "Term2");
			if (!f5.exists())
				f5.mkdir();

			File f6 = new File(pathRootApp + File.separator + "Term3");
			if (!f6.exists())
				f6.mkdir();

			File f7 = new File(pathRootApp + File.separator + "Term4");
			if (!f7.exists())
				f7.mkdir();
			
			/** pulisco la vecchia directory delle vecchie copie dei files */
			File oldWork = new File(pathRootAppOld);
			UtilIo.deleteDirectory(oldWork);

			/** root: copio il vecchio nella old e il nuovo nel vecchio */
			// false indica esclusione mentre true indica solo copia
			ret0 = UtilIo.filesFolderExchange(false, pathRootApp, pathRootAppUpdate,
					pathRootAppOld, percorsoDefault);

			/** lib: copio il vecchio nella old e il nuovo nel vecchio */
			ret1 = UtilIo.folderExchange(pathRootApp + File.separator + "lib",
					pathRootAppUpdate + File.separator + "lib", pathRootAppOld
							+ File.separator + "lib", percorsoDefault);

			/** PROC: copio il vecchio nella old e il nuovo nel vecchio */
			ret2 = UtilIo.folderExchange(pathRootApp + File.separator + "PROC",
					pathRootAppUpdate + File.separator + "PROC", pathRootAppOld
							+ File.separator + "PROC", percorsoDefault);

			/** PROCPOS: copio il vecchio nella old e il nuovo nel vecchio */
			ret3 = UtilIo.folderExchange(pathRootApp + File.separator + "PROCPOS",
					pathRootAppUpdate + File.separator + "PROCPOS", pathRootAppOld
							+ File.separator + "PROCPOS", percorsoDefault);
			/** Term1: copio il vecchio nella old e il nuovo nel vecchio **/
			ret4 = UtilIo.filesFolderExchange(true, pathRootApp + File.separator + "Term1",
					pathRootAppUpdate + File.separator + "Term1", pathRootAppOld
							+ File.separator + "Term1", percorsoDefault);

			// Term2 to Term4 are all filled from the update's Term1; each keeps its old copies in
			// its own old folder.
			ret5 = UtilIo.filesFolderExchange(true, pathRootApp + File.separator + "Term2",
					pathRootAppUpdate + File.separator + "Term1", pathRootAppOld
							+ File.separator + "Term2", percorsoDefault);

			ret6 = UtilIo.filesFolderExchange(true, pathRootApp + File.separator + "Term3",
					pathRootAppUpdate + File.separator + "Term1", pathRootAppOld
							+ File.separator + "Term3", percorsoDefault);

			ret7 = UtilIo.filesFolderExchange(true, pathRootApp + File.separator + "Term4",
					pathRootAppUpdate + File.separator + "Term1", pathRootAppOld
							+ File.separator + "Term4", percorsoDefault);

			// These checks run in reverse order, so the earliest failing step wins: a root error
			// hides any lib, PROC, PROCPOS or Term error.
			if (ret7 != null)
				ret = ret7;

			if (ret6 != null)
				ret = ret6;

			if (ret5 != null)
				ret = ret5;

			if (ret4 != null)
				ret = ret4;

			if (ret3 != null)
				ret = ret3;

			if (ret2 != null)
				ret = ret2;

			if (ret1 != null)
				ret = ret1;

			if (ret0 != null)
				ret = ret0;

		} catch (Exception e)
		{
			ret = e.toString();
			UtilIo.ErrorLog(ret, percorsoDefault);
		}

		return ret;
	}

	/**
	 * Reads database, user, password, server and port from GBOFFICE.DAT and appends them to
	 * nomePass in that order. Returns an error text if the file cannot be read or the update
	 * folder is missing.
	 */
	private static String leggeConfig(String pathRootApp, String pathRootAppUpdate,
			String percorsoDefault, ArrayList nomePass) {

		String ret = null;
		FileReader frAppConf;
		BufferedReader frBuffAppConf = null;
		String pwDbOrigine = "";
		String nomeUserDB = "";
		String serverDestinazione = "";
		String nomeDB = "";
		String portaDestinazione = "";

		try
		{

			/*** apro il file di configurazione dell'applicazione di partenza */

			File fileAppConf = new File(pathRootApp + File.separator + "GBOFFICE.DAT");

			frAppConf = new FileReader(fileAppConf);
			frBuffAppConf = new BufferedReader(frAppConf);

			String riga = "";

			// Reading stops at the first line that yields both a user and a password, or at end of
			// file. If no line matches, five empty strings are returned.
			while (frBuffAppConf.ready()
					&& (pwDbOrigine.equals("") || nomeUserDB.equals("")))
			{

				riga = frBuffAppConf.readLine();

				// Each key must be followed by a ";", for example
				// "DATABASE=gbo;UID=u;PWD=p;SERVER=h;PORT=5432;". A missing ";" throws, and the
				// caught exception returns the generic error below.
				if (riga.contains("UID=") && riga.contains("PWD="))
				{

					// The offsets 9, 4, 7 and 5 are the lengths of "DATABASE=", "PWD="/"UID=",
					// "SERVER=" and "PORT=".
					nomeDB = riga.substring(9 + riga.indexOf("DATABASE=")).trim();
					nomeDB = nomeDB.substring(0, nomeDB.indexOf(";")).trim();

					pwDbOrigine = riga.substring(4 + riga.indexOf("PWD=")).trim();
					pwDbOrigine = pwDbOrigine.substring(0, pwDbOrigine.indexOf(";"))
							.trim();

					nomeUserDB = riga.substring(4 + riga.indexOf("UID=")).trim();
					nomeUserDB = nomeUserDB.substring(0, nomeUserDB.indexOf(";")).trim();

					serverDestinazione = riga.substring(7 + riga.indexOf("SERVER="))
							.trim();
					serverDestinazione = serverDestinazione.substring(0,
							serverDestinazione.indexOf(";")).trim();

					portaDestinazione = riga.substring(5 + riga.indexOf("PORT="))
							.trim();
					portaDestinazione = portaDestinazione.substring(0,
							portaDestinazione.indexOf(";")).trim();

				}
			}

			frBuffAppConf.close();
			frAppConf.close();

			/** visualizzo i parametri */

			UtilIo.ErrorLog(" utente: " + nomeUserDB + "  pwd: ***", percorsoDefault);

			/** verifico la cartella della nuova versione */

			// nuova versione non trovata
			File rootAppUpdate = new File(pathRootAppUpdate);
			if (!rootAppUpdate.exists())
			{
				ret = "Errore: La nuova versione dell'applicazione non è stata trovata nella cartella di aggiornamento.";
				UtilIo.ErrorLog(ret, percorsoDefault);
				return ret;
			}

		} catch (Exception e)
		{
			try { frBuffAppConf.close(); } catch (Exception e2) { e2.toString(); }
			ret = "Si è verificato un errore nella lettura del file di configurazione dell'applicazione.";
			UtilIo.ErrorLog(ret, percorsoDefault);
			return ret;
		}

		/*** tutto ok, restituiamo i parametri */

		nomePass.add(nomeDB); // 0
		nomePass.add(nomeUserDB); // 1
		nomePass.add(pwDbOrigine); // 2
		nomePass.add(serverDestinazione); // 3
		nomePass.add(portaDestinazione); // 4

		return ret;
	}

}
