/*
 * Main window that compares a source database with a destination database, or compares and updates
 * it, on a background thread, and shows the run's log. The two start buttons call avvia, which
 * reads the fields into a DbExplorerParams and picks a runner thread. If the destination text
 * contains a fixed marker, it starts a multi-threaded hosting runner. Otherwise it starts a single
 * DbExplorerRunner. The runners report back through the two listener fields, which copy the
 * runner's log into the result area. The end-of-run event also returns the window to idle.
 * treadCorrente holds the running thread so that Stop can interrupt it.
 */
package norviza;

import classi.DbExplorerParams;
import classi.DbExplorerRunner;
import classi.DbExplorerRunnerEvent;
import classi.DbExplorerRunnerListener;
import classi.DbExplorerTawebHostingRunner;
import classi.DbRowsUpdate;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class NorviZaView extends FrameView {

    /**
     * Selects the application preset. DB_APP_WEB and DB_APP_BO fill the labels and database fields
     * in the constructor and are passed on in the update options. Any other value keeps the
     * resource texts.
     */
    private int DB_APP = DbRowsUpdate.DB_APP_WEB;
    /**
     * End-of-run listener given to both runner kinds: it writes the runner's log and then resets
     * the buttons through eventoFine.
     */
    private DbExplorerRunnerListener taskPerformed;
    /**
     * Listener given only to the hosting runner. It refreshes the log text but leaves the buttons
     * as they are, so it can fire before the run ends.
     */
    private DbExplorerRunnerListener taskRunnerPerformed;
    /**
     * Thread started by the latest avvia call, or null when idle. Stop interrupts it and fine
     * clears it.
     */
    private Thread treadCorrente = null;

    /**
     * Sizes the frame to 600x500. When dbApp is DB_APP_WEB or DB_APP_BO, it then replaces the
     * resource defaults with that application's name and database addresses.
     */
    public NorviZaView(SingleFrameApplication app, int dbApp) {
        super(app);
        this.getFrame().setResizable(true);
        Dimension d = new Dimension();
        d.setSize(600,500);
        this.getFrame().setPreferredSize(d);
        this.getFrame().setSize(d);

        // Must run before anything below, because the listeners, btnStop, lbApp and the database
        // fields are all created here and would still be null.
        initComponents();

        this.taskPerformed = new DbExplorerRunnerListener(){
            public void actionPerformed(DbExplorerRunnerEvent evt){
               eventoFine(evt);
            }
         };

        this.taskRunnerPerformed =new DbExplorerRunnerListener(){
             public void actionPerformed(DbExplorerRunnerEvent evt){
               eventoFineRunner(evt);
            }
         };

        // Hidden while idle. Only the hosting branch of avvia shows it, and fine hides it again.
        this.btnStop.setVisible(false);

        // Runs after initComponents on purpose: the preset texts overwrite the resource texts
        // loaded there.
        DB_APP=dbApp;
        if(DB_APP == DbRowsUpdate.DB_APP_WEB){
            this.lbApp.setText("TAWeb");
            this.txtDbOrigine.setText("dbsource.example:5434/");
            this.txtDbDest.setText("localhost/taweb");
        }
        if(DB_APP == DbRowsUpdate.DB_APP_BO){
            this.lbApp.setText("GbOffice");
            this.txtDbOrigine.setText("dbserver.example/gboffice_riferimento");
            this.txtDbDest.setText("localhost/gboffice");
        }
        
    }

    /**
     * Bound by name: initComponents looks up "showAboutBox" in the action map for the Help menu
     * item, so renaming this method unbinds the menu.
     */
    @Action
    public void showAboutBox() {
        // The dialog is built on first use and then reused, so it is centred on the main frame
        // only once.
        if (aboutBox == null) {
            JFrame mainFrame = NorviZaApp.getApplication().getMainFrame();
            aboutBox = new NorviZaAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        NorviZaApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        txtDbOrigine = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        txtDbDest = new javax.swing.JTextField();
        btnConfronta = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        taRisultato = new javax.swing.JTextArea();
        btnAggiorna = new javax.swing.JButton();
        tpwOrigine = new javax.swing.JPasswordField();
        tpwDestinazione = new javax.swing.JPasswordField();
        jCheckBox1 = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        txtVersione = new javax.swing.JTextField();
        lbApp = new javax.swing.JLabel();
        txtNthreads = new javax.swing.JTextField();
        btnStop = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();

        mainPanel.setMinimumSize(new java.awt.Dimension(600, 500));
        mainPanel.setName("mainPanel"); // NOI18N

        // Texts, and below the icons and colours, come from the resource map keyed by component
        // name plus ".text", so the shown labels are set in resources, not here.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getResourceMap(NorviZaView.class);
        txtDbOrigine.setText(resourceMap.getString("txtDbOrigine.text")); // NOI18N
        txtDbOrigine.setName("txtDbOrigine"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        txtDbDest.setText(resourceMap.getString("txtDbDest.text")); // NOI18N
        txtDbDest.setName("txtDbDest"); // NOI18N

        btnConfronta.setText(resourceMap.getString("btnConfronta.text")); // NOI18N
        btnConfronta.setName("btnConfronta"); // NOI18N
        btnConfronta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfrontaActionPerformed(evt);
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        taRisultato.setColumns(20);
        taRisultato.setRows(5);
        taRisultato.setName("taRisultato"); // NOI18N
        jScrollPane1.setViewportView(taRisultato);

        btnAggiorna.setText(resourceMap.getString("btnAggiorna.text")); // NOI18N
        btnAggiorna.setName("btnAggiorna"); // NOI18N
        btnAggiorna.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAggiornaActionPerformed(evt);
            }
        });

        tpwOrigine.setText(resourceMap.getString("tpwOrigine.text")); // NOI18N
        tpwOrigine.setName("tpwOrigine"); // NOI18N

        tpwDestinazione.setText(resourceMap.getString("tpwDestinazione.text")); // NOI18N
        tpwDestinazione.setName("tpwDestinazione"); // NOI18N

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        txtVersione.setText(resourceMap.getString("txtVersione.text")); // NOI18N
        // Starts disabled. jCheckBox1ActionPerformed enables it only while the box is ticked.
        txtVersione.setEnabled(false);
        txtVersione.setName("txtVersione"); // NOI18N

        lbApp.setText(resourceMap.getString("lbApp.text")); // NOI18N
        lbApp.setName("lbApp"); // NOI18N

        txtNthreads.setText(resourceMap.getString("txtNthreads.text")); // NOI18N
        // Disabled and never enabled again, so the user cannot edit the hosting thread count; it
        // keeps its resource value.
        txtNthreads.setEnabled(false);
        txtNthreads.setName("txtNthreads"); // NOI18N

        btnStop.setText(resourceMap.getString("btnStop.text")); // NOI18N
        btnStop.setName("btnStop"); // NOI18N
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        // Columns, left to right: labels, database address fields with the button row under them,
        // password fields, checkbox and version, then lbApp above the thread count. The result
        // area spans the full width below.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 741, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(txtDbDest, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(btnConfronta)
                                .addGap(18, 18, 18)
                                .addComponent(btnStop)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnAggiorna))
                            .addComponent(txtDbOrigine))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(tpwOrigine)
                            .addComponent(tpwDestinazione, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jCheckBox1)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtVersione)))
                        .addGap(28, 28, 28)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(txtNthreads)
                            .addComponent(lbApp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Three aligned rows (source, destination, buttons), then the result area, which takes all
        // spare height.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txtDbOrigine, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(tpwOrigine, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBox1)
                    .addComponent(lbApp))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(txtDbDest, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(tpwDestinazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(txtVersione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtNthreads, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnConfronta)
                    .addComponent(btnAggiorna)
                    .addComponent(btnStop))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // "quit" comes from the application framework and "showAboutBox" from the @Action method
        // above, both resolved against this instance.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(norviza.NorviZaApp.class).getContext().getActionMap(NorviZaView.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    private void btnConfrontaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfrontaActionPerformed
        // Compare-only run: aggiorna is false in the update options.
        avvia(false);
    }//GEN-LAST:event_btnConfrontaActionPerformed

    private void btnAggiornaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAggiornaActionPerformed
        // Same path as the compare button, but with aggiorna true so the runner is asked to apply
        // updates.
        avvia(true);
    }//GEN-LAST:event_btnAggiornaActionPerformed

    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
        // Only affects editing. controlloNumeroVersione checks the checkbox itself, so text left
        // in the disabled field is ignored.
        this.txtVersione.setEnabled(this.jCheckBox1.isSelected());
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStopActionPerformed
        // Does nothing when no run is active, since fine sets the field back to null.
        if (this.treadCorrente != null) {
            try {
                // Interruption is only a request; the run ends when the runner reacts to it. The
                // button stays disabled until fine re-enables it, which blocks repeated clicks.
                this.treadCorrente.interrupt();
                this.btnStop.setEnabled(false);
            } catch (Exception e) {
                // Any error is shown both on the console and in the result area, replacing the
                // log.
                System.out.println(e.toString());
                this.taRisultato.setText(e.toString());
            }
        }

    }//GEN-LAST:event_btnStopActionPerformed

    private DbExplorerParams inizializzaDbExplorerParams(boolean aggiorna){
        
        // Both connections use the same fixed user name. Passwords come from the char arrays of
        // the password fields, turned into Strings.
        DbExplorerParams p = new DbExplorerParams(
                this.txtDbOrigine. getText(),
                "postgres",
                String.valueOf(this.tpwOrigine. getPassword()),
                this.txtDbDest. getText(),
                "postgres",
                String.valueOf(this.tpwDestinazione. getPassword())
                );

        boolean isHosting;

        // Case-sensitive substring test on the destination text: the marker anywhere in it selects
        // the hosting runner in avvia.
        if (this.txtDbDest. getText().contains("tawebhosting"))
        {
            isHosting = true;
        }
        else
        {
            isHosting =false;
        }

        // The version is null unless it passes controlloNumeroVersione. DB_APP and the hosting
        // flag come from the constructor preset and the check above.
        p.setUpdateOptions(controlloNumeroVersione(), aggiorna, true, true, DB_APP,isHosting);
        return p;
    }

    private String controlloNumeroVersione() {

        // Returns the version text only when the checkbox is ticked, the text parses as an int
        // greater than zero and it is exactly 7 characters long; otherwise null.
        String ret = null;
        String tmp = this.txtVersione.getText();
        try {
            if (this.jCheckBox1.isSelected() && tmp != null) {
                // Examples: "1234567" is returned. "123" fails the length test and "0000000"
                // parses to 0, so both give null.
                if (Integer.valueOf(tmp) > 0 && tmp.length() == 7) {
                    ret = tmp;
                }
            }
        } catch (Exception e) {//tmp is not a number
        }

        return ret;
    }

    /**
     * Both start buttons are disabled first, so a second run cannot start until fine re-enables
     * them.
     */
    public void avvia(boolean aggiorna) {

        this.btnConfronta.setEnabled(false);
        this.btnAggiorna.setEnabled(false);

        // All field values are read here, on the calling thread, before the runner starts; later
        // edits do not reach this run.
        DbExplorerParams p = inizializzaDbExplorerParams(aggiorna);

        // Clears the previous run's log; the listeners write the new one.
        this.taRisultato.setText("");
        
        if(p.isDbHosting()){
            DbExplorerTawebHostingRunner dbeHostingRunner=null;
            int nThreads =4;
            // The thread count is parsed from the disabled field, replacing the initial 4. Text
            // that is not a number makes parseInt throw NumberFormatException before any runner
            // exists.
            nThreads = Integer.parseInt(this.txtNthreads.getText());
            dbeHostingRunner = new DbExplorerTawebHostingRunner(nThreads, p, null);
            dbeHostingRunner.setActionListener(this.taskPerformed);
            // The per-runner listener refreshes the log while the run goes on. Only the end
            // listener resets the window.
            dbeHostingRunner.setActionListenerRunner(this.taskRunnerPerformed);
            dbeHostingRunner.start();
            // Stored after start() so that Stop can reach this runner.
            this.treadCorrente =dbeHostingRunner;
            this.btnStop.setVisible(true);

        }else{
            // The plain runner gets only the end listener, and Stop stays hidden for it.
            DbExplorerRunner dbeRunner=null;
            dbeRunner = new DbExplorerRunner(p);
            dbeRunner.setActionListener(this.taskPerformed);
            dbeRunner.start();
            this.treadCorrente =dbeRunner;
        }
    }

    /**
     * Returns the window to idle: start buttons back on, no current thread, and Stop re-enabled
     * but hidden for the next hosting run.
     */
    private void fine(){
        this.btnConfronta.setEnabled(true);
        this.btnAggiorna.setEnabled(true);
        this.treadCorrente=null;
        this.btnStop.setEnabled(true);
        this.btnStop.setVisible(false);
    }

    private void eventoFine(DbExplorerRunnerEvent evt){
        // The log is written before the buttons are reset, so the finished log is in place when
        // the window becomes usable again.
        eventoFineRunner(evt);
        fine();
    }

    private void eventoFineRunner(DbExplorerRunnerEvent evt){
        // Exact class comparison: a source of any other class, subclasses included, leaves the
        // result text unchanged.
        if(evt.getSource().getClass()==DbExplorerTawebHostingRunner.class){
            this.taRisultato.setText(((DbExplorerTawebHostingRunner)evt.getSource()).getDbeLog().toString());
        }
        if(evt.getSource().getClass()==DbExplorerRunner.class){
            this.taRisultato.setText(((DbExplorerRunner)evt.getSource()).getDbeLog().toString());
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAggiorna;
    private javax.swing.JButton btnConfronta;
    private javax.swing.JButton btnStop;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lbApp;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JTextArea taRisultato;
    private javax.swing.JPasswordField tpwDestinazione;
    private javax.swing.JPasswordField tpwOrigine;
    private javax.swing.JTextField txtDbDest;
    private javax.swing.JTextField txtDbOrigine;
    private javax.swing.JTextField txtNthreads;
    private javax.swing.JTextField txtVersione;
    // End of variables declaration//GEN-END:variables

    private JDialog aboutBox;
}
