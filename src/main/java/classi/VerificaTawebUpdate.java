package classi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;


/**
 * <p>Java class for verificaTawebUpdate complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="verificaTawebUpdate">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="codAccisa" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="numPostazioni" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="versioneCorrente" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "verificaTawebUpdate", propOrder = { "codAccisa", "numPostazioni", "versioneCorrente" })
public class VerificaTawebUpdate {

    protected String codAccisa;
    protected String numPostazioni;
    protected String versioneCorrente;

    /**
     * Gets the value of the codAccisa property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodAccisa() {
        return codAccisa;
    }

    /**
     * Sets the value of the codAccisa property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodAccisa(String value) {
        this.codAccisa = value;
    }

    /**
     * Gets the value of the numPostazioni property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumPostazioni() {
        return numPostazioni;
    }

    /**
     * Sets the value of the numPostazioni property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumPostazioni(String value) {
        this.numPostazioni = value;
    }

    /**
     * Gets the value of the versioneCorrente property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersioneCorrente() {
        return versioneCorrente;
    }

    /**
     * Sets the value of the versioneCorrente property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersioneCorrente(String value) {
        this.versioneCorrente = value;
    }

}
