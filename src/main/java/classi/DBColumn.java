/*
 * Models one column of a PostgreSQL table and turns it into ALTER TABLE text. setValori fills it
 * from an information_schema.columns row, using the query that getSelectString builds. Two
 * instances for the same table and column, one per schema, are compared with uguale and
 * alterabile. cambiaSchema(DBOggettoBase) then takes the other schema's name and records in four
 * flags which parts differ, and getAlterStatement emits one statement for each flag that is set.
 * Schema-qualified names inside a default expression are rewritten from nomeSchemaOriginal, the
 * schema read, to nomeSchema, so a column read in one schema can be written for another.
 */
package classi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBColumn extends DBOggettoBase {

    public DBColumn() {

    }

    /**
     * Sets only the table name, which is enough for getSelectStringTab; every other field stays
     * null or zero until setValori runs.
     */
    public DBColumn(String nomeTab) {
        nomeTabella = nomeTab;
    }

    @Override
    public String getCreateStatement() {
        String sqlString = "";
        String valoreDefault_new;

        // Rewrites schema-qualified references in the default. For example, a column read from
        // schema src and then given cambiaSchema("dst") turns nextval('src.t_id_seq'::regclass)
        // into nextval('dst.t_id_seq'::regclass).
        valoreDefault_new = valoreDefault.replace(nomeSchemaOriginal + ".", nomeSchema + ".");

        // Example: tipo character varying, lunghezza 20, valoreNullo NO and default 'x'::character
        // varying give ALTER TABLE s.t ADD COLUMN c character varying(20)  NOT NULL  DEFAULT
        // 'x'::character varying; (the doubled spaces come from the concatenation).
        sqlString = "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ADD COLUMN "
                + nomeColonna + " " + tipo;
        // contains() matches both "character" and "character varying". A length or precision of
        // 0 was read from a column declared without one, which is written without one too.
        if (tipo.toLowerCase().contains("character") && lunghezza > 0) {
            sqlString += "(" + lunghezza + ") ";
        }

        // Precision and scale are written together, e.g. 10 and 2 give (10, 2).
        if (tipo.toLowerCase().contains("numeric") && lunghezzaNum > 0) {
            sqlString += "(" + lunghezzaNum + ", " + decimaliNum + ") ";
        }

        // valoreNullo holds information_schema is_nullable, YES or NO. Any other value, including
        // the empty text that setValori puts in place of null, leaves the column nullable.
        if (valoreNullo.equals("NO")) {
            sqlString += " NOT NULL ";
        }

        // An empty default adds no DEFAULT clause; setValori turns a null default into empty text.
        if (valoreDefault.length() > 0) {
            sqlString += " DEFAULT " + valoreDefault_new;
        }

        sqlString += "; ";

        return sqlString;
    }

    /**
     * Joins several statements, each ending in a semicolon, in a fixed order: length, nullability,
     * default (with an optional sequence restart before it), then type. Only the parts whose flag
     * cambiaSchema(DBOggettoBase) set are written, so with no flag set the result is empty.
     */
    @Override
    public String getAlterStatement() {
        String sqlString = "";
        String valoreDefault_new = "";

        // PostgreSQL accepts ALTER without the COLUMN keyword. The type is restated with the new
        // length, e.g. ALTER TABLE s.t ALTER c TYPE character varying  (50) ;
        if (cambiaLunghezza) {
            // ALTER TABLE table_name ALTER COLUMN column_name TYPE varchar (10);
            sqlString = sqlString + "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ALTER "
                    + nomeColonna + " TYPE " + tipo + "  ";
            if (tipo.toLowerCase().contains("character") && lunghezza > 0) {
                sqlString += "(" + lunghezza + ") ";

            }

            if (tipo.toLowerCase().contains("numeric") && lunghezzaNum > 0) {
                sqlString += "(" + lunghezzaNum + ", " + decimaliNum + ") ";
            }
            sqlString += ";";
        }

        if (cambiaNull) {
            // ALTER TABLE table_name ALTER COLUMN column_name [ SET | DROP ] NOT NULL;
            sqlString = sqlString + "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ALTER "
                    + nomeColonna;

            // This object's own valoreNullo decides between SET and DROP; the other object's value
            // only served to raise the flag.
            if (valoreNullo.equals("NO")) {
                sqlString = sqlString + " SET NOT NULL ";
            } else {
                sqlString = sqlString + " DROP NOT NULL ";
            }

            sqlString = sqlString + ";";
        }

        if (cambiaDefault) {
            //ALTER TABLE table_name ALTER COLUMN column_name [ SET | DROP ] DEFAULT expression
            
        	valoreDefault_new = valoreDefault.replace(nomeSchemaOriginal + ".", nomeSchema + ".");
            
        	// Restarts the sequence behind a nextval default only when aggiornaSequenza is on and
        	// valoreSeqMax is neither empty nor 1. For nextval('s.t_id_seq'::regclass), i1 is 9,
        	// i2 is the index of the closing quote and the substring is s.t_id_seq. With
        	// valoreSeqMax 42 this gives ALTER SEQUENCE s.t_id_seq RESTART WITH 42;
        	if(!valoreSeqMax.equals("") && !valoreSeqMax.equals("1") &&  aggiornaSequenza){
        		// nome della sequenza racchiuso fra apici in nextval('...')
        		int i1 = "nextval('".length();
        		int i2 = valoreDefault_new.indexOf("'", i1+1);
        		sqlString = sqlString + "ALTER SEQUENCE " + valoreDefault_new.substring(i1, i2) + " RESTART WITH " +valoreSeqMax + "; ";
        		
        	}
        	
            sqlString = sqlString + "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ALTER "
                    + nomeColonna;

            // Tests the default before rewriting: an empty default drops the column default
            // instead of setting an empty expression.
            if (valoreDefault.length() > 0) {
                sqlString = sqlString + " SET DEFAULT " + valoreDefault_new;
                sqlString = sqlString + "; ";
            } else {
                sqlString = sqlString + " DROP DEFAULT";
                sqlString = sqlString + "; ";
            }
        }

        // A type change restates the length for character types only. An exact integer target gets
        // a USING cast so that PostgreSQL converts existing values, e.g. ALTER TABLE s.t ALTER
        // COLUMN c TYPE integer   USING c::integer;
        if (cambioTipo) {
            //ALTER TABLE projects ALTER COLUMN code TYPE integer USING code::integer;
            sqlString = sqlString + "ALTER TABLE " + nomeSchema + "." + nomeTabella + " ALTER COLUMN "
                    + nomeColonna + " TYPE " + tipo + "  ";
            if("integer".equals(tipo)){
               sqlString = sqlString + " USING "+nomeColonna+"::integer";
            }
            
            if (tipo.toLowerCase().contains("character") && lunghezza > 0) {
                sqlString += "(" + lunghezza + ") ";

            }

            sqlString += ";";
        }

        return sqlString;
    }

    @Override
    public String getDropStatement() {
        // CASCADE also drops objects that depend on the column, such as views or constraints that
        // use it.
        return "ALTER TABLE " + nomeSchema + "." + nomeTabella + " DROP COLUMN "
                + nomeColonna + " CASCADE; ";
    }

    /**
     * Reads values by position, in the order getSelectString selects them: schema, table, column,
     * type, maximum length, precision, scale, is_nullable, default, padded position. JDBC getInt
     * returns 0 for SQL NULL.
     */
    @Override
    public void setValori(ResultSet rs) {

        try {
            nomeSchema = rs.getString(1);
            nomeTabella = rs.getString(2);

            nomeColonna = rs.getString(3);

            tipo = rs.getString(4);

            lunghezza = rs.getInt(5);
            lunghezzaNum = rs.getInt(6);
            decimaliNum = rs.getInt(7);
            valoreNullo = rs.getString(8);
            valoreDefault = rs.getString(9);
            ordinalPosition = rs.getString(10);

            // Keeps the schema as read, so that default expressions can still be rewritten from
            // its prefix after nomeSchema changes.
            nomeSchemaOriginal = nomeSchema;

            // Null becomes empty text, so that equals, length and startsWith here and in the other
            // methods can be called on every column.
            if (valoreNullo == null) {
                valoreNullo = "";
            }
            if (valoreDefault == null) {
                valoreDefault = "";
            }

            valoreSeqMax = "";

            // For a nextval(...::regclass) default, queries the next free value on the same
            // connection. coalesce(1 + max(col), 1) gives 1 for an empty table or an all-null
            // column, and 42 when the largest value is 41. The result is cast to text so it can be
            // placed into RESTART WITH.
            if (valoreDefault.startsWith("nextval('") && valoreDefault.endsWith("'::regclass)")) {
                String sql2 = "select cast(coalesce(1+ max(" + nomeColonna + "),1) as text) from "
                        + nomeSchema + "." + nomeTabella;
                try (PreparedStatement sql = rs.getStatement().getConnection().prepareStatement(sql2)) {
                    ResultSet rsLoc = sql.executeQuery();
                    rsLoc.next();
                    valoreSeqMax = rsLoc.getString(1);
                }
            }

        } catch (Exception e1) {
            // The exception is not rethrown. Fields read before the failure keep their new values
            // and the rest keep their old ones.
            e1.toString();
        }

    }

    @Override
    public String getSelectString(String schema) {
        // Lists every column of the base tables in the given schema, excluding views, ordered by
        // table and then by position. The schema name is placed inside quotes in the SQL text.
        // ordinal_position is padded to five digits, e.g. 7 becomes 00007, so that string order
        // matches numeric order.
        String sqlString
                = "select c.table_schema, c.table_name, c.column_name, "
                + "c.data_type, c.character_maximum_length, c.numeric_precision, "
                + "c.numeric_scale, c.is_nullable, c.column_default, lpad(ordinal_position::text, 5, '0') "
                + "from information_schema.columns as c "
                + "join information_schema.tables as t on c.table_name = t.table_name and c.table_schema = t.table_schema "
                + "where table_type='BASE TABLE' and c.table_schema = '" + schema
                + "'  order by c.table_name, c.ordinal_position ";
        return sqlString;
    }
    public String getSelectStringTab(String schema) {
        // The same query narrowed to nomeTabella, which must already be set, for example through
        // DBColumn(String).
        String sqlString
                = "select c.table_schema, c.table_name, c.column_name, "
                + "c.data_type, c.character_maximum_length, c.numeric_precision, "
                + "c.numeric_scale, c.is_nullable, c.column_default, lpad(ordinal_position::text, 5, '0') "
                + "from information_schema.columns as c "
                + "join information_schema.tables as t on c.table_name = t.table_name and c.table_schema = t.table_schema "
                + "where table_type='BASE TABLE' and c.table_schema = '" + schema
                + "' and c.table_name='"+nomeTabella+"'  order by c.table_name, c.ordinal_position ";
        return sqlString;
    }

    @Override
    public String getSelectStringPostgres9(String schema) {
        // Reuses the information_schema query unchanged.
        return getSelectString(schema);
    }

    @Override
    public int compareTo(DBOggettoBase obj) {
        // Throws ClassCastException if obj is another subclass. Sorts by table and then column,
        // e.g. orders.id before orders.total. The schema is not part of the key, so matching
        // columns of two schemas sort next to each other.
        DBColumn dbt = (DBColumn) obj;

        return (nomeTabella + "." + nomeColonna).compareTo(dbt.nomeTabella + "." + dbt.nomeColonna);
    }

    /**
     * True when both schemas are public or both are not public, and table, column and type match.
     * Character columns must also match in length, and numeric ones in precision and scale.
     * Nullability and default are not compared, so two columns that differ only in those are equal
     * here and still alterabile. A pair with one public schema and one non-public schema is never
     * equal.
     */
    @Override
    public boolean uguale(DBOggettoBase obj) {
        DBColumn dbt = (DBColumn) obj;

        boolean uguali = false;
        
        String valoreDefault_new = dbt.valoreDefault.replace(dbt.nomeSchema + ".", nomeSchema + ".");

        if (nomeSchema != null && dbt.nomeSchema != null && nomeTabella != null && dbt.nomeTabella != null && nomeColonna != null) {

            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")) {

                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna) && tipo.equals(dbt.tipo)) {

                    if (tipo.toLowerCase().contains("character")) {
                        if (lunghezza == dbt.lunghezza) {
                            uguali = true;
                        }
                    } else if (tipo.toLowerCase().contains("numeric")) {
                        if (lunghezzaNum == dbt.lunghezzaNum && decimaliNum == dbt.decimaliNum) {
                            uguali = true;
                        }
                    } else {
                        uguali = true;
                    }
                }
            }
            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")) {
                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna) && tipo.equals(dbt.tipo)) {

                    if (tipo.toLowerCase().contains("character")) {
                        if (lunghezza == dbt.lunghezza) {
                            uguali = true;
                        }
                    } else if (tipo.toLowerCase().contains("numeric")) {
                        if (lunghezzaNum == dbt.lunghezzaNum && decimaliNum == dbt.decimaliNum) {
                            uguali = true;
                        }
                    } else {
                        uguali = true;
                    }

                }
            }

        }

        return uguali;
    }

    /**
     * True for the same table and column in two comparable schemas (both public or both not
     * public) in two cases. Either the type matches and the nullability, the default or the length
     * differs, or the two types form one of the pairs below, in either direction.
     */
    @Override
    public boolean alterabile(DBOggettoBase obj) {
        DBColumn dbt = (DBColumn) obj;

        boolean alterabile = false;
        String valoreDefault_new;
                
        valoreDefault_new = dbt.valoreDefault.replace(dbt.nomeSchema + ".", nomeSchema + ".");        
        if (nomeSchema != null && dbt.nomeSchema != null && nomeTabella != null && dbt.nomeTabella != null && nomeColonna != null) {

            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")) {
                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna) && tipo.equals(dbt.tipo)) {
                    // Here both schemas are public, so the defaults are compared as read.
                    if (valoreNullo.equals(dbt.valoreNullo) && valoreDefault.equals(dbt.valoreDefault)) {

                        if (tipo.toLowerCase().contains("character")) {
                            if (lunghezza != dbt.lunghezza) {
                                alterabile = true;
                            }
                        } else if (tipo.toLowerCase().contains("numeric")) {
                            if (lunghezzaNum != dbt.lunghezzaNum || decimaliNum != dbt.decimaliNum) {
                                alterabile = true;
                            }
                        }
                    } else {
                        alterabile = true;
                    }
                }
            }

            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")) {
                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna) && tipo.equals(dbt.tipo)) {
                    // Outside public, the other object's default is compared after its schema
                    // prefix is switched to this one. For example, nextval('a.seq'::regclass) from
                    // schema a matches nextval('b.seq'::regclass) in schema b.
                    if (valoreNullo.equals(dbt.valoreNullo) && valoreDefault.equals(valoreDefault_new)) {

                        if (tipo.toLowerCase().contains("character")) {
                            if (lunghezza != dbt.lunghezza) {
                                alterabile = true;
                            }
                        } else if (tipo.toLowerCase().contains("numeric")) {
                            if (lunghezzaNum != dbt.lunghezzaNum || decimaliNum != dbt.decimaliNum) {
                                alterabile = true;
                            }
                        }
                    } else {
                        alterabile = true;
                    }

                }
            }
            
            //se cambia il tipo
            
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public")) {
                // Type pairs counted as alterable whatever the length, nullability or default:
                // character with character varying, integer with bigint, character varying with
                // text, and character varying with integer.
                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna)) {
                        if(("character".equals(tipo)) && ("character varying".equals(dbt.tipo))
                                || (("character".equals(dbt.tipo)) && ("character varying".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("integer".equals(tipo) && "bigint".equals(dbt.tipo)
                                || (("integer".equals(dbt.tipo)) && ("bigint".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("character varying".equals(tipo) && "text".equals(dbt.tipo)
                                || (("character varying".equals(dbt.tipo)) && ("text".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("character varying".equals(tipo) && "integer".equals(dbt.tipo)
                                || (("character varying".equals(dbt.tipo)) && ("integer".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        }
                } 
            }
            
            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public")) {
                if (nomeTabella.equals(dbt.nomeTabella) && nomeColonna.equals(dbt.nomeColonna)) {
                        if(("character".equals(tipo)) && ("character varying".equals(dbt.tipo))
                                || (("character".equals(dbt.tipo)) && ("character varying".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("integer".equals(tipo) && "bigint".equals(dbt.tipo)
                                || (("integer".equals(dbt.tipo)) && ("bigint".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("character varying".equals(tipo) && "text".equals(dbt.tipo)
                                || (("character varying".equals(dbt.tipo)) && ("text".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        } else  if("character varying".equals(tipo) && "integer".equals(dbt.tipo)
                                || (("character varying".equals(dbt.tipo)) && ("integer".equals(tipo)))   
                            ){ 
                            alterabile = true;
                        }
                } 
            } 
        }

        return alterabile;
    }

    /**
     * Takes the other object's schema and, when the pair is alterabile, sets the flags that
     * getAlterStatement reads. These flags are only ever set to true here, never cleared. The
     * length test applies only to character and numeric types; cambioTipo is set for any
     * difference in type name.
     */
    @Override
    public void cambiaSchema(DBOggettoBase obj) {
        DBColumn dbt = (DBColumn) obj;

        nomeSchema = dbt.nomeSchema;

        if (this.alterabile(obj)) {
        	
        	String valoreDefault_new;
        	valoreDefault_new = dbt.valoreDefault.replace(dbt.nomeSchema + ".", nomeSchema + ".");   
        	
            if (tipo.toLowerCase().contains("character")) {
                if (lunghezza != dbt.lunghezza) {
                    cambiaLunghezza = true;
                }
            } else if (tipo.toLowerCase().contains("numeric")) {
                if (lunghezzaNum != dbt.lunghezzaNum || decimaliNum != dbt.decimaliNum) {
                    cambiaLunghezza = true;
                }
            }

            if (!valoreNullo.equals(dbt.valoreNullo)) {
                cambiaNull = true;
            }

                if (!valoreDefault.equals(valoreDefault_new)) {
                    cambiaDefault = true;
            }
            
            if (!tipo.equals(dbt.tipo)) {
                cambioTipo = true;
            }
            
        }

        // If this column has a sequence value, it is replaced by the other object's value. For
        // example, 42 read here and 57 there leaves 57 for RESTART WITH.
        if(!valoreSeqMax.equals("")){
            valoreSeqMax = dbt.valoreSeqMax;
        }

    }

    /**
     * Changes only the target schema. nomeSchemaOriginal keeps the schema read, so create
     * statements rewrite defaults from the old prefix to this one.
     */
    @Override
    public void cambiaSchema(String schema) {
        nomeSchema = schema;
    }

    /**
     * Copies every field except aggiornaSequenza, which starts as false in the copy.
     */
    @Override
    public DBOggettoBase getCopia() {
        DBColumn dbt = new DBColumn();
        dbt.nomeSchema = nomeSchema;
        dbt.nomeSchemaOriginal = nomeSchemaOriginal;
        dbt.nomeTabella = nomeTabella;
        dbt.nomeColonna = nomeColonna;
        dbt.tipo = tipo;

        dbt.lunghezza = lunghezza;
        dbt.lunghezzaNum = lunghezzaNum;
        dbt.decimaliNum = decimaliNum;
        dbt.valoreNullo = valoreNullo;
        dbt.valoreDefault = valoreDefault;
        dbt.ordinalPosition = ordinalPosition;
        dbt.valoreSeqMax = valoreSeqMax;

        dbt.cambiaLunghezza = cambiaLunghezza;
        dbt.cambiaNull = cambiaNull;
        dbt.cambiaDefault = cambiaDefault;
        
        dbt.cambioTipo = cambioTipo;
        
        return dbt;
    }
    /**
     * Schema the DDL is written for; after cambiaSchema it can differ from nomeSchemaOriginal.
     */
    private String nomeSchema;
    private String nomeSchemaOriginal;
    private String nomeColonna;
    private String nomeTabella;
    private String tipo;
    private int lunghezza;
    private int lunghezzaNum;
    private int decimaliNum;
    private String valoreNullo;
    private String valoreDefault;
    private String ordinalPosition;
    /**
     * Next value for the column's sequence, as text; empty when the default is not a nextval call.
     */
    private String valoreSeqMax;
    
    /**
     * Public, and also set through setAggiornaSequenza. getAlterStatement reads it only when
     * cambiaDefault is set.
     */
    public boolean aggiornaSequenza = false;
    
    public void setAggiornaSequenza(boolean valore){
    	aggiornaSequenza = valore;
    }

    /**
     * Set by cambiaSchema(DBOggettoBase) and read by getAlterStatement; each flag adds one
     * statement.
     */
    private boolean cambiaLunghezza = false;

    private boolean cambiaNull = false;
    private boolean cambiaDefault = false;
    
    private boolean cambioTipo = false;

    /**
     * @return the cambiaDefault
     */
    public boolean isCambiaDefault() {
        return cambiaDefault;
    }

    /**
     * @return the cambiaLunghezza
     */
    public boolean isCambiaLunghezza() {
        return cambiaLunghezza;
    }

    /**
     * @return the cambiaNull
     */
    public boolean isCambiaNull() {
        return cambiaNull;
    }

    /**
     * @return the decimaliNum
     */
    public int getDecimaliNum() {
        return decimaliNum;
    }

    /**
     * @return the lunghezza
     */
    public int getLunghezza() {
        return lunghezza;
    }

    /**
     * @return the lunghezzaNum
     */
    public int getLunghezzaNum() {
        return lunghezzaNum;
    }

    /**
     * @return the nomeColonna
     */
    public String getNomeColonna() {
        return nomeColonna;
    }

    /**
     * @return the nomeSchema
     */
    public String getNomeSchema() {
        return nomeSchema;
    }

    /**
     * @return the nomeSchemaOriginal
     */
    public String getNomeSchemaOriginal() {
        return nomeSchemaOriginal;
    }

    /**
     * @return the nomeTabella
     */
    public String getNomeTabella() {
        return nomeTabella;
    }

    /**
     * @return the ordinalPosition
     */
    public String getOrdinalPosition() {
        return ordinalPosition;
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @return the valoreDefault
     */
    public String getValoreDefault() {
        return valoreDefault;
    }

    /**
     * @return the valoreNullo
     */
    public String getValoreNullo() {
        return valoreNullo;
    }

    
    /**
     * @return the valoreSeqMax
     */
    public String getValoreSeqMax() {
        return valoreSeqMax;
    }
    
}
