/*
 * Success panel, laid out like the error panel: a top logo, an icon with a message label next to
 * it, and a button that ends the application. setMessaggioErrore puts the caller's text into the
 * label unchanged, and setLogo replaces the top logo.
 */
package norviza;

import javax.swing.Icon;

import org.jdesktop.application.Application;

public class TawebUpdateOk extends javax.swing.JPanel {

    /** Creates new form TawebUpdateOk */
    public TawebUpdateOk() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Kept local, so the icon beside the message stays the resource icon; setLogo changes
        // imageLabel2 instead.
        javax.swing.JLabel imageLabel1 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        imageLabel2 = new javax.swing.JLabel();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(TawebUpdateOk.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(400, 360));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        imageLabel1.setIcon(resourceMap.getIcon("imageLabel1.icon")); // NOI18N
        imageLabel1.setName("imageLabel1"); // NOI18N
        add(imageLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 130, -1, -1));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        // The message label is 330 pixels wide, so longer text in a plain label is cut off, not
        // wrapped.
        add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 140, 330, -1));

        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        // Sits at the same place as the exit button in the error panel.
        add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, -1, -1));

        imageLabel2.setIcon(resourceMap.getIcon("imageLabel2.icon")); // NOI18N
        imageLabel2.setName("imageLabel2"); // NOI18N
        add(imageLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed

        // Ends the whole application through the framework.
        Application.getInstance().exit();
    }//GEN-LAST:event_jButton1ActionPerformed

    public void setMessaggioErrore(String messaggio){
        // Shows the text as given, with nothing added, unlike the error panel's version of this
        // method.
        this.jLabel1.setText(messaggio);
    }

    public void setLogo(Icon img){
        // Here the top icon at (10, 10) is imageLabel2, so this swaps the top logo, as setLogo
        // does in the error panel.
        this.imageLabel2.setIcon(img);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imageLabel2;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

}
