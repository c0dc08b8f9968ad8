package classi;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "LicenzeWebService", targetNamespace = "http://classi/", wsdlLocation = "https://service.vendor.example/EJBLicenze/LicenzeWebService?wsdl")
public class LicenzeWebService_Service
    extends Service
{

    private final static URL LICENZEWEBSERVICE_WSDL_LOCATION;
    private final static WebServiceException LICENZEWEBSERVICE_EXCEPTION;
    private final static QName LICENZEWEBSERVICE_QNAME = new QName("http://classi/", "LicenzeWebService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // The system property licenze.wsdl points the client at another server.
            url = new URL(System.getProperty("licenze.wsdl", "https://service.vendor.example/EJBLicenze/LicenzeWebService?wsdl"));
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        LICENZEWEBSERVICE_WSDL_LOCATION = url;
        LICENZEWEBSERVICE_EXCEPTION = e;
    }

    public LicenzeWebService_Service() {
        // JAX-WS reads the WSDL from the location at construction time, so this constructor
        // needs that location to be reachable.
        super(__getWsdlLocation(), LICENZEWEBSERVICE_QNAME);
    }

    /**
     * Lets callers use a different WSDL location and service name instead of the fixed one.
     */
    public LicenzeWebService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns LicenzeWebService
     */
    @WebEndpoint(name = "LicenzeWebServiceWsPort")
    public LicenzeWebService getLicenzeWebServiceWsPort() {
        // The port QName must match the port name declared in the WSDL, or getPort fails.
        return super.getPort(new QName("http://classi/", "LicenzeWebServiceWsPort"), LicenzeWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns LicenzeWebService
     */
    @WebEndpoint(name = "LicenzeWebServiceWsPort")
    public LicenzeWebService getLicenzeWebServiceWsPort(WebServiceFeature... features) {
        // Features the caller does not pass keep their default values.
        return super.getPort(new QName("http://classi/", "LicenzeWebServiceWsPort"), LicenzeWebService.class, features);
    }

    /**
     * Throws the stored exception when the fixed URL could not be built.
     */
    private static URL __getWsdlLocation() {
        if (LICENZEWEBSERVICE_EXCEPTION!= null) {
            throw LICENZEWEBSERVICE_EXCEPTION;
        }
        return LICENZEWEBSERVICE_WSDL_LOCATION;
    }

}
