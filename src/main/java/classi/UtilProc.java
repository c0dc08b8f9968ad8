package classi;

/**
 * Controlli sui processi attivi sulla macchina.
 */
public class UtilProc {

	/**
	 * True while another process on this machine runs the application server (a command line
	 * that contains org.jboss), whose deploy folders the update replaces.
	 */
	public static boolean checkJBossActive() {
		long pidCorrente = ProcessHandle.current().pid();
		return ProcessHandle.allProcesses()
				.filter(p -> p.pid() != pidCorrente)
				.anyMatch(p -> p.info().commandLine().orElse("").contains("org.jboss"));
	}
}
