/*
 * Runs a DbExplorer job from a source database to a destination database in a background thread
 * and writes the job's log to a text file. main hands the arguments to avvia. avvia builds
 * DbExplorerParams through inizializzaDbExplorerParams, opens the output writer, and starts either
 * a DbExplorerTawebHostingRunner or a DbExplorerRunner. When the runner fires the taskPerformed
 * listener, eventoFineRunner copies the runner's log text into taRisultato, prints it to the
 * writer and closes the writer.
 */
package norviza;

import classi.DbExplorerParams;
import classi.DbExplorerRunner;
import classi.DbExplorerRunnerEvent;
import classi.DbExplorerRunnerListener;
import classi.DbExplorerTawebHostingRunner;
import classi.DbRowsUpdate;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartFromCommandLine {

    /**
     * Fixed to the web application constant and passed to setUpdateOptions for every run.
     */
    private final int DB_APP = DbRowsUpdate.DB_APP_WEB;
    /**
     * Both listeners are rebuilt inside avvia, so values set through the setters before avvia are
     * overwritten.
     */
    private DbExplorerRunnerListener taskPerformed;
    private DbExplorerRunnerListener taskRunnerPerformed;
    /**
     * Assigned only after start, so it stays null until avvia has run.
     */
    private Thread treadCorrente = null;
    private PrintWriter out = null;
    private String taRisultato;

    public DbExplorerRunnerListener getTaskPerformed() {
        return taskPerformed;
    }

    public void setTaskPerformed(DbExplorerRunnerListener taskPerformed) {
        this.taskPerformed = taskPerformed;
    }

    public DbExplorerRunnerListener getTaskRunnerPerformed() {
        return taskRunnerPerformed;
    }

    public void setTaskRunnerPerformed(DbExplorerRunnerListener taskRunnerPerformed) {
        this.taskRunnerPerformed = taskRunnerPerformed;
    }

    public Thread getTreadCorrente() {
        return treadCorrente;
    }

    public void setTreadCorrente(Thread treadCorrente) {
        this.treadCorrente = treadCorrente;
    }

    public PrintWriter getOut() {
        return out;
    }

    public void setOut(PrintWriter out) {
        this.out = out;
    }

    public String getTaRisultato() {
        return taRisultato;
    }

    public void setTaRisultato(String taRisultato) {
        this.taRisultato = taRisultato;
    }

    /*
     * Primo parametro: db origine
     * Secondo parametro: db destinazione
     * Terzo parametro (Opzionale): host del database
     * Quarto parametro (Opzionale): numero di versione (7 cifre)
     */
    public static void main(String[] args) {

        // At least two arguments are required, otherwise args[1] throws. A missing third or fourth
        // argument is passed as null.
        StartFromCommandLine app = new StartFromCommandLine();
        //Reperisco gli argomenti
        app.avvia(true, args[0], args[1], (args.length >= 3) ? args[2] : null, (args.length >= 4) ? args[3] : null);
    }

    /**
     * The parameters arrive as destination before origin, but DbExplorerParams receives origin
     * first and destination fourth.
     */
    private DbExplorerParams inizializzaDbExplorerParams(boolean aggiorna, String destinazione, String origine, String versione) {

        DbExplorerParams p = new DbExplorerParams(origine, "postgres", "DB_PASSWORD_PLACEHOLDER", destinazione, "postgres", "DB_PASSWORD_PLACEHOLDER");

        // The check is case-sensitive, so only a destination name containing the exact lowercase
        // text tawebhosting marks a hosting run.
        boolean isHosting;

        // Controllo se si tratta del db di TawebHosting
        if (destinazione.contains("tawebhosting")) {
            isHosting = true;
        } else {
            isHosting = false;
        }

        // Chiamo setUpdateOptions
        p.setUpdateOptions(controlloNumeroVersione(versione), aggiorna, true, true, DB_APP, isHosting);

        return p;
    }

    // Controllo il formato del numero della versione del db
    private String controlloNumeroVersione(String versione) {

        // Stays null for every rejected version, and that null is what setUpdateOptions receives.
        String ret = null;

        try {
            // Controllo che non sia vuoto o nullo
            if (versione != null && !versione.isEmpty()) {
                // For example, "0104000" parses to 104000 and has seven characters, so it is kept.
                // "104000" has only six characters and "0000000" parses to zero, so both give
                // null. Non-numeric text throws, is caught, and also gives null.
                if (Integer.valueOf(versione) > 0 && versione.length() == 7) {
                    ret = versione;
                }
            }

        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns as soon as the runner thread has started. The result arrives later through
     * eventoFineRunner on the runner's side.
     */
    public void avvia(boolean aggiorna, String origine, String destinazione, String hostDatabase, String versione) {
        //Qui vengono creati i parametri di connessione
        DbExplorerParams p = inizializzaDbExplorerParams(aggiorna, destinazione, origine, versione);

        try {
            // If the file cannot be created, out stays null and the error is logged. The flush in
            // finally then throws and is swallowed by the inner catch.
            out = new PrintWriter("/home/manager/HmResult.txt");
        } catch (FileNotFoundException ex) {
            Logger.getLogger(StartFromCommandLine.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                out.flush();
            } catch (Exception e) {
            }
        }

        // ActionListener personalizzato
        taskPerformed = new DbExplorerRunnerListener() {

            @Override
            public void actionPerformed(DbExplorerRunnerEvent evt) {
                eventoFineRunner(evt);
            }
        };

        // Handed only to the hosting runner, and its events are ignored.
        taskRunnerPerformed = new DbExplorerRunnerListener() {

            @Override
            public void actionPerformed(DbExplorerRunnerEvent evt) {
            }
        };

        // The branch follows the hosting flag that inizializzaDbExplorerParams set from the
        // destination name. hostDatabase is used only in the hosting branch.
        if (p.isDbHosting()) {

            DbExplorerTawebHostingRunner dbeHostingRunner = null;
            // The hosting runner is created with four worker threads.
            int nThreads = 4;
            dbeHostingRunner = new DbExplorerTawebHostingRunner(nThreads, p, hostDatabase);

            // Imposto attività completata
            dbeHostingRunner.setActionListener(taskPerformed);
            dbeHostingRunner.setActionListenerRunner(taskRunnerPerformed);

            dbeHostingRunner.start();
            treadCorrente = dbeHostingRunner;

        } else {

            DbExplorerRunner dbeRunner = null;
            dbeRunner = new DbExplorerRunner(p);

            // Imposto attività completata
            dbeRunner.setActionListener(taskPerformed);

            dbeRunner.start();
            treadCorrente = dbeRunner;
        }
    }

    /**
     * Metodo chiamato del risultato dell'elaborazione
     */
    private void eventoFineRunner(DbExplorerRunnerEvent evt) {
        // Exact class equality is used, not instanceof, so an event from a subclass of either
        // runner leaves taRisultato at its previous value.
        if (evt.getSource().getClass() == DbExplorerTawebHostingRunner.class) {

            taRisultato = ((DbExplorerTawebHostingRunner) evt.getSource()).getDbeLog().toString();
        }

        if (evt.getSource().getClass() == DbExplorerRunner.class) {

            taRisultato = ((DbExplorerRunner) evt.getSource()).getDbeLog().toString();
        }
        // When out is null because the file could not be opened, print throws. The catch then
        // writes the log and the exception message to standard output instead.
        try {
            out.print(taRisultato);
        } catch (Exception e) {
            System.out.println("ta risultato: " + taRisultato);
            System.out.println("catch " + e.getMessage());

        } finally {
            try {
                // The final event comes once, so the writer is closed here and the log reaches the
                // file.
                out.close();
            } catch (Exception e) {
            }
        }

    }
}
