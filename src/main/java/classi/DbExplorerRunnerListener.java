/*
 * Receives the completion events that the runners send.
 */
package classi;

import java.util.EventListener;

public interface DbExplorerRunnerListener extends EventListener {
    public void actionPerformed(DbExplorerRunnerEvent e);
}
