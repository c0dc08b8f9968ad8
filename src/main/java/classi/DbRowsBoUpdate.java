/*
 * Builds a PostgreSQL upgrade script for a destination database, appending its SQL text to the
 * caller's statement list instead of executing it. aggiornaTabelle reads the version of both
 * databases through reperisciVersione, queues row statements for a fixed list of tables through
 * the inherited aggiornaRighe, then appends one block of SQL for each version threshold the
 * destination has not reached. Most blocks are fixed strings. The button-option blocks first query
 * the destination through contaRighe, so their output depends on its current contents.
 * ignoraTabelle uses the same thresholds to name tables that those blocks restructure or drop.
 */
package classi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DbRowsBoUpdate extends DbRowsUpdate {
	/**
	 * Returned by reperisciVersione when the query fails or finds no rows; it sorts below every
	 * threshold tested here, so an unreadable destination receives every version-gated block.
	 */
	private static final String DB_VERSIONE_DEFAULT = "0504001";

	/**
	 * Appends names to the caller's list when the destination is older than the thresholds at
	 * which risistematabEtichette rewrites modelli_stabili and drops testate_modelli (0505013),
	 * and aggiornaOpzioniPulsanti drops opzioni_protezione (0506002); repeated calls append
	 * duplicates.
	 */
	@Override
	public void ignoraTabelle(Connection connessioneDest, ArrayList<String> ignoreTableList, String appDaAggiornare) {
		String versioneDbDestinazione = reperisciVersione(connessioneDest);

		// Versions are fixed-width digit strings, so String.compareTo orders them numerically,
		// e.g. "0504016" < "0505013" because '4' < '5' at the fourth character.
		if (versioneDbDestinazione.compareTo("0505013") < 0) {
			ignoreTableList.add("public.modelli_stabili");
		}
		if (versioneDbDestinazione.compareTo("0505013") < 0) {
			ignoreTableList.add("public.testate_modelli");
		}
		if (versioneDbDestinazione.compareTo("0506002") < 0) {
			ignoreTableList.add("public.opzioni_protezione");
		}
	}

	/**
	 * Always returns null without touching the connection.
	 */
	@Override
	public String aggiornaAutorizzazione(Connection connessioneDest, String versioneAttuale, boolean hosting) {
		return null;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public String aggiornaVersione(String versioneAttuale, boolean hosting) {
		return null;
	}

	/**
	 * Output goes only into stmtRighe; the return value is always null. Example: a destination at
	 * "0505010" skips every block whose threshold is at or below it and receives the 0505012,
	 * 0505013, 0505014, 0506002, 0506004 and 0506005 blocks, in that order.
	 */
	@Override
	public String aggiornaTabelle(Connection connessioneOrigine, Connection connessioneDest, ArrayList<String> stmtRighe, String appDaAggiornare) {
		String versioneDbDestinazione = DB_VERSIONE_DEFAULT;
		ArrayList<DbTableData> listaTabelle = new ArrayList<DbTableData>();

		// The destination's version decides which blocks to add; the origin's version names the
		// versione_database row whose timestamp is refreshed.
		versioneDbDestinazione = reperisciVersione(connessioneDest);
		String versioneDbRiferimento = reperisciVersione(connessioneOrigine);

		// The second argument of tipi_documento is passed through to DbTableData unchanged; row
		// statements are queued in this list's order, ahead of every versioned block.
		listaTabelle.add(new DbTableData("versione_database"));
		listaTabelle.add(new DbTableData("tipi_documento_gruppi"));
		listaTabelle.add(new DbTableData("tipi_documento", "('tipo_documento')"));
		listaTabelle.add(new DbTableData("casse_pos"));
		listaTabelle.add(new DbTableData("stampa_etichette_code"));
		listaTabelle.add(new DbTableData("stampa_etichette_code_gruppi"));
		listaTabelle.add(new DbTableData("province"));

		try {
			for (int i = 0; i < listaTabelle.size(); i++) {
				DbTableData tabella = listaTabelle.get(i);
				aggiornaRighe(tabella, connessioneOrigine, connessioneDest, stmtRighe);
			}

			// reperisciVersione picks the row with the latest dataora_aggiornamento, so stamping
			// the origin's version row (if present) makes it the version read on the next run.
			addStingStatement(stmtRighe, "update versione_database set dataora_aggiornamento=current_timestamp where numero_versione='" + versioneDbRiferimento + "'; " + '\n');

			// SE VERSIONE DB < 0504016
			if (versioneDbDestinazione.compareTo("0504016") < 0) {
				String sqlStatement = aggiornaGruppoInTipoDoc();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB <= 0504017
			if (versioneDbDestinazione.compareTo("0504017") <= 0) {
				String sqlStatement = aggiornaProgrModuloFacing();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505000
			if (versioneDbDestinazione.compareTo("0505000") < 0) {
				String sqlStatement = aggiornaParametriCasse();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505003
			if (versioneDbDestinazione.compareTo("0505003") < 0) {
				String sqlStatement = aggiornaCodNumInCausale();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505004
			if (versioneDbDestinazione.compareTo("0505004") < 0) {
				String sqlStatement = aggiornaCodCodeEtichette();
				addStingStatement(stmtRighe, sqlStatement);
				
				sqlStatement = aggiornaCausaliArticoliNonPresenti();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505005
			if (versioneDbDestinazione.compareTo("0505005") < 0) {
				String sqlStatement = aggiornaCauInoDiffDefault();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505006
			if (versioneDbDestinazione.compareTo("0505006") < 0) {
				String sqlStatement = aggiornaNuoveTabArt();
				addStingStatement(stmtRighe, sqlStatement);
			}
			
			// SE VERSIONE DB < 0505009
			if (versioneDbDestinazione.compareTo("0505009") < 0) {
				String sqlStatement = cancellaSplash12();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505012
			if (versioneDbDestinazione.compareTo("0505012") < 0) {
				String sqlStatement = aggiornaParametriBatch();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505013
			if (versioneDbDestinazione.compareTo("0505013") < 0) {
				String sqlStatement = risistematabEtichette();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0505014
			if (versioneDbDestinazione.compareTo("0505014") < 0) {
				String sqlStatement = risistemaFacing();
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0506002
			if (versioneDbDestinazione.compareTo("0506002") < 0) {
				String sqlStatement = aggiornaOpzioniPulsanti(connessioneDest);
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0506004
			if (versioneDbDestinazione.compareTo("0506004") < 0) {
				String sqlStatement = aggiornaOpzioniPulsantiGriglie(connessioneDest);
				addStingStatement(stmtRighe, sqlStatement);
			}

			// SE VERSIONE DB < 0506005
			if (versioneDbDestinazione.compareTo("0506005") < 0) {
				String sqlStatement = aggiornaIdPNC();
				addStingStatement(stmtRighe, sqlStatement);
			}

		} catch (Exception e) {
			// Queued as an SQL comment, as aggiornaRighe does, so the script shows the steps missing.
			addStingStatement(stmtRighe, "-- Errore: " + e.toString().replace('\n', ' ') + '\n');
		}
		return null;
	}

	/**
	 * Derives gruppo from the first character of tipo_documento for every row.
	 */
	private String aggiornaGruppoInTipoDoc() {
		return "Update tipi_documento set gruppo = substr(tipo_documento,1,1); " + "\n";

	}
	
	/**
	 * First fills modules whose wprmamod is 0 with the highest wprmafac among articles sharing the
	 * same three keys.
	 */
	private String aggiornaProgrModuloFacing() {
		String ret;
		ret = "update facyng_moduli_pv SET wprmamod= f.last_mod "
				+ " from ( select wblesfac, wmoesfac, wcdtpfac, max(wprmafac) as last_mod from facyng_articoli_pv group by wblesfac, wmoesfac, wcdtpfac) as f " 
				+ " where  facyng_moduli_pv.wprmamod = 0 " 
				+ " and  facyng_moduli_pv.wblesmod = f.wblesfac " 
				+ " and  facyng_moduli_pv.wmoesmod = f.wmoesfac " 
				+ " and  facyng_moduli_pv.wcdtpmod = f.wcdtpfac; " + "\n" ;

		// The inner join groups by the same four keys, so massimo_progr_mod is constant per group
		// and only the row with the highest idarticoli survives for each key combination; e.g. ids
		// 5, 7 and 9 in one group leave only 9.
		ret += "delete "
                + " from facyng_articoli_eseguiti_pv as f2 "
                + " where f2.idarticoli not in "
                + " ( "
                + " \tselect "
                + " \t\tmax (f.idarticoli) as massimo_id "
                + " \tfrom "
                + " \tfacyng_articoli_eseguiti_pv as f join "
                + " \t( "
                + " \t\tselect wcdpafac, wblesfac, wmoesfac, wcdtpfac, max(wprmafac) as massimo_progr_mod "
                + " \t\tfrom facyng_articoli_eseguiti_pv "
                + " \t\tgroup by wcdpafac, wblesfac, wmoesfac, wcdtpfac "
                + " \t) as t on f.wcdpafac=t.wcdpafac and f.wblesfac=t.wblesfac and f.wmoesfac=t.wmoesfac and f.wcdtpfac=t.wcdtpfac "
                + " \tgroup by "
                + " \tf.wcdpafac, f.wblesfac, f.wmoesfac, f.wcdtpfac, t.massimo_progr_mod "
                + " ); " + '\n';
		
		return ret;
	}

	/**
	 * Copies file settings from casse_pos into cassa_pos_selezionata by matching sigla and
	 * switches both acc_ flags on; casse_pos rows are queued earlier in aggiornaTabelle.
	 */
	private String aggiornaParametriCasse() {
		String ret;
		ret = " update cassa_pos_selezionata set "
				+ " file_as_invio_dati_pos = c.file_as_invio_dati_pos, "
				+ " acc_file_invio_dati_pos = true, "
				+ " file_pos2 = c.file_pos2, "
				+ " file_as_pos2 = c.file_as_pos2, "
				+ " acc_file_pos2 = true, "
				+ " file_venduto_pos = c.file_venduto_pos "
				+ " from casse_pos as c "
				+ " where cassa_pos_selezionata.sigla = c.sigla; " + "\n" ;
		return ret;
	}

	/**
	 * Order matters: the first statement joins on id_numeratore to fill only null cod_numeratore
	 * values, and the second then sets id_numeratore to 0 on every row.
	 */
	private String aggiornaCodNumInCausale() {
		String ret;
		ret = "update causali_documento "
				+ " set cod_numeratore = n.cod_numeratore "
				+ " from numeratori as n "
				+ " where n.id_numeratore = causali_documento.id_numeratore and causali_documento.cod_numeratore is null; " + "\n"
				+ "update causali_documento set id_numeratore = 0; " + "\n" ;
		return ret;
	}	

	/**
	 * Each update touches only rows whose codice_coda is still null, so the order sets priority: a
	 * barcode found in both articoli_nuovi and articoli_prezzi_precedenti gets 'SN', and anything
	 * left over gets 'GB'.
	 */
	private String aggiornaCodCodeEtichette() {
		String ret;
		ret = "update stampa_etichette "
				+ " set codice_coda = 'SN', num_etichettemanuali = 1 "
				+ " from articoli_nuovi as n "
				+ " where n.codicebarre = stampa_etichette.codicebarre and stampa_etichette.codice_coda is null; " + "\n"

				+ "update stampa_etichette "
				+ " set codice_coda = 'SV', num_etichettemanuali = 1 "
				+ " from articoli_prezzi_precedenti as n "
				+ " where n.codicebarre = stampa_etichette.codicebarre and stampa_etichette.codice_coda is null; " + "\n"

				+ "update stampa_etichette "
				+ " set codice_coda = 'SP', num_etichettemanuali = 1 "
				+ " from articoli_aggiunti_promo as n "
				+ " where n.codicebarre = stampa_etichette.codicebarre and stampa_etichette.codice_coda is null; " + "\n"

				+ "update stampa_etichette "
				+ " set codice_coda = 'GB', num_etichettemanuali = 1 "
				+ " where codice_coda is null; " + "\n" ;
		return ret;
	}

	/**
	 * Resets the flag on every row of causali_documento, with no filter.
	 */
	private String aggiornaCauInoDiffDefault() {
		String ret;
		ret = "update causali_documento set inoltro_automatico_differito = 'N'; " + "\n";
		return ret;
	}
	
	private String aggiornaCausaliArticoliNonPresenti() {
		String ret;
		ret = "update causali_documento set articoli_non_presenti='S' where codice_causale in ('MC', 'IT'); " + "\n" ;
		return ret;
	}
	
	
	/**
	 * For each lookup table, first refreshes descriptions of codes already present from articoli,
	 * then inserts codes missing from the table, skipping blank ones.
	 */
	private String aggiornaNuoveTabArt() {
		String ret;
		ret = " update tabclassemerceologica "
				+ " set descrizione = ta.descclmerc "
				+ " from articoli as ta  "
				+ " where ta.codiceclassemerc=tabclassemerceologica.codice; " + "\n"

				+ " insert into tabclassemerceologica(codice, descrizione) "
				+ " select distinct ta.codiceclassemerc, ta.descclmerc "
				+ " from articoli as ta"
				+ " left outer join tabclassemerceologica as tas on ta.codiceclassemerc=tas.codice "
				+ " where tas.codice is null"
				+ " and trim(ta.codiceclassemerc)!=''; " + "\n" 
		
				+ " update tablineaprodotto "
				+ " set descrizione = ta.descrizionelineaprod "
				+ " from articoli as ta  "
				+ " where ta.lineaprodotto=tablineaprodotto.codice; " + "\n"

				+ " insert into tablineaprodotto(codice, descrizione) "
				+ " select distinct ta.lineaprodotto, ta.descrizionelineaprod "
				+ " from articoli as ta"
				+ " left outer join tablineaprodotto as tas on ta.lineaprodotto=tas.codice "
				+ " where tas.codice is null"
				+ " and trim(ta.lineaprodotto)!=''; " + "\n" ;
		return ret;
	}

	/**
	 * Clears both columns on every row of articoli.
	 */
	private String cancellaSplash12() {
		String ret;
		ret = "update articoli set descrizione_splash1=null, descrizione_splash2=null; " + "\n";
		return ret;
	}
	
	/**
	 * Rewrites only commands mentioning either batch file, queues one unconditional numeratori
	 * insert, and fills percorso_pv only where it is null or blank.
	 */
	private String aggiornaParametriBatch() {
		String ret;
		ret = "update opzioni_pulsanti set"
				+ " comando = replace(comando , '&SC', '&HM')"
				+ " where comando like '%RCVVAR.BAT%'"
				+ " or comando like '%SNDGBO.BAT%'; " + "\n"
				
				+ "INSERT INTO numeratori (desc_numeratore, cod_numeratore) Values ('Progressivo altri documenti', 'AD'); " + "\n"

				+ "update opzioni_as400 set percorso_pv='/HOST/PV&PV' where percorso_pv is null or trim(percorso_pv)=''; " + "\n" ;
		return ret;
	}

	/**
	 * The primary key is dropped before iddescrizione changes type and is recreated on it
	 * afterwards. Header fields are copied from testate_modelli before that table is dropped. The
	 * second modello update matches tipo='RPX', which the first one sets, e.g. "#^CALL[x.rpx]^#"
	 * becomes "x.rpx".
	 */
	private String risistematabEtichette() {
		String ret;
		ret = "\n" +
				"ALTER TABLE public.modelli_stabili DROP CONSTRAINT modelli_stabili_pkey; " + "\n"
				+ "ALTER TABLE public.modelli_stabili DROP COLUMN stampa_listino_standard CASCADE; " + "\n"
				+ "ALTER TABLE public.modelli_stabili DROP COLUMN accoda CASCADE; " + "\n"
				+ "ALTER TABLE public.modelli_stabili DROP COLUMN conferma CASCADE; " + "\n"
				+ "ALTER TABLE public.modelli_stabili DROP COLUMN conteggio CASCADE; " + "\n"
				+ "ALTER TABLE public.modelli_stabili DROP COLUMN idmodello CASCADE; " + "\n"

				+ "ALTER TABLE public.modelli_stabili ADD COLUMN codice character varying(50) ; " + "\n"
				+ "ALTER TABLE public.modelli_stabili ADD COLUMN descrizione character varying(100) ;  " + "\n"
				+ "ALTER TABLE public.modelli_stabili ADD COLUMN selezionato integer DEFAULT 0;  " + "\n"
				+ "ALTER TABLE public.modelli_stabili ADD COLUMN stampa_immediata boolean NOT NULL  DEFAULT false;  " + "\n"
				
				+ "ALTER TABLE modelli_stabili ALTER iddescrizione TYPE integer; " + "\n"

				+ "ALTER TABLE public.modelli_stabili ADD CONSTRAINT modelli_stabili_pkey PRIMARY KEY (iddescrizione) ; " + "\n"
				
				+ "ALTER TABLE public.modelli_stabili ALTER iddescrizione SET NOT NULL ; " + "\n"

				+ "\n" +
				"update modelli_stabili set codice=t.codice, descrizione=t.descrizione, selezionato=t.selezionato from testate_modelli as t where modelli_stabili.iddescrizione=t.iddescrizione; " + "\n" 
				
				+ "update modelli_stabili set tipo='RPX', modello= trim(replace(modello, '#^CALL[', '')) where lower(trim(modello)) like '%.rpx%'; " + "\n"
				+ "update modelli_stabili set modello= trim(replace(modello, ']^#', '')) where tipo='RPX'; " + "\n"
				+ "drop table testate_modelli; " + "\n"
				;
		return ret;
	}
	
	/**
	 * Keeps, for each (wblesmod, wmoesmod, wcdtpmod), only the row with the highest idmodulo.
	 */
	private String risistemaFacing() {
		String ret;
		ret = "delete from facyng_moduli_eseguiti_pv where  "
				+ "(wblesmod, wmoesmod, wcdtpmod, idmodulo) not in "
				+ "(select wblesmod, wmoesmod, wcdtpmod, max(idmodulo) from facyng_moduli_eseguiti_pv  "
				+ "group by wblesmod, wmoesmod, wcdtpmod); " + "\n" ;
		return ret;
	}
	
	/**
	 * Candidate ids are 11 to 18 plus 1000, 999, 998 and 997. Each password set in
	 * opzioni_protezione is copied into opzioni_pulsanti under its own id, and that id leaves the
	 * list so no default row is added for it. Remaining ids get a default insert only if
	 * contaRighe finds no row. Dropping opzioni_protezione comes last because the insert-selects
	 * read from it.
	 */
	private String aggiornaOpzioniPulsanti(Connection connessioneDest) {
		ArrayList<Integer> arId = new ArrayList<Integer>();
		Integer id1000 = new Integer(1000);
		Integer id999 = new Integer(999);
		Integer id998 = new Integer(998);
		Integer id997 = new Integer(997);
		
		int i;
		
		for (i=11; i<=18; i++) {
			arId.add(new Integer(i));
		}
		arId.add(id1000);
		arId.add(id999);
		arId.add(id998);
		arId.add(id997);
		
		String ret = "";
		
		try {
			// CONTROLLO SE E' STATO IMPOSTATO UNA PASSWORD GENERALE PER OPZIONI PULSANTI GENERALE
			int r = contaRighe(connessioneDest, "select count(*) from opzioni_protezione where pwd_opzioni is not null and pwd_opzioni != '' ");
			if(r>0)  {
				ret = ret + "insert into opzioni_pulsanti(id, conferma, pass_word) "
					+ " select 1000, 'N', pr.pwd_opzioni from opzioni_protezione as pr "
					+ " where pwd_opzioni is not null and pwd_opzioni != '' limit 1 ; " + "\n" 
					;
				// The argument is an Integer, so remove(Object) deletes by value; an int argument
				// would remove by position instead.
				arId.remove(id1000);
			}

			// CONTROLLO SE E' STATO IMPOSTATO UNA PASSWORD PER RIPRISTINO PNC INOLTRATE
			r = contaRighe(connessioneDest, "select count(*) from opzioni_protezione where pwd_ripristino_pnc_inoltrate is not null and pwd_ripristino_pnc_inoltrate != '' ");
			if(r>0)  {
				ret = ret + "insert into opzioni_pulsanti(id, conferma, pass_word) "
					+ " select 998, 'N', pr.pwd_ripristino_pnc_inoltrate from opzioni_protezione as pr "
					+ " where pwd_ripristino_pnc_inoltrate is not null and pwd_ripristino_pnc_inoltrate != '' limit 1 ; " + "\n" 
					;
				arId.remove(id998);
			}

			// CONTROLLO SE E' STATO IMPOSTATO UNA PASSWORD PER CLEAR DATABASE
			r = contaRighe(connessioneDest, "select count(*) from opzioni_protezione where pwd_clear_db is not null and pwd_clear_db != '' ");
			if(r>0)  {
				ret = ret + "insert into opzioni_pulsanti(id, conferma, pass_word) "
					+ " select 997, 'N', pr.pwd_clear_db from opzioni_protezione as pr "
					+ " where pwd_clear_db is not null and pwd_clear_db != '' limit 1 ; " + "\n" 
					;
				arId.remove(id997);
			}

			// CONTROLLO SE E' STATO IMPOSTATO UNA PASSWORD PER MODIFICA DOCUMENTI STAMPATI
			r = contaRighe(connessioneDest, "select count(*) from opzioni_protezione where pwd_doc_stampati is not null and pwd_doc_stampati != '' ");
			if(r>0)  {
				ret = ret + "insert into opzioni_pulsanti(id, conferma, pass_word) "
					+ " select 999, 'N', pr.pwd_doc_stampati from opzioni_protezione as pr "
					+ " where pwd_doc_stampati is not null and pwd_doc_stampati != '' limit 1 ; " + "\n" 
					;
				arId.remove(id999);
			}
		}catch(Exception e){};
		for (i=0; i<arId.size(); i++) {
			int r = contaRighe(connessioneDest, "select count(*) from opzioni_pulsanti where id=" + arId.get(i));
			// A failed count also returns 0, so the default insert is queued in that case too.
			if (r==0) {
				// Only 997 and 999 get a fixed pass_word value; the others set only conferma.
				if ((arId.get(i).intValue()==997) || (arId.get(i).intValue()==999))
					ret = ret + "insert into opzioni_pulsanti(id, conferma, pass_word) values(" + arId.get(i) + ", 'N', 'admin'); " + '\n';
				else
					ret = ret + "insert into opzioni_pulsanti(id, conferma) values(" + arId.get(i) + ",'N'); " + '\n';
			}
		}
		
		ret = ret + "drop table if exists opzioni_protezione; " + "\n"; 
		return ret;
	}  

	/**
	 * Queues a row for ids 9 and 10 only when the destination has none.
	 */
	private String aggiornaOpzioniPulsantiGriglie(Connection connessioneDest) {
		ArrayList<Integer> arId = new ArrayList<Integer>();
		int i;
		
		for (i=9; i<=10; i++) {
			arId.add(new Integer(i));
		}

		String ret = "";
		
		for (i=0; i<arId.size(); i++) {
			int r = contaRighe(connessioneDest, "select count(*) from opzioni_pulsanti where id=" + arId.get(i));
			if (r==0) {
				ret = ret + "insert into opzioni_pulsanti(id, conferma) values(" + arId.get(i) + ",'N'); " + '\n';
			}
		}
		return ret;
	}

	/**
	 * Links each movement to the day with the same date, then gives a default codutente to days
	 * where it is null.
	 */
	private String aggiornaIdPNC() {
		String ret;
		ret = "update pncmovimenti set idpncgiornate=b.idpncgiornate "
				+ " from pncgiornate as b  "
				+ " where pncmovimenti.movdata = b.giornodata; " + "\n"

				+ "update pncgiornate set codutente='00' where codutente is null; " + "\n";
			 

				return ret;
	}
	
	/**
	 * Returns the first column of the first row, or 0 when there is no row or any exception
	 * occurs, so callers cannot tell a failure from an empty count.
	 */
	private int contaRighe(Connection connessioneDest, String sqlString) {
		int ret = 0;
		try (PreparedStatement sql = connessioneDest.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				ret = rs.getInt(1);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * When several rows share the latest timestamp, the loop keeps the last one read. With no
	 * rows, or on any exception, it returns DB_VERSIONE_DEFAULT.
	 */
	static public String reperisciVersione(Connection connessioneDest) {
		String ret = DB_VERSIONE_DEFAULT;
		String sqlString = "";
		sqlString = "select * from versione_database where dataora_aggiornamento= (select max(dataora_aggiornamento) from versione_database) ";
		try (PreparedStatement sql = connessioneDest.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rs = sql.executeQuery();
			while(rs.next()){
				ret = rs.getString("numero_versione");
			}
		}catch (Exception e) {
		}
		return ret;
	}
}
