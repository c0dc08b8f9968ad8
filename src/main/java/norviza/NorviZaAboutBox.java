package norviza;

/**
 * Finestra di informazioni del confronto database: la stessa di TawebUpdateAboutBox.
 */
public class NorviZaAboutBox extends TawebUpdateAboutBox {

    public NorviZaAboutBox(java.awt.Frame parent) {
        super(parent);
    }
}
