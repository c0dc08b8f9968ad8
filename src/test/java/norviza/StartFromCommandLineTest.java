/*
 * Calls StartFromCommandLine.avvia directly, waits on the thread returned by getTreadCorrente and
 * reads the resulting text from getTaRisultato. Covers an update with a seven-digit version, a
 * hosting destination without a clienti table, and a six-digit version that is not written.
 */
package norviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import classi.DbProva;
import org.junit.Test;

/** Job 5: the command-line update, which always applies. */
public class StartFromCommandLineTest {

    @Test
    public void aggiornaELasciaIlLog() throws Exception {
        DbProva.coppia("cl_rif", "cl_dest");
        StartFromCommandLine app = new StartFromCommandLine();

        // join is needed because the run happens on the thread from getTreadCorrente; reading the
        // log earlier could miss the COMMIT.
        app.avvia(true, "localhost/cl_rif", "localhost/cl_dest", null, "0104000");
        app.getTreadCorrente().join();

        assertTrue(app.getTaRisultato(), app.getTaRisultato().contains("CREATE TABLE public.nuova ();"));
        assertTrue(app.getTaRisultato().contains("COMMIT --- localhost/cl_dest"));
        assertEquals("[0104000]", DbProva.righe("cl_dest", "select numero_versione from versione_database").toString());
    }

    @Test
    public void hostingSenzaClientiFinisceConLErrore() throws Exception {
        DbProva.crea("cl_tawebhosting");
        StartFromCommandLine app = new StartFromCommandLine();

        // cl_tawebhosting has no tables, so the client lookup fails and PostgreSQL's message ends
        // up in the log.
        app.avvia(true, "localhost/cl_rif", "localhost/cl_tawebhosting", null, null);
        app.getTreadCorrente().join();

        assertTrue(app.getTaRisultato(), app.getTaRisultato().contains("\"clienti\" does not exist"));
    }

    @Test
    public void versioneNonDiSetteCifreIgnorata() throws Exception {
        DbProva.coppia("cl_rif", "cl_dest6");
        StartFromCommandLine app = new StartFromCommandLine();

        // The six-digit 104000 still lets the update commit, but versione_database stays empty.
        app.avvia(true, "localhost/cl_rif", "localhost/cl_dest6", null, "104000");
        app.getTreadCorrente().join();

        assertTrue(app.getTaRisultato().contains("COMMIT"));
        assertTrue(DbProva.righe("cl_dest6", "select numero_versione from versione_database").isEmpty());
    }
}
