/*
 * Holds one PostgreSQL trigger read from the catalog and builds the SQL to drop or recreate it,
 * possibly under another schema. setValori fills the fields from a row of the query given by
 * getSelectString or getSelectStringPostgres9 and records the schema it was read from.
 * cambiaSchema changes only the target schema, so getCreateStatement later rewrites the old schema
 * prefix in the stored definition. uguale and compareTo cast their argument to DbTrigger, so they
 * must only be given triggers.
 */
package classi;

import java.sql.ResultSet;

public class DbTrigger extends DBOggettoBase
{

	private String nomeSchema;
        /**
         * Schema the definition was read under. It is set only by setValori and copied by
         * getCopia, and getCreateStatement uses it as the prefix to replace.
         */
        private String nomeSchemaOriginal;
	private String nomeTabella;	
	private String nomeTrigger;
	private String definizioneTrigger;

	/**
	 * 
	 * @return CREATE statement
	 */     
        @Override
	public String getCreateStatement()
	{
            // Example: a trigger read from schema "a", then cambiaSchema("b"), turns "... ON a.t
            // ..." into "... ON b.t ...;". The replacement is plain text, so every "a." in the
            // definition is rewritten.
            return definizioneTrigger.replace(nomeSchemaOriginal + ".", nomeSchema + ".")  + ";";
	}

	/***
	 * 
	 * @return DROP statement
	 */
        @Override
	public String getDropStatement()
	{
            // IF EXISTS lets the drop run even when the trigger is not there.
            return "DROP TRIGGER IF EXISTS "+ nomeTrigger +" ON "+nomeSchema+"."+nomeTabella+"; ";
	}

        
        /**
         * Triggers are not altered in place: this returns an empty string, and alterabile always
         * returns false.
         */
        @Override
        public String getAlterStatement()
        {
              String s= "";
              return s;
        }
        
        
        
	
        @Override
	public void setValori(ResultSet rs)
	{
            try
            {
                    // Columns are read by position, in the order the select strings list them:
                    // schema, table, trigger name, full definition.
                    nomeSchema = rs.getString(1);
                    nomeTabella = rs.getString(2);			
                    nomeTrigger = rs.getString(3);
                    definizioneTrigger = rs.getString(4);
                    nomeSchemaOriginal = nomeSchema;
            }

            catch (Exception e1) {throw new RuntimeException(e1);}
	}

		
        @Override
	public String getSelectString(String schema)
	{
            // On older catalogs tgisconstraint marks constraint triggers, and excluding them
            // leaves only user-defined triggers.
            String sqlString = " select nspname, relname, tgname, pg_get_triggerdef(t.oid) as tg_def" +
                                     " from pg_trigger t" +
                                     " join pg_class c ON (tgrelid = c.oid )" +
                                     " JOIN pg_namespace n ON (c.relnamespace = n.oid)" + 
                                     " where not tgisconstraint" +
                                      " and nspname = '" + schema + "' ";
            return  sqlString;
	}

        
        @Override
	public String getSelectStringPostgres9(String schema)
	{
            // tgisinternal excludes triggers that the system creates itself, such as those behind
            // foreign keys.
            String sqlString = " select nspname, relname, tgname, pg_get_triggerdef(t.oid) as tg_def " +
                               " from pg_trigger t" +
                               " join pg_class c ON (tgrelid = c.oid )" +
                               "   JOIN pg_namespace n ON (c.relnamespace = n.oid) " + 
                               " where not tgisinternal AND nspname = '" + schema + "' "; 
            return  sqlString;
	}
        
        
        
        
        
        
        
	@Override
	public int compareTo(DBOggettoBase obj)
	{
            DbTrigger dbt = (DbTrigger) obj;			
            // Sorts by "table.trigger" and ignores the schema, so "ordini.trg_a" comes before
            // "ordini.trg_b".
            return (nomeTabella+"."+nomeTrigger).compareTo(dbt.nomeTabella + "." + dbt.nomeTrigger);

	}

        
        
        


	@Override
	public boolean uguale(DBOggettoBase obj)
	{
            DbTrigger dbt = (DbTrigger) obj;			
            boolean uguali = false;    
            String definizioneTrigger_new = dbt.definizioneTrigger.replace(dbt.nomeSchema + ".", nomeSchema + ".");
           
            if (nomeSchema != null && dbt.nomeSchema != null && nomeTrigger != null && dbt.nomeTrigger!=null)
            {
                   // When both triggers are in public, the definitions must match exactly.
                   if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")
                          && nomeTabella.equals(dbt.nomeTabella)
                          && nomeTrigger.equals(dbt.nomeTrigger)
                          &&  definizioneTrigger.equals(dbt.definizioneTrigger)
                        ) uguali = true;
                   
                  // When both are outside public, this compares against the other definition
                  // rewritten to this schema. For example, with this in "s1" and the other in
                  // "s2", "ON s2.t" becomes "ON s1.t". A public trigger never equals a non-public
                  // one.
                  if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")
                          && nomeTabella.equals(dbt.nomeTabella)
                          && nomeTrigger.equals(dbt.nomeTrigger)
                          &&  definizioneTrigger.equals(definizioneTrigger_new)
                        ) uguali = true;
            } 
            return uguali;
	}


        @Override
	public boolean alterabile(DBOggettoBase obj)
	{
            boolean alterabile = false;
            return alterabile;
	}


        @Override
	public void cambiaSchema(DBOggettoBase obj)
	{
            DbTrigger dbt = (DbTrigger) obj;			
            // Only the target schema is taken from the other trigger. nomeSchemaOriginal stays, so
            // the create statement still knows which prefix to replace.
            nomeSchema = dbt.nomeSchema;

	}
        
        @Override
	public void cambiaSchema(String schema)
	{
            nomeSchema = schema;
	}

        

        @Override
	public DBOggettoBase getCopia()
	{
            DbTrigger dbt = new DbTrigger();
            dbt.nomeSchema = nomeSchema;
            dbt.nomeSchemaOriginal = nomeSchemaOriginal;
            dbt.nomeTabella = nomeTabella;
            dbt.nomeTrigger = nomeTrigger;
            dbt.definizioneTrigger = definizioneTrigger;
            return dbt;
	}


}
