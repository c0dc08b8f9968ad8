/*
 * Runs DBexplorer.confrontaDB between pairs of freshly made local PostgreSQL databases, then
 * checks both the text it returns and the state it leaves the target in. Each test builds a
 * reference database and a target database with DbProva and compares them with updating turned on.
 * Some tests compare a second time to show that nothing is left to create or drop, or that no rows
 * are duplicated. The tests also check that a failing statement undoes the whole run and that
 * column types and function arguments come out equal. The last test checks which application
 * verificaAppInAggiornamento reports for each set of tables.
 */
package classi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import org.junit.Test;

/** The comparison rules that jobs 1, 3, 4 and 5 rest on. */
public class DBexplorerTest {

    /**
     * Both sides are databases on localhost reached as postgres; the returned text and
     * dbe.getLog() are joined, so the assertions can search either one.
     */
    private static String confronta(String rif, String dest, boolean aggiorna) {
        DBexplorer dbe = new DBexplorer();
        DbExplorerParams p = new DbExplorerParams("localhost/" + rif, "postgres", DbProva.PW, "localhost/" + dest, "postgres", DbProva.PW);
        // Only the second option changes between calls; when it is false, the tests expect no
        // CREATE or DROP in the text.
        p.setUpdateOptions(null, aggiorna, true, true, 1, false);
        String ret = dbe.confrontaDB(p);
        return ret + dbe.getLog();
    }

    @Test
    public void sequenzeRegoleTriggerEOggettiInPiu() throws Exception {
        DbProva.crea("dx_rif", "create sequence numeri increment 5",
                "create table registro (id serial primary key, testo text)",
                "create function f_registro() returns trigger as $$ begin new.testo := upper(new.testo); return new; end $$ language plpgsql",
                "create trigger t_registro before insert on registro for each row execute procedure f_registro()",
                "create rule r_registro as on delete to registro do instead nothing");
        DbProva.crea("dx_dest", "create table registro (id serial primary key, testo text)",
                "create table superflua (id integer)");
        // Row 50 exists only in the target, so the test can check that the update keeps rows
        // already in the target.
        DbProva.inserisci("dx_dest", "insert into registro values (?, ?)", 50, "cinquanta");

        String log = confronta("dx_rif", "dx_dest", true);

        assertTrue(log, log.contains("CREATE SEQUENCE public.numeri INCREMENT 5"));
        assertTrue(log.contains("DROP TABLE public.superflua"));
        assertTrue(log.contains("COMMIT"));
        // Inserting 60 checks that the copied trigger upper-cases the text; the delete checks that
        // the copied rule turns deletes into nothing, so both rows remain.
        DbProva.esegui("dx_dest", "insert into registro values (60, 'nuovo')", "delete from registro");
        assertEquals("[50|cinquanta, 60|NUOVO]", DbProva.righe("dx_dest", "select * from registro order by id").toString());
        assertTrue(DbProva.righe("dx_dest", "select 1 from information_schema.tables where table_name = 'superflua'").isEmpty());

        // A second run without updating must find the target already equal to the reference.
        log = confronta("dx_rif", "dx_dest", false);
        assertFalse(log, log.contains("CREATE"));
        assertFalse(log.contains("DROP"));
    }

    @Test
    public void istruzioneInErroreAnnullaTutto() throws Exception {
        DbProva.crea("dx_rif2", "create table nuova (id integer)", "create table codici (codice integer)");
        // codici is varchar here but integer in the reference, and the row 'abc' cannot be
        // converted, so changing the type fails.
        DbProva.crea("dx_dest2", "create table codici (codice varchar(10))");
        DbProva.inserisci("dx_dest2", "insert into codici values (?)", "abc");

        String log = confronta("dx_rif2", "dx_dest2", true);

        assertTrue(log, log.startsWith("Errore"));
        assertTrue(log.contains("ROLLBACK"));
        // Table nuova must not exist and codici must keep its row, which shows that every
        // statement of the run was undone.
        assertTrue(DbProva.righe("dx_dest2", "select 1 from information_schema.tables where table_name = 'nuova'").isEmpty());
        assertEquals("[abc]", DbProva.righe("dx_dest2", "select * from codici").toString());
    }

    @Test
    public void colonneSenzaLunghezzaEArgomentiDiOgniModo() throws Exception {
        // A varchar with no length, a numeric with no precision, and INOUT, VARIADIC and RETURNS
        // TABLE arguments are all forms that the generated statements must reproduce exactly.
        DbProva.crea("dx_rif3", "create table anag (id integer primary key, note varchar, valore numeric)",
                "create function conta(inout a integer, variadic b integer[]) as 'select a + array_length(b, 1)' language sql",
                "create function righe(n integer) returns table(x integer, y text) as 'select n, ''t''' language sql");
        DbProva.crea("dx_dest3", "create table anag (id integer primary key, note varchar(10))");

        String log = confronta("dx_rif3", "dx_dest3", true);

        assertTrue(log, log.contains("COMMIT"));
        String tipi = "select column_name, data_type, character_maximum_length, numeric_precision from information_schema.columns"
                + " where table_name = 'anag' order by column_name";
        // Comparing the information_schema rows of both databases checks the added valore column
        // and the changed note column, length included.
        assertEquals(DbProva.righe("dx_rif3", tipi), DbProva.righe("dx_dest3", tipi));
        assertEquals("[conta|INOUT a integer, VARIADIC b integer[], righe|n integer, OUT x integer, OUT y text]", DbProva.righe("dx_dest3",
                "select proname, pg_get_function_identity_arguments(oid) from pg_proc where proname in ('conta', 'righe') order by 1").toString());
    }

    @Test
    public void righeConChiaveSerialeEValoriDaQuotare() throws Exception {
        String tabella = "create table ta20_prodotti_alcoli (id serial primary key, codice uuid, ora time, durata interval)";
        DbProva.crea("dx_rif4", tabella);
        DbProva.esegui("dx_rif4", "insert into ta20_prodotti_alcoli (codice, ora, durata) values ('a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11', '12:30', '2 hours')");
        // Each database gives id 1 to its only row, yet the expected result keeps both rows, so
        // the copy must not collide on the serial key.
        DbProva.crea("dx_dest4", tabella, "insert into ta20_prodotti_alcoli (ora) values ('08:00')");

        assertTrue(confronta("dx_rif4", "dx_dest4", true).contains("COMMIT"));
        // The second run must also commit and, as the two-row list below shows, add no duplicate.
        assertTrue(confronta("dx_rif4", "dx_dest4", true).contains("COMMIT"));

        // The uuid, time and interval values need quoting when copied; the interval '2 hours'
        // reads back as 02:00:00.
        assertEquals("[08:00:00|null|null, 12:30:00|a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11|02:00:00]",
                DbProva.righe("dx_dest4", "select ora, codice, durata from ta20_prodotti_alcoli order by ora").toString());
    }

    @Test
    public void applicazioneRiconosciutaDalleTabelle() throws Exception {
        DbProva.crea("dx_app");
        try (Connection c = DbProva.connetti("dx_app")) {
            // An empty database is reported as PONZIOQUICKSTOCK.
            assertEquals(DBexplorer.PONZIOQUICKSTOCK, DBexplorer.verificaAppInAggiornamento(c));
            DbProva.esegui("dx_app", "create table ta20_prodotti_alcoli (codice varchar(10))");
            assertEquals(DBexplorer.TAWEB, DBexplorer.verificaAppInAggiornamento(c));
            DbProva.esegui("dx_app", "create table z_zona_viticola (codice varchar(10))");
            // With both ta20_prodotti_alcoli and z_zona_viticola present, the answer is
            // PONZIOQUICKSTOCK again; only one of the two on its own yields TAWEB or MIPAAF.
            assertEquals(DBexplorer.PONZIOQUICKSTOCK, DBexplorer.verificaAppInAggiornamento(c));
            DbProva.esegui("dx_app", "drop table ta20_prodotti_alcoli");
            assertEquals(DBexplorer.MIPAAF, DBexplorer.verificaAppInAggiornamento(c));
            DbProva.esegui("dx_app", "drop table z_zona_viticola", "create table fattura_elettronica_body (id integer)");
            // fattura_elettronica_body on its own yields TAWEB4BUSINESS.
            assertEquals(DBexplorer.TAWEB4BUSINESS, DBexplorer.verificaAppInAggiornamento(c));
        }
    }
}
