/*
 * Tests the utility rules that the update relies on. These cover reading tawebUpdate.config into
 * names and a restore command, reading the database settings from both configuration layouts
 * (including an encrypted password), recognising local hosts, checking the database encoding, and
 * swapping the installed, new and old folders. Each test uses its own folders under the jar folder
 * or its own databases.
 */
package classi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import org.junit.Test;
import org.postgresql.util.Base64;

/** The configuration, file and database rules that the update jobs rest on. */
public class UtilTest {

    @Test
    public void leggePathsArgs() throws Exception {
        // Nine lines in the same order that InstallazioneProva writes them.
        File conf = DbProva.scrivi(new File(DbProva.cartella("util-paths"), "tawebUpdate.config"), "TAWEB", "0104000", "RESTORE",
                "rif.backup", "nuova/ROOT.war", "vecchia/ROOT.war", "/srv/deploy/ROOT.war", "/usr/bin/pg_restore", "/srv/dati/");
        ArrayList<String> nomi = new ArrayList<>();
        ArrayList<String> argomenti = new ArrayList<>();

        // null means success; the two lists are filled in place.
        assertNull(UtilIo.leggePathsArgs(conf.getPath(), nomi, argomenti));

        // The backup name loses its .backup suffix and becomes the database name rif, and the
        // relative paths are joined to the data folder; for example, nuova/ROOT.war becomes
        // /srv/dati/nuova/ROOT.war.
        assertEquals("[0104000, RESTORE, rif, /tmp, /srv/deploy/ROOT.war, /srv/dati/nuova/ROOT.war, /srv/dati/vecchia/ROOT.war, /srv/dati/, TAWEB]",
                nomi.toString());
        // The restore runs through bash -c with host localhost, port 5432 and user postgres fixed,
        // into database rif, from the backup in the data folder.
        assertEquals("[/bin/bash, -c, /usr/bin/pg_restore -h localhost -p 5432 -U postgres -d rif /srv/dati/rif.backup ]", argomenti.toString());
        // A missing file gives an error message instead of null.
        assertEquals("Si è verificato un errore nella lettura del file di versione dell'aggiornamento.",
                UtilIo.leggePathsArgs(conf.getPath() + ".manca", nomi, argomenti));
    }

    private static ArrayList<String> leggeConfig(String app, File root, File nuova) {
        ArrayList<String> nomePass = new ArrayList<>();
        String ret = UtilWeb.leggeConfig(root.getPath(), nuova.getPath(), DbProva.LOG, nomePass, app);
        // The error text is appended to the list, so a single string comparison covers both
        // outcomes.
        if (ret != null) {
            nomePass.add(ret);
        }
        return nomePass;
    }

    @Test
    public void leggeConfigTawebEDema() throws Exception {
        File root = DbProva.cartella("util-config");
        File nuova = DbProva.cartella("util-config-nuova");
        // The password is encrypted with DES/ECB/PKCS5Padding under the key that UtilWeb.cripta
        // yields, so that password.c has a known clear text to check against.
        byte[] chiave = Base64.decode(UtilWeb.cripta("<DES_KEY_PASSPHRASE>"));
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(chiave)));
        String pwCifrata = Base64.encodeBytes(c.doFinal("segreta".getBytes("UTF8")));

        // Covers a host with a port, comments after #, an encrypted password.c, and a repeated
        // dbname, of which the first value wins.
        DbProva.scrivi(new File(root, "WEB-INF/classes/taweb_config.properties"), "host=dbserver:5433 # server",
                "dbname=taweb", "username=utente # commento", "password.c=" + pwCifrata, "dbname=ignorato");
        assertEquals("[taweb, utente, segreta, dbserver, 5433]", leggeConfig("TAWEB", root, nuova).toString());
        DbProva.scrivi(new File(root, "WEB-INF/classes/taweb_config.properties"), "username=utente", "password=pw", "host=dbserver", "dbname=taweb");
        // With no port in the host, the default 5432 is returned.
        assertEquals("[taweb, utente, pw, dbserver, 5432]", leggeConfig("TAWEB", root, nuova).toString());

        DbProva.scrivi(new File(root, "WEB-INF/classes/config.properties"), "jdbc.host=localhost", "jdbc.nomedb=dema",
                "jdbc.username=postgres", "jdbc.password=pw");
        assertEquals("[dema, postgres, pw, localhost, 5432]", leggeConfig("DEMA", root, nuova).toString());

        // With the new version's folder gone, the read fails whatever the installed file holds.
        UtilIo.deleteDirectory(nuova);
        assertEquals("[Errore: La nuova versione di Taweb non è stata trovata nella cartella di aggiornamento.]",
                leggeConfig("TAWEB", root, nuova).toString());
    }

    @Test
    public void databaseLocale() {
        assertTrue(UtilBo.checkLocalDatabase("localhost"));
        assertTrue(UtilBo.checkLocalDatabase("127.0.0.1"));
        assertFalse(UtilBo.checkLocalDatabase("server-remoto.invalid"));
    }

    @Test
    public void codificaDelDatabase() throws Exception {
        DbProva.crea("util_utf8");
        DbProva.creaWin1252("util_win1252");
        try (Connection utf8 = DbProva.connetti("util_utf8"); Connection win = DbProva.connetti("util_win1252")) {
            // A UTF8 database fails the WIN1252 check with an error message; a WIN1252 database
            // returns null.
            assertTrue(UtilPg.checkEncoding(utf8, "WIN1252").startsWith("Errore: la codifica utilizzata per il database"));
            assertNull(UtilPg.checkEncoding(win, "WIN1252"));
        }
    }

    @Test
    public void scambioDiCartelleEFile() throws Exception {
        File base = DbProva.cartella("util-scambio");
        File app = new File(base, "app"), nuova = new File(base, "nuova"), vecchia = new File(base, "vecchia");
        DbProva.scrivi(new File(app, "a.txt"), "vecchia");
        DbProva.scrivi(new File(nuova, "a.txt"), "nuova");
        DbProva.scrivi(new File(vecchia, "residuo.txt"), "residuo");

        // folderExchange moves app into vecchia, replacing what was there before, and moves nuova
        // into app, so nuova no longer exists.
        assertNull(UtilIo.folderExchange(app.getPath(), nuova.getPath(), vecchia.getPath(), DbProva.LOG));
        assertEquals("nuova", InstallazioneProva.pagina(app, "a.txt"));
        assertEquals("vecchia", InstallazioneProva.pagina(vecchia, "a.txt"));
        assertFalse(new File(vecchia, "residuo.txt").exists());
        assertFalse(nuova.exists());

        DbProva.scrivi(new File(nuova, "a.txt"), "terza");
        DbProva.scrivi(new File(nuova, "b.txt"), "b");
        // With true, the new file replaces the one in app, the replaced copy goes to vecchia, and
        // nuova keeps its files.
        assertNull(UtilIo.filesFolderExchange(true, app.getPath(), nuova.getPath(), vecchia.getPath(), DbProva.LOG));
        assertEquals("terza", InstallazioneProva.pagina(app, "a.txt"));
        assertEquals("nuova", InstallazioneProva.pagina(vecchia, "a.txt"));
        assertTrue(new File(nuova, "a.txt").exists());

        DbProva.scrivi(new File(nuova, "a.txt"), "quarta");
        // With false, the file is moved, so nuova loses it.
        assertNull(UtilIo.filesFolderExchange(false, app.getPath(), nuova.getPath(), vecchia.getPath(), DbProva.LOG));
        assertEquals("quarta", InstallazioneProva.pagina(app, "a.txt"));
        assertFalse(new File(nuova, "a.txt").exists());

        // When the new folder is missing, the result is a message starting with the
        // database-updated text rather than null.
        assertTrue(UtilIo.folderExchange(app.getPath(), new File(base, "manca").getPath(), vecchia.getPath(), DbProva.LOG).startsWith("Il database è stato aggiornato"));
    }
}
