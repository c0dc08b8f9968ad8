/*
 * Runs one DBexplorer comparison on its own thread. When confrontaDB returns or throws, it sends a
 * DbExplorerRunnerEvent with this runner as source to its single listener, on this thread, and the
 * listener can then read the run's log through getDbeLog.
 */
package classi;

import java.io.StringWriter;

public class DbExplorerRunner extends Thread {

    /**
     * Each runner owns its own DBexplorer, so runs going on in parallel keep separate logs.
     */
    private DBexplorer dbe = new DBexplorer();
    private DbExplorerParams dbExplParms;
    protected DbExplorerRunnerListener eventListener;

    public void setActionListener(DbExplorerRunnerListener al) {
        eventListener = al;
    }
    
    public StringWriter getDbeLog() {
        return dbe.getLog();
    }

    public DbExplorerRunner(DbExplorerParams dbExplParms) {
        this.dbExplParms = dbExplParms;
    }

    @Override
    public void run() {
        try {
            System.out.println("Hello from DbExplorerRunner! database:"+dbExplParms.getDbDestinazione());
                    
            // The listener is called even if confrontaDB throws, so it must be set before start().
            dbe.confrontaDB(dbExplParms);
            
            System.out.println("End of DbExplorerRunner, database:"+dbExplParms.getDbDestinazione());
            
        } catch (Exception e) {
            e.toString();
        } finally {
            DbExplorerRunnerEvent e = new DbExplorerRunnerEvent(this);
            eventListener.actionPerformed(e);
        }

    }
}
