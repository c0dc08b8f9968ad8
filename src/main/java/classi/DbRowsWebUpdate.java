/*
 * Narrows the row update of DbRowsUpdate for the web applications. No tables are ignored and no
 * authorisation statement is made, the version step builds one INSERT into versione_database, and
 * rows are copied only from the one table that belongs to the application.
 */
package classi;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Row updates for the web applications: only the application's own reference table is copied from
 * the reference database.
 */
public class DbRowsWebUpdate extends DbRowsUpdate {

	/**
	 * Empty, so ignoreTableList is left as the caller passed it.
	 */
	@Override
	public void ignoraTabelle(Connection connessioneDest, ArrayList<String> ignoreTableList, String appDaAggiornare) {
	}

	@Override
	public String aggiornaAutorizzazione(Connection connessioneDest, String versioneAttuale, boolean hosting) {
		// Returns null whatever the input.
		return null;
	}

	@Override
	public String aggiornaVersione(String versioneAttuale, boolean hosting) {
		// The version text goes through DbColumnData.safeString before it is put between quotes;
		// hosting plays no part.
		return "INSERT INTO versione_database (numero_versione, dataora_aggiornamento) VALUES ('"
				+ DbColumnData.safeString(versioneAttuale) + "', current_timestamp); ";
	}

	@Override
	public String aggiornaTabelle(Connection connessioneOrigine, Connection connessioneDest, ArrayList<String> stmtRighe, String appDaAggiornare) {
		// The constant is on the left, so a null appDaAggiornare matches neither branch and no
		// table is copied.
		if (DBexplorer.TAWEB.equals(appDaAggiornare)) {
			aggiornaRighe(new DbTableData("ta20_prodotti_alcoli"), connessioneOrigine, connessioneDest, stmtRighe);
		}
		if (DBexplorer.MIPAAF.equals(appDaAggiornare)) {
			aggiornaRighe(new DbTableData("z_zona_viticola"), connessioneOrigine, connessioneDest, stmtRighe);
		}
		// Returns null for every application.
		return null;
	}
}
