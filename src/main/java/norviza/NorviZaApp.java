package norviza;

import classi.DbRowsUpdate;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class NorviZaApp extends SingleFrameApplication {

    private String[] argomenti = new String[0];

    /**
     * Keeps the program arguments for startup.
     */
    @Override
    protected void initialize(String[] args) {
        argomenti = args;
    }

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The first argument chooses the window: none shows TawebUpdateView, "gboffice"
        // BackOfficeUpdateView, "dbexplorer" NorviZaView with DB_APP from the second argument
        // (default DB_APP_WEB).
        if (argomenti.length > 0 && argomenti[0].equals("gboffice")) {
            show(new BackOfficeUpdateView(this));
        } else if (argomenti.length > 0 && argomenti[0].equals("dbexplorer")) {
            show(new NorviZaView(this, argomenti.length > 1 ? Integer.parseInt(argomenti[1]) : DbRowsUpdate.DB_APP_WEB));
        } else {
            show(new TawebUpdateView(this));
        }
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of NorviZaApp
     */
    public static NorviZaApp getApplication() {
        return Application.getInstance(NorviZaApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates the application instance on the event dispatch thread and then calls
        // startup.
        launch(NorviZaApp.class, args);
    }
}
