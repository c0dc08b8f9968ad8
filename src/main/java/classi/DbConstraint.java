/*
 * Models one PostgreSQL constraint, with its owning table, definition text and type code, read
 * from pg_constraint, and produces ADD and DROP CONSTRAINT statements for it. Constraints are
 * compared by table, name and definition through uguale. alterabile always returns false and
 * getAlterStatement returns empty text. nomeSchemaOriginal keeps the schema read, so
 * schema-qualified references in the definition can be rewritten after the target schema changes.
 */
package classi;

import java.sql.ResultSet;

public class DbConstraint extends DBOggettoBase {

    @Override
    public String getCreateStatement() {
        String sqlString = "";
        String defConstraint_new;

        // For an object read from src and then given cambiaSchema("dst"), REFERENCES
        // src.customers(id) becomes REFERENCES dst.customers(id).
        defConstraint_new = defConstraint.replace(nomeSchemaOriginal + ".", nomeSchema + ".");

        sqlString = "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ADD CONSTRAINT " + nomeConstraint
                + " " + defConstraint_new + " ;";

        return sqlString;
    }

    @Override
    public String getAlterStatement() {
        return "";
    }

    @Override
    public String getDropStatement() {
        String sqlString = "ALTER TABLE " + nomeSchema + "." + nomeTabella + " DROP CONSTRAINT " + nomeConstraint + "; ";
        return sqlString;
    }

    @Override
    public void setValori(ResultSet rs) {

        try {
            nomeSchema = rs.getString(1);
            nomeTabella = rs.getString(2);
            nomeConstraint = rs.getString(3);
            defConstraint = rs.getString(4);
            tipoConstraint = rs.getString(5);

            nomeSchemaOriginal = nomeSchema;
        } catch (Exception e1) {
            // A read failure is rethrown wrapped in RuntimeException.
            throw new RuntimeException(e1);
        }

    }

    @Override
    public String getSelectString(String schema) {
        // Casting regclass to text gives the table name, qualified by its schema when that schema
        // is not on the search path; the replace removes that prefix. pg_get_constraintdef returns
        // definitions such as PRIMARY KEY (id), and contype is a one-letter code such as p, f, u
        // or c. Rows are ordered by confrelid, the referenced table, which is 0 for constraints
        // that are not foreign keys.
        String sqlString
                = " select t.nspname, replace(cast(conrelid::regclass as text), t.nspname || '.', ''), c.conname, "
                + "pg_get_constraintdef(c.oid), c.contype "
                + "  from pg_constraint as c "
                + "join pg_namespace as t on t.oid = c.connamespace "
                + "where t.nspname = '" + schema
                + "' order by c.confrelid ";
        return sqlString;
    }

    @Override
    public String getSelectStringPostgres9(String schema) {
        return getSelectString(schema);
    }

    @Override
    public int compareTo(DBOggettoBase obj) {
        // Sorts by type code first, then by table and name, e.g. f.orders.orders_cust_fk comes
        // before p.orders.orders_pkey.
        DbConstraint dbt = (DbConstraint) obj;

        return (tipoConstraint + "." + nomeTabella + "." + nomeConstraint)
                .compareTo(dbt.tipoConstraint + "." + dbt.nomeTabella + "." + dbt.nomeConstraint);
    }

    @Override
    public boolean uguale(DBOggettoBase obj) {
        DbConstraint dbt = (DbConstraint) obj;

        boolean uguali = false;

        String defConstraint_new = dbt.defConstraint.replace(dbt.nomeSchema + ".", nomeSchema + ".");

        if (nomeSchema != null && dbt.nomeSchema != null && nomeTabella != null && dbt.nomeTabella != null) {
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")) {
                if (nomeTabella.equals(dbt.nomeTabella) && nomeConstraint.equals(dbt.nomeConstraint) && defConstraint.equals(dbt.defConstraint)) {
                    uguali = true;
                }
            }

            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")) {
                // Outside public, the other definition's schema prefix is switched to this schema
                // before comparing. In public the definitions are compared as read, and a pair
                // with one public and one non-public schema is never equal.
                if (nomeTabella.equals(dbt.nomeTabella) && nomeConstraint.equals(dbt.nomeConstraint) && defConstraint.equals(defConstraint_new)) {
                    uguali = true;
                }
            }

        }

        return uguali;
    }

    @Override
    public boolean alterabile(DBOggettoBase obj) {
        // Always false, whatever the other object.
        return false;
    }

    @Override
    public void cambiaSchema(DBOggettoBase obj) {
        DbConstraint dbt = (DbConstraint) obj;

        // Only the schema changes; nomeSchemaOriginal keeps the one read, for the rewrite in
        // getCreateStatement.
        nomeSchema = dbt.nomeSchema;
    }

    @Override
    public void cambiaSchema(String schema) {
        nomeSchema = schema;
    }

    @Override
    public DBOggettoBase getCopia() {
        // Copies all six fields.
        DbConstraint dbt = new DbConstraint();
        dbt.nomeSchema = nomeSchema;
        dbt.nomeSchemaOriginal = nomeSchemaOriginal;
        dbt.nomeTabella = nomeTabella;
        dbt.nomeConstraint = nomeConstraint;
        dbt.defConstraint = defConstraint;
        dbt.tipoConstraint = tipoConstraint;

        return dbt;
    }
    private String nomeSchema;
    private String nomeSchemaOriginal;
    private String nomeConstraint;
    private String nomeTabella;
    private String tipoConstraint;
    private String defConstraint;
}
