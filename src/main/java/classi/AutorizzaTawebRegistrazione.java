package classi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per autorizzaTawebRegistrazione complex type.
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autorizzaTawebRegistrazione", propOrder = { "codiceAccisa", "numeroPostazione", "versioneCorrente",
		"paramRichiesta" })

public class AutorizzaTawebRegistrazione {
	// With field access, JAXB binds these fields directly rather than through the accessors.
	// propOrder fixes the element order as codiceAccisa, numeroPostazione, versioneCorrente,
	// paramRichiesta, so renaming a field means changing propOrder too.
	protected String codiceAccisa;
	protected String numeroPostazione;
	protected String versioneCorrente;
	protected String paramRichiesta;

	// JAXB needs this public no-argument constructor to create instances while unmarshalling.
	public AutorizzaTawebRegistrazione() {
		super();
	}

	/**
	 * Recupera il valore della proprietà codiceAccisa.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCodiceAccisa() {
		return codiceAccisa;
	}

	/**
	 * Imposta il valore della proprietà codiceAccisa.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCodiceAccisa(String value) {
		// Null is accepted, and a null element is left out when marshalling.
		this.codiceAccisa = value;
	}

	/**
	 * Recupera il valore della proprietà numeroPostazione.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNumeroPostazione() {
		return numeroPostazione;
	}

	/**
	 * Imposta il valore della proprietà numeroPostazione.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setNumeroPostazione(String value) {
		this.numeroPostazione = value;
	}

	/**
	 * Recupera il valore della proprietà versioneCorrente.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersioneCorrente() {
		return versioneCorrente;
	}

	/**
	 * Imposta il valore della proprietà versioneCorrente.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setVersioneCorrente(String value) {
		this.versioneCorrente = value;
	}

	/**
	 * Recupera il valore della proprietà paramRichiesta.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParamRichiesta() {
		return paramRichiesta;
	}

	/**
	 * Imposta il valore della proprietà paramRichiesta.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setParamRichiesta(String value) {
		this.paramRichiesta = value;
	}

}
