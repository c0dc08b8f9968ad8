/*
 * Starts a StatusWatcher thread and checks that it is still running after 300 ms, then interrupts
 * it and expects it to end within five seconds.
 */
package classi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the keep-alive watcher sleeps until it is interrupted. */
public class StatusWatcherTest {

    @Test
    public void dormeFinoAllInterruzione() throws Exception {
        StatusWatcher w = new StatusWatcher();
        w.start();
        w.join(300);
        assertTrue(w.isAlive());

        w.interrupt();
        w.join(5000);
        assertFalse(w.isAlive());
    }
}
