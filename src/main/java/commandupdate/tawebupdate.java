/*
 * Runs the update through UtilWeb.aggiorna. Any non-empty returned text is shown as an error and
 * waits for Enter; null or empty prints the success message.
 */
package commandupdate;

import classi.UtilWeb;

public class tawebupdate {

    public static void main(String[] args) {

        String ret = "";
        ret = UtilWeb.aggiorna(true, false);
        if (ret != null && !ret.equals("")) {
            System.out.println(ret);
            System.out.println("Premere invio per continuare.");
            try {
                // Reading one character only pauses until Enter, and any read error is ignored.
                char c = (char) System.in.read();
            } catch (Exception e) {
            }
        } else {
            System.out.println("L'aggiornamento di Taweb è stato effettuato correttamente.");
        }
    }
}
