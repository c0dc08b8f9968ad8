/*
 * A Swing panel asks the user for an update authorisation code. It shows the excise code,
 * workstation, version and request reason, which the setters copy into read-only panes and a
 * label. The button handler passes these values and the typed code to
 * EstensioneCausaliMovimentazione.controlloDescrizione. On success it sets
 * autorizzazioneAggiornamenti, hides itself and puts pannelloPrecedente back into
 * finestraPrecedente, so the caller can read the flag afterwards. Before the first click the
 * caller must set the excise code, workstation, version, previous panel and previous window.
 * Attempts are counted per panel instance, and the button is disabled once four checks have been
 * used.
 */
package norviza;

import classi.EstensioneCausaliMovimentazione;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.FrameView;

public class TawebAutAggiornamento extends javax.swing.JPanel {

    private String codiceAccisa, numeroVersione, numeroPostazione, motivoRichiesta;
    /**
     * Grows by one on every checked click, including a successful one, and never resets. Values 0
     * to 3 allow a check, and 4 or more blocks it.
     */
    private int numeroTentativi = 0; //tiene conto della disponibilità dei tentativi
    private JPanel pannelloPrecedente; //andiamo a memorizzare il pannello al quale ci troviamo in modo da poter creare un effetto indietro
    private FrameView finestraPrecedente; //andiamo a memorizzare la finestra al quale ci troviamo in modo da poter creare un effetto indietro
    private boolean autorizzazioneAggiornamenti; //se true allora abbiamo l'autorizzazione ad aggiornare.

    /**
     * All the widgets are created by initComponents, so the setters must only be called after
     * construction.
     */
    public TawebAutAggiornamento() {
        initComponents();

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane2 = new javax.swing.JTextPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextPane3 = new javax.swing.JTextPane();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextPane4 = new javax.swing.JTextPane();
        imageLabel2 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();

        // Labels, colours and the icon are read from the resource map of this class through the
        // running NorviZaApp instance. This means the application must already be launched when
        // the panel is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(TawebAutAggiornamento.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setMinimumSize(new java.awt.Dimension(390, 273));
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(400, 360));
        // AbsoluteLayout places each component at fixed x, y coordinates. A width or height of -1
        // in the constraints means the preferred size.
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 180, -1, -1));

        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 260, -1, -1));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Read-only pane filled by setCodiceAccisa.
        jTextPane1.setEditable(false);
        jTextPane1.setName("jTextPane1"); // NOI18N
        jTextPane1.setOpaque(false);
        jScrollPane1.setViewportView(jTextPane1);

        add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 200, 180, -1));

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        // Read-only, non-focusable pane filled by setNumeroVersione.
        jTextPane2.setEditable(false);
        jTextPane2.setFocusable(false);
        jTextPane2.setName("jTextPane2"); // NOI18N
        jTextPane2.setOpaque(false);
        jScrollPane2.setViewportView(jTextPane2);

        add(jScrollPane2, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 200, 90, -1));

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // The only editable pane. Its trimmed text is the code that the button checks.
        jTextPane3.setName("jTextPane3"); // NOI18N
        jScrollPane3.setViewportView(jTextPane3);

        add(jScrollPane3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 260, 180, -1));

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(280, 180, -1, -1));

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, 350, 20));

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 180, -1, -1));

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        // Read-only pane filled by setNumeroPostazione.
        jTextPane4.setEditable(false);
        jTextPane4.setName("jTextPane4"); // NOI18N
        jTextPane4.setOpaque(false);
        jScrollPane4.setViewportView(jTextPane4);

        add(jScrollPane4, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 200, 50, -1));

        imageLabel2.setIcon(resourceMap.getIcon("imageLabel2.icon")); // NOI18N
        imageLabel2.setName("imageLabel2"); // NOI18N
        add(imageLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 240, -1, -1));

        // Has no text from resources, since setMotivoRichiesta fills it at runtime.
        jLabel7.setName("jLabel7"); // NOI18N
        add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, 360, 20));

        // Starts with resource text, but every click clears it and may replace it with an attempt
        // warning.
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 290, 360, -1));
    }// </editor-fold>//GEN-END:initComponents

    public String getCodiceAccisa() {
        return codiceAccisa;
    }

    /**
     * Also shows the value in jTextPane1, so the field and the display stay in step.
     */
    public void setCodiceAccisa(String codiceAccisa) {
        this.codiceAccisa = codiceAccisa;
        this.jTextPane1.setText(codiceAccisa);
    }

    public String getNumeroVersione() {
        return numeroVersione;
    }

    public JPanel getPannelloPrecedente() {
        return pannelloPrecedente;
    }

    public void setPannelloPrecedente(JPanel pannelloPrecedente) {
        this.pannelloPrecedente = pannelloPrecedente;
    }

    public FrameView getFinestraPrecedente() {
        return finestraPrecedente;
    }

    public void setFinestraPrecedente(FrameView finestraPrecedente) {
        this.finestraPrecedente = finestraPrecedente;
    }

    public String getNumeroPostazione() {
        return numeroPostazione;
    }

    public void setNumeroPostazione(String numeroPostazione) {
        this.numeroPostazione = numeroPostazione;
        this.jTextPane4.setText(numeroPostazione);
    }

    public String getMotivoRichiesta() {
        return motivoRichiesta;
    }

    /**
     * The reason is kept and shown in jLabel7 above the form.
     */
    public void setMotivoRichiesta(String motivo) {
        this.motivoRichiesta = motivo;
        this.jLabel7.setText(motivoRichiesta);
    }

    public void setNumeroVersione(String numeroVersione) {
        this.numeroVersione = numeroVersione;
        this.jTextPane2.setText(numeroVersione);
    }

    public boolean isAutorizzazioneAggiornamenti() {
        return autorizzazioneAggiornamenti;
    }

    /**
     * Usually set by the button handler when a code is accepted, but the setter lets a caller
     * preset or reset it.
     */
    public void setAutorizzazioneAggiornamenti(boolean autorizzazioneAggiornamenti) {
        this.autorizzazioneAggiornamenti = autorizzazioneAggiornamenti;
    }

    // verifica il codice di autorizzazione inserito, con un massimo di 4 tentativi
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The warning depends on the count before this click. For example, counts 0 and 1 show
        // nothing, 2 shows "Rimangono n.2", 3 shows the last-attempt text, and 4 shows the
        // attempts-exhausted text.
        jLabel6.setText("");
        if (numeroTentativi > 3) {
            jLabel6.setText("Tentativi esauriti. ");
        } else {
            if (numeroTentativi == 3) {
                jLabel6.setText("Ultimo tentativo disponibile. ");
            } else {
                if (numeroTentativi >= 2) {
                    jLabel6.setText("Attenzione! Rimangono n." + String.valueOf(4 - numeroTentativi) + " tentativi");
                }
            }
        }

        // Counts 0 to 3 give four real checks. A fifth click sees 4, skips the check and disables
        // the button.
        if (numeroTentativi < 4) {

            EstensioneCausaliMovimentazione ecm = new EstensioneCausaliMovimentazione();
            jButton1.setEnabled(true);
            ecm.setCodiceAccisa(codiceAccisa);
            ecm.setPostazione(numeroPostazione);
            ecm.setVersioneUtente(numeroVersione);
            String codice = jTextPane3.getText().trim();

            // The check uses the excise code, workstation and version set earlier together with
            // the typed code. If any of these were never set, null values are passed.
            if (ecm.controlloDescrizione(codice)) {
                JOptionPane.showMessageDialog(null, "Autorizzazione inserita correttamente");
                autorizzazioneAggiornamenti = true;
                // The swap back needs finestraPrecedente and pannelloPrecedente to be set,
                // otherwise this line throws before the counter is incremented.
                this.setVisible(false);
                finestraPrecedente.setComponent(pannelloPrecedente);
                pannelloPrecedente.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(null, "Autorizzazione non valida");
            }




            // Incremented after either outcome, so an accepted code also uses up one attempt.
            numeroTentativi++;
        } else {
            // Reached only on a click made after four checks, which is why disabling happens one
            // click late.
            jButton1.setEnabled(false);
        }


    }//GEN-LAST:event_jButton1ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imageLabel2;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JTextPane jTextPane2;
    /**
     * Input pane holding the authorisation code.
     */
    private javax.swing.JTextPane jTextPane3;
    private javax.swing.JTextPane jTextPane4;
    // End of variables declaration//GEN-END:variables
}
