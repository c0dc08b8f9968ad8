/*
 * STAND-IN: not the licence server. A local replacement of the licence web service that ALWAYS
 * REFUSES: the update check and the registration request both answer "-1". It exists so that the
 * licence client can be run and tested on this machine; it grants nothing.
 */
package licenze;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import classi.LicenzeWebService;

@WebService(endpointInterface = "classi.LicenzeWebService", targetNamespace = "http://classi/",
        serviceName = "LicenzeWebService", portName = "LicenzeWebServiceWsPort")
public class LicenzeStandIn implements LicenzeWebService {

    /** Richieste ricevute, per verificare che il client arrivi al servizio. */
    public static final AtomicInteger richieste = new AtomicInteger();

    private static final String RIFIUTO = "-1";

    @Override
    public String hello(String name) {
        registra("hello " + name + " -> salutato");
        return "Hello " + name + " !";
    }

    @Override
    public String autorizzaTawebRegistrazione(String codiceAccisa, String numeroPostazione, String versioneCorrente, String paramRichiesta) {
        registra("autorizzaTawebRegistrazione " + codiceAccisa + " " + numeroPostazione + " " + versioneCorrente + " -> rifiutata");
        return RIFIUTO;
    }

    @Override
    public String verificaTawebUpdate(String codAccisa, String numPostazioni, String versioneCorrente) {
        registra("verificaTawebUpdate " + codAccisa + " " + numPostazioni + " " + versioneCorrente + " -> rifiutata");
        return RIFIUTO;
    }

    private static void registra(String richiesta) {
        System.out.println("[stand-in licenze] richiesta " + richieste.incrementAndGet() + ": " + richiesta);
    }

    /** Publishes the stand-in on 127.0.0.1 at the given port and returns its WSDL address. */
    public static String pubblica(int porta) {
        String indirizzo = "http://127.0.0.1:" + porta + "/EJBLicenze/LicenzeWebService";
        Endpoint.publish(indirizzo, new LicenzeStandIn());
        return indirizzo + "?wsdl";
    }

    public static void main(String[] args) {
        System.out.println("Stand-in licenze (rifiuta sempre): " + pubblica(Integer.parseInt(args[0])));
    }
}
