/*
 * Tests the database compare-and-update window, started with the arguments "dbexplorer" and "1",
 * against local PostgreSQL databases prepared by DbProva. esegui fills the source, destination and
 * password fields, clicks a button, waits for the background run to re-enable btnConfronta and
 * returns the log from taRisultato. The first test compares without changing anything, updates
 * with a version number, then compares again expecting no differences; the second updates every
 * enabled client listed in a hosting database.
 */
package norviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import classi.DbProva;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.jdesktop.application.FrameView;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: comparing and updating two databases from the window. */
public class NorviZaViewTest {

    /**
     * One window shared by both tests; its fields keep the values set by earlier calls, so each
     * test sets what it needs.
     */
    private static FrameView v;

    @BeforeClass
    public static void avvia() throws Exception {
        v = Finestre.avvia("dbexplorer", "1");
    }

    /**
     * Sets a text field on the event thread and waits for it, so the value is in place before the
     * next click.
     */
    private static void imposta(String campo, String testo) throws Exception {
        JTextField f = Finestre.trova(v.getComponent(), campo);
        SwingUtilities.invokeAndWait(() -> f.setText(testo));
    }

    /** Clicks the button and waits for the run to end; returns the log shown. */
    private static String esegui(String origine, String destinazione, String pulsante) throws Exception {
        imposta("txtDbOrigine", origine);
        imposta("txtDbDest", destinazione);
        imposta("tpwOrigine", DbProva.PW);
        imposta("tpwDestinazione", DbProva.PW);
        JButton confronta = Finestre.trova(v.getComponent(), "btnConfronta");
        Finestre.clic(Finestre.trova(v.getComponent(), pulsante));
        // The click runs through invokeAndWait, so btnConfronta must already be disabled when it
        // returns; its re-enabling marks the end of the run.
        assertFalse(confronta.isEnabled());
        DbProva.attendi(confronta::isEnabled);
        return ((JTextArea) Finestre.trova(v.getComponent(), "taRisultato")).getText();
    }

    @Test
    public void confrontaEdAggiorna() throws Exception {
        DbProva.coppia("vw_rif", "vw_dest");

        String log = esegui("localhost/vw_rif", "localhost/vw_dest", "btnConfronta");
        assertTrue(log, log.contains("CREATE TABLE public.nuova ();"));
        assertTrue(log.contains("ALTER TABLE public.anagrafica ADD COLUMN note text"));
        assertTrue(log.contains("ALTER TABLE public.anagrafica ALTER nome TYPE character varying  (40)"));
        assertTrue(log.contains("ALTER TABLE azienda1.movimenti ADD COLUMN descr character varying(30)"));
        assertTrue(log.contains("ALTER TABLE azienda2.movimenti ADD COLUMN descr character varying(30)"));
        assertTrue(log.contains("ALTER TABLE azienda2.movimenti ALTER COLUMN qta TYPE integer"));
        assertTrue(log.contains("ADD CONSTRAINT nuova_descr_uq UNIQUE (descr)"));
        assertTrue(log.contains("CREATE OR REPLACE VIEW public.v_anagrafica"));
        assertTrue(log.contains("CREATE OR REPLACE FUNCTION public.somma( a integer , b integer )"));
        assertTrue(log.contains("CREATE INDEX anagrafica_nome_idx ON public.anagrafica"));
        assertTrue(log.contains("INSERT INTO ta20_prodotti_alcoli (codice, descrizione )  VALUES ( 'A2' ,  'Birra'  )"));
        assertTrue(log.contains("UPDATE ta20_prodotti_alcoli set codice = 'A1' , descrizione = 'Vino rosso'"));
        // Compare only reports: the log has no COMMIT and table nuova is still missing from
        // vw_dest.
        assertFalse(log.contains("COMMIT"));
        assertTrue(DbProva.righe("vw_dest", "select 1 from information_schema.tables where table_name = 'nuova'").isEmpty());

        // Ticking jCheckBox1 with txtVersione set to 0104000 makes the update also write that
        // version into versione_database.
        JCheckBox versione = Finestre.trova(v.getComponent(), "jCheckBox1");
        SwingUtilities.invokeAndWait(versione::doClick);
        imposta("txtVersione", "0104000");
        log = esegui("localhost/vw_rif", "localhost/vw_dest", "btnAggiorna");
        assertTrue(log, log.contains("COMMIT"));
        assertEquals("[0104000]", DbProva.righe("vw_dest", "select numero_versione from versione_database").toString());
        assertEquals("[A1|Vino rosso, A2|Birra]", DbProva.righe("vw_dest", "select * from ta20_prodotti_alcoli order by 1").toString());
        // somma(1, 2) answering 3 shows the function created by the update works.
        assertEquals("[3]", DbProva.righe("vw_dest", "select somma(1, 2)").toString());

        // The box is unticked again before a second compare; after the update the two databases
        // match, so no ALTER, CREATE, INSERT or UPDATE is logged.
        SwingUtilities.invokeAndWait(versione::doClick);
        log = esegui("localhost/vw_rif", "localhost/vw_dest", "btnConfronta");
        assertFalse(log, log.contains("ALTER"));
        assertFalse(log.contains("CREATE"));
        assertFalse(log.contains("INSERT"));
        assertFalse(log.contains("UPDATE"));
    }

    @Test
    public void aggiornaIClientiInHosting() throws Exception {
        DbProva.coppia("vw_hrif", "vw_cliente1");
        DbProva.coppia("vw_hrif", "vw_cliente2");
        // The destination is a hosting database whose clienti table lists target databases; only
        // rows with abilitato true are updated, so vw_spento never appears in the log.
        DbProva.crea("vw_tawebhosting", "create table clienti (host_database varchar(50), nome_database varchar(50), abilitato boolean)");
        DbProva.inserisci("vw_tawebhosting", "insert into clienti values (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                "localhost", "vw_cliente1", true, "localhost", "vw_cliente2", true, "localhost", "vw_spento", false);
        // txtNthreads is set to 2 for this run; each client then logs its own COMMIT line followed
        // by its host and database.
        imposta("txtNthreads", "2");

        String log = esegui("localhost/vw_hrif", "localhost/vw_tawebhosting", "btnAggiorna");

        assertTrue(log, log.contains("COMMIT --- localhost/vw_cliente1"));
        assertTrue(log.contains("COMMIT --- localhost/vw_cliente2"));
        assertFalse(log.contains("vw_spento"));
        assertEquals("[A1|Vino rosso, A2|Birra]", DbProva.righe("vw_cliente2", "select * from ta20_prodotti_alcoli order by 1").toString());
    }
}
