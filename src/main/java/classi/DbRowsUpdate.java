/*
 * Generates SQL script lines that copy table rows from an origin PostgreSQL connection to a
 * destination one, with the table-level steps left to subclasses through the abstract methods.
 * aggiornaRighe reads the key column positions and the column list from the origin catalog. It
 * then walks every origin row and queries the destination only to choose an UPDATE, an INSERT or
 * nothing. The chosen statements are appended to the caller's stmtRighe list through
 * addStingStatement, and a failure becomes a commented error line in that same list.
 */
package classi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public abstract class DbRowsUpdate {
	
	public abstract String aggiornaTabelle(Connection connessioneOrigine, Connection connessioneDest, ArrayList <String> tabelle, String nomeSchema);
	
	public abstract void ignoraTabelle(Connection connessioneDest, ArrayList <String> tabelle, String nomeSchema);
	
	public abstract String aggiornaVersione(String versione, boolean patch);
	
	public abstract String aggiornaAutorizzazione(Connection connessioneDest,String schema, boolean isDestBackOffice);
	
	  
	public static final int  DB_APP_WEB = 1;
	public static final int  DB_APP_BO = 2;

	  
	/**
	 * Maps DB_APP_WEB and DB_APP_BO to their application names; any other code returns null.
	 */
	public static String getAppName(int DB_APP) {
		String ret = null;
		if(DB_APP == DB_APP_WEB) {
			ret = "TAWeb";
		}
		if(DB_APP == DB_APP_BO) {
			ret = "GbOffice";
		}
		return ret;
	}
	
	/**
	 * Queues a statement only when it is non-null and longer than five characters; every UPDATE,
	 * INSERT and error line built below passes this test.
	 */
	protected void addStingStatement(ArrayList <String> stmtRighe, String stringStatement) {
		if(stringStatement !=null && stringStatement.length() > 5 ) {
			stmtRighe.add(stringStatement);
		}
	}

	
	/**
	 * Returns an empty string on success, or the error line that is also queued. The origin
	 * connection supplies keys, columns and rows; the destination is queried only for table
	 * existence and match counts.
	 */
	protected String aggiornaRighe(DbTableData tabella, Connection connessioneOrigine, Connection connessioneDest, ArrayList <String> stmtRighe) {
		String ret="";
		PreparedStatement sql = null;
		PreparedStatement sql2 = null;
		ArrayList <DbColumnData> listaColonne = new ArrayList <DbColumnData>();
		listaColonne.clear();
		String sqlString;
		ResultSet rsOrigine;
		String indici;
		String[] campiChiave;
		ResultSet rsOrigineSchema;
		int i,n,k;
		i=k=0;
		
		try {
			// Both branches leave campiChiave holding 1-based column ordinal positions as strings.
			// The first reads them from the primary key constraint's conkey array, for example
			// {1,3} becoming ["1","3"] once the braces are stripped.
			if(tabella.getRicavaIndici()) {
				sqlString = " select * from ( " ;
				sqlString += " select t.nspname, replace(cast(conrelid::regclass as text), t.nspname || '.', '') as tab, c.conname, pg_get_constraintdef(c.oid), conkey ";
				sqlString += " from pg_constraint as c join pg_namespace as t on t.oid = c.connamespace "; 
				sqlString += " where contype= 'p')  as p where tab = ? and nspname = ?";
				sql = connessioneOrigine.prepareStatement(sqlString);
				sql.setString(1, tabella.getTableName());
				sql.setString(2, tabella.getTableSchema());
				rsOrigineSchema = sql.executeQuery();
				rsOrigineSchema.next();
				indici = rsOrigineSchema.getString("conkey");
				indici = indici.substring(1, indici.length()-1);
				campiChiave = indici.split(",");
			}
			else {
				sqlString = "select ordinal_position from information_schema.columns where table_schema = ? ";
				// getTableKey is spliced in right after IN, so it must already be a parenthesized
				// SQL list of column names.
				sqlString += " and table_name = ?  and column_name IN " + tabella.getTableKey();
				// The scrollable result set lets last() and getRow() count the rows, then
				// beforeFirst() rewinds for the loop that fills the array.
				sql = connessioneOrigine.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				sql.setString(1, tabella.getTableSchema());
				sql.setString(2, tabella.getTableName());
				rsOrigineSchema = sql.executeQuery();
				rsOrigineSchema.last();
				n = rsOrigineSchema.getRow();
				rsOrigineSchema.beforeFirst();
				campiChiave = new String[n];
				int chiave;
				while(i<n) {
					rsOrigineSchema.next();
					chiave = rsOrigineSchema.getInt("ordinal_position");
					campiChiave[i] = String.valueOf(chiave);
				    i=i+1;
				}
			}
			sql.close();
			
			sqlString = "select * from information_schema.columns where table_schema = ? and table_name = ? ";
			sql = connessioneOrigine.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			sql.setString(1, tabella.getTableSchema());
			sql.setString(2, tabella.getTableName());
			rsOrigineSchema = sql.executeQuery();
			rsOrigineSchema.last();
			k = rsOrigineSchema.getRow();
			rsOrigineSchema.beforeFirst();
			
			i=0;
			while(i<k) {
				rsOrigineSchema.next();
			    boolean serial = false;
			    // Columns whose default starts with nextval are left out of listaColonne, so their
			    // values are never compared or written, and an INSERT that omits them lets the
			    // destination apply its own default.
			    if (rsOrigineSchema.getString("column_default") != null && rsOrigineSchema.getString("column_default").startsWith("nextval")){
			    	serial = true;
			    }
				if (!serial) {
					DbColumnData colonna = new DbColumnData();
					colonna.compilaDati(rsOrigineSchema, campiChiave);
					listaColonne.add(colonna);
				}
			    i=i+1;
			}
			sql.close();
			// A key made only of serial columns leaves no key column here, so rows are matched on
			// every copied column.
			if (listaColonne.stream().noneMatch(DbColumnData::getPrimaryKey)) {
				listaColonne.forEach(colonna -> colonna.setPrimaryKey(true));
			}

			// The table name is not schema-qualified here or in the destination queries, so each
			// connection's search path decides which schema is used.
			sqlString = "select * from  " + tabella.getTableName();
			sql = connessioneOrigine.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			rsOrigine = sql.executeQuery();
			
			sqlString = " select count(*) from information_schema.tables where table_type='BASE TABLE' and table_schema = ? and table_name  = ? ";
			sql = connessioneDest.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			sql.setString(1, tabella.getTableSchema());
			sql.setString(2, tabella.getTableName());
			ResultSet rsEsisteTabella = sql.executeQuery();
			rsEsisteTabella.next();
			// When the destination has no base table with this schema and name, m_tab is 0, no
			// per-row lookup is made and every row becomes an INSERT.
			int m_tab = rsEsisteTabella.getInt(1);
			sql.close();

			// For each row, m counts the destination rows matching the key columns: 1 may lead to
			// an UPDATE, 0 to an INSERT, and a larger count produces no statement.
			while(rsOrigine.next()) {
				final int m;				
				if(m_tab > 0) {
					// Character, text, date, time, uuid, json and interval values are quoted through safeString.
					// Other values are written literally. A null turns "id=null" into "id is null
					// ".
					sqlString = "select count(*) from  " + tabella.getTableName() + " WHERE " ;
					for (i=0;i<listaColonne.size();i++) {
						if(listaColonne.get(i).getPrimaryKey()==true) {
						    if(listaColonne.get(i).isQuotato() && rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
						    	sqlString += listaColonne.get(i).getColumnName() + "= '" +  DbColumnData.safeString(rsOrigine.getString(listaColonne.get(i).getColumnName())) + "' ";
							}
							else {
								sqlString += (listaColonne.get(i).getColumnName() + "=" + rsOrigine.getObject(listaColonne.get(i).getColumnName())).replace("=null", " is null ");
							}
							sqlString += " and ";
						}
					}
					// Drops the trailing " and " (five characters) left after the last key column.
					sqlString = sqlString.substring(0, sqlString.length()-5);
					sql = connessioneDest.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					ResultSet rsAggiornamento = sql.executeQuery();
					rsAggiornamento.next();
					m = rsAggiornamento.getInt(1);
					sql.close();
				}
				else {
					m = 0;
				}
				
                //UPDATE
				if(m==1 && tabella.isAggiornaRighe()) {
					// SET assigns every copied column, key columns included. When there are
					// non-key columns, the WHERE also requires at least one of them to differ, so
					// an unchanged row is not matched.
					String updateStatement="UPDATE " + tabella.getTableName() + " set ";
					String clausolaWhere=" ";
					String clausolaWherePkey=" ";
					String clausolaWhereAltriCampi=" ";
					for (i=0;i<listaColonne.size();i++) {
						updateStatement+=listaColonne.get(i).getColumnName();
							if(listaColonne.get(i).isQuotato() && rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
								updateStatement+=" = '" + DbColumnData.safeString(rsOrigine.getString(listaColonne.get(i).getColumnName())) + "' ";
							}
							else {
								updateStatement+=" ="+rsOrigine.getObject(listaColonne.get(i).getColumnName());
							}
							if(i<listaColonne.size()-1) {
								updateStatement+=", ";
							}
							if(listaColonne.get(i).getPrimaryKey()==true) {
								if(listaColonne.get(i).isQuotato() && rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
									clausolaWherePkey+=listaColonne.get(i).getColumnName() + "= '" +  DbColumnData.safeString(rsOrigine.getString(listaColonne.get(i).getColumnName())) + "' ";
								}
								else {
									clausolaWherePkey+=listaColonne.get(i).getColumnName() + "="+rsOrigine.getObject(listaColonne.get(i).getColumnName());
								}
								clausolaWherePkey+=" and ";
							}
							else {
								// Quoted and integer columns are compared with a quoted literal
								// and also match a destination null. Other non-null values are
								// compared unquoted, and a null origin value matches any non-null
								// destination value.
								if((listaColonne.get(i).isQuotato() || listaColonne.get(i).getDataType().contains("integer")) && rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
									clausolaWhereAltriCampi+=listaColonne.get(i).getColumnName() +" <> '" + DbColumnData.safeString(rsOrigine.getString(listaColonne.get(i).getColumnName())) + "' or "+ listaColonne.get(i).getColumnName() +" is null";
								}
								else {
									if (rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
										clausolaWhereAltriCampi+=listaColonne.get(i).getColumnName() +" <> "+rsOrigine.getObject(listaColonne.get(i).getColumnName());
									}
									else {
										clausolaWhereAltriCampi+=listaColonne.get(i).getColumnName() +" is not null ";
									}
								}
								clausolaWhereAltriCampi+=" or ";
							}
					}
					// Example: a key id=5 and a non-key nome='abc' give " id=5" here and " nome <>
					// 'abc' or nome is null" once the trailing " or " is removed.
					clausolaWherePkey=clausolaWherePkey.substring(0, clausolaWherePkey.length()-5);
					// With no non-key columns the string stays a single space and fails the length
					// test, so the WHERE holds only the key condition.
					if(clausolaWhereAltriCampi.length()>=4) {
						clausolaWhereAltriCampi=clausolaWhereAltriCampi.substring(0, clausolaWhereAltriCampi.length()-4);
					}
					clausolaWhere = " WHERE "+clausolaWherePkey+" ";
					if(clausolaWhereAltriCampi.length()>=4) {
						clausolaWhere+= " AND (" + clausolaWhereAltriCampi + ") ";
					}
					updateStatement+= clausolaWhere + "; " + '\n' ;  
					
					
					//controllo ad aggiornamento esistente
					sqlString = " select count(*) from " +tabella.getTableName() + clausolaWhere;
					// The same WHERE is counted on the destination. The UPDATE is queued only if
					// some row there still differs, and it is also queued if the count query
					// throws.
					sql2 = connessioneDest.prepareStatement(sqlString, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					try {
						ResultSet rsEseguiAggiornamento = sql2.executeQuery();
						rsEseguiAggiornamento.next();
						int n_up = rsEseguiAggiornamento.getInt(1);
						if(n_up>0) {
							addStingStatement(stmtRighe,updateStatement);
						}
					}
					catch(SQLException e) {
						addStingStatement(stmtRighe,updateStatement);
					}
					sql2.close();
					
				}
				if(m==0) {
					//INSERT
					String insertStatement="INSERT INTO " + tabella.getTableName() + " (";
					for (i=0;i<listaColonne.size();i++) {
						insertStatement+=listaColonne.get(i).getColumnName();
						if(i<listaColonne.size()-1)
							insertStatement+=", ";
						else
							insertStatement+=" )  VALUES (";
					}
					for (i=0;i<listaColonne.size();i++) {
							if(listaColonne.get(i).isQuotato() && rsOrigine.getObject(listaColonne.get(i).getColumnName())!=null) {
								insertStatement+=" '"+DbColumnData.safeString(rsOrigine.getString(listaColonne.get(i).getColumnName())) +"' ";
							}
							else {
								// A null origin value concatenates as the text null, which is the
								// SQL NULL literal inside VALUES.
								insertStatement+=rsOrigine.getObject(listaColonne.get(i).getColumnName());
							}
							if(i<listaColonne.size()-1)
								insertStatement+=", ";
							else
								insertStatement+=" )  ";
					}
					addStingStatement(stmtRighe,insertStatement+ "; " + '\n');
				}
			}
			// Closes the statement behind rsOrigine, because sql has since been reassigned to the
			// destination queries.
			rsOrigine.getStatement().close();
			
		}
		catch(Exception e) {
			// The "-- " prefix makes the error line an SQL comment in the script, so the message is
			// kept on that one line. It is both returned and queued.
			ret = "-- Errore: " + tabella.getTableSchema() + "." + tabella.getTableName() + ": " + e.toString().replace('\n', ' ') + '\n';
			addStingStatement(stmtRighe,ret);
		}

	  return ret;
	}
	
	
	
}
