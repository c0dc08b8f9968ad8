package classi;

import java.util.EventObject;

/**
 * The source is the runner that finished or the pool reporting progress.
 */
public class DbExplorerRunnerEvent extends EventObject {

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public DbExplorerRunnerEvent(Object source) {
        super(source);
    }

}
