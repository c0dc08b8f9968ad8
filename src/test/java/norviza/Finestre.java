package norviza;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.util.function.Function;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/** Drives the application's windows as a user does, under Xvfb. */
public class Finestre {

    /** Starts the program with these arguments and returns its main window once shown. */
    public static FrameView avvia(String... args) throws Exception {
        NorviZaApp.main(args);
        classi.DbProva.attendi(() -> Frame.getFrames().length > 0 && Frame.getFrames()[0].isShowing());
        FrameView[] view = new FrameView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = NorviZaApp.getApplication().getMainView());
        return view[0];
    }

    /** Another window of the running application, made as startup makes it. */
    public static FrameView nuova(Function<SingleFrameApplication, FrameView> finestra) throws Exception {
        FrameView[] v = new FrameView[1];
        SwingUtilities.invokeAndWait(() -> v[0] = finestra.apply(NorviZaApp.getApplication()));
        return v[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T trova(Component c, String nome) {
        if (nome.equals(c.getName())) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component figlio : ((Container) c).getComponents()) {
                T t = trova(figlio, nome);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void clic(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Waits for the message box that a click opened, closes it and returns its message. */
    public static String chiudiMessaggio() throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        JDialog[] dialog = new JDialog[1];
        classi.DbProva.attendi(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && trova(w, "OptionPane.body") != null) {
                    dialog[0] = (JDialog) w;
                    pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    return true;
                }
            }
            return false;
        });
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
        return String.valueOf(pane[0].getMessage());
    }
}
