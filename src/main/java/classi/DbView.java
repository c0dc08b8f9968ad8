/*
 * Holds one view read from information_schema.views and builds statements that recreate it with
 * CREATE OR REPLACE or drop it. setValori fills name, definition and source schema from a query
 * row. cambiaSchema or setNomeSchema then sets the target schema, and getCreateStatement rewrites
 * the source schema prefix inside the definition. uguale, compareTo and
 * cambiaSchema(DBOggettoBase) cast their argument to DbView.
 */
package classi;

import java.sql.ResultSet;

public class DbView extends DBOggettoBase {

    private String nomeSchema;
    /**
     * Schema the view was read under. It is the prefix that getCreateStatement replaces with
     * nomeSchema.
     */
    private String nomeSchemaOriginal;
    private String nomeView;
    private String definizioneView;

    /**
     * 
     * @return CREATE statement
     */
    @Override
    public String getCreateStatement() {
        // Example: view "v" read from "a" and moved to "b" gives "CREATE OR REPLACE VIEW b.v AS
        // ..." with each "a." in the body turned into "b.".
        return "CREATE OR REPLACE VIEW " + nomeSchema + "." + nomeView + " AS " + definizioneView.replace(nomeSchemaOriginal + ".", nomeSchema + ".");
    }

    /**
     *
     * @return DROP statement
     */
    @Override
    public String getDropStatement() {
        // CASCADE also drops the objects that depend on the view.
        return "DROP VIEW " + nomeSchema + "." + nomeView + " CASCADE; ";
    }

    @Override
    public String getAlterStatement() {
        String s = "";
        return s;
    }

    
    public String getNomeSchema() {
        return nomeSchema;
    }

    public void setNomeSchema(String nomeSchema) {
        this.nomeSchema = nomeSchema;
    }

    public String getNomeSchemaOriginal() {
        return nomeSchemaOriginal;
    }

    public void setNomeSchemaOriginal(String nomeSchemaOriginal) {
        this.nomeSchemaOriginal = nomeSchemaOriginal;
    }

    public String getNomeView() {
        return nomeView;
    }

    public void setNomeView(String nomeView) {
        this.nomeView = nomeView;
    }

    public String getDefinizioneView() {
        return definizioneView;
    }

    public void setDefinizioneView(String definizioneView) {
        this.definizioneView = definizioneView;
    }

    
    
    
    
    
    
    @Override
    public void setValori(ResultSet rs) {
        try {
            // The columns are schema, name and definition. The fourth query column is not read.
            nomeSchema = rs.getString(1);
            nomeView = rs.getString(2);
            definizioneView = rs.getString(3);
            nomeSchemaOriginal = nomeSchema;
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    @Override
    public String getSelectString(String schema) {
        // Views are ordered by name length, shortest first, and lungo exists only to sort on.
        String sqlString = " select table_schema, table_name, view_definition, char_length(table_name) AS lungo " +
                       " from information_schema.views where table_schema = '" + schema + "' " + 
                       " ORDER BY lungo ASC ";
        return sqlString;
    }

    
    @Override
    public String getSelectStringPostgres9(String schema) {
        // Both server variants use the same query.
        return getSelectString(schema);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    @Override
    public int compareTo(DBOggettoBase obj) {
        DbView dbt = (DbView) obj;
        // Orders by view name alone, ignoring schema.
        return nomeView.compareTo(dbt.nomeView);

    }

    @Override
    public boolean uguale(DBOggettoBase obj) {
        DbView dbt = (DbView) obj;
        boolean uguali = false;
        String definizioneView_new = dbt.definizioneView.replace(dbt.nomeSchema + ".", nomeSchema + ".");

        if (nomeSchema != null && dbt.nomeSchema != null && nomeView != null && dbt.nomeView != null) {
            // When both views are in public, the definitions must be identical.
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")
                    && nomeView.equals(dbt.nomeView)
                    && definizioneView.equals(dbt.definizioneView)) {
                uguali = true;
            }

            // When both are outside public, the other definition is compared after its schema
            // prefix is rewritten to this view's schema. A view in public never equals one outside
            // it.
            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")
                    && nomeView.equals(dbt.nomeView)
                    && definizioneView.equals(definizioneView_new)) {
                uguali = true;
            }
        }
        return uguali;
    }

    @Override
    public boolean alterabile(DBOggettoBase obj) {
        boolean alterabile = false;

        return alterabile;
    }

    @Override
    public void cambiaSchema(DBOggettoBase obj) {
        DbView dbt = (DbView) obj;
        // Only the target schema is copied, and the original stays so the create statement can
        // rewrite prefixes.
        nomeSchema = dbt.nomeSchema;
    }
    
    
    @Override
    public void cambiaSchema(String schema) {
        nomeSchema = schema;
   
    }

    
    
    
    
   

    @Override
    public DBOggettoBase getCopia() {
        DbView dbt = new DbView();
        dbt.nomeSchema = nomeSchema;
        dbt.nomeSchemaOriginal = nomeSchemaOriginal;
        dbt.nomeView = nomeView;
        dbt.definizioneView = definizioneView;
        return dbt;
    }
}
