/*
 * Error panel: a fixed-position layout with a logo, a second image, a scrolling message area and a
 * button that ends the whole application. Callers set the message with setMessaggioErrore and can
 * swap the top logo with setLogo. Everything else comes from the resource map when the panel is
 * built.
 */
package norviza;

import javax.swing.Icon;

import org.jdesktop.application.Application;

public class TawebUpdateErrore extends javax.swing.JPanel {

    /** Creates new form TawebUpdateErrore */
    public TawebUpdateErrore() {
        // Builds the panel, with its resource texts, icons and colours, before any setter can run.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        imageLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        javax.swing.JLabel imageLabel2 = new javax.swing.JLabel();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(TawebUpdateErrore.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(400, 300));
        // Absolute layout: each component below sits at fixed x/y coordinates, with -1 meaning its
        // preferred width or height.
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        imageLabel1.setIcon(resourceMap.getIcon("imageLabel1.icon")); // NOI18N
        imageLabel1.setName("imageLabel1"); // NOI18N
        add(imageLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        // The exit button sits below the message area, which covers y 130 to 240.
        add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, -1, -1));

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setColumns(20);
        jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
        jTextArea1.setForeground(resourceMap.getColor("jTextArea1.foreground")); // NOI18N
        jTextArea1.setRows(5);
        jTextArea1.setText(resourceMap.getString("jTextArea1.text")); // NOI18N
        jTextArea1.setBorder(null);
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);

        // The message area has a fixed 520x110 size; longer text scrolls instead of growing the
        // panel.
        add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, 520, 110));

        imageLabel2.setIcon(resourceMap.getIcon("imageLabel2.icon")); // NOI18N
        imageLabel2.setName("imageLabel2"); // NOI18N
        // This second image is a local variable, so it cannot be changed after construction,
        // unlike imageLabel1.
        add(imageLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, -1, 30));
    }// </editor-fold>//GEN-END:initComponents

    public void setMessaggioErrore(String messaggio){
        // Replaces the resource text with the given message, a blank line and two fixed lines of
        // guidance for the user.
        this.jTextArea1.setText(messaggio  + '\n' + '\n'+
                "Ripetere l'operazione di aggiornamento rispettando i requisiti per l'installazione." + '\n'+
                "Se il problema continua a verificarsi, contattare l'assistenza."
                );
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed

        // Ends the whole application through the framework, not just this panel.
        Application.getInstance().exit();
    }//GEN-LAST:event_jButton1ActionPerformed

    public void setLogo(Icon img){
        // Replaces the top icon at (10, 10), which the constructor loaded from resources.
        this.imageLabel1.setIcon(img);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imageLabel1;
    private javax.swing.JButton jButton1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables

}
