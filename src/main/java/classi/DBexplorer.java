/*
 * Compares the schema of an origin PostgreSQL database with a destination one, builds the SQL that
 * brings the destination in line with the origin, and can run that SQL in one transaction.
 * confrontaDB drives the whole run: it opens both connections, works out which application the
 * origin holds, and calls confrontaCoppiaDB. That method runs checkDBObj once per object kind, and
 * checkResultSets and checkResultSetsCross fill three instance lists with objects to drop, create
 * and alter. postCorrezione then reverses the drop list and moves views to the alter list.
 * confrontaDB turns the lists into statement strings, marks statements on ignored tables, merges
 * ADD COLUMN statements and writes everything to the retWriter log, which getLog returns.
 */
package classi;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The drop, create and alter lists and the log are instance fields shared by every method below,
 * so one confrontaDB call on an instance must finish before the next one starts.
 */
public class DBexplorer {
   /**
    * These are the values verificaAppInAggiornamento can return; within this class only TAWEB is
    * tested, and it picks the selector queries, the history script and the authorization row.
    */
   public static final String TAWEB = "TAWEB";
   public static final String MIPAAF = "DEMA";
   public static final String TAWEB4BUSINESS = "TAWEB4BUSINESS";
   public static final String PONZIOQUICKSTOCK = "PONZIOQUICKSTOCK";
	/**
	 * Holds the application kind used for the comparison. It is set through setAppDaAggiornare or
	 * detected on the first confrontaDB call, and any later call on the same instance reuses a
	 * non-blank value.
	 */
	private String appDaAggiornare;    
    /**
     * The three raw lists hold DBOggettoBase objects. Drops are objects present only in the
     * destination, creates are objects present only in the origin (moved to the destination
     * schema), and alters are objects that checkResultSetsCross found alterable.
     */
    private ArrayList sqlDropStatements = new ArrayList();
	private ArrayList sqlCreateStatements = new ArrayList();
	private ArrayList sqlAlterStatements = new ArrayList();
	private StringWriter retWriter = new StringWriter();;	
	
	public StringWriter getLog(){
		return this.retWriter;
	}
	
	/**
	 * Runs the tabelle_storico_like.sql file from the jar folder as a single statement, but only
	 * when the origin is detected as TAWEB. It returns false after logging any exception. The
	 * local appDaAggiornare here hides the field and leaves it unchanged.
	 */
	private boolean aggiornaDbRiferimentoTabelleStorico(String dbOrigine,String userDbOrigine, String pswdDbOrigine){
		boolean esecuzioneOk;
		Connection connessioneOrigine = null;
		try{
			connessioneOrigine = DriverManager.getConnection("jdbc:postgresql://"+dbOrigine, userDbOrigine, pswdDbOrigine);
			String appDaAggiornare = DBexplorer.verificaAppInAggiornamento(connessioneOrigine);
			if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
				String location = UtilIo.getJarFolderName()+File.separator+"tabelle_storico_like.sql";
				String sqlStoricoString=new String(Files.readAllBytes(Paths.get(location)));
				PreparedStatement sql_standard = connessioneOrigine.prepareStatement(sqlStoricoString);
				sql_standard.execute();
				System.out.println("Aggiornate tabelle di storico su taweb riferimento");
				retWriter.append("\n -- Aggiornate tabelle di storico su DB riferimento -- \n\n\n");
			}
			esecuzioneOk=true;
		}catch(Exception ex){
			esecuzioneOk=false;
			System.out.println("Errore nell'aggiornamento tabelle di storico su taweb riferimento");
			retWriter.append("20 !!!!!!  ERRORE in aggiornamento tabelle storico su db riferimento: "+
							ex.toString()+" "+(new Date())+" !!!!!! "+'\n'+'\n'+'\n');
			ex.printStackTrace();
		}finally{
			// If getConnection failed, the connection is still null, and the exception this close
			// throws is swallowed like any other close failure.
			try{ connessioneOrigine.close(); }catch(Exception e){ e.toString(); }
		}
		return esecuzioneOk;
	}

	public String confrontaDB(DbExplorerParams dbePar) {
		
		Connection connessioneOrigine = null;
		Connection connessioneDestinazione = null;
		String ret = "";
		// A fresh log is created for each call, so getLog shows only the latest comparison.
		this.retWriter = new StringWriter();
		this.retWriter.write("");
		
		if(dbePar.getDbOrigine() == null || dbePar.getDbDestinazione() == null){
			return ret;
		}
		
		// The history script runs only when both addresses name taweb_riferimento, and its boolean
		// result is ignored, so the comparison goes ahead even if the script fails.
		if(dbePar.getDbDestinazione().contains("taweb_riferimento") && dbePar.getDbOrigine().contains("taweb_riferimento")){
			aggiornaDbRiferimentoTabelleStorico(dbePar.getDbOrigine(), dbePar.getUserDbOrigine(), dbePar.getPwDbOrigine());
		}
		
		Long inizio = new Date().getTime();
		System.out.println("Start " + inizio);

		try {
			DbRowsUpdate aggRighe;
			// DB_APP_BO selects the DbRowsBoUpdate row updater; any other value selects
			// DbRowsWebUpdate.
			if(dbePar.getDbApp() == DbRowsUpdate.DB_APP_BO){
				aggRighe = new DbRowsBoUpdate();
			} else {
				aggRighe = new DbRowsWebUpdate();
			}

			// These lists survive from earlier calls on the same instance, and
			// checkResultSetsCross only ever appends to them, so they must be emptied here.
			this.sqlCreateStatements.clear();
			this.sqlDropStatements.clear();
			this.sqlAlterStatements.clear();
			
			ArrayList<String> sqlStringSeq = new ArrayList<String>();
			ArrayList<String> sqlStringDrop = new ArrayList<String>();
			ArrayList<String> sqlStringCreate = new ArrayList<String>();
			ArrayList<String> sqlStringAlter = new ArrayList<String>();
			ArrayList<String> sqlStringRighe = new ArrayList<String>();

			// The same session settings are applied to both connections, so string literals are
			// read the same way on each side.
			String sqlInitSett = "set standard_conforming_strings to on; ";
			sqlInitSett += "set client_encoding to 'UTF-8'; ";
			sqlInitSett += "set track_activities to off; ";
			sqlInitSett += "set track_counts to off; ";

			Class.forName("org.postgresql.Driver");
			connessioneOrigine = DriverManager.getConnection("jdbc:postgresql://"+ dbePar.getDbOrigine(), dbePar.getUserDbOrigine(), dbePar.getPwDbOrigine());
			// A value preset through the setter wins over detection; detection runs only for a
			// null or blank value.
			if (this.appDaAggiornare == null || "".equals(this.appDaAggiornare.trim())) {
				this.appDaAggiornare = DBexplorer.verificaAppInAggiornamento(connessioneOrigine);
			}
			PreparedStatement sql_standard = connessioneOrigine.prepareStatement(sqlInitSett);
			sql_standard.execute();

			connessioneDestinazione = DriverManager.getConnection("jdbc:postgresql://"+ dbePar.getDbDestinazione(), dbePar.getUserDbDestinazione(), dbePar.getPwDbDestinazione());
			sql_standard = connessioneDestinazione.prepareStatement(sqlInitSett);
			sql_standard.execute();

			this.retWriter.append("\n---------------------- DATABASE "+ dbePar.getDbDestinazione()+ " "+ (new Date())+ " ----------------------------" + '\n'+ '\n');
			
			//gestione tabelle escluse dall'aggiornamento
			ArrayList<String> ignoreTableList = new ArrayList<String>();
			// The ignore list is filled only when row updating is on; when it is empty,
			// tabellaDaAggiornare never excludes a statement.
			if(dbePar.isAggiornaRighe()){
				aggRighe.ignoraTabelle(connessioneDestinazione, ignoreTableList, appDaAggiornare);
			}
			
			//troviamo le differenze tra gli schemi assegnando in ogni caso al DB in aggiornamento il riferimento
			// An object query that fails leaves that kind of object out of the comparison, and its
			// error goes to the log. (The TAWEB trigger query fails on PostgreSQL 9 and later.)
			this.retWriter.append(confrontaCoppiaDB(connessioneOrigine, connessioneDestinazione, this.appDaAggiornare));

			// Sequence RESTART fixes for the destination go in a separate list, so they run before
			// any drop or create.
			sqlStringSeq.add( controlloSequenzeStart(connessioneDestinazione) );

			// Drops on tables, ALTER TABLE statements and functions are checked against the ignore
			// list. An excluded statement stays in the list, prefixed as an SQL line comment, so
			// it still shows in the log.
			for (int j = 0; j < this.sqlDropStatements.size(); j++) {
				DBOggettoBase dbObjLoc = (DBOggettoBase) this.sqlDropStatements.get(j);
				boolean daApplicare = true;

				if(dbObjLoc.getDropStatement().contains("DROP TABLE")){
					
					daApplicare = daApplicare && tabellaDaAggiornare(dbObjLoc.getDropStatement(), ignoreTableList);
				}		
				if(dbObjLoc.getDropStatement().contains("ALTER TABLE")){
					
					daApplicare = daApplicare && tabellaDaAggiornare(dbObjLoc.getDropStatement(), ignoreTableList);
				}	
				if(dbObjLoc.getDropStatement().contains("DROP FUNCTION")){
					
					daApplicare = daApplicare && tabellaDaAggiornare(dbObjLoc.getDropStatement(), ignoreTableList);
				}
				if(daApplicare){
					sqlStringDrop.add( dbObjLoc.getDropStatement() + '\n');
				} else {
					sqlStringDrop.add( "--(NO DROP) " + dbObjLoc.getDropStatement() + '\n');
				}
			}

			// Here each match overwrites daApplicare instead of combining with it, so for a
			// statement that contains both texts, the function check decides.
			for (int j = 0; j < this.sqlCreateStatements.size(); j++) {
				DBOggettoBase dbObjLoc = (DBOggettoBase) this.sqlCreateStatements.get(j);
				boolean daApplicare = true;

				if(dbObjLoc.getCreateStatement().contains("ALTER TABLE")){
					
					daApplicare = tabellaDaAggiornare(dbObjLoc.getCreateStatement(), ignoreTableList);
				}
				if(dbObjLoc.getCreateStatement().contains("CREATE OR REPLACE FUNCTION")){
					
					daApplicare = tabellaDaAggiornare(dbObjLoc.getCreateStatement(), ignoreTableList);
				}

				if(daApplicare){
					sqlStringCreate.add( dbObjLoc.getCreateStatement() + '\n');
				} else {
					sqlStringCreate.add( "--(NO ALTER) " + dbObjLoc.getCreateStatement() + '\n');
				}
			}

			for (int j = 0; j < this.sqlAlterStatements.size(); j++) {
				DBOggettoBase dbObjLoc = (DBOggettoBase) this.sqlAlterStatements.get(j);
				boolean daApplicare = true;

				// When a column's default changes, the sequence is flagged if this column has the
				// highest sequence maximum among matching alter entries, or if its schema is not a
				// company ("azienda") schema.
				if(dbObjLoc instanceof DBColumn){
					DBColumn col = (DBColumn)dbObjLoc;
					if(col.isCambiaDefault()){
						boolean valoreMassimo = isValoreMassimo(col);
						if(valoreMassimo || !col.getNomeSchema().startsWith("azienda")){
							col.setAggiornaSequenza(true);
						}
					}
				}
				
				if(dbObjLoc.getAlterStatement().contains("ALTER TABLE")){
					
					daApplicare = tabellaDaAggiornare(dbObjLoc.getAlterStatement(), ignoreTableList);
				}
				
				// An object with an empty alter statement is added through its create statement
				// instead.
				if(!dbObjLoc.getAlterStatement().equals("")){
					if(daApplicare){
						sqlStringAlter.add( dbObjLoc.getAlterStatement() + '\n');
					} else {
						sqlStringAlter.add( "--(NO ALTER) " + dbObjLoc.getAlterStatement() + '\n');
					}
				} else {
					sqlStringAlter.add( dbObjLoc.getCreateStatement() + '\n');
				}
			}
			
			if(dbePar.isAggiornaRighe()){
				arrSqlStatementAggRighe(sqlStringRighe, connessioneOrigine, connessioneDestinazione, aggRighe, dbePar, appDaAggiornare);
			}
			
			ArrayList<String> sqlStringCreateRiorganizzate = riorganizzaCreate(sqlStringCreate);

			// The log gets the full statement text before anything runs, so the statements are
			// still visible when execution fails.
			if(dbePar.isShowlog()){
				sqlStatementsTotale(this.retWriter, sqlStringSeq, sqlStringDrop, sqlStringCreateRiorganizzate, sqlStringAlter, sqlStringRighe);
			}

			Long fine= new Date().getTime();
			System.out.println("End analisi "+fine);

			// The lists run in a fixed order: sequence fixes, reversed drops, merged creates,
			// alters (views included), and rows. Each list runs only if the ones before it
			// succeeded. There is one commit when all succeed, otherwise a rollback, and
			// auto-commit is restored in every case.
			if(dbePar.isAggiorna()){
				try{
					boolean retTot = true;
					connessioneDestinazione.setAutoCommit(false);
					retTot &= stmtSqlRighe(connessioneDestinazione, sqlStringSeq);
					if(retTot) retTot &= stmtSqlRighe(connessioneDestinazione, sqlStringDrop);
					if(retTot) retTot &= stmtSqlRighe(connessioneDestinazione, sqlStringCreateRiorganizzate);
					if(retTot) retTot &= stmtSqlRighe(connessioneDestinazione, sqlStringAlter);
					if(retTot) retTot &= stmtSqlRighe(connessioneDestinazione, sqlStringRighe);
					if(retTot){
						connessioneDestinazione.commit();
						this.retWriter.append("\n---------------------- COMMIT --- "+ dbePar.getDbDestinazione()+ " "+ (new Date())+ " --- COMMIT -------------------------" + '\n'+ '\n');
					}else{
						// rollback
						connessioneDestinazione.rollback();
						this.retWriter.append("\n!!!!!!!! ROLLBACK !!! "+ dbePar.getDbDestinazione()+ " "+ (new Date())+ " !!! ROLLBACK !!!" + '\n'+ '\n');
						ret = "Errore";
					}
				}catch(Exception e1){
					connessioneDestinazione.rollback();
					this.retWriter.append(20+ e1.toString() + '\n'+ '\n'+ '\n');
					ret = "Errore";
				}finally{
					connessioneDestinazione.setAutoCommit(true);
				}
			}else{
				this.retWriter.append("\n---------------------- "+ dbePar.getDbDestinazione()+ " "+ (new Date())+ " ----------------------------" + '\n'+ '\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.retWriter.append(e.toString()+" db destinazione : "+dbePar.getDbDestinazione() + '\n');
			ret = "Errore";
		}finally{
			// Either connection may still be null when opening failed; the resulting close
			// exceptions are swallowed.
			try{ connessioneOrigine.close(); }catch(Exception e){ e.toString(); }
			try{ connessioneDestinazione.close(); }catch(Exception e){ e.toString(); }
		}

		return ret;		
	}

	/**
	 * Appends the row-level statements from the updater. When a version string is given, it adds
	 * the version statement at the end, preceded by the authorization statement for TAWEB only.
	 */
	private void arrSqlStatementAggRighe(ArrayList<String> sqlStringRighe, Connection connessioneOrigine, 
			Connection connessioneDestinazione, DbRowsUpdate aggRighe, DbExplorerParams dbePar, String appDaAggiornare) {
		aggRighe.aggiornaTabelle(connessioneOrigine, connessioneDestinazione, sqlStringRighe, appDaAggiornare);
		if(dbePar.getVersioneApp()!=null && !dbePar.getVersioneApp().equals("")){
			if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
				sqlStringRighe.add( aggRighe.aggiornaAutorizzazione(connessioneDestinazione, dbePar.getVersioneApp(), dbePar.isDbHosting())+'\n');
			}
			sqlStringRighe.add( aggRighe.aggiornaVersione(dbePar.getVersioneApp(), dbePar.isDbHosting())+'\n');
		}
	}

	/**
	 * Returns whether col has the largest parsed sequence maximum among alter-list columns with
	 * the same table, column and original schema. Example: entries of 5, 12 and 7 give true for
	 * the column holding 12 and false for the one holding 7. A value that does not parse returns
	 * false.
	 */
	private boolean isValoreMassimo(DBColumn col){
		try{
			int massimo = -1;
			for (int j = 0; j < this.sqlAlterStatements.size(); j++) {
				if(this.sqlAlterStatements.get(j) instanceof DBColumn){
					DBColumn colC = (DBColumn) this.sqlAlterStatements.get(j);
					if(colC.getNomeTabella().equals(col.getNomeTabella()) 
							&& colC.getNomeColonna().equals(col.getNomeColonna())
							&& colC.getNomeSchemaOriginal().equals(col.getNomeSchemaOriginal())){
						int valSeqMax = Integer.parseInt(colC.getValoreSeqMax());
						if(valSeqMax>massimo) massimo = valSeqMax;
					}
				}
			}
			
			if(massimo!=Integer.parseInt(col.getValoreSeqMax())){
				return false;
			} else {
				return true;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	private void sqlStatementsTotale(StringWriter writer, ArrayList<String> sqlString, ArrayList<String> sqlStringDrop, ArrayList<String> sqlStringCreate, ArrayList<String> sqlStringAlter, ArrayList<String> sqlStringRighe ){
		try {
			sqlStatementsParziale(sqlString, writer);
			sqlStatementsParziale(sqlStringDrop, writer);
			sqlStatementsParziale(sqlStringCreate, writer);
			sqlStatementsParziale(sqlStringAlter, writer);
			sqlStatementsParziale(sqlStringRighe, writer);
		} catch (Exception e) {
			this.retWriter.append(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Strings of five characters or fewer, such as an empty sequence result or a bare newline, are
	 * left out; each list ends with a blank line.
	 */
	private void sqlStatementsParziale(ArrayList<String> sqlStringLoc, StringWriter writer) {
		for (String stringStatement : sqlStringLoc) {
			if(stringStatement!=null && stringStatement.length()>5){
				writer.append(stringStatement);
			}
		}
		
		writer.append('\n');
	}

	/**
	 * Runs every string longer than five characters on one Statement and stops at the first
	 * failure, returning false. Statements that already ran stay in the open transaction, which
	 * confrontaDB then rolls back.
	 */
	private boolean stmtSqlRighe(Connection conn, ArrayList<String> sqlString) {
		boolean ret = true;
		int i = 0;
		String stringStatement = "";
		try {
			Statement stmt = conn.createStatement();
			int n = sqlString.size();
			for (i = 0; i < n; i++) {
				stringStatement = sqlString.get(i);
				if(stringStatement!=null && stringStatement.length()>5){
					stmt.execute(stringStatement);
				}
			}
		} catch (Exception e) {
			ret = false;
			this.retWriter.append(e.toString());
			System.out.println("iterazione " +i+" Statement "+stringStatement);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The table is the text from the first dot to the next space, and the schema is the word
	 * before it. Example: "ALTER TABLE azienda1.clienti ADD ..." gives ".clienti" and " azienda1";
	 * the entry "azienda.clienti" matches because both are contains tests. Each entry must contain
	 * a dot.
	 */
	private boolean tabellaDaAggiornare(String sqlStatement, ArrayList<String> ignoreTableList) {
		boolean okDrop = true;
		String tabella_ = sqlStatement.substring(sqlStatement.indexOf("."));
		tabella_ = tabella_.substring(0,tabella_.indexOf(" "));
		String schema_ = sqlStatement.substring(0,sqlStatement.indexOf(tabella_));
		schema_ = schema_.substring(schema_.lastIndexOf(" "));
		for (int k = 0; k < ignoreTableList.size(); k++) {
			if(schema_.contains(ignoreTableList.get(k).substring(0,ignoreTableList.get(k).indexOf(".")))
					&& tabella_.contains( ignoreTableList.get(k).substring(ignoreTableList.get(k).indexOf(".")) ) ){
				okDrop = false;
			} 
		}
		return okDrop;
	}

	/**
	 * The order sets the order of the create and drop lists: sequences, tables (with their
	 * columns), constraints, views, functions, indexes, rules, triggers. Only error text from
	 * checkResultSets reaches the returned string.
	 */
	private String confrontaCoppiaDB(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {
		
		String ret = "";
		
		ret += controlloSequenze(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloDefTabelle(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloConstraint(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloViste(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloDefFunzioni(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloIndici(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloRegole(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		ret += controlloTrigger(connessioneOrigine, connessioneDestinazione, appDaAggiornare);
		
		// sistemazioni
		postCorrezione();
		
		return ret;
	}
	
	/**
	 * Reversing the drop list means objects found last, such as triggers, rules and indexes, are
	 * dropped before the tables and sequences found first.
	 */
	private void postCorrezione(){
		// invertiamo l'ordine delle istruzioni di drop
		ArrayList sqlDropStatements_inv = new ArrayList();
		for (int j = 0; j < this.sqlDropStatements.size(); j++) {
			sqlDropStatements_inv.add(this.sqlDropStatements.get(this.sqlDropStatements.size()-j-1));
			
		}
		this.sqlDropStatements.clear();
		this.sqlDropStatements = sqlDropStatements_inv;
		
		// inserisco create or replace delle viste in Alter statement
		for (int j = 0; j < this.sqlCreateStatements.size(); j++) {
			DBOggettoBase objList = (DBOggettoBase) this.sqlCreateStatements.get(j);
			if (objList.getCreateStatement().startsWith("CREATE OR REPLACE VIEW")) {
				this.sqlAlterStatements.add(objList);
				this.sqlCreateStatements.remove(j);
				j--;
			}
		}
	}

	private String controlloDefTabelle(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {

		String ret = "";
		
		DbTable dbTab = new DbTable();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbTab, appDaAggiornare);
		
		return ret;
	}
	
	@SuppressWarnings("unused")
	private String controlloDefColonne(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {

		String ret = "";
		
		DBColumn dbCol = new DBColumn();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbCol, appDaAggiornare);
		
		return ret;
	}
	
	private String controlloSequenze(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {

		String ret = "";
		
		DbSequence dbSeq = new DbSequence();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbSeq, appDaAggiornare);
		
		return ret;
	}

	private String controlloDefFunzioni(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {

		String ret = "";
		
		DbFunction dbFn = new DbFunction();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbFn, appDaAggiornare);
		
		return ret;
	}

	private String controlloConstraint(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {

		String ret = "";
		
		DbConstraint dbConstr = new DbConstraint();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbConstr, appDaAggiornare);
		
		return ret;
	}
	
	private String controlloViste(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {
		
		String ret = "";
		
		DbView dbVw = new DbView();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbVw, appDaAggiornare);
		
		return ret;
	}

	private String controlloIndici(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {
		
		String ret = "";
		
		DbIndex dbIx = new DbIndex();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbIx, appDaAggiornare);
		
		return ret;
	}

	private String controlloRegole(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {
		
		String ret = "";
		
		DbRule dbRl = new DbRule();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbRl, appDaAggiornare);
		
		return ret;
	}

	private String controlloTrigger(Connection connessioneOrigine, Connection connessioneDestinazione, String appDaAggiornare) {
		
		String ret = "";
		
		DbTrigger dbTr = new DbTrigger();
		ret += checkDBObj(connessioneOrigine, connessioneDestinazione, dbTr, appDaAggiornare);
		
		return ret;
	}
	
	/**
	 * Compares public with public first, then compares the first company schema of the origin with
	 * every company schema of the destination. TAWEB uses getSelectString and every other kind
	 * uses getSelectStringPostgres9. Exceptions here are only printed and never reach the log.
	 */
	private String checkDBObj(Connection connessioneOrigine, Connection connessioneDestinazione, DBOggettoBase dbObj, String appDaAggiornare) {
		
		String ret = "";
		
		/*
		 * Troviamo gli oggetti del database destinazione  (dove viene applicato il riferimento) all'interno degli schemi azienda  
		 */
		
		try {
			String sqlString;
			if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
				sqlString = dbObj.getSelectString("public");
			} else {
				sqlString = dbObj.getSelectStringPostgres9("public");
			}
			ret += checkResultSets(connessioneOrigine, connessioneDestinazione, sqlString, sqlString, "public", "public", dbObj);
			
			String schemaOrigine = dbOrigineSchema(connessioneOrigine);
			ArrayList<String> listaSchemiDest = dbDestinazioneSchemi(connessioneDestinazione);
			
			if(listaSchemiDest.size()>0){
				
				// Cerchiamo le differenze degli schemi destinazione rispetto agli schemi origine 
				String sqlStringOri;
				if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
					sqlStringOri = dbObj.getSelectString(schemaOrigine);
				} else {
					sqlStringOri = dbObj.getSelectStringPostgres9(schemaOrigine);
				}
				for (int i = 0; i < listaSchemiDest.size(); i++) {
					String schemaDest = listaSchemiDest.get(i);
						String sqlStringDest;
						if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
							sqlStringDest = dbObj.getSelectString(schemaDest);
						} else {
							sqlStringDest = dbObj.getSelectStringPostgres9(schemaDest);
						}
						ret += checkResultSets(connessioneOrigine, connessioneDestinazione, sqlStringOri, sqlStringDest, schemaOrigine, schemaDest, dbObj);
				}
				
				
			}
		} catch (Exception e1) {
			e1.toString();
			e1.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Loads both sides into fresh instances of the probe's class, created through its no-argument
	 * constructor. The first cross pass (origin to destination) yields creates and alters, and the
	 * reverse pass yields drops. Any failure is returned as text.
	 */
	private String checkResultSets(Connection connessioneOrigine, Connection connessioneDestinazione, String sqlStringOri,
			String sqlStringDest, String schemaOri, String schemaDest, DBOggettoBase dbObj) {
		
		String ret = "";
		
		try{
			ArrayList<DBOggettoBase> arrOri = new ArrayList<DBOggettoBase>();
			ArrayList<DBOggettoBase> arrDest = new ArrayList<DBOggettoBase>();
			
			PreparedStatement sql = connessioneOrigine.prepareStatement(sqlStringOri, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rsOri = sql.executeQuery();
			while(rsOri.next()){
				DBOggettoBase ogg = (DBOggettoBase) dbObj.getClass().newInstance();
				ogg.setValori(rsOri);
				arrOri.add(ogg);
			}
			rsOri.close();
			
			sql = connessioneDestinazione.prepareStatement(sqlStringDest, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rsDest = sql.executeQuery();
			while(rsDest.next()){
				DBOggettoBase ogg = (DBOggettoBase) dbObj.getClass().newInstance();
				ogg.setValori(rsDest);
				arrDest.add(ogg);
			}
			rsDest.close();
			
			checkResultSetsCross(arrOri, arrDest, this.sqlCreateStatements, dbObj, schemaOri, schemaDest, true);
			checkResultSetsCross(arrDest, arrOri, this.sqlDropStatements, dbObj, schemaOri, schemaDest, false);

			// For each dropped view, every origin view whose name starts with that name minus
			// "_view", but is not that same name, is queued for creation in the dropped view's
			// schema. Example: dropping "ordini_view" requeues "ordini_view2". The whole drop list
			// is scanned, not just this call's additions.
			if(dbObj instanceof DbView){
				for (Object o : this.sqlDropStatements) {
					if(o instanceof DbView){
						for (Object k : arrOri) {
							if(k instanceof DbView){
								if(((DbView)k).getNomeView().startsWith( ((DbView)o).getNomeView().replace("_view", "") ) && !((DbView)k).getNomeView().equals(((DbView)o).getNomeView())){
									((DbView)k).setNomeSchema(((DbView)o).getNomeSchema());
									this.sqlCreateStatements.add(k);
								}
							}
						}
					}
				}
			}
			
			// Each origin table triggers a column comparison by recursion with a DBColumn probe,
			// using the same schema pair.
			if(dbObj instanceof DbTable){
				for (int i = 0; i < arrOri.size(); i++) {
					DBColumn dbCol = new DBColumn(((DbTable)arrOri.get(i)).getNomeTabella());
					sqlStringDest = dbCol.getSelectStringTab(schemaDest);
					sqlStringOri = dbCol.getSelectStringTab(schemaOri);
					ret += checkResultSets(connessioneOrigine, connessioneDestinazione, sqlStringOri, sqlStringDest, schemaOri, schemaDest, dbCol);
				}
			}
			
		}catch(Exception e1){
			ret += e1.toString();
		}
		
		return ret;
	}

	/**
	 * For each object in arrOne, scans arrTwo until an equal or alterable object turns up.
	 * Alterable results are kept only in the origin-to-destination pass, retargeted to the
	 * matching object's schema. Unmatched objects are copied into lista; in that pass they move to
	 * schemaTwo, and in the reverse pass they keep their own schema.
	 */
	private String checkResultSetsCross(ArrayList<DBOggettoBase> arrOne, ArrayList<DBOggettoBase>arrTwo, ArrayList lista, DBOggettoBase parObj, String schemaOne, String schemaTwo, boolean orig2dest) {
		
		String ret = "";
		
		try{
			for (int i = 0; i < arrOne.size(); i++) {
				boolean objTrovato = false;
				boolean objAlterabile = false;
				int j=0;
				while(j<arrTwo.size() && !objTrovato && !objAlterabile){
					if(arrOne.get(i).uguale(arrTwo.get(j))) objTrovato = true;
					if(arrOne.get(i).alterabile(arrTwo.get(j))) objAlterabile = true;
					j++;
				}
				
				if(objAlterabile){
					if(orig2dest){
						DBOggettoBase objList = arrOne.get(i).getCopia();
						//j-1 perchè nel while abbiamo incrementato
						objList.cambiaSchema(arrTwo.get(j-1));
						this.sqlAlterStatements.add(objList);
					}
				} else if (!objTrovato){
					DBOggettoBase objList = arrOne.get(i).getCopia();
					if(orig2dest){
						objList.cambiaSchema(schemaTwo);
					}
					lista.add(objList);
				}
			}	
		}catch(Exception e1){
			ret += e1.toString();
		}
		
		return ret;
	}

	/**
	 * Returns null when the origin has no schema named like azienda%, because getString then fails
	 * on the empty result and the exception is swallowed.
	 */
	private String dbOrigineSchema(Connection connessioneOrigine) {

		String ret = null;
		
		try{
			String sqlString = "select schema_name from information_schema.schemata where schema_name like 'azienda%' limit 1 ";
			PreparedStatement sql = connessioneOrigine.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = sql.executeQuery();
			rs.next();
			ret = rs.getString(1);
		}catch(Exception e1){
			e1.toString();
		}
		
		return ret;
	}

	/**
	 * Counts the rows by moving to the last one, then reads them in order. It returns an empty
	 * list when there are no company schemas or when the query fails.
	 */
	public static ArrayList<String> dbDestinazioneSchemi(Connection connessioneDestinazione) {

		ArrayList lista = new ArrayList();
		
		try{
			String sqlString = "select schema_name from information_schema.schemata where schema_name like 'azienda%' ";
			PreparedStatement sql = connessioneDestinazione.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = sql.executeQuery();
			rs.last();
			int n = rs.getRow();
			rs.beforeFirst();
			for (int i = 0; i < n; i++) {
				rs.next();
				lista.add(rs.getString(1));
			}
		}catch(Exception e1){
			e1.toString();
		}
		
		return lista;
	}
	
	/**
	 * The first query generates one SELECT per base-table column whose default calls nextval.
	 * Example: default "nextval('azienda1.ordini_id_seq'::regclass)" gives sequence ordini_id_seq,
	 * which is compared with coalesce(max(id),1) from azienda1.ordini. The SELECTs are UNIONed,
	 * and each row where last_value is below that maximum yields "RESTART WITH" maximum+1, so 40
	 * against 57 gives 58. Any failure returns an empty string.
	 */
	private String controlloSequenzeStart(Connection connessioneDestinazione) {
		String ret = "";
		//riconoscimento delle tabelle che hanno una sequenza
		String sqlString = "select 'select ''' || s.seq_schema || ''' as schema, sequence_name, last_value, "+
				"( select coalesce(max(' || s.column_name || '),1) from ' || s.seq_schema || '.' || s.table_name || ' ) as massimo "+
				"from ' || s.seq_schema || '.' || replace(seq_name, seq_schema || '.', '')  as sql_query  "+ 
			  " FROM (    SELECT replace(replace( c.column_default, 'nextval(''', ''),'''::regclass)','') as seq_name,    "+
			  "	c.column_default, c.table_schema as seq_schema, c.table_schema , c.column_name, c.table_name    FROM information_schema.columns as c     "+
			  "	JOIN information_schema.tables as t ON c.table_name = t.table_name and c.table_schema = t.table_schema "+
			  " WHERE t.table_type='BASE TABLE' AND c.column_default like 'nextval%' ) s	";
		//riconoscimento delle tabelle dove i valori della sequenza sono maggiori della sequenza
		String sqlStringTop = "select * , case when last_value<massimo then 'ERRORE' else null end as messaggio, "+
				"'ALTER SEQUENCE ' || schema || '.' || sequence_name || ' RESTART WITH ' || massimo+1 || '; ' as alter_seq from ( ";
		try{
			PreparedStatement sql = connessioneDestinazione.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = sql.executeQuery();
			rs.last();
			int n = rs.getRow();
			rs.beforeFirst();
			for (int i = 0; i < n; i++) {
				rs.next();
				sqlStringTop += rs.getString(1);
				if(i<n-1) sqlStringTop+=" UNION ";
			}
			rs.close();
			sqlStringTop += " ) as t where last_value<massimo and massimo>0";
			
			//riconosciamo la sequenza non settata correttamente
			sql = connessioneDestinazione.prepareStatement(sqlStringTop, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = sql.executeQuery();
			rs.last();
			n = rs.getRow();
			rs.beforeFirst();
			for (int i = 0; i < n; i++) {
				rs.next();
				ret += rs.getString("alter_seq")+'\n'; 
			}
			rs.close();
		}catch(Exception e1){
			e1.toString();
		}
		return ret;
	}
	
	@SuppressWarnings("unused")
	private String controlloSequenzeStartNew(Connection connessioneDestinazione) {
		String ret = "";
		String sqlString = "select * from information_schema.sequences  ";
		try{
			PreparedStatement sql = connessioneDestinazione.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = sql.executeQuery();
			while(rs.next()){
				String sqlStringTop = " select last_value from " + rs.getString("sequence_schema") + "." + rs.getString("sequence_name") + " ";
				PreparedStatement sqls = connessioneDestinazione.prepareStatement(sqlStringTop, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rss = sqls.executeQuery();
				if(rss.next()){
					sqlStringTop = "select c.table_schema , c.column_name, c.table_name, c.column_default from information_schema.columns as c " +
							"join information_schema.tables as t on c.table_name = t.table_name and c.table_schema = t.table_schema " +
					"where t.table_schema='" + rs.getString("sequence_schema") + "' and t.table_type='BASE TABLE' and c.column_default like '%" + rs.getString("sequence_name") + "%' ";
					PreparedStatement sqlt = connessioneDestinazione.prepareStatement(sqlStringTop, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					ResultSet rst = sqlt.executeQuery();
					if(rst.next()){
						sqlStringTop = " select coalesce(max( " + rst.getString("column_name") + " ),1) from " + rst.getString("table_schema") + "." + rst.getString("table_name") + " "; 
						PreparedStatement sqlq = connessioneDestinazione.prepareStatement(sqlStringTop, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						ResultSet rsq = sqlq.executeQuery();
						if(rsq.next()){
							long conteggio = rsq.getLong(1);
							if( conteggio > rss.getLong(1)){
								ret += "ALTER SEQUENCE " + rs.getString("sequence_schema") + "." + rs.getString("sequence_name") +
										" RESTART WITH " + (conteggio+1) + " ;"+'\n'; 
							}
						}
						rsq.close();
					}
					rst.close();
				} 
				rss.close();
			}
			rs.close();
		}catch(Exception e1){
			e1.toString();
		}
		return ret;
	}

	/**
	 * Returns the index of the first item that starts with the given prefix, or -1 for a null or
	 * empty list or when nothing matches.
	 */
	private static int findInResult(String sql, final List<String> result) {
		if(result != null && result.size() != 0) {
			for(int i = 0; i < result.size(); i++) {
				final String item = result.get(i);
				if(item.startsWith(sql)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Merges ADD COLUMN statements for the same table into the first one, keeping its position.
	 * Example: "ALTER TABLE s.t ADD COLUMN a int;\n" followed by "...ADD COLUMN b text;\n" becomes
	 * "ALTER TABLE s.t ADD COLUMN a int,\nADD COLUMN b text;\n". The merged item keeps its prefix,
	 * so later ADD COLUMN statements on that table also merge into it.
	 */
	private ArrayList<String> riorganizzaCreate(final List<String> sqlItems) {
		final ArrayList<String> result = new ArrayList<String>();
		if(sqlItems == null) {
			return null;
		}
		for(final String sql : sqlItems) {
			if(sql.startsWith("ALTER TABLE") && sql.contains("ADD COLUMN")) {
				final String istr = sql.substring(0, sql.indexOf("ADD COLUMN"));
				final int posizione = findInResult(istr, result);
				if(posizione >= 0) {
					String sqlItem = result.get(posizione);
					sqlItem = sqlItem.substring(0, sqlItem.lastIndexOf(";"))+",\n"+sql.substring(sql.indexOf("ADD COLUMN"));
					result.remove(posizione);
					result.add(posizione, sqlItem);
				} else {
					result.add(sql);
				}
			} else {
				result.add(sql);
			}
		}
		return result;
	}
	
	public String getAppDaAggiornare() {
		return this.appDaAggiornare;
	}

	/**
	 * A value set here is used by the next confrontaDB instead of detection; a blank value makes
	 * it detect again.
	 */
	public void setAppDaAggiornare(String appDaAggiornare) {
		this.appDaAggiornare = appDaAggiornare;
	}

	/**
	 * Counts three marker tables in public. Only the first present gives TAWEB, only the second
	 * gives MIPAAF, and only the third gives TAWEB4BUSINESS. Any other mix, including none or
	 * several, gives the last constant. A failed query leaves the result as an empty string.
	 */
	public static String verificaAppInAggiornamento(Connection connessioneOrigine){
		String result = "";
		String q = "SELECT " +
			       "   (SELECT COUNT(*) FROM " +
			        "  information_schema.tables " +
			        " WHERE  table_schema = 'public' " +
			        " AND    table_name = 'ta20_prodotti_alcoli')," +
			        "(SELECT COUNT(*) FROM " +
			        "  information_schema.tables " +
			        " WHERE  table_schema = 'public' " +
			        " AND    table_name = 'z_zona_viticola')," +
			        "(SELECT COUNT(*) FROM " +
			        "  information_schema.tables " +
			        " WHERE  table_schema = 'public' " +
			        " AND    table_name = 'fattura_elettronica_body')";
		Statement st = null;
		ResultSet rs = null;
		try{
			st = connessioneOrigine.createStatement();
			rs = st.executeQuery(q);
			if (rs.next()) {
				if(rs.getInt(1)>0 && rs.getInt(2)==0 && rs.getInt(3)==0){
					result = DBexplorer.TAWEB;
				} else if(rs.getInt(1)==0 && rs.getInt(2)>0 && rs.getInt(3)==0) {
					result = DBexplorer.MIPAAF;
				} else if(rs.getInt(1)==0 && rs.getInt(2)==0 && rs.getInt(3)>0) {
					result = DBexplorer.TAWEB4BUSINESS;
				} else {
                                    result = DBexplorer.PONZIOQUICKSTOCK;
                                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {}
			}
			if (st!=null){
				try {
					st.close();
				} catch (SQLException e) {}
			}
		}
		return result;
	}
}
