/*
 * Models one PostgreSQL function read from the system catalog for schema comparison.
 * getSelectString gives the catalog query for a schema. setValori reads one row of it and turns
 * the argument and return type OIDs into type names with a second query on the same connection.
 * getCreateStatement and getDropStatement rebuild SQL text from those fields. uguale and
 * alterabile compare two functions by name, body and arguments. cambiaSchema retargets the schema
 * while nomeSchemaOriginal keeps the one that was read, so references inside the body are
 * rewritten when the function is created.
 */
package classi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DbFunction extends DBOggettoBase {

    /**
     * argomentiFunction and ritornoFunction hold type names resolved by setValori, not the raw
     * OIDs; libbinFunction holds probin.
     */
    private String nomeSchema, nomeSchemaOriginal, linguaggioFunction, nomeFunction, argomentiFunction, definizioneFunction,
            ritornoFunction, libbinFunction;
    private double costFunction, rowsFunction;
    private boolean isRetursSetFunction, isStrictFunction;
    /**
     * The single-letter provolatile code: "i", "s" or "v".
     */
    private String volatileFunction;

    @Override
    public String getCreateStatement() {
        String retursSetStr = "", strictStr = "", volatileFunctionStr = "", rowsStr = "";
        if (isRetursSetFunction) {
            retursSetStr = " SETOF ";
        }
        if (isStrictFunction) {
            strictStr = " STRICT ";
        }
        // A missing volatility code is stored back as "", which then matches none of the three
        // letters, and no keyword is written.
        if (volatileFunction==null) volatileFunction="";
        if (volatileFunction.equals("i")) {
            volatileFunctionStr = " IMMUTABLE ";
        }
        if (volatileFunction.equals("v")) {
            volatileFunctionStr = " VOLATILE ";
        }
        if (volatileFunction.equals("s")) {
            volatileFunctionStr = " STABLE ";
        }
        // ROWS is written only when nonzero; for example 1000.0 gives " ROWS 1000.0 ".
        if (rowsFunction != 0.0) {
            rowsStr = " ROWS " + rowsFunction + " ";
        }

        // Without a library file the body goes between $BODY$ dollar quotes, with every "old
        // schema." replaced by "new schema.", so a body read in schema a that names a.tab says
        // b.tab once moved to b. For a schema s, name f, arguments "IN x integer " and return type
        // "integer ", the text starts "CREATE OR REPLACE FUNCTION s.f( IN x integer )  RETURNS
        // integer ".
        if ("-".equals(libbinFunction) || libbinFunction == null || "".equals(libbinFunction.trim())) {
            return "CREATE OR REPLACE FUNCTION " + nomeSchema + "." + nomeFunction + "( " + argomentiFunction + ")"
                    + "  RETURNS " + retursSetStr + ritornoFunction + " AS "
                    + " $BODY$" + definizioneFunction.replace(nomeSchemaOriginal + ".", nomeSchema + ".") + "$BODY$"
                    + " LANGUAGE '" + linguaggioFunction + "' " + volatileFunctionStr + strictStr + " COST " + costFunction + rowsStr + ";";
        } else { //funzioni scritte non in linguaggio sql
            // Here AS takes the library file and the link symbol as two quoted strings, and the
            // source is not rewritten for the schema.
            return "CREATE OR REPLACE FUNCTION " + nomeSchema + "." + nomeFunction + "( " + argomentiFunction + ")"
                    + "  RETURNS " + retursSetStr + ritornoFunction + " AS '"
                    + libbinFunction + "', '" + definizioneFunction + "'"
                    + "  LANGUAGE '" + linguaggioFunction + "' " + volatileFunctionStr + strictStr + " COST " + costFunction + rowsStr + ";";
        }

    }

    @Override
    public String getDropStatement() {
        // The argument list, with its modes and names, picks the overload to drop, for example
        // "DROP FUNCTION IF EXISTS s.f( IN x integer ) ; ".
        return "DROP FUNCTION IF EXISTS " + nomeSchema + "." + nomeFunction + "( " + argomentiFunction + ") ; ";
    }

    @Override
    public String getAlterStatement() {
        // CREATE OR REPLACE changes an existing function in place, so the create text also serves
        // as the alter text.
        return getCreateStatement();
    }

    @Override
    public void setValori(ResultSet rs) {
        try {
            nomeSchema = rs.getString("namespace");
            linguaggioFunction = rs.getString("language_name");
            nomeFunction = rs.getString("function_name");
            String argomentiFunction_in_tmp = rs.getString("function_args_in");
            String argomentiFunction_tmp = rs.getString("function_args");
            String nomiArgomentiFunction_tmp = rs.getString("function_arg_names");
            String direzioneArgomentiFunction_tmp = rs.getString("function_arg_direction");
            definizioneFunction = rs.getString("source_code");
            String ritornoFunction_tmp = rs.getString("return_type");
            libbinFunction = rs.getString("probin");
            costFunction = rs.getDouble("procost");
            rowsFunction = rs.getDouble("prorows");
            isRetursSetFunction = rs.getBoolean("proretset");
            isStrictFunction = rs.getBoolean("proisstrict");
            volatileFunction = rs.getString("provolatile");

            // The schema as read is kept apart, so later calls to cambiaSchema still know which
            // prefix to rewrite in the body.
            nomeSchemaOriginal = nomeSchema;

            String tipiArg[] = null, tipi[] = null, oid[] = null, versiArg[] = null, nomiArg[] = null;

            // proallargtypes, which covers all arguments including OUT ones, is used when present:
            // "{23,25}" loses its braces and splits into ["23","25"]. Otherwise the
            // space-separated proargtypes is split, where a function with no arguments gives [""],
            // which matches no OID and leaves the list empty.
            if (argomentiFunction_tmp != null) {
                argomentiFunction_tmp = argomentiFunction_tmp.replace("}", "");
                argomentiFunction_tmp = argomentiFunction_tmp.replace("{", "");
                tipiArg = argomentiFunction_tmp.split(",");
            } else {
                tipiArg = argomentiFunction_in_tmp.split(" ");

            }
            // Names and modes come as array literals such as "{a,b}" and "{i,o}" and are split the
            // same way, by position.
            if (nomiArgomentiFunction_tmp != null) {
                nomiArgomentiFunction_tmp = nomiArgomentiFunction_tmp.replace("}", "");
                nomiArgomentiFunction_tmp = nomiArgomentiFunction_tmp.replace("{", "");
                nomiArg = nomiArgomentiFunction_tmp.split(",");
            }

            if (direzioneArgomentiFunction_tmp != null) {
                direzioneArgomentiFunction_tmp = direzioneArgomentiFunction_tmp.replace("}", "");
                direzioneArgomentiFunction_tmp = direzioneArgomentiFunction_tmp.replace("{", "");
                versiArg = direzioneArgomentiFunction_tmp.split(",");
            }

            // Loads every type in the database through the connection that produced rs, so the
            // OIDs are resolved in the same database they came from.
            String sqlString = "SELECT pg_type.oid::text, "
                    + "pg_catalog.format_type(pg_type.oid, typtypmod) AS type_name "
                    + "FROM pg_catalog.pg_type "
                    + "JOIN pg_catalog.pg_namespace ON (pg_namespace.oid = typnamespace) ";

            // The result is scrollable so that its size can be read with last and getRow, and the
            // cursor rewound, before the arrays are sized.
            PreparedStatement sql = rs.getStatement().getConnection().prepareStatement(sqlString,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            ResultSet rsLoc = sql.executeQuery();
            int n, i, j;

            rsLoc.last();
            n = rsLoc.getRow();
            rsLoc.beforeFirst();

            tipi = new String[n];
            oid = new String[n];

            for (j = 0; j < n; j++) {
                rsLoc.next();
                oid[j] = rsLoc.getString("oid");
                tipi[j] = rsLoc.getString("type_name");
            }

            rsLoc.close();
            sql.close();
            // The list is rebuilt from nothing on every call.
            argomentiFunction = "";

            // Each argument becomes "[IN|OUT|INOUT|VARIADIC] [name] type", joined by ", ", e.g. "IN
            // a integer , OUT b text ". Names and modes are taken by the same position as the
            // types. A column of RETURNS TABLE (mode t) becomes an OUT argument, which PostgreSQL
            // takes as the same function.
            for (i = 0; i < tipiArg.length; i++) {
                // With a null proargmodes no mode keyword is written at all.
                if (versiArg != null) {
                    if (versiArg[i].equals("i")) {
                        argomentiFunction += "IN ";
                    }
                    if (versiArg[i].equals("o") || versiArg[i].equals("t")) {
                        argomentiFunction += "OUT ";
                    }
                    if (versiArg[i].equals("b")) {
                        argomentiFunction += "INOUT ";
                    }
                    if (versiArg[i].equals("v")) {
                        argomentiFunction += "VARIADIC ";
                    }
                }
                if (nomiArg != null) {
                    argomentiFunction += nomiArg[i] + " ";
                }
                // A linear search over all loaded types; an OID with no match adds nothing to the
                // argument.
                for (j = 0; j < n; j++) {
                    if (tipiArg[i].equals(oid[j])) {
                        argomentiFunction += tipi[j] + " ";
                    }
                }
                // The separator goes only between arguments, never after the last one.
                if (i < tipiArg.length - 1) {
                    argomentiFunction += ", ";
                }
            }
            // The return type is resolved the same way, for example "23" becomes "integer " when
            // that OID is in the loaded list; with no match the field keeps its previous value.
            for (j = 0; j < n; j++) {
                if (ritornoFunction_tmp.equals(oid[j])) {
                    ritornoFunction = tipi[j] + " ";
                }

            }

        } catch (Exception e1) {
            // Any SQL failure is rethrown unchecked, so callers see it without a throws clause.
            throw new RuntimeException(e1);
        }

    }

    @Override
    public String getSelectString(String schema) {

        // Column aliases match the names that setValori reads. The regex excludes any schema whose
        // name contains pg_catalog or information_schema, and the two named handler functions are
        // skipped.
        String sqlString = "SELECT proname AS function_name "
                + ", nspname AS namespace "
                + ", lanname AS language_name "
                + ", pg_catalog.obj_description(pg_proc.oid, 'pg_proc') AS comment "
                + ", proargtypes::text AS function_args_in "
                + ", proallargtypes::text AS function_args "
                + ", proargnames::text AS function_arg_names "
                + ", proargmodes::text AS function_arg_direction "
                + ", prosrc AS source_code "
                + ", proretset AS returns_set "
                + ", prorettype AS return_type "
                + ", probin "
                + ", procost, prorows "
                + ", proisstrict, proretset, provolatile "
                + "FROM pg_catalog.pg_proc "
                + "JOIN pg_catalog.pg_language ON (pg_language.oid = prolang) "
                + "JOIN pg_catalog.pg_namespace ON (pronamespace = pg_namespace.oid) "
                + "JOIN pg_catalog.pg_type ON (prorettype = pg_type.oid) "
                + "WHERE pg_namespace.nspname !~ 'pg_catalog|information_schema' "
                + "AND proname != 'plpgsql_call_handler' "
                + "AND proname != 'plpgsql_validator' "
                + "AND nspname = '" + schema + "' ";

        return sqlString;
    }

    @Override
    public int compareTo(DBOggettoBase obj) {
        DbFunction dbt = (DbFunction) obj;
        // Orders by function name alone, so overloads of one name tie.
        return nomeFunction.compareTo(dbt.nomeFunction);
    }

    @Override
    public boolean uguale(DBOggettoBase obj) {
        // Equal only when both schemas are public or both are not, with the same name and an
        // identical body; arguments are not compared. A null schema or name on either side gives
        // false.
        DbFunction dbt = (DbFunction) obj;
        boolean uguali = false;
        if ((nomeSchema != null) && (dbt.nomeSchema != null) && (nomeFunction != null) && (dbt.nomeFunction != null)) {
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeFunction.equals(dbt.nomeFunction) && definizioneFunction.equals(dbt.definizioneFunction)) {
                uguali = true;
            }
            if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeFunction.equals(dbt.nomeFunction) && definizioneFunction.equals(dbt.definizioneFunction)) {
                uguali = true;
            }

        }
        return uguali;

    }

    /*
     se entrambi gli argomenti sono null considerali come uguali
     */
    @Override
    public boolean alterabile(DBOggettoBase obj) {
        // True when names and argument lists match but the bodies differ, or when the bodies match
        // but exactly one of the two schemas is public; false whenever the names or the argument
        // lists differ.
        DbFunction dbt = (DbFunction) obj;
        boolean alterabile = false;
        if ((nomeSchema != null) && (dbt.nomeSchema != null) && (nomeFunction != null) && (dbt.nomeFunction != null) && nomeFunction.equals(dbt.nomeFunction)
                && ((argomentiFunction != null) && (dbt.argomentiFunction != null) && argomentiFunction.equals(dbt.argomentiFunction) || ((argomentiFunction == null) && (dbt.argomentiFunction == null)))) {
            if (nomeSchema.equals("public") && dbt.nomeSchema.equals("public") && nomeFunction.equals(dbt.nomeFunction) && definizioneFunction.equals(dbt.definizioneFunction)) {
                alterabile = false;
            } else if (!nomeSchema.equals("public") && !dbt.nomeSchema.equals("public") && nomeFunction.equals(dbt.nomeFunction) && definizioneFunction.equals(dbt.definizioneFunction)) {
                alterabile = false;
            } else {
                alterabile = true;
            }
        }
        return alterabile;
    }

    @Override
    public void cambiaSchema(DBOggettoBase obj) {
        DbFunction dbt = (DbFunction) obj;
        // Only the target schema changes; nomeSchemaOriginal stays, so getCreateStatement rewrites
        // the body from the schema that was read to this one.
        nomeSchema = dbt.nomeSchema;
    }

    @Override
    public void cambiaSchema(String schema) {
        nomeSchema = schema;
    }

    @Override
    public DBOggettoBase getCopia() {
        // A field-by-field copy, so the copy can be retargeted with cambiaSchema without touching
        // this object.
        DbFunction dbt = new DbFunction();
        dbt.nomeSchema = nomeSchema;
        dbt.nomeSchemaOriginal = nomeSchemaOriginal;
        dbt.nomeFunction = nomeFunction;
        dbt.definizioneFunction = definizioneFunction;
        dbt.linguaggioFunction = linguaggioFunction;
        dbt.argomentiFunction = argomentiFunction;
        dbt.ritornoFunction = ritornoFunction;
        dbt.libbinFunction = libbinFunction;
        dbt.costFunction = costFunction;
        dbt.rowsFunction = rowsFunction;
        dbt.isRetursSetFunction = isRetursSetFunction;
        dbt.isStrictFunction = isStrictFunction;
        dbt.volatileFunction = volatileFunction;

        return dbt;

    }

    @Override
    public String getSelectStringPostgres9(String schema) {
       // The same catalog query is used on every PostgreSQL version.
       return this.getSelectString(schema);  
    }
}
