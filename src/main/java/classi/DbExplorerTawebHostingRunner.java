/*
 * Runs the same comparison against many destination databases, at most nThreads at a time. run
 * reads the enabled client databases from the destination database into a queue and starts the
 * first batch of DbExplorerRunner children. Each child reports to eventoThreadListener, which
 * appends the child's log to retWriter, starts more children from the queue while refill is true,
 * and fires eventListener once none are running, or eventListenerRunnerPerformed otherwise. The
 * queue and the running list are shared with the children's threads and are guarded by this
 * object's monitor. interrupt only stops the refilling.
 */
package classi;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class DbExplorerTawebHostingRunner extends Thread {

    private DbExplorerParams dbExplParms;
    /**
     * Upper bound on children running at once; with 0 or less nothing starts and run fires the
     * final event straight away.
     */
    private int nThreads;
    private ArrayList<DbExplorerRunner> listaRunningDbExpl;
    /**
     * Entries such as "srv1/cliente", each of which becomes the dbDestinazione of one child.
     */
    private Queue<String> codaDatabaseDest = null;
    /**
     * Collects the errors from updateQueue, every finished child's log and the interrupt marker;
     * getDbeLog returns it.
     */
    private StringWriter retWriter;
    /**
     * Cleared by interrupt, after which finished children are no longer replaced.
     */
    private boolean refill = true;
    /**
     * Told after each child that finishes while others still run.
     */
    private DbExplorerRunnerListener eventListenerRunnerPerformed;
    /**
     * Told once, when no child is left running.
     */
    private DbExplorerRunnerListener eventListener;
    private DbExplorerRunnerListener taskPerformed;
    /**
     * When non-empty, only databases on this host are queued.
     */
    private String hostDatabase;

    public String getHostDatabase() {
        return hostDatabase;
    }

    public void setHostDatabase(String hostDatabase) {
        this.hostDatabase = hostDatabase;
    }

    public void setActionListener(DbExplorerRunnerListener al) {
        eventListener = al;
    }
    
    public void setActionListenerRunner(DbExplorerRunnerListener al) {
        eventListenerRunnerPerformed = al;
    }

    public StringWriter getDbeLog() {
        return retWriter;
    }

    public DbExplorerTawebHostingRunner(int nThreads, DbExplorerParams dbExplParms, String hostDatabase) {
        this.nThreads = nThreads;
        listaRunningDbExpl = new ArrayList<>();
        codaDatabaseDest = new LinkedList<>();
        retWriter = new StringWriter();
        this.dbExplParms = dbExplParms;
        this.hostDatabase = hostDatabase;
        
        // Every child reports here, on the child's own thread rather than on this one, one child
        // at a time.
        taskPerformed = new DbExplorerRunnerListener() {
            @Override
            public void actionPerformed(DbExplorerRunnerEvent evt) {
                eventoThreadListener(evt);
            }
        };
        
    }

    @Override
    public void run() {
        try {
            System.out.println("Hello from DbExplorerTawebHostingRunner!");

            // The queue must be filled before the first batch starts. run returns right after
            // starting it, and eventoThreadListener starts the later batches. When nothing starts,
            // no runner will report, so the final event fires here.
            updateQueue();
            // run turns refilling back on, so an interrupt issued before run does not stop the
            // refills.
            refill = true;
            // Holding the monitor across the fill and the emptiness check keeps a fast child from
            // emptying the list in between, which would otherwise fire the final event a second
            // time.
            synchronized (this) {
                fillRunnerList();
                if (listaRunningDbExpl.isEmpty()) {
                    eventListener.actionPerformed(new DbExplorerRunnerEvent(this));
                }
            }

        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Rebuilds the queue from table clienti. On failure the exception text goes to retWriter and
     * the queue keeps only the rows read before the failure; if it is empty, run then fires the
     * final event at once.
     */
    private void updateQueue() {
        Connection connessioneDestinazione = null;
        try {
            codaDatabaseDest.clear();
            String sqlString;

            // This connection reaches the destination database given to the hosting runner, which
            // holds the client list, not the per-client databases.
            connessioneDestinazione = DriverManager.getConnection(
                    "jdbc:postgresql://"
                    + dbExplParms.getDbDestinazione(), dbExplParms.getUserDbDestinazione(),
                    dbExplParms.getPwDbDestinazione());

            String where = "";
            if (hostDatabase != null && !hostDatabase.isEmpty()) {
                where += " and host_database=?";
            }

            // Each row joins host and name, for example host_database "srv1" and nome_database
            // "cliente" give "srv1/cliente"; distinct drops repeats and "order by 1" makes the
            // queue run in alphabetical order.
            sqlString = "select distinct host_database || '/' || nome_database as database from clienti where "
                    + "abilitato=true " + where
                    + " order by 1 ";
            PreparedStatement sql = connessioneDestinazione.prepareStatement(sqlString,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            if (!where.isEmpty()) {
                sql.setString(1, hostDatabase);
            }

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                 codaDatabaseDest.add(rs.getString("database"));
            }
            rs.close();
        } catch (Exception e) {

            System.out.println("Url di conessione: db destinazione" + dbExplParms.getDbDestinazione()
                    + " user destinazione " + dbExplParms.getUserDbDestinazione());
            retWriter.append(e.toString() + '\n');
        } finally {
            // If getConnection failed the connection is still null, and the exception from close
            // is caught by the inner handler.
            try {
                connessioneDestinazione.close();
            } catch (Exception r) {
                System.out.println("Url di conessione: db destinazione" + dbExplParms.getDbDestinazione()
                        + " user destinazione " + dbExplParms.getUserDbDestinazione());
                r.toString();
            }
        }
    }

    /**
     * Starts queued databases until the queue is empty or nThreads are running. For example, with
     * nThreads 3 and 5 queued it starts 3, and each later completion starts one of the other 2.
     */
    private synchronized void fillRunnerList() {
        while (!codaDatabaseDest.isEmpty() && listaRunningDbExpl.size() < nThreads) {
            startNewDbExpl(codaDatabaseDest.poll());
        }
    }

    /**
     * The cast holds because taskPerformed, the only listener given to children, is the sole
     * caller. The child is removed before the refill so its slot is free for the next database.
     * The final event fires on the report that leaves the list empty, which happens once the queue
     * is drained or refill is false.
     */
    public synchronized void eventoThreadListener(DbExplorerRunnerEvent e) {
        DbExplorerRunner dbeRunner = (DbExplorerRunner) e.getSource();
        retWriter.append(dbeRunner.getDbeLog().toString());
        listaRunningDbExpl.remove(dbeRunner);

        if (refill) {
            fillRunnerList();
        }

        if (listaRunningDbExpl.isEmpty()) {
            DbExplorerRunnerEvent e2 = new DbExplorerRunnerEvent(this);
            eventListener.actionPerformed(e2);
        }
        else  {
            DbExplorerRunnerEvent e2 = new DbExplorerRunnerEvent(this);
            eventListenerRunnerPerformed.actionPerformed(e2);
        }

    }

    /**
     * Copies every setting of the shared parameters except the destination, which becomes dbDest,
     * and showlog, which is forced to false.
     */
    private void startNewDbExpl(String dbDest) {
        try {
            boolean showLog = false;
            DbExplorerParams dbePar = new DbExplorerParams(
                    dbExplParms.getDbOrigine(),
                    dbExplParms.getUserDbOrigine(),
                    dbExplParms.getPwDbOrigine(),
                    dbDest,
                    dbExplParms.getUserDbDestinazione(),
                    dbExplParms.getPwDbDestinazione());
            dbePar.setUpdateOptions(dbExplParms.getVersioneApp(),
                    dbExplParms.isAggiorna(), showLog, dbExplParms.isAggiornaRighe(),
                    dbExplParms.getDbApp(), dbExplParms.isDbHosting());
            
            DbExplorerRunner dbeRunner = new DbExplorerRunner(dbePar);
            dbeRunner.setActionListener(taskPerformed);
            // The child is added before start, so it is counted before it can report. The caller
            // holds the monitor anyway, so the report waits until the batch is in place.
            listaRunningDbExpl.add(dbeRunner);
            dbeRunner.start();
        } catch (Exception e) {
            e.toString();
        }
    }

    
    /**
     * Neither Thread.interrupt nor the children are called, so the running children finish
     * normally; only refilling stops, and a marker is written into the log.
     */
    @Override
    public void interrupt() {
        this.refill = false;
        retWriter.append('\n');
        retWriter.append("-- IN FASE DI INTERRUZIONE --");
        retWriter.append('\n');

    }
}
