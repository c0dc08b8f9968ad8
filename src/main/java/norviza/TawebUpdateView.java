/*
 * Builds a fixed-size update window and runs the update when its one button is pressed, then swaps
 * the frame's content to a result panel. The constructor lays out the form from the resource map,
 * sizes and titles the frame, and creates one TawebAutAggiornamento panel and one DeletePackage
 * that are kept for every later press. On a press, the handler reads the authorization flag from
 * that panel and checks UtilProc.checkJBossActive before calling UtilWeb.aggiorna. The returned
 * string picks the success, authorization or error panel. Because panelAut both supplies the flag
 * and is the screen shown on a refusal, a retry after the user answers on it passes the new value.
 */
package norviza;

import classi.DeletePackage;
import classi.UtilProc;
import classi.UtilWeb;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

public class TawebUpdateView extends FrameView {
/**
 * Kept for the whole life of the view, so the flag read at the next press is whatever the user set
 * on this same panel after a refusal.
 */
TawebAutAggiornamento panelAut;
/**
 * A single instance is reused, so the remove-then-add on each refusal keeps exactly one
 * exit-listener registration of it.
 */
private DeletePackage deletePackage;

    public TawebUpdateView(SingleFrameApplication app) {
        super(app);

        // Must run first: it assigns mainPanel, jButton1 and the menu bar and installs them with
        // setComponent, so the frame settings below apply to the frame already holding that panel.
        initComponents();
        
        panelAut = new TawebAutAggiornamento();
        deletePackage = new DeletePackage();

        ResourceMap resourceMap = getResourceMap(); 
        JFrame mainFrame = getFrame();
     
        //Setting dell'icona
        ImageIcon img = resourceMap.getImageIcon("frame.icon");
        mainFrame.setIconImage(img.getImage());
        
        //Dimensionamento del frame
        Dimension d = new Dimension();
        d.setSize(500, 400);
        // The same 500x400 size is used for the maximized bounds, the current size and the
        // preferred size, and with resizing off the window keeps that size.
        mainFrame.setMaximizedBounds(new Rectangle(d));
        mainFrame.setSize(d);
        mainFrame.setPreferredSize(d);
        mainFrame.setResizable(false);
        mainFrame.setTitle("TAWeb");
       
    }

    @Action
    public void showAboutBox() {
        // The dialog is built on the first request only, then the same instance is shown again on
        // every later call.
        if (aboutBox == null) {
            JFrame mainFrame = NorviZaApp.getApplication().getMainFrame();
            aboutBox = new TawebUpdateAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        NorviZaApp.getApplication().show(aboutBox);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        JLabel imageLabel = new JLabel();
        JLabel imageLabel1 = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButton1 = new JButton();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenuItem exitMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();

        // Every key read below, such as "jLabel1.text", is looked up in the resource map for this
        // class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(TawebUpdateView.class);
        mainPanel.setBackground(resourceMap.getColor("mainPanel.background")); // NOI18N
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(300, 100));
        // AbsoluteLayout places each child at the x,y in its AbsoluteConstraints, and a width or
        // height of -1 means the child's preferred size.
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        imageLabel.setName("imageLabel"); // NOI18N
        mainPanel.add(imageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        imageLabel1.setIcon(resourceMap.getIcon("imageLabel1.icon")); // NOI18N
        imageLabel1.setName("imageLabel1"); // NOI18N
        mainPanel.add(imageLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text", new Object[0])); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        mainPanel.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 90, -1, -1));

        jLabel2.setText(resourceMap.getString("jLabel2.text", new Object[0])); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        mainPanel.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 140, -1, -1));

        jButton1.setText(resourceMap.getString("jButton1.text", new Object[0])); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        mainPanel.add(jButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 250, -1, -1));

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text", new Object[0])); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // The map is built for this class and this instance, so "showAboutBox" resolves to the
        // @Action method above, while "quit" resolves to the application's own exit action.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getActionMap(TawebUpdateView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text", new Object[0])); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // The handler later replaces this component with a result panel, but the menu bar set here
        // stays.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Defaults to false and is only read or written through the accessors below.
     */
    private boolean autAggiornamento = false;

    public boolean isAutAggiornamento() {
        return autAggiornamento;
    }

    public void setAutAggiornamento(boolean autAggiornamento) {
        this.autAggiornamento = autAggiornamento;
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        // Read again on each press, so a value chosen on panelAut after a refusal is used on the
        // retry.
        autorizzazioneAggiornamenti = panelAut.isAutorizzazioneAggiornamenti();
        // The update runs only when the check returns false; otherwise a fixed error panel is
        // shown and nothing is called.
        if (!UtilProc.checkJBossActive()) {
            // A null return means success, the exact string "ERRORE_NON_ABILITATO_AGGIORNAMENTI"
            // means refused, and any other string is itself the error text to show.
            String ret = UtilWeb.aggiorna(true,false,autorizzazioneAggiornamenti);
            if (ret == null) 
            {
                // Clears the flag an earlier refusal may have set, so a listener registered then
                // sees false at exit.
                deletePackage.setDeleteTAWEB(false);
                // The button is disabled only after success; every other branch re-enables it so
                // the user can try again.
                jButton1.setEnabled(false);
                TawebUpdateOk panelOk = new TawebUpdateOk();
                panelOk.setVisible(true);
                // Hides whatever is showing now, either mainPanel or a panel from an earlier
                // press, before it is replaced.
                getComponent().setVisible(false);  
                panelOk.setMessaggioErrore("L'aggiornamento di Taweb è stato effettuato correttamente.");
                setComponent(panelOk);
            } else if(ret.equals("ERRORE_NON_ABILITATO_AGGIORNAMENTI"))  
            {
               
                jButton1.setEnabled(true);
                // Marks the package for deletion at application exit, using the root left in
                // UtilWeb.newTawebROOT. A later refusal registers the listener only once.
                deletePackage.setDeleteTAWEB(true);
                deletePackage.setNewRoot(UtilWeb.newTawebROOT);
                getApplication().removeExitListener(deletePackage);
                getApplication().addExitListener(deletePackage);
                // Copies the values UtilWeb left in its static fields during the refused call, so
                // the panel shows the details of this attempt.
                panelAut.setCodiceAccisa(UtilWeb.codiceAccisa);
                panelAut.setNumeroVersione(UtilWeb.numeroVersione);
                panelAut.setNumeroPostazione(UtilWeb.numeroPostazione);
                panelAut.setMotivoRichiesta(UtilWeb.motivoRichiesta);
                panelAut.setVisible(true);
                // The panel receives this view and mainPanel so that it can go back to the form.
                panelAut.setFinestraPrecedente(this);
                panelAut.setPannelloPrecedente(mainPanel);
                // Unlike the other branches, this hides mainPanel directly instead of the current
                // component.
                mainPanel.setVisible(false);
                setComponent(panelAut);
            } else 
            {
                jButton1.setEnabled(true);
                TawebUpdateErrore panelErrore = new TawebUpdateErrore();
                panelErrore.setVisible(true);
                getComponent().setVisible(false);  
                // The string returned by the update call is shown unchanged as the message.
                panelErrore.setMessaggioErrore(ret);
                setComponent(panelErrore);
            }  
        }else 
        {
            jButton1.setEnabled(true);
             TawebUpdateErrore panelErrore= new TawebUpdateErrore();
             panelErrore.setVisible(true);
             getComponent().setVisible(false);  
             // The message is fixed text here, because no update call was made.
             panelErrore.setMessaggioErrore("L'applicazione TAWeb risulta avviata, prima di eseguire l'aggiornamento chiudere l'applicazione");
             setComponent(panelErrore);
        }
    }//GEN-LAST:event_jButton1ActionPerformed
   //Autorizzazione agli aggiornamenti letta da panelAut
    private boolean autorizzazioneAggiornamenti;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    JButton jButton1;
    JLabel jLabel1;
    JLabel jLabel2;
    JPanel mainPanel;
    JMenuBar menuBar;
    // End of variables declaration//GEN-END:variables

    private JDialog aboutBox;
}
