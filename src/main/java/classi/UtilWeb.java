/*
 * Runs an in-place update of a deployed web application and its PostgreSQL database, driven by a
 * tawebUpdate.config file in the jar folder. aggiorna reads paths and command arguments from that
 * file and database credentials from the deployed app's properties through leggeConfig. It may
 * check update authorization with a licence web service, then backs up the current database,
 * optionally restores a reference database, and synchronizes the schema through DBexplorer. After
 * that it swaps the application folders and moves auxiliary files into place. Each step returns
 * null on success or a message, and aggiorna stops at the first message; the static fields are
 * filled during a run and shared by every caller.
 */
package classi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.postgresql.util.Base64;

public class UtilWeb {
        
    
    /**
     * Static fields: codiceAccisa and numeroPostazione are set by verificaAutAggiornamenti from
     * the soggetto_obb row, numeroVersione and motivoRichiesta are set there too, and newTawebROOT
     * is set by aggiorna to the folder of the new version.
     */
    public static String codiceAccisa;
    public static String numeroVersione;
    public static String numeroPostazione;
    public static String motivoRichiesta;
    public static String newTawebROOT;
    
    /**
     * Passes true for autorizzazioneAggiornamenti, so this form never calls the licence check.
     */
    public static String aggiorna(boolean aggiorna, boolean showlog){
        return aggiorna(aggiorna,showlog,true);
    }

        
    /**
     * Returns null when every step succeeds; otherwise it returns the first step's message, or for
     * the final file steps all of their messages joined together.
     */
    public static String aggiorna(boolean aggiorna, boolean showlog, boolean autorizzazioneAggiornamenti){
        Connection connessioneDestinazione = null;
        String ret = null;
        String hostDB ="";
        String phDB ="5432";
        String pwDbOrigine = "";
        String nomeUserDB = "";
        String dbRiferimento = "";
        String dbCorrente = "";                
        String percorsoDefault = "";
        String tmpDir= "";
        String doRestore ="";
        String pathRootApp = "";
        String pathRootAppUpdate = "";
        String pathRootAppOld = "";
        String versioneAttuale = "";
        String appInAggiornamento = "";
        
        try{
            String argomenti[] = null;
            ArrayList<String> argomentiArrList = new ArrayList<>();
            ArrayList<String> nomePathsArgs = new ArrayList<>();
                        
            String pathVersione = (UtilIo.getJarFolderName()) + File.separator + "tawebUpdate.config";
            
            // leggePathsArgs fills nomePathsArgs with named values and argomentiArrList with
            // command-line arguments; a non-null result is an error message that is returned
            // unchanged.
            ret=UtilIo.leggePathsArgs(pathVersione,nomePathsArgs,argomentiArrList);           
            if(ret != null){           
                return ret;
            }
            // Entries are read by position: 0 version, 1 restore flag, 2 reference database, 3
            // temp folder, 4 deployed app, 5 new app, 6 old app, 7 log folder, 8 app id; fewer
            // than nine throws, and the catch below reports it.
            versioneAttuale = nomePathsArgs.get(0);
            doRestore = nomePathsArgs.get(1); 
            dbRiferimento = nomePathsArgs.get(2);                                    
            tmpDir = nomePathsArgs.get(3);      
            pathRootApp = nomePathsArgs.get(4);
            pathRootAppUpdate = nomePathsArgs.get(5);
            newTawebROOT = pathRootAppUpdate;
            pathRootAppOld = nomePathsArgs.get(6);
            percorsoDefault = nomePathsArgs.get(7);
            appInAggiornamento = nomePathsArgs.get(8);
            
            ArrayList<String> nomePass = new ArrayList<>();
            // leggeConfig appends, in order, database name, user, password, host and port to
            // nomePass, which is why the reads below use indexes 0 to 4.
            ret = leggeConfig(pathRootApp,pathRootAppUpdate,percorsoDefault,nomePass, appInAggiornamento);
            if(ret!=null){
                return ret;
            }
            dbCorrente = nomePass.get(0);
            nomeUserDB = nomePass.get(1);
            
            pwDbOrigine = nomePass.get(2);
            hostDB = nomePass.get(3);
            phDB = nomePass.get(4);
            
            // The last argument is a command template with default user, host and port; e.g. " -h
            // localhost -p 5432 " with host db1 and port 5433 becomes " -h db1 -p 5433 ". The
            // patterns include the surrounding spaces, so only values bounded by spaces are
            // replaced.
            String lastArg=argomentiArrList.get(argomentiArrList.size()-1);
            lastArg = lastArg.replace(" -U postgres ", " -U "+nomeUserDB+" ");
            lastArg = lastArg.replace(" -h localhost ", " -h "+hostDB+" ");
            lastArg = lastArg.replace(" -p 5432 ", " -p "+phDB+" ");
            argomentiArrList.remove(argomentiArrList.size()-1);
            argomentiArrList.add(lastArg);
            UtilIo.ErrorLog("Argomenti: "+argomentiArrList.toString(), percorsoDefault);
           
            // The licence check runs only when the caller did not pre-authorize and the app is not
            // DEMA; a non-null result stops the update before any backup.
            if(!autorizzazioneAggiornamenti && !"DEMA".equals(appInAggiornamento)){                
                ret=verificaAutAggiornamenti(hostDB,phDB,dbCorrente,nomeUserDB,pwDbOrigine,versioneAttuale, percorsoDefault);
                if( ret != null){                
                    return ret;
                }   
            }
            
            
            argomenti = new String[argomentiArrList.size()];           
            for(int i=0; i<argomentiArrList.size();i++){
                argomenti[i]= argomentiArrList.get(i);
            }
                     
            // Runs before the backup, which is given host, port and user but no password.
            ret = UtilPg.compilaPgPass(hostDB, phDB, nomeUserDB, pwDbOrigine, percorsoDefault);
            if(ret !=null){
                return ret;
            }
                        
            // The backup's return value is not checked, so the update continues whatever it
            // reports.
            UtilPg.doBackup(dbCorrente, percorsoDefault, argomenti, hostDB, phDB, nomeUserDB);  
                        
            Class.forName("org.postgresql.Driver");
            connessioneDestinazione = DriverManager.getConnection("jdbc:postgresql://"+hostDB+":"
                        + phDB+"/"+dbCorrente,nomeUserDB,pwDbOrigine);
            
            
            // Restore runs only when the second config entry is RESTORE, in any letter case; it
            // works on the reference database that the comparison below takes as its first source.
            if(doRestore.toUpperCase().equals("RESTORE")){
                ret = UtilPg.doRestore(connessioneDestinazione, hostDB, phDB, dbRiferimento, "UTF8",
                    percorsoDefault, nomeUserDB, argomenti, tmpDir, pwDbOrigine);
                if( ret != null){
                    return ret;
                }
            }
        
            UtilIo.ErrorLog("Il Db sta per essere aggiornato ", percorsoDefault);
            DbExplorerParams p = new DbExplorerParams(hostDB+":"+phDB+"/"+dbRiferimento,nomeUserDB, 
                pwDbOrigine,hostDB+":"+phDB+"/"+dbCorrente, nomeUserDB, pwDbOrigine);
            p.setUpdateOptions(versioneAttuale,aggiorna, showlog, true, 1, false);
            DBexplorer dbe = new DBexplorer();
            dbe.setAppDaAggiornare(appInAggiornamento);
            // Only the exact string "Errore" counts as a failed synchronization; any other result
            // goes on to the file steps.
            ret=dbe.confrontaDB(p); 
            if (!ret.equals("Errore")){
                UtilIo.ErrorLog("Database di lavoro aggiornato. ", percorsoDefault);
                String ret_config = null;
                if("TAWEB".equals(appInAggiornamento)){
                    ret_config = aggiornaConfigTaweb(pathRootAppUpdate, percorsoDefault);
                }
                // Each error found below is appended to the ones before it; "" means none.
                ret = ret_config == null ? "" : ret_config;
                // Swaps the deployed folder with the new one; it must come after the schema update
                // so the new code starts against an updated database.
                String ret_root_war = aggiornaRoot(pathRootApp,pathRootAppUpdate,pathRootAppOld,percorsoDefault,appInAggiornamento);
                if(ret_root_war != null){
                    ret += ret_root_war;
                }
                if("TAWEB".equals(appInAggiornamento)){
                    // The deploy folder is the app path without "ROOT.war", e.g.
                    // C:\srv\deploy\ROOT.war gives C:\srv\deploy\, which keeps its trailing
                    // separator.
                    String ret_bean = installTAWebIS_Bean(percorsoDefault,pathRootApp.replace("ROOT.war", ""));
                    if(ret_bean != null) { ret +=ret_bean;    }
                } else if("DEMA".equals(appInAggiornamento)){
                    String ret_bean = installDemaEjb_Bean(percorsoDefault,pathRootApp.replace("demataweb.war", ""));
                    if(ret_bean != null) { ret +=ret_bean;    }
                }

                if("TAWEB".equals(appInAggiornamento)){
                    String ret_log4J = installLog4JConf(percorsoDefault,pathRootApp.replace("ROOT.war", ""));
                    if(ret_log4J != null) { ret +=ret_log4J;    }
                }

                // Moves taweb_dati from beside the war to the parent of the deploy folder: for
                // C:\srv\deploy\ROOT.war the source is C:\srv\deploy\taweb_dati and the target
                // C:\srv\taweb_dati. A path without "deploy" makes substring throw, which the
                // catch reports. spostaTawebDati returns "" on success, so the append never adds
                // "null".
                ret += spostaTawebDati(pathRootApp.replace("ROOT.war", "taweb_dati").replace("demataweb.war", "taweb_dati"),pathRootApp.substring(0,pathRootApp.indexOf("deploy"))+"taweb_dati", percorsoDefault);
                // Any collected message returns at once, so dropDb is skipped and the reference
                // database remains.
                if( !ret.equals("")){
                    return ret;
                }
                // null is the success signal callers expect, replacing the empty accumulator.
                ret = null;
            }
            else{
                ret = "Errore nella sincronizzazione del database.";  
                UtilIo.ErrorLog(ret, percorsoDefault);
            } 
            // The reference database is dropped after success and after a failed synchronization,
            // but not after any earlier return.
            UtilPg.dropDb(connessioneDestinazione, dbRiferimento, percorsoDefault);
            
        } catch(Exception e){
            // Any exception, including short config lists or a missing "deploy" segment, becomes
            // an "Errore: " message and is logged.
            ret = "Errore: "+e.toString();
            UtilIo.ErrorLog(ret, percorsoDefault);                    
        } finally {
            try{            
                // If a return happened before the connection was opened, the variable is still
                // null; the resulting exception lands in this catch and is only logged, leaving
                // ret as it was.
                connessioneDestinazione.close();
            } catch( Exception e ){
                e.toString();                
                try {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace( new PrintWriter( errors ) );
                    UtilIo.ErrorLog("Catch 0: "+ errors.toString(), percorsoDefault);
                } catch (Exception ex) {                    
                    UtilIo.ErrorLog("Catch 0: "+ ex.toString(), percorsoDefault);
                }                
            }
        }       
        return ret;          
    }
    
    
    
    public String getCodiceAccisa() {
        return codiceAccisa;
    }

    /**
     * Writes the shared static field, so the value is visible to every instance and to the static
     * methods.
     */
    public void setCodiceAccisa(String codiceAccisa) {
        UtilWeb.codiceAccisa = codiceAccisa;
    }
    
    
  
     /**
      * Opens its own connection and takes the first row of dati_aggiuntivi_causali_movimentazione
      * joined with azienda to find a schema and soggetto. It then reads cod_accisa and
      * progress_sede from that schema's soggetto_obb, asks the licence service with them and the
      * version, and compares the answer with a locally computed value. It returns null when
      * allowed and "ERRORE_NON_ABILITATO_AGGIORNAMENTI" otherwise.
      */
     protected static String verificaAutAggiornamenti(String hostDB, String phDB, String dbCorrente, 
             String nomeUserDB,String pwDbOrigine,String versioneCorrente, String percorsoDefault) {
     
                
        String res = null;

        Connection connessioneDB = null;          
        try{
            Class.forName("org.postgresql.Driver");
            connessioneDB = DriverManager.getConnection("jdbc:postgresql://" + hostDB + ":" + phDB + "/" + dbCorrente, nomeUserDB, pwDbOrigine); 
            UtilIo.ErrorLog("Connessione effettuata", percorsoDefault);
            String sqlString = "select dacm.*, a.nome_schema from dati_aggiuntivi_causali_movimentazione as dacm join azienda as a on dacm.azienda=a.azienda";            
            
            UtilIo.ErrorLog("Query: "+sqlString, percorsoDefault);
            PreparedStatement sql= connessioneDB.prepareStatement(sqlString,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);            
            ResultSet rs = sql.executeQuery();
            // Only the first row matters; an empty table returns null, so the update is allowed
            // with no service call.
            if (rs.next())
            {
                numeroVersione= versioneCorrente;
                
                // The query text is built from the first row's schema name and soggetto; the
                // filter skips rows whose stato is 'A' but keeps those where it is null.
                sqlString = "select * from "+rs.getString("nome_schema")+".soggetto_obb"+
                    " where soggetto= "+rs.getInt("soggetto")+
                    " and (stato != 'A' or stato is null)";
                sql= connessioneDB.prepareStatement(sqlString,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
               
                rs = sql.executeQuery();
                // With no matching row, codiceAccisa and numeroPostazione keep whatever values the
                // static fields already held.
                if (rs.next())
                {
                    codiceAccisa = rs.getString("cod_accisa");                    
                    numeroPostazione =  rs.getString("progress_sede");
                }
                rs.close();
                motivoRichiesta = "Non è stato possibile verificare l'abilitazione all'aggiornamento";

                EstensioneCausaliMovimentazione e = new EstensioneCausaliMovimentazione();
                e.setCodiceAccisa(codiceAccisa);
                e.setPostazione(numeroPostazione);
                LicenzeWebService_Service lws = new LicenzeWebService_Service();
            
                String valore_Server = lws.getLicenzeWebServiceWsPort().verificaTawebUpdate(codiceAccisa, numeroPostazione, versioneCorrente);
                // The local value is computed from characters 8 to 12 of codiceAccisa, so the code
                // must be at least 13 characters long, and both strings need at least 5; shorter
                // or null values throw and end in the refusal below.
                String valore_locale = e.calcolaTotale(codiceAccisa.substring(8, 13));
                    // Only the first five characters of the local and server values are compared.
                    if(valore_locale.substring(0, 5).equals(valore_Server.substring(0, 5))) {
                        res= null;
                    } 
                    else
                    {
                        res = "ERRORE_NON_ABILITATO_AGGIORNAMENTI";
                    }
            }
            else
            {
                res= null;                
            }   
        } catch(Exception e){
            // Every failure here, whether database, service or string length, is logged with its
            // stack trace and treated as a refusal, not as permission.
            StringWriter errors = new StringWriter();
            e.printStackTrace( new PrintWriter( errors ) );
            UtilIo.ErrorLog("Catch: "+ errors.toString(), percorsoDefault);
            res = "ERRORE_NON_ABILITATO_AGGIORNAMENTI";
        }
        return res;             
    }
     
     
      /**
       * Returns "" rather than null on success, so aggiorna can append the result directly.
       */
      private static String spostaTawebDati(String pathTawebDatiOld, String pathTawebDatiNew, String percorsoDefault) {
         String ret="";
         String errore ="Il database Taweb è stato aggiornato ma si è verificato un errore "
                 + "nell'aggiornameto della parte dati. Chiudere tutte le cartelle aperte e ripetere l'aggiornamento.";
         boolean renameRes = true;
         try{
            //Sposta la cartella taweb_dati nella nuova posizione, se non esiste gia'
          
            File tawebDati = new File(pathTawebDatiNew);
            File tawebDatiOld = new File(pathTawebDatiOld);
            // Renames only when the old folder exists and the new one does not; if the target
            // already exists, the old folder is left as is and the result is still success.
            if(tawebDatiOld.exists() && !tawebDati.exists()){
                // renameTo reports failure by returning false rather than throwing, which the
                // check below turns into the error message.
                renameRes = renameRes && tawebDatiOld.renameTo(tawebDati);
            }
            if(renameRes){
                ret="";
            } else ret=errore;
         } catch(Exception e){ ret=errore; UtilIo.ErrorLog(ret, percorsoDefault);}
         return ret;
     }
     
    /**
     * Deletes the server's compiled work folder for the app type, then lets folderExchange swap
     * the deployed, new and old folders. For TAWEB it then passes the taweb_config.properties
     * paths in the app and old folders to fileExchange. The result is folderExchange's result, and
     * any exception becomes its text.
     */
    private static String aggiornaRoot(String pathRootApp,String pathRootAppUpdate,String pathRootAppOld, String percorsoDefault, String appInAggiornamento){
        
        String ret = null;
        File oldWork=null;
        
        try{
            if("TAWEB".equals(appInAggiornamento)){
                // The work folder is addressed with backslashes, two levels above the war path.
                oldWork = new File(pathRootApp+"\\..\\..\\work\\jboss.web\\localhost");
            }
            else if("DEMA".equals(appInAggiornamento)){
                oldWork = new File(pathRootApp+"\\..\\..\\tmp\\work\\jboss.web");
            }
            UtilIo.deleteDirectory(oldWork);
                        
            ret =  UtilIo.folderExchange(pathRootApp, pathRootAppUpdate, pathRootAppOld, percorsoDefault);
            if("TAWEB".equals(appInAggiornamento)){
                // This runs after the folder exchange, so it acts on the folders as they stand
                // after the swap; its own result is not kept.
                UtilIo.fileExchange(pathRootApp+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"taweb_config.properties", 
                    pathRootAppOld+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"taweb_config.properties", percorsoDefault);
            }
            else if("DEMA".equals(appInAggiornamento)){

            }
        }
        catch(Exception e){           
               ret = e.toString();
               UtilIo.ErrorLog(ret, percorsoDefault);
        }
        return ret;
    }
    
    
    /**
     * Moves war-deployers-jboss-beans.xml from the new version folder into the server's deployer
     * configuration, located relative to percorsoDefault. The old file is deleted first so the
     * rename has a free target. The default message is returned only when the rename fails while
     * the source still exists.
     */
    protected static String aggiornaConfigTaweb(String pathRootAppUpdate, String percorsoDefault) {
        String ret = "Errore copia del file war-deployers-jboss-beans.xml";
        try{
            File srcFileConfig = new File(pathRootAppUpdate+"\\war-deployers-jboss-beans.xml");
            File dstFileConfig = new File(percorsoDefault+"\\..\\server\\taweb\\deployers\\jbossweb.deployer\\META-INF\\war-deployers-jboss-beans.xml");  
            if(dstFileConfig.exists()) dstFileConfig.delete();
            // A new version without the file has nothing to install.
            if(srcFileConfig.renameTo(dstFileConfig) || !srcFileConfig.exists()) {
                return null;
            }
        } catch(Exception e){           
               ret = e.toString();
               UtilIo.ErrorLog(ret, percorsoDefault);
        }        
        return ret;
    }
    
    /**
     * Moves TAWebIS.jar from the update folder into the deploy folder, deleting any existing copy
     * first so the rename has a free target.
     */
    protected static String installTAWebIS_Bean(String percorsoAggiornamenti, String percorsoDeploy){
        String ret = "Impossibile installare il modulo di integrazione TAWebIS";
        try{
            File src = new File(percorsoAggiornamenti+"\\TAWebIS.jar");
            File dst = new File(percorsoDeploy+"\\TAWebIS.jar");
            if(dst.exists()) dst.delete();
            // Failure means the rename failed and the source is still there; a missing source
            // counts as nothing to install and returns null.
            if(!src.renameTo(dst) && src.exists()) return ret;
            return null;
        }
        catch (Exception e) {
            return ret;
        }
    }
    
    /**
     * Same pattern as installTAWebIS_Bean, for DemaEjb.jar.
     */
    protected static String installDemaEjb_Bean(String percorsoAggiornamenti, String percorsoDeploy){
        String ret = "Impossibile installare il modulo di integrazione DemaEjb";
        try{
            File src = new File(percorsoAggiornamenti+"\\DemaEjb.jar");
            File dst = new File(percorsoDeploy+"\\DemaEjb.jar");
            if(dst.exists()) dst.delete();
            if(!src.renameTo(dst) && src.exists()) return ret;
            return null;
        }
        catch (Exception e) {
            return ret;
        }
    }
   
    protected static String installLog4JConf(String percorsoAggiornamenti, String percorsoDeploy){
        String ret = "Impossibile installare il file di configurazione di Log4J";
        try{
            File src = new File(percorsoAggiornamenti+File.separator+"jboss-log4j.xml");
            // Relies on percorsoDeploy ending with a separator, e.g. C:\srv\deploy\ +
            // ..\conf\jboss-log4j.xml points to the conf folder beside deploy.
            File dst = new File(percorsoDeploy+".."+File.separator+"conf"+File.separator+"jboss-log4j.xml");
            if(dst.exists()) dst.delete();
            if(!src.renameTo(dst) && src.exists()) return ret;
            return null;
        }
        catch (Exception e) {
            return ret;
        }
    }
    
    /**
     * Reads host, database, user and password from the deployed app's properties: TAWEB's file is
     * parsed line by line and DEMA's is read through getProperty. It fails when the new version
     * folder is missing. It then splits the port from the host and appends five entries to
     * nomePass. For any other app id the values stay empty, the port is 5432, and the result is
     * null.
     */
    protected static String leggeConfig(String pathRootTaweb, String pathRootTawebUpdate, 
            String percorsoDefault, ArrayList nomePass, String appInAggiornamento){
        String ret = null;
        String pwDbOrigine ="";
        String nomeUserDB ="";
        String hostDB = "";
        String nameDB = "";
        
        if("TAWEB".equals(appInAggiornamento)){
            BufferedReader frBuffTawebConf = null;
            try{
                File fileTawebConf = new File(pathRootTaweb+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"taweb_config.properties");
                FileReader frTawebConf = new FileReader(fileTawebConf);
                frBuffTawebConf = new BufferedReader(frTawebConf);
                String riga = "";
                // Stops at end of file or once all four values are non-empty, so lines after that
                // point, including a later encrypted entry, are never read.
                while(frBuffTawebConf.ready() && (pwDbOrigine.equals("") || nomeUserDB.equals("") || hostDB.equals("") || nameDB.equals(""))){
                    riga = frBuffTawebConf.readLine();
                    // A "password.c" line also matches "password", so it first stores the raw
                    // text, which the next check replaces with the decrypted value; a trailing "#
                    // note" is cut off, e.g. "host = db1:5433 # main" gives "db1:5433".
                    if(riga.startsWith("password")){
                        pwDbOrigine = riga.substring((1+riga.indexOf("="))).trim();
                        if(pwDbOrigine.contains("#"))
                            pwDbOrigine = pwDbOrigine.substring(0,pwDbOrigine.indexOf("#")).trim();
                    }
                    if(riga.startsWith("password.c")){
                        // decriptaDES expects Base64 text; a decryption failure throws and ends in
                        // the configuration-read error below.
                        pwDbOrigine = decriptaDES(riga.substring((1+riga.indexOf("="))).trim());
                    }
                    if(riga.startsWith("username")){
                        nomeUserDB = riga.substring((1+riga.indexOf("="))).trim();
                        if(nomeUserDB.contains("#"))
                            nomeUserDB = nomeUserDB.substring(0,nomeUserDB.indexOf("#")).trim();
                    }
                    if(riga.startsWith("username.c")){
                        nomeUserDB = decriptaDES(riga.substring((1+riga.indexOf("="))).trim());
                    }
                    if(riga.startsWith("host")){
                        hostDB = riga.substring((1+riga.indexOf("="))).trim();
                        if(hostDB.contains("#"))
                            hostDB = hostDB.substring(0,hostDB.indexOf("#")).trim();
                    }
                    if(riga.startsWith("dbname")){
                        nameDB = riga.substring((1+riga.indexOf("="))).trim();
                        if(nameDB.contains("#"))
                            nameDB = nameDB.substring(0,nameDB.indexOf("#")).trim();
                    }
                }
                frBuffTawebConf.close();
                frTawebConf.close();
                // The password is logged only as asterisks.
                UtilIo.ErrorLog("host:"+hostDB+"  utente: "+nomeUserDB+"  pwd: ***", percorsoDefault);
                File rootTawebUpdate = new File(pathRootTawebUpdate);
                if(!rootTawebUpdate.exists()){
                    ret = "Errore: La nuova versione di Taweb non è stata trovata nella cartella di aggiornamento.";
                    UtilIo.ErrorLog(ret, percorsoDefault);
                    return ret;
                }
            } catch(Exception e){
                // If the file could not be opened the reader is still null, and the exception from
                // close is ignored.
                try{ frBuffTawebConf.close(); }catch(Exception e2){ e2.toString(); }
                ret = "Si è verificato un errore nella lettura del file di configurazione di Taweb.";
                UtilIo.ErrorLog(ret, percorsoDefault);
                StringWriter errors = new StringWriter();
                e.printStackTrace( new PrintWriter( errors ) );
                UtilIo.ErrorLog(errors.toString(), percorsoDefault);
                return ret;
            }
        } else if ("DEMA".equals(appInAggiornamento)){
            try{
                File fileTawebConf = new File(pathRootTaweb+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"config.properties");
                
                // Each call reads the whole file again; a missing key yields null.
                pwDbOrigine = getProperty(fileTawebConf,"jdbc.password","config");
                nomeUserDB = getProperty(fileTawebConf,"jdbc.username","config");                
                hostDB = getProperty(fileTawebConf,"jdbc.host","config");
                nameDB = getProperty(fileTawebConf,"jdbc.nomedb","config");
                UtilIo.ErrorLog("host:"+hostDB+"  utente: "+nomeUserDB+"  pwd: ***", percorsoDefault);
                File rootTawebUpdate = new File(pathRootTawebUpdate);
                if(!rootTawebUpdate.exists()){
                    ret = "Errore: La nuova versione di Taweb non è stata trovata nella cartella di aggiornamento.";
                    UtilIo.ErrorLog(ret, percorsoDefault);
                    return ret;
                }
            } catch(Exception e){
                ret = "Si è verificato un errore nella lettura del file di configurazione di Taweb.";
                UtilIo.ErrorLog(ret, percorsoDefault);
                return ret;
            }
        }
        // The order of these five adds is the order in which aggiorna reads indexes 0 to 4.
        nomePass.add(nameDB);
        nomePass.add(nomeUserDB);
        nomePass.add(pwDbOrigine);
        String nhDB=null;
        String phDB ="5432";
        // "db1:5433" gives host db1 and port 5433; without a colon the port stays 5432.
        if(hostDB.contains(":")){
            nhDB = hostDB.substring(0, hostDB.indexOf(":")).trim();
            phDB = hostDB.substring(hostDB.indexOf(":")+1).trim();
        }
        else nhDB = hostDB;
        nomePass.add(nhDB);
        nomePass.add(phDB);
        return ret;
    }
    
    
    
    
   
     /**
      * Loads fileProp as a properties file and returns the value of key, or null when the key is
      * absent. A missing file throws from the FileInputStream constructor, and the file argument
      * is used only in the error message.
      */
     public static String getProperty(File fileProp, String key, String file) throws Exception {
         
        Properties prop = new Properties();
        String propFileName = file + ".properties";
        InputStream inputStream = new FileInputStream(fileProp);

        if (inputStream != null) {
            prop.load(inputStream);
            inputStream.close();
        } else {
            throw new FileNotFoundException("property file '" + propFileName
                        + "' not found in the classpath");
        }      
        // get the property value
        return prop.getProperty(key);
     }   
  
     
    
    /**
     * The key material is the Base64 decoding of cripta's hex text for a fixed passphrase, and
     * DESKeySpec uses its first 8 bytes. The input is Base64-decoded, decrypted with DES in ECB
     * mode with PKCS5 padding, and returned as UTF-8 text; every failure propagates to the caller.
     */
    public static String decriptaDES(String ss) throws Exception {
        byte[] encodedKey = Base64.decode(cripta("<DES_KEY_PASSPHRASE>"));
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        SecretKey key = skf.generateSecret(new DESKeySpec(encodedKey));
        Cipher dcipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        dcipher.init(Cipher.DECRYPT_MODE, key);
        
        byte[] dec = Base64.decode(ss);
            /*
             * Decrypt the ciphertext using the same key that you used to encrypt
             * the ciphertext
             */

        byte[] utf8 = dcipher.doFinal(dec);
            // Decode using utf-8
        return new String(utf8, "UTF8");
        
    }
    
    /**
     * Returns the MD5 digest of the platform-default bytes of passwd as hex. Each byte is written
     * without zero padding, e.g. 0x0a gives "a" and 0xff gives "ff", so the result has between 16
     * and 32 characters. If MD5 is unavailable, the exception text is returned instead.
     */
    public static String cripta(String passwd) {
        String ret = "";
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] passByte = passwd.getBytes();
            md5.update(passByte);
            byte[] passCifrataByte = md5.digest();            
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<passCifrataByte.length;i++) {
                hexString.append(Integer.toHexString(0xFF & passCifrataByte[i]));
            }
            String passCifrataString = hexString.toString();
            ret = passCifrataString;
        }catch(NoSuchAlgorithmException ex){
            ret = ex.toString();
        }
        return ret;
    } 
    
    
}
