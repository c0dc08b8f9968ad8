/*
 * Models a PostgreSQL sequence listed from information_schema.sequences and produces statements
 * that recreate it with its current increment and a start just past its last value. setValori
 * takes the schema and name from the listing row, then uses that row's connection to read
 * last_value and increment_by. If selecting from the sequence itself fails, it falls back to
 * setValoriPg13 and the pg_sequences view.
 */
package classi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbSequence extends DBOggettoBase
{
	private String nomeSchema;
	private String nomeSequenza;
	private int inizioSequenza;
	private int incrementoSequenza;	
		
	public String getCreateStatement() 
	{ 
		return "CREATE SEQUENCE " + nomeSchema + "." + nomeSequenza + " INCREMENT " + incrementoSequenza + " START " + inizioSequenza + "; "; 
	}

	public String getDropStatement() 
	{ 
		// CASCADE also drops objects that depend on the sequence, such as column defaults that
		// call it.
		return "DROP SEQUENCE IF EXISTS " + nomeSchema + "." + nomeSequenza + " CASCADE; "; 
	}

	public String getAlterStatement() 
	{ 
		return ""; 
	}

	public void setValori(ResultSet rs)
	{
		try
		{
			String sqlString;
			nomeSchema = rs.getString(1);
			nomeSequenza = rs.getString(2);
			sqlString = "select * from " + nomeSchema + "." + nomeSequenza +"; ";			
			try (PreparedStatement sql = rs.getStatement().getConnection().prepareStatement(sqlString)) {
				ResultSet rsLoc = sql.executeQuery();
				rsLoc.next();
				// Example: a last_value of 10 with an increment_by of 5 gives START 11 and
				// INCREMENT 5.
				inizioSequenza = rsLoc.getInt("last_value") + 1; 
				incrementoSequenza = rsLoc.getInt("increment_by");
			}
		}
		catch(Exception e1)
		{
			setValoriPg13(rs);
		}
	}

	public void setValoriPg13(ResultSet rs)
	{
		try
		{
			String sqlString;
			nomeSchema = rs.getString(1);
			nomeSequenza = rs.getString(2);
			sqlString = "select * from pg_sequences where schemaname = ? and sequencename = ? ;";			
			try (PreparedStatement sql = rs.getStatement().getConnection().prepareStatement(sqlString)) {
				sql.setString(1, nomeSchema);
				sql.setString(2, nomeSequenza);
				ResultSet rsLoc = sql.executeQuery();
				rsLoc.next();
				// A null last_value in pg_sequences reads as 0 through getInt, giving START 1.
				inizioSequenza = rsLoc.getInt("last_value") + 1; 
				incrementoSequenza = rsLoc.getInt("increment_by");
			}
		}
		catch(Exception e1)
		{
			// A failure here leaves the start and increment at their prior values (0 on a new
			// object), while the schema and name are already set.
			e1.toString();
		}
	}
	
	
	public String getSelectString(String schema)
	{
		String sqlString = " select sequence_schema, sequence_name from information_schema.sequences where sequence_schema = '" + schema + "' ";
		return sqlString; 
	}
	public int compareTo(DBOggettoBase obj)
	{
		DbSequence dbt = (DbSequence)obj;
		return nomeSequenza.compareTo(dbt.nomeSequenza);
	}
	public boolean uguale(DBOggettoBase obj)
	{
		DbSequence dbt = (DbSequence)obj;
		boolean uguali = false;
		// Equality uses names only, with the same public/non-public pairing as the other object
		// types; the start and increment are not compared.
		if (nomeSchema!=null && dbt.nomeSchema!=null && nomeSequenza!=null && dbt.nomeSequenza!=null)
		{
			if(nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeSequenza.equals(dbt.nomeSequenza))
				uguali = true;
			if(!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeSequenza.equals(dbt.nomeSequenza))
				uguali = true;
		}
		return uguali;

	}
	public boolean alterabile(DBOggettoBase obj)
	{
		return false;
	}
	public void cambiaSchema(DBOggettoBase obj)
	{
		DbSequence dbt = (DbSequence)obj;
		nomeSchema = dbt.nomeSchema; 
	}
	public void cambiaSchema(String schema)
	{
		nomeSchema = schema; 
	}
	public DBOggettoBase getCopia()
	{
		DbSequence dbt = new DbSequence();
		dbt.nomeSchema = nomeSchema;
		dbt.nomeSequenza = nomeSequenza;
		dbt.inizioSequenza = inizioSequenza;
		dbt.incrementoSequenza = incrementoSequenza;
		return dbt;
	}
	public String getSelectStringPostgres9(String schema)
	{
		return getSelectString(schema);
	}
}
