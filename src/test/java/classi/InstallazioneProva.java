/*
 * Builds a test installation of one application, on disk and in PostgreSQL. The reference database
 * is made, dumped into the data folder and dropped. The working database is made with an older
 * shape of the table. Then the configuration files of the installed and new versions and
 * tawebUpdate.config are written. TAWEB uses ROOT.war, taweb_config.properties and
 * ta20_prodotti_alcoli; any other app value uses demataweb.war, config.properties and
 * z_zona_viticola.
 */
package classi;

import java.io.File;

/**
 * An installed web application as the README prepares it: a data folder with the reference backup
 * and the new version, the installed folder with its configuration, the working database and
 * tawebUpdate.config beside the classes.
 */
public class InstallazioneProva {

    /** The licence tables that UtilWeb.verificaAutAggiornamenti reads. */
    public static final String[] LICENZA = {
        "create table azienda (azienda integer primary key, nome_schema varchar(30))",
        "create table dati_aggiuntivi_causali_movimentazione (id serial primary key, soggetto integer, azienda integer,"
            + " das_cumulativo varchar(7), descriz_das_cumulativo varchar(60), das_no_scorta_merce varchar(60),"
            + " progr_doc_t varchar(60), progr_doc_d varchar(60), tipo_doc varchar(60), codice_doc varchar(60),"
            + " progr_doc_i varchar(60), tipi_msg varchar(200), tipo_dest varchar(60), progr_doc_z varchar(60),"
            + " progr_doc_b varchar(60), progr_vis_c varchar(60), utente_imm varchar(20), utente_agg varchar(20),"
            + " data_ora_imm timestamp, data_ora_agg timestamp)"};

    public static final String CODICE_ACCISA = "IT00TST00001A";

    /**
     * root is the deployed web application; nuova holds the new version, and vecchia is the target
     * under dati whose parent folder is created beforehand.
     */
    public final File dati, root, nuova, vecchia;
    public final String db, rif, tabella;

    public InstallazioneProva(String app, String nome) throws Exception {
        File base = DbProva.cartella("prova-" + nome);
        // Only the exact text TAWEB selects the TAWEB layout; for example, DEMA selects
        // demataweb.war.
        boolean taweb = "TAWEB".equals(app);
        String war = taweb ? "ROOT.war" : "demataweb.war";
        String conf = taweb ? "WEB-INF/classes/taweb_config.properties" : "WEB-INF/classes/config.properties";
        dati = new File(base, "dati");
        root = new File(base, "server/deploy/" + war);
        nuova = new File(dati, "nuova/" + war);
        vecchia = new File(dati, "vecchia/" + war);
        vecchia.getParentFile().mkdirs();
        db = nome;
        rif = nome + "_rif";
        tabella = taweb ? "ta20_prodotti_alcoli" : "z_zona_viticola";

        DbProva.crea(rif, LICENZA);
        DbProva.esegui(rif, "create table " + tabella + " (codice varchar(10) primary key, descrizione varchar(50))",
                "create table versione_database (numero_versione varchar(7), dataora_aggiornamento timestamp)");
        DbProva.inserisci(rif, "insert into " + tabella + " values (?, ?)", "A1", "Vino rosso");
        // The dump is named rif plus .backup, the same name written into tawebUpdate.config; the
        // reference database is then dropped, so only the dump holds it.
        DbProva.backup(rif, new File(dati, rif + ".backup"));
        DbProva.elimina(rif);
        DbProva.crea(db, LICENZA);
        // The working table lacks descrizione, so the working database differs from the reference.
        DbProva.esegui(db, "create table " + tabella + " (codice varchar(10) primary key)");

        if (taweb) {
            // The TAWEB file uses host, dbname, username and password keys, with a # comment after
            // username; the other layout uses jdbc.* keys, with the port inside the host.
            DbProva.scrivi(new File(root, conf), "host=localhost", "dbname=" + db, "username=postgres # utente", "password=" + DbProva.PW);
        } else {
            DbProva.scrivi(new File(root, conf), "jdbc.host=localhost:5432", "jdbc.nomedb=" + db, "jdbc.username=postgres", "jdbc.password=" + DbProva.PW);
        }
        DbProva.scrivi(new File(nuova, conf), "# configurazione della nuova versione");
        DbProva.scrivi(new File(root, "index.html"), "vecchia");
        DbProva.scrivi(new File(nuova, "index.html"), "nuova");
        // Nine lines in the order that UtilIo.leggePathsArgs reads them: application, version,
        // mode, backup, the new and old paths relative to dati, the installed folder, the restore
        // command, and the data folder with a trailing slash.
        DbProva.scrivi(new File(UtilIo.getJarFolderName(), "tawebUpdate.config"), app, "0104000", "RESTORE",
                rif + ".backup", "nuova/" + war, "vecchia/" + war, root.getAbsolutePath(), "pg_restore", dati.getAbsolutePath() + "/");
    }

    /** A licence row for the excise code, which makes the update ask the licence service. */
    public void conLicenza() throws Exception {
        DbProva.esegui(db, "create schema azienda1",
                "create table azienda1.soggetto_obb (soggetto integer primary key, cod_accisa varchar(13), progress_sede varchar(3), stato char(1))");
        DbProva.inserisci(db, "insert into azienda values (?, ?)", 1, "azienda1");
        // Soggetto 7 has sede 2 and a null stato; the licence test expects the excise code and
        // station number to be read from this row.
        DbProva.inserisci(db, "insert into azienda1.soggetto_obb values (?, ?, ?, ?)", 7, CODICE_ACCISA, "2", null);
        // Links soggetto 7 to azienda 1, whose schema the azienda table names as azienda1.
        DbProva.inserisci(db, "insert into dati_aggiuntivi_causali_movimentazione (soggetto, azienda) values (?, ?)", 7, 1);
    }

    /** The index page now in the given folder. */
    public static String pagina(File cartella) throws Exception {
        return pagina(cartella, "index.html");
    }

    public static String pagina(File cartella, String file) throws Exception {
        // The bytes are decoded with the platform charset and trimmed, so the newline written by
        // scrivi is dropped: a file holding nuova and a newline yields "nuova".
        return new String(java.nio.file.Files.readAllBytes(new File(cartella, file).toPath())).trim();
    }
}
