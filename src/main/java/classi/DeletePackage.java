package classi;

import java.io.File;
import java.util.EventObject;

import org.jdesktop.application.Application;

/**
 * At exit, removes the folder of the new version while its update stays refused.
 */
public class DeletePackage implements Application.ExitListener {

	private boolean deleteTAWEB = false;
	private String newRoot;

	public void setDeleteTAWEB(boolean deleteTAWEB) {
		this.deleteTAWEB = deleteTAWEB;
	}

	public void setNewRoot(String newRoot) {
		this.newRoot = newRoot;
	}

	@Override
	public boolean canExit(EventObject event) {
		return true;
	}

	@Override
	public void willExit(EventObject event) {
		if (deleteTAWEB && newRoot != null) {
			UtilIo.deleteDirectory(new File(newRoot));
		}
	}
}
