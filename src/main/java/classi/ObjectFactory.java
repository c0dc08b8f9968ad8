package classi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the classi package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName must match a localName used in the RequestWrapper and ResponseWrapper annotations
     * of LicenzeWebService, and the name in its XmlElementDecl below. Renaming one side alone
     * breaks marshalling of that operation.
     */
    private final static QName _AutorizzaTawebRegistrazione_QNAME = new QName("http://classi/", "autorizzaTawebRegistrazione");
    private final static QName _Hello_QNAME = new QName("http://classi/", "hello");
    private final static QName _VerificaTawebUpdateResponse_QNAME = new QName("http://classi/", "verificaTawebUpdateResponse");
    private final static QName _HelloResponse_QNAME = new QName("http://classi/", "helloResponse");
    private final static QName _VerificaTawebUpdate_QNAME = new QName("http://classi/", "verificaTawebUpdate");
    private final static QName _AutorizzaTawebRegistrazioneResponse_QNAME = new QName("http://classi/", "autorizzaTawebRegistrazioneResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema
     * derived classes for package: classi
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AutorizzaTawebRegistrazioneResponse }
     * 
     */
    public AutorizzaTawebRegistrazioneResponse createAutorizzaTawebRegistrazioneResponse() {
        // The no-argument create methods return bare wrapper objects. They carry no element name,
        // so they cannot be marshalled on their own as a root element.
        return new AutorizzaTawebRegistrazioneResponse();
    }

    /**
     * Create an instance of {@link VerificaTawebUpdate }
     * 
     */
    public VerificaTawebUpdate createVerificaTawebUpdate() {
        return new VerificaTawebUpdate();
    }

    /**
     * Create an instance of {@link HelloResponse }
     * 
     */
    public HelloResponse createHelloResponse() {
        return new HelloResponse();
    }

    /**
     * Create an instance of {@link VerificaTawebUpdateResponse }
     * 
     */
    public VerificaTawebUpdateResponse createVerificaTawebUpdateResponse() {
        return new VerificaTawebUpdateResponse();
    }

    /**
     * Create an instance of {@link AutorizzaTawebRegistrazione }
     * 
     */
    public AutorizzaTawebRegistrazione createAutorizzaTawebRegistrazione() {
        return new AutorizzaTawebRegistrazione();
    }

    /**
     * Create an instance of {@link Hello }
     * 
     */
    public Hello createHello() {
        // createHello() and createHello(Hello) are overloads: the first builds the value, the
        // second wraps it as a named element.
        return new Hello();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AutorizzaTawebRegistrazione }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "autorizzaTawebRegistrazione")
    public JAXBElement<AutorizzaTawebRegistrazione> createAutorizzaTawebRegistrazione(AutorizzaTawebRegistrazione value) {
        // Wraps the value as a global element. The null scope means it is not tied to any
        // enclosing type. The value is passed through as given.
        return new JAXBElement<AutorizzaTawebRegistrazione>(_AutorizzaTawebRegistrazione_QNAME, AutorizzaTawebRegistrazione.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Hello }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "hello")
    public JAXBElement<Hello> createHello(Hello value) {
        // Pairs _Hello_QNAME with Hello.class; both must change together.
        return new JAXBElement<Hello>(_Hello_QNAME, Hello.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link VerificaTawebUpdateResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "verificaTawebUpdateResponse")
    public JAXBElement<VerificaTawebUpdateResponse> createVerificaTawebUpdateResponse(VerificaTawebUpdateResponse value) {
        return new JAXBElement<VerificaTawebUpdateResponse>(_VerificaTawebUpdateResponse_QNAME, VerificaTawebUpdateResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HelloResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "helloResponse")
    public JAXBElement<HelloResponse> createHelloResponse(HelloResponse value) {
        // The response wrappers follow the same rule: QName, class and annotation name must agree.
        return new JAXBElement<HelloResponse>(_HelloResponse_QNAME, HelloResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link VerificaTawebUpdate }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "verificaTawebUpdate")
    public JAXBElement<VerificaTawebUpdate> createVerificaTawebUpdate(VerificaTawebUpdate value) {
        return new JAXBElement<VerificaTawebUpdate>(_VerificaTawebUpdate_QNAME, VerificaTawebUpdate.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AutorizzaTawebRegistrazioneResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://classi/", name = "autorizzaTawebRegistrazioneResponse")
    public JAXBElement<AutorizzaTawebRegistrazioneResponse> createAutorizzaTawebRegistrazioneResponse(AutorizzaTawebRegistrazioneResponse value) {
        // Same pattern for the authorization response; changing the QName constant without the
        // annotation gives inconsistent element names.
        return new JAXBElement<AutorizzaTawebRegistrazioneResponse>(_AutorizzaTawebRegistrazioneResponse_QNAME, AutorizzaTawebRegistrazioneResponse.class, null, value);
    }

}
