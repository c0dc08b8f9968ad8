/*
 * Drives the web-app update window and the authorization panel through clicks and checks which
 * panel replaces the window content. A successful update, a running application server and a
 * refused licence each start from an InstallazioneProva installation. The last test counts
 * requests received by LicenzeStandIn, walks through five wrong authorization codes and then calls
 * the exit listeners.
 */
package norviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import classi.InstallazioneProva;
import classi.LicenzeTest;
import java.util.EventObject;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import licenze.LicenzeStandIn;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 2: the web-app update window and the authorization panel. */
public class TawebUpdateViewTest {

    private static FrameView principale;

    @BeforeClass
    public static void avvia() throws Exception {
        // LicenzeTest.standIn runs before the application starts; autorizzazioneRifiutata later
        // expects a click to reach LicenzeStandIn and raise its richieste counter.
        LicenzeTest.standIn();
        principale = Finestre.avvia();
    }

    @Test
    public void aggiornamentoRiuscito() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "win_taweb");
        JButton aggiorna = Finestre.trova(principale.getComponent(), "jButton1");
        assertEquals("Aggiorna", aggiorna.getText());

        Finestre.clic(aggiorna);

        assertTrue(principale.getComponent() instanceof TawebUpdateOk);
        JLabel messaggio = Finestre.trova(principale.getComponent(), "jLabel1");
        assertEquals("L'aggiornamento di Taweb è stato effettuato correttamente.", messaggio.getText());
        // aggiorna still points at the button of the first panel, which stays disabled after the
        // swap.
        assertFalse(aggiorna.isEnabled());
        assertEquals("nuova", InstallazioneProva.pagina(inst.root));
    }

    @Test
    public void serverApplicativoAvviato() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "win_jboss");
        // bash gets org.jboss.Main as its $0, so that name shows in the process list for 60
        // seconds; the update must stop with the already-running message and leave the old page.
        Process jboss = new ProcessBuilder("bash", "-c", "sleep 60; true", "org.jboss.Main").start();
        try {
            FrameView v = Finestre.nuova(TawebUpdateView::new);
            Finestre.clic(Finestre.trova(v.getComponent(), "jButton1"));

            assertTrue(v.getComponent() instanceof TawebUpdateErrore);
            JTextArea testo = Finestre.trova(v.getComponent(), "jTextArea1");
            assertTrue(testo.getText().startsWith("L'applicazione TAWeb risulta avviata"));
            assertEquals("vecchia", InstallazioneProva.pagina(inst.root));
        } finally {
            // Killing and waiting in finally keeps the process from outliving a failed assertion
            // and affecting later tests.
            jboss.destroyForcibly().waitFor();
        }
    }

    @Test
    public void autorizzazioneRifiutata() throws Exception {
        InstallazioneProva inst = new InstallazioneProva("TAWEB", "win_licenza");
        inst.conLicenza();
        FrameView v = Finestre.nuova(TawebUpdateView::new);
        // The counter is static and shared across tests, so the check is relative: the click must
        // send exactly one request.
        int richieste = LicenzeStandIn.richieste.get();

        Finestre.clic(Finestre.trova(v.getComponent(), "jButton1"));

        assertEquals(richieste + 1, LicenzeStandIn.richieste.get());
        assertTrue(v.getComponent() instanceof TawebAutAggiornamento);
        assertEquals(InstallazioneProva.CODICE_ACCISA, ((JTextPane) Finestre.trova(v.getComponent(), "jTextPane1")).getText());
        assertEquals("0104000", ((JTextPane) Finestre.trova(v.getComponent(), "jTextPane2")).getText());
        // The panel shows the installation's excise code, version 0104000 and 2 in jTextPane4,
        // while the old page stays installed.
        assertEquals("2", ((JTextPane) Finestre.trova(v.getComponent(), "jTextPane4")).getText());
        assertEquals("vecchia", InstallazioneProva.pagina(inst.root));

        JTextPane codice = Finestre.trova(v.getComponent(), "jTextPane3");
        JButton conferma = Finestre.trova(v.getComponent(), "jButton1");
        JLabel avviso = Finestre.trova(v.getComponent(), "jLabel6");
        SwingUtilities.invokeAndWait(() -> codice.setText("ABCDEF"));
        for (int i = 0; i < 4; i++) {
            // invokeLater, not invokeAndWait: the error box is modal, so waiting for the click
            // would block until the box closes; chiudiMessaggio closes it and returns its text.
            SwingUtilities.invokeLater(conferma::doClick);
            assertEquals("Autorizzazione non valida", Finestre.chiudiMessaggio());
        }
        assertEquals("Ultimo tentativo disponibile. ", avviso.getText());
        // The fifth click goes through invokeAndWait, which returns only because no modal box
        // opens; it exhausts the attempts and disables the confirm button.
        Finestre.clic(conferma);
        assertEquals("Tentativi esauriti. ", avviso.getText());
        assertFalse(conferma.isEnabled());
        assertTrue(v.getComponent() instanceof TawebAutAggiornamento);

        // At exit the refused version's folder is removed.
        for (Application.ExitListener l : NorviZaApp.getApplication().getExitListeners()) {
            // Listeners are called directly so the folder cleanup runs without the JVM exiting;
            // each must allow the exit first.
            assertTrue(l.canExit(new EventObject(this)));
            l.willExit(new EventObject(this));
        }
        assertFalse(inst.nuova.exists());
    }
}
