/*
 * Models a PostgreSQL rule read from pg_rules, producing its create and drop statements and
 * comparing it with a rule from another schema. setValori records the schema twice, so after
 * cambiaSchema moves nomeSchema, the create statement rewrites the original schema prefix inside
 * the stored definition.
 */
package classi;

import java.sql.ResultSet;

public class DbRule extends DBOggettoBase {
	private String nomeSchema;
	private String nomeSchemaOriginal;
	private String nomeTabella;
	private String nomeRule;
	private String definizioneRule;
		
	public String getCreateStatement() 
	{ 
		// Example: for a rule read from schema a and moved to b, a.t in the definition becomes
		// b.t. The replace works on plain text, so every occurrence of "a." changes.
		return definizioneRule.replace(nomeSchemaOriginal + ".", nomeSchema + "." ); 
	}

	public String getDropStatement() 
	{ 
		return "DROP RULE " + nomeRule + " ON " + nomeSchema + "." + nomeTabella + "; "; 
	}

	public String getAlterStatement() 
	{ 
		return "";  
	}

	public void setValori(ResultSet rs)
	{
		try
		{
			nomeSchema = rs.getString(1);
			nomeTabella = rs.getString(2);
			nomeRule = rs.getString(3);
			definizioneRule = rs.getString(4);
			nomeSchemaOriginal=nomeSchema;
		}
		catch(Exception e1)
		{
			throw new RuntimeException(e1);
		}
	}
	public String getSelectString(String schema)
	{
		// The column order matches the positions read by setValori.
		String sqlString = " select  schemaname,   tablename,  rulename , definition from pg_rules where schemaname = '" + schema + "' ";
		return sqlString; 
	}
	public int compareTo(DBOggettoBase obj)
	{
		DbRule dbt = (DbRule)obj;
		return (nomeTabella + "." + nomeRule).compareTo(dbt.nomeTabella + "." + dbt.nomeRule);
	}
	public boolean uguale(DBOggettoBase obj)
	{
		DbRule dbt = (DbRule)obj;
		boolean uguali = false;
		String definizioneRule_new;
		definizioneRule_new = dbt.definizioneRule.replace(dbt.nomeSchema + ".", nomeSchema + "." );
		// Two public rules compare their definitions as stored. Two non-public rules compare after
		// the other definition's schema prefix is rewritten to this schema. A public/non-public
		// pair is never equal.
		if (nomeSchema!=null && dbt.nomeSchema!=null && nomeRule!=null && dbt.nomeRule!=null)	{
			if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella) && nomeRule.equals(dbt.nomeRule) && definizioneRule.equals(dbt.definizioneRule))
					uguali = true;
			if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella) && nomeRule.equals(dbt.nomeRule) && definizioneRule.equals(definizioneRule_new))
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
		DbRule dbt = (DbRule)obj;
		nomeSchema = dbt.nomeSchema; 
	}
	public void cambiaSchema(String schema)
	{
		nomeSchema = schema; 
	}
	
	public DBOggettoBase getCopia()
	{
		DbRule dbt = new DbRule();
		dbt.nomeSchema = nomeSchema;
		dbt.nomeSchemaOriginal = nomeSchemaOriginal;
		dbt.nomeTabella = nomeTabella;
		dbt.nomeRule = nomeRule;
		dbt.definizioneRule = definizioneRule;
		return dbt;
	}
	
	public String getSelectStringPostgres9(String schema)
	{
		return getSelectString(schema);
	}

}
