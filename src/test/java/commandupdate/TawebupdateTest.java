/*
 * Runs the console updater tawebupdate.main in-process against installations built by
 * InstallazioneProva and checks its printed output plus the database, files and backups it leaves.
 * avvia captures System.out and feeds one Enter on System.in, restoring both afterwards, so each
 * test reads the whole console text. Successful runs for TAWEB and DEMA are checked for copied
 * rows, swapped pages and cleanup. Failing runs are checked for their message and for what stays
 * installed.
 */
package commandupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import classi.DbProva;
import classi.InstallazioneProva;
import classi.UtilIo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

/** Job 6: the console updater, run as a user runs it. */
public class TawebupdateTest {

    private String avvia() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        InputStream stdin = System.in;
        System.setOut(new PrintStream(out, true));
        // One newline on stdin answers a single wait for Enter, such as the "Premere invio per
        // continuare." prompt that erroreSenzaNuovaVersione expects; after it the input is at end
        // of stream.
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        try {
            tawebupdate.main(new String[0]);
        } finally {
            System.setOut(stdout);
            System.setIn(stdin);
        }
        return out.toString();
    }

    @Test
    public void aggiornaTaweb() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "cons_taweb");

        assertTrue(avvia().contains("L'aggiornamento di Taweb è stato effettuato correttamente."));

        // Success means the reference row reached cons_taweb, the root now serves the "nuova" page
        // and the old page survives in vecchia.
        assertEquals("[A1|Vino rosso]", DbProva.righe("cons_taweb", "select * from ta20_prodotti_alcoli").toString());
        assertEquals("nuova", InstallazioneProva.pagina(inst.root));
        assertEquals("vecchia", InstallazioneProva.pagina(inst.vecchia));
        assertTrue(new String(Files.readAllBytes(new File(inst.root, "WEB-INF/classes/taweb_config.properties").toPath())).contains("dbname=cons_taweb"));
        // The reference database is gone and exactly one cons_taweb_database_*.backup file is left
        // in the data folder.
        assertFalse(DbProva.esiste(inst.rif));
        assertEquals(1, inst.dati.listFiles((d, n) -> n.startsWith("cons_taweb_database_") && n.endsWith(".backup")).length);
    }

    @Test
    public void aggiornaDema() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("DEMA", "cons_dema");

        assertTrue(avvia().contains("effettuato correttamente"));

        assertEquals("[A1|Vino rosso]", DbProva.righe("cons_dema", "select * from z_zona_viticola").toString());
        assertEquals("nuova", InstallazioneProva.pagina(inst.root));
    }

    @Test
    public void erroreSeUnFileNonSiInstalla() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "cons_log4j");
        // A jboss-log4j.xml in the data folder makes the updater try to install it; the error is
        // expected at the start of a line, yet the new version stays installed.
        DbProva.scrivi(new File(inst.dati, "jboss-log4j.xml"), "<log4j/>");

        String out = avvia();

        assertTrue(out, out.contains("\nImpossibile installare il file di configurazione di Log4J"));
        assertEquals("nuova", InstallazioneProva.pagina(inst.root));
    }

    @Test
    public void erroreSenzaNuovaVersione() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "cons_errore");
        // Without the new-version folder the run reports the missing version and the root still
        // serves the old page.
        UtilIo.deleteDirectory(inst.nuova);

        String out = avvia();

        assertTrue(out, out.contains("La nuova versione di Taweb non è stata trovata"));
        assertTrue(out.contains("Premere invio per continuare."));
        assertEquals("vecchia", InstallazioneProva.pagina(inst.root));
    }

    @Test
    public void erroreSenzaConfigurazione() throws Exception {
        // Deleting tawebUpdate.config from the jar folder makes the version read fail.
        new File(UtilIo.getJarFolderName(), "tawebUpdate.config").delete();

        assertTrue(avvia().contains("errore nella lettura del file di versione"));
    }
}
