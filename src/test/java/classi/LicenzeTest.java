/*
 * Tests the licence checks against LicenzeStandIn, which is published once on a free local port;
 * its WSDL address is passed through the licenze.wsdl system property. The counter
 * LicenzeStandIn.richieste shows whether a call reached the service. The tests cover the
 * WSLicenzeTest client, UtilWeb.verificaAutAggiornamenti with and without a licence row and
 * without licence tables, the refusals from EstensioneCausaliMovimentazione, and the loading and
 * deletion of a licence row.
 */
package classi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import commandupdate.WSLicenzeTest;
import java.net.ServerSocket;
import java.sql.Connection;
import licenze.LicenzeStandIn;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7 and the licence rules, against the stand-in that always refuses. */
public class LicenzeTest {

    @BeforeClass
    public static void standIn() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed before publishing, which
        // frees the port again.
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        // @BeforeClass runs once before all the tests, so every test sees the same address and
        // port.
        System.setProperty("licenze.wsdl", LicenzeStandIn.pubblica(porta));
    }

    @Test
    public void wsLicenzeTestRaggiungeIlServizio() {
        // The counter is read before and after the call, so requests made by other tests do not
        // affect the result.
        int prima = LicenzeStandIn.richieste.get();

        WSLicenzeTest.main(new String[0]);

        assertEquals(prima + 1, LicenzeStandIn.richieste.get());
    }

    @Test
    public void verificaAutAggiornamenti() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "lic_senza_riga");
        String dati = inst.dati.getPath() + "/";
        // With the licence tables present but no licence row, the check returns null.
        assertNull(UtilWeb.verificaAutAggiornamenti("localhost", "5432", inst.db, "postgres", DbProva.PW, "0104000", dati));

        inst.conLicenza();
        int prima = LicenzeStandIn.richieste.get();
        // Once a row exists, the service is asked exactly once, and its refusal gives
        // ERRORE_NON_ABILITATO_AGGIORNAMENTI.
        assertEquals("ERRORE_NON_ABILITATO_AGGIORNAMENTI",
                UtilWeb.verificaAutAggiornamenti("localhost", "5432", inst.db, "postgres", DbProva.PW, "0104000", dati));
        assertEquals(prima + 1, LicenzeStandIn.richieste.get());
        // The call also leaves the request data in UtilWeb's static fields, which are read here.
        assertEquals(InstallazioneProva.CODICE_ACCISA, UtilWeb.codiceAccisa);
        assertEquals("2", UtilWeb.numeroPostazione);
        assertEquals("0104000", UtilWeb.numeroVersione);
        assertTrue(UtilWeb.motivoRichiesta.contains("abilitazione all'aggiornamento"));
    }

    @Test
    public void senzaTabelleDiLicenzaNonAbilitato() throws Exception {
        DbProva.crea("lic_senza_tabelle");
        // Missing licence tables lead to a refusal rather than to null.
        assertEquals("ERRORE_NON_ABILITATO_AGGIORNAMENTI",
                UtilWeb.verificaAutAggiornamenti("localhost", "5432", "lic_senza_tabelle", "postgres", DbProva.PW, "0104000", DbProva.LOG));
    }

    @Test
    public void richiesteAlServizioRifiutate() {
        EstensioneCausaliMovimentazione e = new EstensioneCausaliMovimentazione();
        e.setCodiceAccisa(InstallazioneProva.CODICE_ACCISA);
        e.setPostazione("2");
        e.setVersioneUtente("0104000");

        // Each request returns "-1" when refused; controlloDescrizione is false for an empty text,
        // for null and for plain text.
        assertEquals("-1", e.acquisisciCausaleTaweb());
        assertEquals("-1", e.acquisisciCausale());
        assertEquals("-1", e.acquisisciCausaleAdmin("T"));
        assertFalse(e.controlloDescrizione(""));
        assertFalse(e.controlloDescrizione(null));
        assertFalse(e.controlloDescrizione("ABCDEF"));
    }

    @Test
    public void rigaDiLicenzaCaricataEdEliminata() throws Exception {
        DbProva.crea("lic_riga", InstallazioneProva.LICENZA);
        DbProva.inserisci("lic_riga", "insert into dati_aggiuntivi_causali_movimentazione (soggetto, azienda, das_cumulativo, utente_imm) values (?, ?, ?, ?)",
                7, 1, "0104000", "admin");
        try (Connection c = DbProva.connetti("lic_riga")) {
            // scelta loads the row for azienda 1 and soggetto 7; for soggetto 8, which has no row,
            // it returns an object with id -1 rather than null.
            EstensioneCausaliMovimentazione e = EstensioneCausaliMovimentazione.scelta(c, 1, 7);
            assertEquals("0104000", e.getDas_cumulativo());
            assertEquals("admin", e.getUtenteImm());
            assertTrue(e.getId() > 0);
            assertEquals(-1, EstensioneCausaliMovimentazione.scelta(c, 1, 8).getId());

            // elimina returns an empty string when the delete succeeds, after which the table is
            // empty.
            assertEquals("", e.elimina(c));
        }
        assertTrue(DbProva.righe("lic_riga", "select * from dati_aggiuntivi_causali_movimentazione").isEmpty());
    }
}
