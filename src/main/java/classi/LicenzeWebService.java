/*
 * JAX-WS endpoint interface for a SOAP licensing service with three operations: hello,
 * autorizzaTawebRegistrazione and verificaTawebUpdate. Each takes string parameters and returns a
 * string. The RequestWrapper and ResponseWrapper annotations name the classes in this package that
 * JAXB fills from the call's arguments and reads the result from, such as Hello for the hello
 * request. LicenzeWebService_Service.getLicenzeWebServiceWsPort returns a proxy that implements
 * this interface and sends each call to the service port.
 */
package classi;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * LicenzeWebService class
 * 
 */

@WebService(targetNamespace = "http://classi/", name = "LicenzeWebService")
@XmlSeeAlso({
    // Listing ObjectFactory puts its element declarations into the JAXB context, so the request
    // and response wrapper elements can be marshalled and unmarshalled.
    ObjectFactory.class
})
public interface LicenzeWebService {


    /**
     * 
     * @param name
     * @return
     *     returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "hello", targetNamespace = "http://classi/", className = "classi.Hello")
    @ResponseWrapper(localName = "helloResponse", targetNamespace = "http://classi/", className = "classi.HelloResponse")
    public String hello(
        @WebParam(name = "name", targetNamespace = "")
        String name);

   /**
    * 
    * @param codiceAccisa
    * @param numeroPostazione
    * @param versioneCorrente
    * @param paramRichiesta
    * @return returns java.lang.String
    */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "autorizzaTawebRegistrazione", targetNamespace = "http://classi/", className = "classi.AutorizzaTawebRegistrazione")
    @ResponseWrapper(localName = "autorizzaTawebRegistrazioneResponse", targetNamespace = "http://classi/", className = "classi.AutorizzaTawebRegistrazioneResponse")
    public String autorizzaTawebRegistrazione(
        @WebParam(name = "codiceAccisa", targetNamespace = "")
        String codiceAccisa,
        @WebParam(name = "numeroPostazione", targetNamespace = "")
        String numeroPostazione,
        @WebParam(name = "versioneCorrente", targetNamespace = "")
        String versioneCorrente,
        @WebParam(name = "paramRichiesta", targetNamespace = "")
        String paramRichiesta);

    /**
     * 
     * @param codAccisa
     * @param numPostazioni
     * @param versioneCorrente
     * @return returns java.lang.String
     */
    
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "verificaTawebUpdate", targetNamespace = "http://classi/", className = "classi.VerificaTawebUpdate")
    @ResponseWrapper(localName = "verificaTawebUpdateResponse", targetNamespace = "http://classi/", className = "classi.VerificaTawebUpdateResponse")
    public String verificaTawebUpdate(
        @WebParam(name = "codAccisa", targetNamespace = "")
        String codAccisa,
        @WebParam(name = "numPostazioni", targetNamespace = "")
        String numPostazioni,
        @WebParam(name = "versioneCorrente", targetNamespace = "")
        String versioneCorrente);

}
