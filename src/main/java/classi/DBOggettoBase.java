/*
 * A database object, such as a column or constraint, filled from one catalog-query row by
 * setValori using the text getSelectString returns. It is matched against its counterpart in
 * another schema through uguale, alterabile and compareTo, and written out as DDL statements.
 */
package classi;

import java.sql.ResultSet;

public abstract class DBOggettoBase implements Comparable<DBOggettoBase> {

    public abstract String getCreateStatement();

    public abstract String getAlterStatement();

    public abstract String getDropStatement();

    public abstract void setValori(ResultSet rs);

    public abstract String getSelectString(String schema);

    public abstract String getSelectStringPostgres9(String schema);

    public abstract boolean uguale(DBOggettoBase obj);

    public abstract boolean alterabile(DBOggettoBase obj);

    public abstract void cambiaSchema(DBOggettoBase obj);

    public abstract void cambiaSchema(String schema);

    public abstract DBOggettoBase getCopia();

    @Override
    public abstract int compareTo(DBOggettoBase obj);
}
