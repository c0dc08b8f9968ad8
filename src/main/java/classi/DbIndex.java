/*
 * Models one plain index (neither primary key nor unique) read from the catalog for schema
 * comparison. setValori reads one row of getSelectString's query by column position, and
 * getCreateStatement reuses the stored definition with the prefix of the schema that was read
 * swapped for the current one. getDropStatement drops by schema and index name. alterabile always
 * returns false and getAlterStatement returns an empty string.
 */
package classi;

import java.sql.ResultSet;

public class DbIndex extends DBOggettoBase {

    private String nomeSchema, nomeSchemaOriginal, nomeTabella, nomeIndex, definizioneIndex;
   

    @Override
    public String getCreateStatement() {
        // For example "CREATE INDEX i ON a.t USING btree (c)" read in schema a and moved to b
        // becomes "CREATE INDEX i ON b.t USING btree (c); ".
        return definizioneIndex.replace(nomeSchemaOriginal + ".", nomeSchema + ".") + "; ";
        
    }

    @Override
    public String getDropStatement() {
        return "DROP INDEX " + nomeSchema + "." + nomeIndex + "; ";
    }

    @Override
    public String getAlterStatement() {
        return "";
    }

    @Override
    public void setValori(ResultSet rs) {
        try {
            // Columns are taken by position, in the order of getSelectString: schema, table, index
            // name, definition.
            nomeSchema = rs.getString(1);
            nomeTabella = rs.getString(2);
            nomeIndex = rs.getString(3);
            definizioneIndex = rs.getString(4);
            nomeSchemaOriginal = nomeSchema;

        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }

    }

    /**
     * The regclass text omits the schema for an index in public, so the join strips "public." from
     * the other side: index idx in s matches "s.idx" with "s.idx", and in public it matches "idx"
     * with "public.idx" made into "idx". The third column removes the "schema." prefix to leave
     * the bare index name.
     */
    @Override
    public String getSelectString(String schema) {
        //prendo solo gli indici normali, non le primary key e le unique
        String sqlString = "  select v.schemaname, v.tablename, replace(cast(t.indexrelid::regclass as text), v.schemaname || '.','' ), "
                + "v.indexdef from pg_index as t "
                + "join pg_indexes as v on replace(cast(t.indexrelid::regclass as text), '\"', '') =  replace(v.schemaname|| '.' || indexname, 'public.','') "
                + "where  (not t.indisprimary) and (not t.indisunique) and v.schemaname = '" + schema + "' ";
        return sqlString;
    }

    @Override
    public int compareTo(DBOggettoBase obj) {
        DbIndex dbt = (DbIndex) obj;
        // Orders by "table.index", so indexes of the same table sort together.
        return (nomeTabella + "." + nomeIndex).compareTo(dbt.nomeTabella + "." + dbt.nomeIndex);
    }

    @Override
    public boolean uguale(DBOggettoBase obj) {
        DbIndex dbt = (DbIndex) obj;
        boolean uguali = false;
        // The other definition is moved into this schema first, so indexes in different non-public
        // schemas can compare equal. Both definitions still name the schema they were read from.
        // In public the raw definitions are compared.
        String definizioneIndex_new = dbt.definizioneIndex.replace(dbt.nomeSchemaOriginal + ".", nomeSchemaOriginal + ".");
        // A null schema or index name on either side gives false, and a public index never equals
        // a non-public one.
        if ((nomeSchema != null) && (dbt.nomeSchema != null) && (nomeIndex != null) && (dbt.nomeIndex != null)) {
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella) && nomeIndex.equals(dbt.nomeIndex) && definizioneIndex.equals(dbt.definizioneIndex)) {

                uguali = true;
            }
            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeTabella.equals(dbt.nomeTabella) && nomeIndex.equals(dbt.nomeIndex) && definizioneIndex.equals(definizioneIndex_new)) {
                uguali = true;
            }
        }
        return uguali;

    }

    @Override
    public boolean alterabile(DBOggettoBase obj) {
        // Always false, so a differing index is never altered in place.
        return false;

    }

    @Override
    public void cambiaSchema(DBOggettoBase obj) {
        DbIndex dbt = (DbIndex) obj;
        // Only the target schema changes; nomeSchemaOriginal keeps the prefix that
        // getCreateStatement replaces.
        nomeSchema = dbt.nomeSchema;
    }

    @Override
    public void cambiaSchema(String schema) {
        nomeSchema = schema;
    }

    @Override
    public DBOggettoBase getCopia() {
        DbIndex dbt = new DbIndex();
        dbt.nomeSchema = nomeSchema;
        dbt.nomeSchemaOriginal = nomeSchemaOriginal;
        dbt.nomeTabella = nomeTabella;
        dbt.nomeIndex = nomeIndex;
        dbt.definizioneIndex = definizioneIndex;
        return dbt;
    }
    
    @Override
    public String getSelectStringPostgres9(String schema) {
       return this.getSelectString(schema);  
    }

}
