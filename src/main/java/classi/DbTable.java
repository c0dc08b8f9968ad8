/*
 * Models a PostgreSQL base table by schema and name only, for listing, ordering, comparing and
 * generating create and drop statements. cambiaSchema retargets those statements to another schema
 * while keeping the table name.
 */
package classi;

import java.sql.ResultSet;

public class DbTable extends DBOggettoBase
{
	private String nomeSchema;
	private String nomeTabella;

	public String getCreateStatement() 
	{ 
		// The column list is empty, so the created table starts with no columns.
		return "CREATE TABLE " + nomeSchema + "." + nomeTabella + " (); "; 
	}

	public String getDropStatement() 
	{ 
		return "DROP TABLE " + nomeSchema + "." + nomeTabella + "; "; 
	}

	public String getAlterStatement() 
	{ 
		return ""; 
	}
	public String getNomeTabella() 
	{ 
		return nomeTabella; 
	}
	
	public void setValori(ResultSet rs)
	{
		try
		{
			nomeSchema = rs.getString(1);
			nomeTabella = rs.getString(2);
		}
		catch(Exception e1)
		{
			throw new RuntimeException(e1);
		}
	}
	public String getSelectString(String schema)
	{
		// Only base tables are listed; the table_type filter excludes views and other relation
		// types.
		String sqlString = " select table_schema, table_name from information_schema.tables where table_type='BASE TABLE' and table_schema = '" + schema + "' ";
		return sqlString; 
	}
	public  int compareTo(DBOggettoBase obj)
	{
		DbTable dbt = (DbTable)obj;
		// Ordering uses the table name alone and ignores the schema.
		return nomeTabella.compareTo(dbt.nomeTabella);
	}
	public  boolean uguale(DBOggettoBase obj)
	{
		DbTable dbt = (DbTable)obj;
		boolean uguali = false;
		if (nomeSchema!= null && dbt.nomeSchema!=null && nomeTabella!=null && dbt.nomeTabella!=null)
		{
			//se lo schema è lo stesso, come nel caso di public, controlliamo tutto anche qui.
			if(nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella))
				uguali = true;
			// A table in a public schema and one in a non-public schema are never equal, even when
			// their names match.
			if(!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella))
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
		DbTable dbt = (DbTable)obj;
		nomeSchema = dbt.nomeSchema; 
	}
	public void cambiaSchema(String schema)
	{
		nomeSchema = schema; 
	}
	public DBOggettoBase getCopia()
	{
		DbTable dbt = new DbTable();
		dbt.nomeSchema = nomeSchema;
		dbt.nomeTabella = nomeTabella;
		return dbt;
	}
	public String getSelectStringPostgres9(String schema)
	{
		return getSelectString(schema);
	}

}
