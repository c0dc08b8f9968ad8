/*
 * Helpers that the tests use to make, fill, query, dump and drop databases on the local PostgreSQL
 * server at port 5432, and to prepare folders and files under the jar folder. crea and creaWin1252
 * first drop any database with the same name, so each test starts from an empty database. The
 * helpers that touch the database open their own connection and close it before returning. coppia
 * builds a reference database and a target database that differ in many ways, and attendi polls a
 * condition for up to one minute.
 */
package classi;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Databases and folders that the tests make on the local PostgreSQL (user postgres).
 */
public class DbProva {

    /** The password of the postgres user, the one StartFromCommandLine uses. */
    public static final String PW = "DB_PASSWORD_PLACEHOLDER";

    /** The data folder, for the update log, of the calls that are given one. */
    public static final String LOG = UtilIo.getJarFolderName() + File.separator;

    /**
     * Opens a new connection on each call; callers must close it, as the try-with-resources blocks
     * here do.
     */
    public static Connection connetti(String db) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + db, "postgres", PW);
    }

    /** Makes the database anew and runs the statements in it. */
    public static void crea(String db, String... sql) throws Exception {
        creaCon(db, "", sql);
    }

    public static void creaWin1252(String db, String... sql) throws Exception {
        // template0 is used because a database whose encoding differs from template1's cannot be
        // copied from template1; the C collation and ctype accept any encoding.
        creaCon(db, " ENCODING 'WIN1252' TEMPLATE template0 LC_COLLATE 'C' LC_CTYPE 'C'", sql);
    }

    private static void creaCon(String db, String opzioni, String... sql) throws Exception {
        // Dropped first, so a database left by an earlier run does not make CREATE DATABASE fail.
        elimina(db);
        // Connects to the postgres database, since a database cannot be dropped while a session is
        // connected to it.
        try (Connection c = connetti("postgres"); Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE " + db + opzioni);
        }
        esegui(db, sql);
    }

    public static void elimina(String db) throws Exception {
        try (Connection c = connetti("postgres"); Statement st = c.createStatement()) {
            // WITH (FORCE) ends the other sessions on the database first; IF EXISTS makes the drop
            // do nothing when the database is missing.
            st.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
        }
    }

    public static boolean esiste(String db) throws Exception {
        return !righe("postgres", "select datname from pg_database where datname = ?", db).isEmpty();
    }

    public static void esegui(String db, String... sql) throws Exception {
        try (Connection c = connetti(db); Statement st = c.createStatement()) {
            for (String s : sql) {
                // The statements run one at a time in autocommit, so if one fails it throws and
                // the earlier ones stay applied.
                st.execute(s);
            }
        }
    }

    private static PreparedStatement prepara(Connection c, String sql, Object... valori) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < valori.length; i++) {
            // JDBC parameters count from 1, so valori[0] fills the first ?.
            ps.setObject(i + 1, valori[i]);
        }
        return ps;
    }

    /** One statement with its values as parameters. */
    public static void inserisci(String db, String sql, Object... valori) throws Exception {
        try (Connection c = connetti(db); PreparedStatement ps = prepara(c, sql, valori)) {
            ps.executeUpdate();
        }
    }

    /** The rows of a query, each as its columns joined by "|". */
    public static List<String> righe(String db, String sql, Object... valori) throws Exception {
        List<String> ret = new ArrayList<>();
        try (Connection c = connetti(db); PreparedStatement ps = prepara(c, sql, valori)) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                StringBuilder r = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A SQL null is appended as the text null; for example, a row (8, NULL) gives
                    // "8|null".
                    r.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                ret.add(r.toString());
            }
        }
        return ret;
    }

    /** Dumps the database in pg_restore's format, as a reference backup is shipped. */
    public static void backup(String db, File file) throws Exception {
        // -F c writes the custom format that pg_restore reads; pg_dump must be on the PATH.
        ProcessBuilder pb = new ProcessBuilder("pg_dump", "-h", "localhost", "-U", "postgres", "-F", "c", "-f", file.getPath(), db);
        // The password is passed through PGPASSWORD, the environment variable that pg_dump reads.
        pb.environment().put("PGPASSWORD", PW);
        // inheritIO sends pg_dump's output to the test log; any non-zero exit code fails the call.
        if (pb.inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("pg_dump " + db);
        }
    }

    public static File scrivi(File file, String... righe) throws Exception {
        // Creates any missing parent folders; the file is then overwritten in UTF-8, one line per
        // argument, and returned for chaining.
        file.getParentFile().mkdirs();
        try (PrintWriter pw = new PrintWriter(file, "UTF-8")) {
            for (String r : righe) {
                pw.println(r);
            }
        }
        return file;
    }

    /**
     * A reference database and a target that differs from it: a missing table, an added column, a
     * changed length and type, a view, a function, an index, a constraint, reference rows and
     * azienda* schemas.
     */
    public static void coppia(String rif, String dest) throws Exception {
        crea(rif, "create table anagrafica (id serial primary key, nome varchar(40) not null, note text, importo numeric(10,2))",
                "create table nuova (id integer primary key, descr varchar(20))",
                "alter table nuova add constraint nuova_descr_uq unique (descr)",
                "create table versione_database (numero_versione varchar(7), dataora_aggiornamento timestamp)",
                "create table ta20_prodotti_alcoli (codice varchar(10) primary key, descrizione varchar(50))",
                "create index anagrafica_nome_idx on anagrafica(nome)",
                "create view v_anagrafica as select id, nome from anagrafica",
                "create function somma(a integer, b integer) returns integer as 'select a+b' language sql",
                "create schema azienda1",
                "create table azienda1.movimenti (id integer primary key, qta integer, descr varchar(30))");
        inserisci(rif, "insert into ta20_prodotti_alcoli values (?, ?), (?, ?)", "A1", "Vino rosso", "A2", "Birra");
        // The target has nome as varchar(20) without not null and lacks note, importo, nuova, the
        // index, the view and the function. Its azienda1.movimenti lacks descr, and it has an
        // extra schema azienda2 whose qta is bigint.
        crea(dest, "create table anagrafica (id serial primary key, nome varchar(20))",
                "create table versione_database (numero_versione varchar(7), dataora_aggiornamento timestamp)",
                "create table ta20_prodotti_alcoli (codice varchar(10) primary key, descrizione varchar(50))",
                "create schema azienda1",
                "create table azienda1.movimenti (id integer primary key, qta integer)",
                "create schema azienda2",
                "create table azienda2.movimenti (id integer primary key, qta bigint)");
        // A1 is present with a different description and A2 is missing, so the reference rows
        // differ from the target in both ways.
        inserisci(dest, "insert into ta20_prodotti_alcoli values (?, ?)", "A1", "Vino");
    }

    /** A fresh folder under target/. */
    public static File cartella(String nome) {
        File f = new File(UtilIo.getJarFolderName(), nome);
        // Deleted first, so files from an earlier run do not remain.
        UtilIo.deleteDirectory(f);
        f.mkdirs();
        return f;
    }

    public static void attendi(BooleanSupplier condizione) throws InterruptedException {
        // Waits at most 60000 ms and checks every 100 ms; when time runs out it returns without
        // error, so the caller must check the condition again.
        long fine = System.currentTimeMillis() + 60000;
        while (!condizione.getAsBoolean() && System.currentTimeMillis() < fine) {
            Thread.sleep(100);
        }
    }
}
