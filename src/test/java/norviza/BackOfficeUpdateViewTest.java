/*
 * Drives the back-office update window by clicking its jButton1 and checks which panel replaces
 * the window content, the database rows and the files left behind. installa builds a fresh
 * installation per test: a GBOFFICE.DAT with connection data, five program files in old and new
 * form, a FOTO folder only in the old tree, gbofficeUpdate.config in the jar folder and two
 * PostgreSQL databases, the reference one saved to a backup file and dropped. The tests cover a
 * local database that is restored and cleaned, a remote server where only files change, an
 * installed version that skips the cleanups, and access data that stops the run.
 */
package norviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import classi.DbProva;
import classi.InstallazioneProva;
import classi.UtilIo;
import java.io.File;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import org.jdesktop.application.FrameView;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: the back-office update window. */
public class BackOfficeUpdateViewTest {

    /**
     * Main window started once for the class with the "gboffice" argument;
     * aggiornaDatabaseLocaleEFile clicks it, while the other tests make fresh BackOfficeUpdateView
     * windows so they do not depend on what that click left on screen.
     */
    private static FrameView principale;
    private File root, nuova, vecchia;

    @BeforeClass
    public static void avvia() throws Exception {
        principale = Finestre.avvia("gboffice");
    }

    /** The installed back office, its new version and gbofficeUpdate.config; the database is on server. */
    private void installa(String nome, String server, String datiAccesso) throws Exception {
        // Paths hang off DbProva.cartella("prova-" + nome), so each test name gets its own tree:
        // base/gboffice is the install root and base/dati holds nuova, vecchia and the backups.
        File base = DbProva.cartella("prova-" + nome);
        File dati = new File(base, "dati");
        root = new File(base, "gboffice");
        nuova = new File(dati, "nuova");
        vecchia = new File(dati, "vecchia");
        // With datiAccesso null the connection line is built from nome and server; a non-null
        // value is written as given, as datiDiAccessoIllegibili does.
        DbProva.scrivi(new File(root, "GBOFFICE.DAT"), "[DB]", datiAccesso != null ? datiAccesso
                : "DATABASE=" + nome + ";UID=postgres;PWD=" + DbProva.PW + ";SERVER=" + server + ";PORT=5432;");
        // Each program file reads "vecchia" in the root and "nuova" in the new folder, so
        // InstallazioneProva.pagina shows which copy is in place after the run.
        for (String f : new String[] {"GBO.exe", "lib/gbo.jar", "PROC/invio.bat", "PROCPOS/pos.bat", "Term1/term.ini"}) {
            DbProva.scrivi(new File(root, f), "vecchia");
            DbProva.scrivi(new File(nuova, f), "nuova");
        }
        // FOTO exists only in the old tree; whether it survives tells whether the cleanup steps
        // ran.
        DbProva.scrivi(new File(root, "FOTO/foto.jpg"), "foto");
        // The config lists, in order, GBOFFICE, the version 0506005 also stored in the reference
        // database, RESTORE, the backup file name, the nuova and vecchia folder names, the install
        // root, pg_restore and the data folder with a trailing slash.
        DbProva.scrivi(new File(UtilIo.getJarFolderName(), "gbofficeUpdate.config"), "GBOFFICE", "0506005", "RESTORE",
                nome + "_rif.backup", "nuova", "vecchia", root.getAbsolutePath(), "pg_restore", dati.getAbsolutePath() + "/");
        String[] schema = {
            "create table versione_database (numero_versione varchar(7) primary key, dataora_aggiornamento timestamp)",
            "create table province (sigla varchar(2) primary key, nome varchar(40))",
            "create table tipi_documento (tipo_documento varchar(2), gruppo char(1), descrizione varchar(40))",
            "create table tipi_documento_gruppi (gruppo char(1) primary key)",
            "create table casse_pos (sigla varchar(5) primary key)",
            "create table stampa_etichette_code (codice_coda varchar(2) primary key)",
            "create table stampa_etichette_code_gruppi (gruppo varchar(2) primary key)",
            "create table opzioni_pulsanti (id integer primary key, conferma char(1), pass_word varchar(20))",
            "create table pncgiornate (idpncgiornate integer primary key, giornodata date, codutente varchar(2))",
            "create table pncmovimenti (id integer primary key, idpncgiornate integer, movdata date)"};
        // The reference database gets version 0506005 plus the province and document-type rows the
        // update must carry over.
        DbProva.creaWin1252(nome + "_rif", schema);
        DbProva.inserisci(nome + "_rif", "insert into versione_database values (?, current_timestamp)", "0506005");
        DbProva.inserisci(nome + "_rif", "insert into province values (?, ?), (?, ?)", "TO", "Torino", "MI", "Milano");
        DbProva.inserisci(nome + "_rif", "insert into tipi_documento values (?, ?, ?)", "FT", "F", "Fattura");
        // Backing up and then dropping nome_rif leaves the backup file as the only source of
        // reference data; the target gets the same schema but only version 0506001 and no rows.
        DbProva.backup(nome + "_rif", new File(dati, nome + "_rif.backup"));
        DbProva.elimina(nome + "_rif");
        DbProva.creaWin1252(nome, schema);
        DbProva.inserisci(nome, "insert into versione_database values (?, current_timestamp)", "0506001");
    }

    /**
     * Clicks jButton1 inside the view's current component on the event thread and returns the same
     * view so the call can be chained.
     */
    private static FrameView clic(FrameView v) throws Exception {
        Finestre.clic(Finestre.trova(v.getComponent(), "jButton1"));
        return v;
    }

    @Test
    public void aggiornaDatabaseLocaleEFile() throws Exception {
        installa("bo_locale", "localhost", null);

        clic(principale);

        assertTrue(principale.getComponent() instanceof TawebUpdateOk);
        assertEquals("L'aggiornamento di GbOffice è stato effettuato correttamente.",
                ((JLabel) Finestre.trova(principale.getComponent(), "jLabel1")).getText());
        // After a local run the target holds the reference rows, its newest version row is
        // 0506005, and opzioni_pulsanti has ids 9, 10, 11, 18, 997 and 1000 although installa
        // inserts none.
        assertEquals("[MI|Milano, TO|Torino]", DbProva.righe("bo_locale", "select * from province order by 1").toString());
        assertEquals("[FT|F|Fattura]", DbProva.righe("bo_locale", "select * from tipi_documento").toString());
        assertEquals("[0506005]", DbProva.righe("bo_locale",
                "select numero_versione from versione_database order by dataora_aggiornamento desc limit 1").toString());
        assertEquals("[9, 10, 11, 18, 997, 1000]", DbProva.righe("bo_locale",
                "select id from opzioni_pulsanti where id in (9, 10, 11, 18, 997, 1000) order by id").toString());
        assertFalse(DbProva.esiste("bo_locale_rif"));
        // Term4/term.ini is not among the files installa writes, yet it must read "nuova"
        // afterwards like the five copied ones.
        for (String f : new String[] {"GBO.exe", "lib/gbo.jar", "PROC/invio.bat", "PROCPOS/pos.bat", "Term1/term.ini", "Term4/term.ini"}) {
            assertEquals(f, "nuova", InstallazioneProva.pagina(root, f));
        }
        assertEquals("vecchia", InstallazioneProva.pagina(vecchia, "GBO.exe"));
        assertEquals("vecchia", InstallazioneProva.pagina(vecchia, "lib/gbo.jar"));
        // FOTO is removed and one bo_locale_database_ backup is left in base/dati, reached from
        // the root through ../dati.
        assertFalse(new File(root, "FOTO").exists());
        assertTrue(new File(root, "../dati").list((d, n) -> n.startsWith("bo_locale_database_")).length == 1);
    }

    @Test
    public void serverRemotoAggiornaSoloIFile() throws Exception {
        // The .invalid domain never resolves, so the database is out of reach: program files are
        // replaced, FOTO stays and province stays empty.
        installa("bo_remoto", "server-remoto.invalid", null);

        FrameView v = clic(Finestre.nuova(BackOfficeUpdateView::new));

        assertTrue(v.getComponent() instanceof TawebUpdateOk);
        assertEquals("nuova", InstallazioneProva.pagina(root, "GBO.exe"));
        assertTrue(new File(root, "FOTO").exists());
        assertTrue(DbProva.righe("bo_remoto", "select * from province").isEmpty());
    }

    @Test
    public void versioneRecenteSenzaPulizie() throws Exception {
        installa("bo_recente", "localhost", null);
        // Raising the stored version to 1700000 makes the run succeed without the cleanups: FOTO
        // survives and no opzioni_pulsanti rows are added.
        DbProva.inserisci("bo_recente", "update versione_database set numero_versione = ?", "1700000");

        FrameView v = clic(Finestre.nuova(BackOfficeUpdateView::new));

        assertTrue(v.getComponent() instanceof TawebUpdateOk);
        assertTrue(new File(root, "FOTO").exists());
        assertTrue(DbProva.righe("bo_recente", "select * from opzioni_pulsanti").isEmpty());
    }

    @Test
    public void datiDiAccessoIllegibili() throws Exception {
        // Compared with the default line this one has password x and no trailing semicolon; the
        // run ends with a configuration-reading error and leaves GBO.exe at the old copy.
        installa("bo_errore", "localhost", "DATABASE=bo_errore;UID=postgres;PWD=x;SERVER=localhost;PORT=5432");

        FrameView v = clic(Finestre.nuova(BackOfficeUpdateView::new));

        assertTrue(v.getComponent() instanceof TawebUpdateErrore);
        assertTrue(((JTextArea) Finestre.trova(v.getComponent(), "jTextArea1")).getText()
                .startsWith("Si è verificato un errore nella lettura del file di configurazione dell'applicazione."));
        assertEquals("vecchia", InstallazioneProva.pagina(root, "GBO.exe"));
    }
}
