/*
 * Checks whether updates are enabled for one fixed excise code, workstation and version. It asks
 * the licence web service for a server value through verificaTawebUpdate. It computes a local
 * value with EstensioneCausaliMovimentazione. When the first five characters of both values match,
 * res becomes null; otherwise, or on any exception, res holds the not-enabled error text.
 */
package commandupdate;

import classi.EstensioneCausaliMovimentazione;
import classi.LicenzeWebService_Service;

public class WSLicenzeTest {
    
      public static void main (String [] args){
          
          WSLicenzeTest t=new WSLicenzeTest();
          
          t.test();
      }


    public void test() {
        
        String res = "-1";
        
            String codiceAccisa = "IT00MIA00676V";

            String numeroPostazione = "1";

            String versioneCorrente = "0104000";

            try {
                LicenzeWebService_Service lws = new LicenzeWebService_Service();
            
                //qui si calcola il codice di accisa locale

                EstensioneCausaliMovimentazione e = new EstensioneCausaliMovimentazione();
                e.setCodiceAccisa(codiceAccisa);
                e.setPostazione(numeroPostazione);

                //qui si calcola il codice di accisa server
                String valore_Server = lws.getLicenzeWebServiceWsPort().verificaTawebUpdate(codiceAccisa, numeroPostazione, versioneCorrente);
                  // The local value is derived from characters 8 to 12 of the excise code, which
                  // for the sample code is "0676V".
                  String valore_locale = e.calcolaTotale(codiceAccisa.substring(8, 13));
                
                // A value shorter than five characters makes substring throw, and the catch block
                // then treats it as not enabled.
                if (valore_locale.substring(0, 5).equals(valore_Server.substring(0, 5))) {//si controllano i primi 5 valori
                res = null;

            } else {
                res = "ERRORE_NON_ABILITATO_AGGIORNAMENTI";
            }

            } catch (Exception e) {
                res = "ERRORE_NON_ABILITATO_AGGIORNAMENTI";
            }
        
    }
}
