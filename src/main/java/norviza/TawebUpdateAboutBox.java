/*
 * Shows a modal, fixed-size about dialog. Its title, application title, version caption and
 * version number come from the resource map of this class within the NorviZaApp application. The
 * constructor builds the components and then makes the close button the default, so Enter closes
 * the dialog. The close button's action is the closeAboutBox method, which is found by name in the
 * application's action map.
 */
package norviza;

import org.jdesktop.application.Action;

/**
 * Finestra di informazioni: titolo e versione dell'applicazione, presi dalle risorse.
 */
public class TawebUpdateAboutBox extends javax.swing.JDialog {

    public TawebUpdateAboutBox(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // Needs closeButton, which initComponents has just assigned; calling this before it would
        // pass null.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeAboutBox() {
        // Frees the dialog, as the window's close box does under DISPOSE_ON_CLOSE.
        dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        closeButton = new javax.swing.JButton();
        javax.swing.JLabel appTitleLabel = new javax.swing.JLabel();
        javax.swing.JLabel versionLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVersionLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The resources are looked up for TawebUpdateAboutBox rather than the runtime class, so
        // NorviZaAboutBox shows the same texts.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(TawebUpdateAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);
        // AbsoluteLayout puts each component at the fixed pixel position given in its
        // AbsoluteConstraints; a width and height of -1 keep the preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getActionMap(TawebUpdateAboutBox.class, this);
        // The key must match the name of the @Action method closeAboutBox; if the method is
        // renamed, the lookup gives no action.
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        getContentPane().add(closeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 90, -1, -1));

        // Bold, and four points larger than the default label font.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize()+4));
        appTitleLabel.setText(resourceMap.getString("appTitleLabel.text")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N
        getContentPane().add(appTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N
        getContentPane().add(versionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));

        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N
        appVersionLabel.setName("appVersionLabel"); // NOI18N
        // x 110 places the version number to the right of the caption at x 20, on the same row at
        // y 60.
        getContentPane().add(appVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, -1, -1));

        // Sizes the dialog to fit the preferred sizes of the placed components.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    // End of variables declaration//GEN-END:variables

}
