/*
 * Keeps one row of dati_aggiuntivi_causali_movimentazione per azienda and soggetto, whose text
 * columns hold scrambled authorization flags. The flags come from a licence web service.
 * componiCodici splits the service reply into single-letter flags and encodes each with
 * calcolaTotale. The encoding mixes digits derived from the input with random two-digit fillers
 * and a trailing check number. The flags are read back by recomputing the encoding of a candidate
 * letter and comparing only the positions that carry no random digits (uguale). scelta/compilaDati
 * load a row, salvaCausaleMov re-encodes the flags and inserts or updates it, and elimina deletes
 * it. codiceAccisa, postazione and versioneUtente are never loaded from the table, so they must be
 * set before any encoding, service call or read-back.
 */
package classi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.postgresql.util.Base64;

/**
 * Mutable holder: the persisted columns, the inputs to the encoding (codiceAccisa, postazione,
 * versioneUtente, tipoContratto) and the lookup tables all live in the same instance, so one
 * instance should be filled and used by a single caller.
 */
public class EstensioneCausaliMovimentazione {
	
	/**
	 * Primary key of the row; -1 (set by the constructor and kept when scelta finds nothing) makes
	 * salvaCausaleMov insert instead of update.
	 */
	private int id;
	private int soggetto;
	private int azienda;
	
	public void setId(int id_){id=id_;}
	public int getId(){return id;}
	public void setSoggetto(int soggetto_){soggetto=soggetto_;}
	public int getSoggetto(){return soggetto;}
	public void setAzienda(int azienda_){azienda=azienda_;}
	public int getAzienda(){return azienda;}
	
	//versione utente abilitata
	private String das_cumulativo=null;
	public void setDas_cumulativo(String das_cumulativo_){das_cumulativo=das_cumulativo_;}
	public String getDas_cumulativo(){return das_cumulativo;}
	
	//codice di abilitazione
	private String descriz_das_cumulativo=null;
	public void setDescriz_das_cumulativo(String descriz_das_cumulativo_){ descriz_das_cumulativo = descriz_das_cumulativo_;}
	public String getDescriz_das_cumulativo(){ return descriz_das_cumulativo;}
	//tipo abilitazione
	private String das_no_scorta_merce=null;
	public void setDas_no_scorta_merce(String das_no_scorta_merce_){das_no_scorta_merce = das_no_scorta_merce_;}
	public String getDas_no_scorta_merce(){ return das_no_scorta_merce;}

	//flag abilitazione telematizzazione
	private String progrDocT=null;
	public void setProgrDocT(String progrDocT_){ progrDocT = progrDocT_;}
	public String getProgrDocT(){ return progrDocT;}
	//flag abilitazione documenti
	private String progrDocD=null;
	public void setProgrDocD(String progrDocD_){ progrDocD = progrDocD_;}
	public String getProgrDocD(){ return progrDocD;}
	//tipo abilitazione documenti
	private String tipoDoc=null;
	public void setTipoDoc(String tipoDoc_){ tipoDoc = tipoDoc_;}
	public String getTipoDoc(){ return tipoDoc;}
	//tipo abilitazione documenti alla sola ricezione
	private String codiceDoc=null;
	public void setCodiceDoc(String codiceDoc_){ codiceDoc = codiceDoc_;}
	public String getCodiceDoc(){ return codiceDoc;}
	//abilitazione ida
	private String progrDocI=null;
	public void setProgrDocI(String progrDocI_){ progrDocI = progrDocI_;}
	public String getProgrDocI(){ return progrDocI;}
	//abilitazione dematerializzazione
	private String progrDocZ=null;
	public void setProgrDocZ(String progrDocZ_){ progrDocZ = progrDocZ_;}
	public String getProgrDocZ(){ return progrDocZ;}
	//abilitazione telematizzazione tabacchi
	private String progrDocTab=null;
	public void setProgrDocTab(String progrDocB_){ progrDocTab = progrDocB_;}
	public String getProgrDocTab(){ return progrDocTab;}
	//abilitazione alla sola visualizzazione
	private String progrVis=null;
	public String getProgrVis() { return progrVis; }
	public void setProgrVis(String progrVis) { this.progrVis = progrVis; }
	
	//tipi documento abilitati, cifrati con DES (la chiave e' in tipoDest)
	private String tipoMsg=null;
	public void setTipoMsg(String tipoMsg_){tipoMsg = tipoMsg_;}
	public String getTipoMsg(){ return tipoMsg;}
	//chiave DES in Base64 usata per tipoMsg
	private String tipoDest=null;

	/**
	 * Audit users and timestamps are filled only by compilaDati; salvaCausaleMov writes the
	 * caller's user and the current time straight to the statement without storing them here.
	 */
	private String utenteAgg;
	private String utenteImm;
	private Timestamp dataOraImm;
	private Timestamp dataOraAgg;
	/**
	 * Set to the current time when a row is loaded and to the write time after a successful save.
	 */
	private Date dataOraLettura;
	
	public void setTipoDest(String tipoDest_){tipoDest = tipoDest_;}
	public String getTipoDest(){ return tipoDest;}

	public void setUtenteAgg(String utenteAgg_) {utenteAgg=utenteAgg_;}
	public String getUtenteAgg() { return utenteAgg; }
	public void setUtenteImm(String utenteImm_) {utenteImm=utenteImm_;}
	public String getUtenteImm() { return utenteImm; }
	public Timestamp getDataOraImm(){return dataOraImm;}
	public void setDataOraImm(Timestamp dataOraImm_){dataOraImm= dataOraImm_;}	
	public void setDataOraAgg(Timestamp dataOraAgg_){dataOraAgg= dataOraAgg_;}
	public Timestamp getDataOraAgg(){return dataOraAgg;}	
	
	/**
	 * Required by getUltimoTot (last character) and getCodiceServerDecr (characters at indexes 8
	 * to 12), so it must be non-null and at least 13 characters long before encoding or calling
	 * the service.
	 */
	private String codiceAccisa=null;
	public void setCodiceAccisa(String codiceAccisa_){codiceAccisa = codiceAccisa_;}
	public String getCodiceAccisa(){ return codiceAccisa;}
	
	/**
	 * Must parse as an integer when non-null, because getUltimoTot calls Integer.parseInt on it;
	 * it is also sent to the licence service and concatenated into the encoded string.
	 */
	private String postazione=null;
	public void setPostazione(String postazione_){postazione = postazione_;}
	public String getPostazione(){ return postazione;}

	/**
	 * Selects the reply layout in componiCodici by comparing its hashCode with the hashCodes of
	 * fixed strings, and is sent to the licence service.
	 */
	private String versioneUtente=null;
	public void setVersioneUtente(String versioneUtente_){versioneUtente = versioneUtente_;}
	public String getVersioneUtente(){ return versioneUtente;}

	/**
	 * Passed as the last argument to the licence service by acquisisciCausale and
	 * acquisisciCausaleTaweb.
	 */
	private String tipoContratto=null;
	public void setTipoContratto(String tipoContratto_){tipoContratto = tipoContratto_;}
	public String getTipoContratto(){ return tipoContratto;}
	
	/**
	 * Computes the multiplier that calcolaTotale applies to each character value. x is the index
	 * in tutto of the upper-cased last character of codiceAccisa, and y is postazione or 3 when it
	 * is null. The result is x*y+2, divided once by 10 when above 10. Example: index 5 and no
	 * postazione gives 5*3+2=17, which becomes 1. A last character missing from tutto gives
	 * -1*3+2=-1, which is kept as is.
	 */
	private Integer getUltimoTot(){
		Integer x=tutto.indexOf(codiceAccisa.substring(codiceAccisa.length()-1).toUpperCase());
		Integer y;
		if(postazione != null)
			y=Integer.parseInt(postazione);
		else
			y=3;
		x=x*y+2;
		// Only one integer division is applied, so large products keep more than one digit: index
		// 35 with postazione 9 gives 317, which becomes 31.
		if(x>10) x=x/10;
		return x;
	}
	
	/**
	 * tutto supplies the multiplier index in getUltimoTot. codifica1 to codifica4 map an input
	 * character to its position inside the table that contains it (reperisciValore). lettere is
	 * indexed by a single decimal digit (ritornaValore).
	 */
	final String tutto="ABCDE12FGH345JYIKLM890NTOPQ67SUVZWXR";
	final String codifica1="ABCDE12FGH";
	final String codifica2="345JYIKLM8";
	final String codifica3="9NTOPQ67S0";
	final String codifica4="UVZWXR";
	final String lettere ="ABCZWNOPQRSTFYKLMUVXDEQRKLGHIJ";

	/**
	 * Loads the row for the given soggetto and azienda. The values are concatenated straight into
	 * the SQL, so a null argument becomes the literal null. If no row matches, or an SQLException
	 * occurs, a fresh instance with id -1 is returned and the exception is dropped.
	 */
	public static EstensioneCausaliMovimentazione scelta(Connection connessione, Integer azienda, Integer soggetto){
		EstensioneCausaliMovimentazione ret=new EstensioneCausaliMovimentazione();
		Statement statement1 = null;				
		ResultSet resultSet1=null;
		String sqlString="";
		try {
			// A scrollable result set is needed because last() is used to reach the row; when
			// several rows match, the last one returned is loaded.
			statement1 = connessione.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			sqlString="SELECT  * ";
			sqlString+= "FROM public.dati_aggiuntivi_causali_movimentazione ";
			sqlString+= "WHERE soggetto = "+soggetto+" ";
			sqlString+= "AND azienda = "+azienda;
			resultSet1=statement1.executeQuery(sqlString);
			if(resultSet1.last())
				ret.compilaDati(resultSet1);
		} catch (SQLException e) {e.toString();}
		return ret;
	}
	
	public EstensioneCausaliMovimentazione(){
		id =-1;
		tipoContratto=null;
	}

	
	/**
	 * Copies every persisted column from the current row of rs into the fields. Returns "1" on
	 * success or the exception text on failure. A failure halfway leaves the earlier fields
	 * already overwritten.
	 */
	public String compilaDati(ResultSet rs){
		String ret="";
		try{
			setId(rs.getInt("id"));
			setSoggetto(rs.getInt("soggetto"));
			setAzienda(rs.getInt("azienda"));
			setDas_cumulativo(rs.getString("das_cumulativo"));
			setDescriz_das_cumulativo(rs.getString("descriz_das_cumulativo"));
			setDas_no_scorta_merce(rs.getString("das_no_scorta_merce"));
			setProgrDocT(rs.getString("progr_doc_t"));
			setProgrDocD(rs.getString("progr_doc_d"));
			setTipoDoc(rs.getString("tipo_doc"));
			setCodiceDoc(rs.getString("codice_doc"));
			setProgrDocI(rs.getString("progr_doc_i"));
			setTipoMsg(rs.getString("tipi_msg"));
			setTipoDest(rs.getString("tipo_dest"));
			setProgrDocZ(rs.getString("progr_doc_z"));
			setProgrDocTab(rs.getString("progr_doc_b"));
			setProgrVis(rs.getString("progr_vis_c"));
			setDataOraAgg(    rs.getTimestamp("data_ora_agg"));
			setDataOraImm(    rs.getTimestamp("data_ora_imm"));
			setUtenteImm(rs.getString("utente_imm"));
			setUtenteAgg(rs.getString("utente_agg"));
			dataOraLettura=new Date();
			ret="1";
		}catch(Exception e){ ret=e.toString();}
		return ret;
	}
	
	
	/**
	 * Writes the row: an UPDATE by id when id is not -1, otherwise an INSERT. Returns the affected
	 * row count as a string, or the exception text.
	 */
	public String salvaCausaleMov(Connection connessione, String utente){
		String ret="";
		// Runs before the try, so a null das_cumulativo makes settaTipoCau throw to the caller
		// instead of being turned into a returned message. The call re-encodes every flag field
		// from descriz_das_cumulativo, which gives them fresh random digits on each save.
		settaTipoCau();
		// The WHERE id is concatenated into the SQL, while every other value is bound. Parameters
		// 1 to 15 are in the same order as in the INSERT, so one set of setX calls serves both
		// statements.
		String strUpdStatement="UPDATE public.dati_aggiuntivi_causali_movimentazione"
				+ " SET soggetto=?, azienda=?, das_cumulativo=?, descriz_das_cumulativo=?, das_no_scorta_merce=?, progr_doc_t=?, progr_doc_d=?, tipo_doc=?, codice_doc=?, progr_doc_i=?, tipi_msg=?, tipo_dest=?, progr_doc_z=?, progr_doc_b=?, progr_vis_c=?, utente_agg=?,data_ora_agg=?"
				+ " where id="+this.id;
		
		String strInsStatement="INSERT INTO public.dati_aggiuntivi_causali_movimentazione( soggetto, azienda, das_cumulativo, descriz_das_cumulativo, das_no_scorta_merce, progr_doc_t, progr_doc_d, tipo_doc, codice_doc, progr_doc_i, tipi_msg, tipo_dest, progr_doc_z, progr_doc_b, progr_vis_c, utente_imm, data_ora_imm ) VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?) ";
		Date adesso = new Date();
		java.sql.Timestamp dataOraImmAgg = new java.sql.Timestamp(adesso.getTime());

		try{
			PreparedStatement sql;
			if(this.id !=-1)
				sql = connessione.prepareStatement(strUpdStatement);
			else
				sql = connessione.prepareStatement(strInsStatement);
			
			sql.setInt(1, this.soggetto);
			sql.setInt(2, this.azienda);
			sql.setString(3, this.das_cumulativo);
			sql.setString(4, this.descriz_das_cumulativo);
			sql.setString(5, this.das_no_scorta_merce);
			sql.setString(6, this.progrDocT);
			sql.setString(7, this.progrDocD);
			sql.setString(8, this.tipoDoc);
			sql.setString(9, this.codiceDoc);
			sql.setString(10,this.progrDocI);
			sql.setString(11,this.tipoMsg);
			sql.setString(12,this.tipoDest);
			sql.setString(13,this.progrDocZ);
			sql.setString(14,this.progrDocTab);
			sql.setString(15,this.progrVis);
			// Parameters 16 and 17 are utente_agg/data_ora_agg in the UPDATE and
			// utente_imm/data_ora_imm in the INSERT; both use the caller's user and the same
			// timestamp.
			sql.setString(16,utente);
			sql.setTimestamp(17,dataOraImmAgg);
			String controllaConsistenza="1";
			if(controllaConsistenza.equals("1")){
				int iRet=sql.executeUpdate();
				ret=String.valueOf(iRet);
				this.dataOraLettura=dataOraImmAgg;
			} else{
				ret=controllaConsistenza;
			}
		}catch (Exception e) {ret=e.toString();}
		return ret;
	}

	public String elimina(Connection connessione){ return eliminaCausale(connessione); }
	
	/**
	 * Deletes by azienda and soggetto rather than by id, so every row for that pair is removed.
	 * Returns "" on success or the SQLException text.
	 */
	private String eliminaCausale(Connection connessione){
		String ret="";
		String sql="";
		try{
			sql="DELETE FROM public.dati_aggiuntivi_causali_movimentazione WHERE azienda =? and soggetto = ? ";
			PreparedStatement ps = connessione.prepareStatement(sql);
			ps.setInt(1, this.azienda);
			ps.setInt(2, this.soggetto);
			ps.execute();
		}catch(SQLException e){
			ret=e.toString();
		}
		return ret;
	}
	
	 
	/**
	 * Copies the id and the persisted flag columns only; audit fields, codiceAccisa, postazione,
	 * versioneUtente and tipoContratto stay as they were on this instance.
	 */
	public void copia(EstensioneCausaliMovimentazione cauDaCopiare){
		this.setId(cauDaCopiare.getId());
		this.setAzienda(cauDaCopiare.getAzienda());
		this.setSoggetto(cauDaCopiare.getSoggetto());
		this.setDas_cumulativo(cauDaCopiare.getDas_cumulativo());
		this.setDescriz_das_cumulativo(cauDaCopiare.getDescriz_das_cumulativo());
		this.setDas_no_scorta_merce(cauDaCopiare.getDas_no_scorta_merce());
		this.setProgrDocT(cauDaCopiare.getProgrDocT());
		this.setProgrDocD(cauDaCopiare.getProgrDocD());
		this.setTipoDoc(cauDaCopiare.getTipoDoc());
		this.setCodiceDoc(cauDaCopiare.getCodiceDoc());
		this.setProgrDocI(cauDaCopiare.getProgrDocI());
		this.setProgrDocZ(cauDaCopiare.getProgrDocZ());
		this.setProgrDocTab(cauDaCopiare.getProgrDocTab());
		this.setProgrVis(cauDaCopiare.getProgrVis());
		this.setTipoMsg(cauDaCopiare.getTipoMsg());
		this.setTipoDest(cauDaCopiare.getTipoDest());
	}

	/**
	 * Checks whether controlloCR could have been produced by calcolaTotale(origine). It computes a
	 * fresh encoding and compares it character by character over the first len positions.
	 * Positions 9, 10, 19 and 20, plus the pairs x/y and x1/y1, are skipped because they hold
	 * random digits or depend on the length. Returns true only if the last compared position
	 * matches; the loop stops at the first mismatch with false.
	 */
	private boolean uguale(String origine, String controlloCR){
		boolean ret=false;
		int x=29;
		int y=30;
		
		int x1=39;
		int y1=40;
		
		String risultato=calcolaTotale(origine);
		// With a one-character controlloCR, as the flag accessors pass, only position 0 is
		// compared. That position is the first digit of reperisciValore(letter)*getUltimoTot() and
		// contains no random digit, so the result is deterministic.
		int len=controlloCR.length();
		//le posizioni dei numeri casuali e delle cifre di controllo sono escluse dal confronto
		if(len==46){
			len=40;
		}else if(len==45){
			len=41;
		}else if(len==41){
			len=39;
			x1=37; y1=38;
		}else if(len==40){
			len=38;
			x1=36; y1=37;
		}else if(len==38){
			len=36;
			x1=34; y1=35;
		}else if(len==32){
			len=30;
			x=28;y=29;
		}
		// Worked case: a 41-character code compares positions 0 to 38 and skips 9, 10, 19, 20, 29,
		// 30, 37 and 38.
		for(int i=0;i<len;i++){
			if(i!= 9 && i!= 10  && i!= 19  && i!= 20 && i!=x && i!=y && i!=x1 && i!=y1){
				if(!risultato.substring(i,i+1).equals(controlloCR.substring(i,i+1))){
					ret= false;
					break;
				}
				ret= true;
			}
		}
		return ret;
	}
	
	/**
	 * Encodes valore one character at a time. Each character becomes the first character of its
	 * table value times getUltimoTot(). A random two-digit number (10 to 99) follows input indexes
	 * 8, 16, 24 and so on, and another ends the digit string. Fixed positions are then turned into
	 * letters, and the digit-sum check from numeriControllo is appended. An input of n characters
	 * gives n + 2*floor((n-1)/8) + 2 characters before the check; a one-character input gives 3.
	 * Because of the random digits, two calls on the same input can differ.
	 */
	public String calcolaTotale(String valore){
		String risultatoSoloNum="";
		String risultatoStr="";
		Integer numero=0;

		//scandiamo i singoli caratteri
		for(int i=0;i<valore.length();i++){
			//prendo il valore corrispondente a ciascun carattere 
			numero=reperisciValore(valore.substring(i,i+1));
			//e lo moltiplico per il valore
			numero=numero*getUltimoTot();
			//mi tengo solo il primo del numero ottenuto
			risultatoSoloNum+=numero.toString().substring(0,1);
			//ogni otto caratteri inserisco un numero casuale di due cifre
			if(i !=0 && i%8 == 0)
				risultatoSoloNum+=numeroRandom();
		}
		//metto un numero casuale di due cifre alla fine
		risultatoSoloNum+=numeroRandom();
		//a questo punto passo a scrivere i caratteri corretti nella posizione corretta
		for(int i=0;i<risultatoSoloNum.length();i++){
			// Each digit at positions 3-6, 11, 12, 14, 16, 17 and 22-26 is replaced by the
			// character of lettere at that digit's index. All other positions keep the digit,
			// including position 0, which uguale relies on.
			if( (i>=3 && i<=6) || i==11 || i==12 || i==14 || i==16 || i==17 || (i>=22 && i<=26)){
				//i caratteri di determinate posizioni li scrivo cambiati nell'elenco 
				numero=Integer.parseInt(risultatoSoloNum.substring(i,i+1));
				//preso il numero corrispondente dalla stringa lo converto nel carattere relativo
				risultatoStr+=ritornaValore(numero);
			}else{
				risultatoStr+=risultatoSoloNum.substring(i,i+1);
			}
		}
		// Only the digits still present after the letter substitution count toward the check.
		risultatoStr+=numeriControllo(risultatoStr);
		return risultatoStr;
	}

	/**
	 * Returns the index of elemento inside whichever of codifica1 to codifica4 contains it, so the
	 * value is 0 to 9. The tables are checked in order and a later match overwrites an earlier
	 * one. A character in none of them gets 9.
	 */
	private Integer reperisciValore(String elemento){
		Integer ret=9;
		
		if(codifica1.indexOf(elemento)!=-1)
			ret=codifica1.indexOf(elemento);

		if(codifica2.indexOf(elemento)!=-1)
			ret=codifica2.indexOf(elemento);
		
		if(codifica3.indexOf(elemento)!=-1)
			ret=codifica3.indexOf(elemento);
		
		if(codifica4.indexOf(elemento)!=-1)
			ret=codifica4.indexOf(elemento);
		
		return ret;
	}
	
	/**
	 * elemento must be a single digit, so only the first ten characters of lettere are reachable.
	 */
	private String ritornaValore(Integer elemento){
		String ret="";
		//in questo caso cerco nella lista delle lettere
		char val='G';
		val=lettere.charAt(elemento);
		ret=String.valueOf(val);
		return ret;
	}

	/**
	 * 10 + [0,1)*90 lies in [10,100), so after floor the result always has exactly two digits,
	 * which keeps the positions that uguale skips fixed.
	 */
	private String numeroRandom(){
		Double y = 10+Math.random()*90;
		int x = (int)Math.floor(y);
		return Integer.valueOf(x).toString();
	}
	
	/**
	 * Adds every character of the string that parses as a digit; letters throw inside parseInt and
	 * are skipped. A sum of 100 or more is divided once by 10, and a sum below 10 gets 10 added.
	 * Example: 7 gives "17" and 156 gives "15".
	 */
	private String numeriControllo(String risultatoStr){
		Integer cifra=0;
		for(int i=0;i<risultatoStr.length();i++){
			try{
				Integer.parseInt(risultatoStr.substring(i,i+1));
				cifra+=Integer.parseInt(risultatoStr.substring(i,i+1));
			}catch(Exception e){}
		}
		if(cifra>=100)
			cifra=cifra/10;
		if(cifra<10)
			cifra=cifra+10;
		return cifra.toString();
	}

	//prende dal codice accisa i caratteri in posizione 9-13
	private String getCodiceServerDecr(){
		// Takes the five characters at indexes 8 to 12, so codiceAccisa needs at least 13
		// characters.
		return codiceAccisa.substring(8,13);
	}
	
	/**
	 * verifica tramite il servizio licenze che il codice del server coincida con quello calcolato localmente
	 * @return null se coincide, "-1" altrimenti
	 */
	private String as400TpVe(){
		// Asks the service for its code and compares it with the local encoding of the
		// five-character server code. The first five characters of calcolaTotale on a
		// five-character input contain no random digits (the first filler comes after input index
		// 8), so this comparison is repeatable. Any exception, including a short reply, gives
		// "-1".
		String res = "-1";
		try{
			LicenzeWebService_Service lws = new LicenzeWebService_Service();
			String valore_Server = lws.getLicenzeWebServiceWsPort().verificaTawebUpdate(codiceAccisa, postazione,versioneUtente);
			String valore_locale = calcolaTotale(getCodiceServerDecr());
			if(valore_locale.substring(0,5).equals(valore_Server.substring(0,5))){
				res = null;
			}else{
				res = "-1";
			}
		}catch(Exception e){
			res = "-1";
		}
		return res;
	}
	
	/**
	 * Maps the service reply for tipoContratto. "-1" becomes "-1", while "-2" and "0" become "0".
	 * A reply of seven or more characters is parsed by componiCodici, which yields "" when the
	 * server code matches and "-1" otherwise. Any other short reply gives "".
	 */
	public String acquisisciCausale(){
		
		String ret="";
		String letturaSuAs="";
		letturaSuAs=as400TpVeNew(this.tipoContratto);
		if(letturaSuAs.equals("-1"))
			ret="-1";
		if(letturaSuAs.equals("-2"))
			ret="0";
		if(letturaSuAs.equals("0"))
			ret="0";
		if(letturaSuAs.length() >= 7 && ret.equals(""))
			ret=componiCodici(letturaSuAs);			
		return ret;
	}
	
	
	/**
	 * Same as acquisisciCausale except that "-2" is reported as "-1" instead of "0".
	 */
	public String acquisisciCausaleTaweb(){
		String ret="";
		String letturaSuAs="";
		letturaSuAs=as400TpVeNew(this.tipoContratto);
		if(letturaSuAs.equals("-1"))
			ret="-1";
		if(letturaSuAs.equals("-2"))
			ret="-1";
		if(letturaSuAs.equals("0"))
			ret="0";
		if(letturaSuAs.length() >= 7 && ret.equals(""))
			ret=componiCodici(letturaSuAs);			
		return ret;
	}
	
	/**
	 * richiede al servizio licenze la stringa delle abilitazioni
	 * @return la stringa ricevuta, "-1" in caso di errore
	 */
	private String as400TpVeNew(String p){
		// Returns the raw reply of autorizzaTawebRegistrazione for codiceAccisa, postazione,
		// versioneUtente and p, or "-1" when any exception occurs.
		String res = "-1";
		try{
			LicenzeWebService_Service lws = new LicenzeWebService_Service();
			res = lws.getLicenzeWebServiceWsPort().autorizzaTawebRegistrazione(codiceAccisa, postazione, versioneUtente,p);
		}catch(Exception e){
			res = "-1";
		}
		return res;
	}

	/**
	 * Like acquisisciCausale but with the caller's contract type. A reply starting with 4 to 9 is
	 * turned into an explanatory message, and only the exact codes listed add a detail to it.
	 */
	public String acquisisciCausaleAdmin( String p){
		String ret="";
		String letturaSuAs="";
		letturaSuAs=as400TpVeNew(p);
		
		if(letturaSuAs.equals("-1"))
			ret="-1";
		if(letturaSuAs.equals("-2"))
			ret="0";
		if(letturaSuAs.equals("0"))
			ret="0";
		if(letturaSuAs.startsWith("5")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="Telematizzazione: ";
			if(letturaSuAs.equals("5"))
				ret+=" Il codice accisa non risulta abilitato alla gestione dell'ambiente Telematizzazione; ";
			if(letturaSuAs.equals("51"))
				ret+="Il tipo versione richiesto non e' quello a cui il codice accisa risualta abilitato; ";
			if(letturaSuAs.equals("52"))
				ret+="Il codice accisa non e' abilitato all'interscambio dati. ";
		}
		if(letturaSuAs.startsWith("6")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="Documenti: ";
			
			if(letturaSuAs.equals("6"))
				ret+=" Il codice accisa non risulta abilitato alla gestione dell'ambiente Documenti; ";
			if(letturaSuAs.equals("61"))
				ret+="Il tipo versione richiesto non e' quello a cui il codice accisa risualta abilitato; ";	
			if(letturaSuAs.equals("62"))
				ret+="Il codice accisa risulta abilitato alla sola ricezione dei documenti; ";
			if(letturaSuAs.equals("63"))
				ret+="Il codice accisa non e' abilitato all'interscambio dati. ";
		}
		if(letturaSuAs.startsWith("7")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="IDA: ";
			if(letturaSuAs.equals("7"))
				ret+=" Il codice accisa non risulta abilitato alla gestione dell'ambiente IDA; ";
		}
		if(letturaSuAs.startsWith("8")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="Dematerializzazione registri alimentari: ";
			if(letturaSuAs.equals("8"))
				ret+=" Il codice accisa non risulta abilitato alla gestione dell'ambiente 'Dematerializzazione registri alimentari' ; ";
		}
		if(letturaSuAs.startsWith("9")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="Telematizzazione tabacchi: ";
			if(letturaSuAs.equals("9"))
				ret+=" Il codice accisa non risulta abilitato alla gestione dell'ambiente 'Telematizzazione tabacchi' ; ";
		}
		if(letturaSuAs.startsWith("4")){
			ret="Le richieste non coincidono con le abilitazioni su AS400: ";
			ret+="Richiesta sola visualizzazione: ";
			if(letturaSuAs.equals("4"))
				ret+=" Il codice accisa risulta abilitato anche alla modifica; ";
		}
		// Any reply starting with 4 to 9 has already filled ret, so even a long reply of that kind
		// is never parsed by componiCodici.
		if(letturaSuAs.length() >= 7 && ret.equals(""))
			ret=componiCodici(letturaSuAs);
		return ret;
	}
	
	
	/**
	 * Parses a caller-supplied reply string without contacting the service, then updates the
	 * fields and checks the server code exactly as after a service call.
	 */
	public String forzaComponiCodiciAdmin(String inInput){
		return componiCodici(inInput);
	}
 	
	/**
	 * Splits the service reply into flags. Indexes 0 to 6 always hold seven one-character flags.
	 * For later versions, IDA, demat and tabacchi follow at indexes 7 to 9, then an optional
	 * view-only flag, then nine characters of server code, and the remainder is the list of
	 * enabled document types. Each flag is encoded into its own field, and the full concatenation
	 * is encoded into descriz_das_cumulativo. Returns "" when the server code matches the local
	 * one, otherwise "-1". The fields are overwritten in both cases.
	 */
	private String componiCodici(String outParams){
		String valore="";
		String cdAbTel="";
		String cdAbDam = "";
		String cdAbIda = "";
		String cdAbDemat="";
		String cdAbTab="";
		String cdAbIntT="";
		String cdAbIntD = "";
		String tpVeTel="";
		String tpVeDam="";
		String ricezDam = "N";
		String solaVis = "V";//default se non presente
		String valore_Server = "";
		String tipiDocAbilitati ="";
		cdAbTel = outParams.substring(0,1);
		tpVeTel = outParams.substring(1,2);
		cdAbIntT= outParams.substring(2,3);
		cdAbDam = outParams.substring(3,4);
		tpVeDam = outParams.substring(4,5);
		ricezDam = outParams.substring(5,6);
		cdAbIntD = outParams.substring(6,7);
		// The layout is chosen by comparing String.hashCode values, so versioneUtente must be
		// non-null and the thresholds are matched as hash values.
		if(versioneUtente.hashCode()<"0107000".hashCode())
			valore_Server = outParams.substring(7);
		else{
			if(versioneUtente.hashCode()<"0109001".hashCode()){
				cdAbIda = outParams.substring(7,8);
				valore_Server = outParams.substring(8,17);
				tipiDocAbilitati = outParams.substring(17);
			}else{
				if(versioneUtente.hashCode()<"0403001".hashCode()){
					cdAbIda = outParams.substring(7,8);
					cdAbDemat=outParams.substring(8,9);
					cdAbTab=outParams.substring(9,10);
					valore_Server = outParams.substring(10,19);
					tipiDocAbilitati = outParams.substring(19);		
				}else{
					cdAbIda = outParams.substring(7,8);
					cdAbDemat=outParams.substring(8,9);
					cdAbTab=outParams.substring(9,10);
					// In the newest layout, a reply of exactly 19 characters carries no view-only
					// flag, so solaVis keeps its default "V" and the document-type list is empty.
					// Longer replies take the flag at index 10 and shift the server code to
					// indexes 11 to 19.
					if(outParams.length()==19){
						valore_Server = outParams.substring(10,19);
						tipiDocAbilitati = outParams.substring(19);
					}else{
						solaVis=outParams.substring(10,11);
						valore_Server = outParams.substring(11,20);
						tipiDocAbilitati = outParams.substring(20);
						
					}
				}
			}
		}
		// Encoding uses finer thresholds than the split above: the first three branches all fall
		// in the layout where everything after index 6 is the server code.
		if(versioneUtente.hashCode()<"0103000".hashCode()){
			valore=codiceAccisa+postazione+versioneUtente+tpVeTel;
			descriz_das_cumulativo=calcolaTotale(valore);
			das_cumulativo=versioneUtente;
			das_no_scorta_merce=calcolaTotale(tpVeTel);
		}else if(versioneUtente.hashCode()<"0104000".hashCode()){
				valore=codiceAccisa+postazione+versioneUtente+cdAbTel+tpVeTel+cdAbDam+tpVeDam+ricezDam;
				descriz_das_cumulativo=calcolaTotale(valore);
				das_cumulativo=versioneUtente;
				progrDocT=calcolaTotale(cdAbTel);
				das_no_scorta_merce=calcolaTotale(tpVeTel);
				progrDocD=calcolaTotale(cdAbDam);
				tipoDoc=calcolaTotale(tpVeDam);
				codiceDoc=calcolaTotale(ricezDam);	
			} else if(versioneUtente.hashCode()<"0107000".hashCode()){
				valore=codiceAccisa+postazione+versioneUtente+cdAbTel+tpVeTel+cdAbIntT+cdAbDam+tpVeDam+ricezDam+cdAbIntD;
				descriz_das_cumulativo=calcolaTotale(valore);
				das_cumulativo=versioneUtente;
				progrDocT=calcolaTotale(cdAbTel);
				das_no_scorta_merce=calcolaTotale(tpVeTel);
				progrDocD=calcolaTotale(cdAbDam);
				tipoDoc=calcolaTotale(tpVeDam);
				codiceDoc=calcolaTotale(ricezDam);
			}else if(versioneUtente.hashCode()<"0109001".hashCode()){
				valore=codiceAccisa+postazione+versioneUtente+cdAbTel+tpVeTel+cdAbIntT+cdAbDam+tpVeDam+ricezDam+cdAbIntD+cdAbIda;
				descriz_das_cumulativo=calcolaTotale(valore);
				das_cumulativo=versioneUtente;
				progrDocT=calcolaTotale(cdAbTel);
				das_no_scorta_merce=calcolaTotale(tpVeTel);
				progrDocD=calcolaTotale(cdAbDam);
				tipoDoc=calcolaTotale(tpVeDam);
				codiceDoc=calcolaTotale(ricezDam);
				progrDocI=calcolaTotale(cdAbIda);				
				tipoMsg=sommaIntera(tipiDocAbilitati);
			}else if(versioneUtente.hashCode()<"0403001".hashCode()){
				valore=codiceAccisa+postazione+
						versioneUtente+cdAbTel+tpVeTel+cdAbIntT+
						cdAbDam+tpVeDam+ricezDam+cdAbIntD+cdAbIda+cdAbDemat+cdAbTab;
				descriz_das_cumulativo=calcolaTotale(valore);
				das_cumulativo=versioneUtente;
				progrDocT=calcolaTotale(cdAbTel);
				das_no_scorta_merce=calcolaTotale(tpVeTel);
				progrDocD=calcolaTotale(cdAbDam);
				tipoDoc=calcolaTotale(tpVeDam);
				codiceDoc=calcolaTotale(ricezDam);
				progrDocI=calcolaTotale(cdAbIda);				
				tipoMsg=sommaIntera(tipiDocAbilitati);
				progrDocZ=calcolaTotale(cdAbDemat);
				progrDocTab=calcolaTotale(cdAbTab);
			}else{
				valore=codiceAccisa+postazione+
						versioneUtente+cdAbTel+tpVeTel+cdAbIntT+
						cdAbDam+tpVeDam+ricezDam+cdAbIntD+cdAbIda+cdAbDemat+cdAbTab+solaVis;
				descriz_das_cumulativo=calcolaTotale(valore);
				das_cumulativo=versioneUtente;
				progrDocT=calcolaTotale(cdAbTel);
				das_no_scorta_merce=calcolaTotale(tpVeTel);
				progrDocD=calcolaTotale(cdAbDam);
				tipoDoc=calcolaTotale(tpVeDam);
				codiceDoc=calcolaTotale(ricezDam);
				progrDocI=calcolaTotale(cdAbIda);				
				tipoMsg=sommaIntera(tipiDocAbilitati);
				progrDocZ=calcolaTotale(cdAbDemat);
				progrDocTab=calcolaTotale(cdAbTab);
				progrVis=calcolaTotale(solaVis);
			}
		
		// Same five-character comparison as as400TpVe, but against the server code carried inside
		// the reply. A reply whose server-code part is shorter than five characters throws.
		String valore_locale = calcolaTotale(getCodiceServerDecr());
		
		if(valore_locale.substring(0,5).equals(valore_Server.substring(0,5)))
			return "";
		else
			return "-1";
		
	}
	
	/**
	 * Returns "" when the stored version equals versAtt and valore (the same concatenation
	 * componiCodici encoded) re-encodes to the stored code. Otherwise it returns a message whose
	 * first character is a code, '9' or '0'. das_cumulativo must be non-null.
	 */
	public String controllaCausale(String versAtt, String valore){
		String ret="";
		if(!das_cumulativo.equals(versAtt))
			ret="9Soggetto non abilitato alla versione corrente.";
		if(ret.equals("")){
			if(!uguale(valore, descriz_das_cumulativo))
				ret="0Codice accisa indicato non abilitato all'utilizzo del prodotto.";
		}
		return ret;
	}
	
	/**
	 * Reads each flag back from descriz_das_cumulativo through the ritornaAut_ method for the
	 * stored version and re-encodes single characters of it into the flag fields. This requires
	 * das_cumulativo to be non-null and the read-back string to be long enough for every index
	 * taken; an accessor that returns "" shortens it.
	 */
	private void settaTipoCau(){
		
		if(das_cumulativo.hashCode()<"0103000".hashCode()){
			das_no_scorta_merce=calcolaTotale(tipoAbilTele());
		}else if(das_cumulativo.hashCode()<"0107000".hashCode()){
			String flag=ritornaAut_new();
			progrDocT=calcolaTotale(flag.substring(0,1));
			das_no_scorta_merce=calcolaTotale(flag.substring(1,2));
			progrDocD=calcolaTotale(flag.substring(2,3));
			tipoDoc=calcolaTotale(flag.substring(3,4));
			codiceDoc=calcolaTotale(flag.substring(4,5));
		}else if(das_cumulativo.hashCode()<"0109001".hashCode()){
			String flag=ritornaAut_nuovoAmbiente();
			progrDocT=calcolaTotale(flag.substring(0,1));
			das_no_scorta_merce=calcolaTotale(flag.substring(1,2));
			progrDocD=calcolaTotale(flag.substring(2,3));
			tipoDoc=calcolaTotale(flag.substring(3,4));
			codiceDoc=calcolaTotale(flag.substring(4,5));
			progrDocI=calcolaTotale(flag.substring(7,8));
		}else if(das_cumulativo.hashCode()<"0403001".hashCode()){
			String flag=ritornaAut_Dematerializz();
			progrDocT=calcolaTotale(flag.substring(0,1));
			das_no_scorta_merce=calcolaTotale(flag.substring(1,2));
			progrDocD=calcolaTotale(flag.substring(2,3));
			tipoDoc=calcolaTotale(flag.substring(3,4));
			codiceDoc=calcolaTotale(flag.substring(4,5));
			progrDocI=calcolaTotale(flag.substring(7,8));
			progrDocZ=calcolaTotale(flag.substring(8,9));
			progrDocTab=calcolaTotale(flag.substring(9,10));
		}else{
			String flag=ritornaAut_DematSolaVis();
			progrDocT=calcolaTotale(flag.substring(0,1));
			das_no_scorta_merce=calcolaTotale(flag.substring(1,2));
			progrDocD=calcolaTotale(flag.substring(2,3));
			tipoDoc=calcolaTotale(flag.substring(3,4));
			codiceDoc=calcolaTotale(flag.substring(4,5));
			progrDocI=calcolaTotale(flag.substring(7,8));
			progrDocZ=calcolaTotale(flag.substring(8,9));
			progrDocTab=calcolaTotale(flag.substring(9,10));
			progrVis=calcolaTotale(flag.substring(10,11));
		}
	}

	/**
	 * Maps an area letter to the read-back flag and its enabling value. "B" is enabled when the
	 * tabacchi flag is "T", and "Z" when the demat flag is "D". Any other letter gives false, and
	 * a null am throws.
	 */
	public boolean controllaTipoCau(String am){
		
		if(am.equals("T")){
			return codiceAbilTele().equals("T");
		} else if(am.equals("D")){
			return codiceAbilDocu().equals("D");	
		} else if(am.equals("I")){
			return codiceAbilitIda().equals("I");
		}else if(am.equals("B")){
			return codiceAbilitTabacchi().equals("T");
		}else if(am.equals("Z")){
			return codiceAbilitDemat().equals("D");
		}
		return false;		
	}
	
	/**
	 * Returns "" for null, the telematics or document permission type for "T" or "D", "B" for "I",
	 * and "P" for every other value.
	 */
	public String ritornaTipoCau(String am){
		String tipo="";
		if(am!=null){
			if(am.equals("T")){
				tipo=tipoAbilTele();
			} else if(am.equals("D")){
				tipo=tipoAbilDocu();
			}else if(am.equals("I")){
				tipo="B";
			}else{
				tipo="P";
			}
		}
		return tipo;
	}
	
	/**
	 * True only when the document receive flag read back from the stored code is "R".
	 */
	public boolean inSolaRicezione(){
		
		if(codiceRiceDocu().equals("R")){
			return true;
		}
		return false;
	}
	
	/**
	 * Can be true only when the stored code has 46 characters, the one length
	 * codiceAbilitSoloVisualizzazione accepts.
	 */
	public boolean inSolaVisualizzazione(){
		return "Z".equals(codiceAbilitSoloVisualizzazione());
	}
	
	/**
	 * "I", "Z" and "B" are always true. "T" checks the telematics interchange flag for "D", and
	 * any other value checks the document interchange flag for "T". amb must be non-null.
	 */
	public boolean decodificaCausale(String amb){
		if(amb.equals("I") || amb.equals("Z") || amb.equals("B") ){
			return true;
		}
		else if(amb.equals("T")){
			return this.abilitInterTele().equals("D");
		}	else{
			return this.abilitInterDocu().equals("T");
		}
	}
	
	/**
	 * Decrypts the document-type list only when the IDA flag reads "I"; otherwise, or when
	 * decryption fails, returns null.
	 */
	public String decodificaTipo(){
		if(controllaTipoCau("I")){
			return this.listaTipi();
		}
		else{
			return null;
		}
	}
	
	/**
	 * Each accessor returns "" when the stored code length is not one it accepts, so these
	 * concatenations can be shorter than their flag count, and later characters move to lower
	 * indexes.
	 */
	public String ritornaAut(){
		return codiceAbilTele()+tipoAbilTele()+codiceAbilDocu()+tipoAbilDocu()+codiceRiceDocu();
	}

	public String ritornaAut_new(){
		return codiceAbilTele()+tipoAbilTele()+abilitInterTele()+codiceAbilDocu()+tipoAbilDocu()+codiceRiceDocu()+abilitInterDocu();
	}

	public String ritornaAut_nuovoAmbiente(){
		return codiceAbilTele()+tipoAbilTele()+abilitInterTele()+codiceAbilDocu()+tipoAbilDocu()+codiceRiceDocu()+abilitInterDocu()+codiceAbilitIda();
	}
	
	public String ritornaAut_Dematerializz(){
		return codiceAbilTele()+tipoAbilTele()+abilitInterTele()+codiceAbilDocu()+tipoAbilDocu()+codiceRiceDocu()+
				abilitInterDocu()+codiceAbilitIda()+codiceAbilitDemat()+codiceAbilitTabacchi();
	}
	
	public String ritornaAut_DematSolaVis(){
		return codiceAbilTele()+tipoAbilTele()+abilitInterTele()+codiceAbilDocu()+tipoAbilDocu()+codiceRiceDocu()+
				abilitInterDocu()+codiceAbilitIda()+codiceAbilitDemat()+codiceAbilitTabacchi()+codiceAbilitSoloVisualizzazione();
	}
		
	/**
	 * Reads the character at index 27 of the stored code for lengths 38, 40, 41, 45 or 46 and
	 * tests it with uguale against "T". A 32-character code is always "T", and any other length
	 * gives "".
	 */
	private String codiceAbilTele(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(27,28);
			if(uguale("T",codificaTipo))
				codice="T";
			else
				codice="A";
		}
		if(len==32){
			codice="T";
		}
		return codice;
	}
	
	//tipo di telematizzazione: B base P privilegiato U utente
	private String tipoAbilTele(){
		// For the 32-character layout the type is read at index 27 instead of 28, and there is no
		// "U" outcome.
		String tipo="";
		String codificaTipo="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41 || len==45 || len==46){
			codificaTipo=descriz_das_cumulativo.substring(28,29);
			if(uguale("U",codificaTipo))
				tipo="U";
			else if(uguale("B",codificaTipo))
						tipo="B";
			else
				tipo="P";
		}
		if(len==32){
			codificaTipo=descriz_das_cumulativo.substring(27,28);
			if(uguale("B",codificaTipo))
				return "B";
			else
				return "P";
		}
		return tipo;
	}
	
	//abilitazione interscambio dati telematizzazione
	private String abilitInterTele(){
		// Accepts lengths 40, 41, 45 and 46 but not 38; it reads index 31 and returns "D" on a
		// match, otherwise "H".
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	      len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(31,32);
			if(uguale("D",codificaTipo))
				codice="D";
			else
				codice="H";
		}
		return codice;
	}
	
	/**
	 * Reads index 32; "D" on a match, otherwise "H"; "" for lengths other than 38, 40, 41, 45 or
	 * 46.
	 */
	private String codiceAbilDocu(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(32,33);
			if(uguale("D",codificaTipo))
				codice="D";
			else
				codice="H";
		}
		return codice;
	}
	
	/**
	 * Reads index 33 and tries "U", then "B", and falls back to "P".
	 */
	private String tipoAbilDocu(){
		String tipo="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(33,34);
			if(uguale("U",codificaTipo))
				tipo="U";
			else if(uguale("B",codificaTipo))
						tipo="B";
			else
				tipo="P";
		}
		return tipo;
	}
	
	/**
	 * Reads index 34 and tries "N", then "R", and falls back to "U"; inSolaRicezione depends on
	 * the "R" outcome.
	 */
	private String codiceRiceDocu(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(34,35);
			if(uguale("N",codificaTipo))
				codice="N";
			else if(uguale("R",codificaTipo))
						codice="R";
				else
					codice="U";
		}
		return codice;
	}
	
	//abilitazione interscambio dati documenti
	private String abilitInterDocu(){
		// Reads index 35 for lengths 40, 41, 45 and 46; "T" on a match, otherwise "A".
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	      len==40 || len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(35,36);
			if(uguale("T",codificaTipo))
				codice="T";
			else
				codice="A";
		}
		return codice;
	}

	//abilitazione IDA
	private String codiceAbilitIda(){
		// Reads index 36 for lengths 41, 45 and 46; "I" on a match, otherwise "U".
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	       len==41 || len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(36,37);
			if(uguale("I",codificaTipo))
				codice="I";
			else
				codice="U";
		}
		return codice;	
	}
	//abilitazione dematerializzazione
	private String codiceAbilitDemat(){
		// Demat (index 37) and tabacchi (index 38, below) exist only in the 45- and 46-character
		// layouts.
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	       len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(37,38);
			if(uguale("D",codificaTipo))
				codice="D";
			else
				codice="U";
		}
		return codice;	
	}
	//abilitazione tabacchi
	
	private String codiceAbilitTabacchi(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	       len==45 || len==46){
			String codificaTipo=descriz_das_cumulativo.substring(38,39);
			if(uguale("T",codificaTipo))
				codice="T";
			else
				codice="N";
		}
		return codice;	
	}
	
	
	/**
	 * Reads index 41, which only the 46-character layout has; "Z" marks view-only, and anything
	 * else gives "V".
	 */
	private String codiceAbilitSoloVisualizzazione(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	  len==46){
			String codificaTipo=descriz_das_cumulativo.substring(41,42);
			if(uguale("Z",codificaTipo))
				codice="Z";
			else
				codice="V";
		}
		return codice;
	}
	
	public String acquisisciDescrizione(String nomeSe, String versAtt, boolean forza){
		return codiceAutorizzazioneAggiornamenti(nomeSe, versAtt, forza);
	}

	/**
	 * Unless forza is true, it stores versAtt as versioneUtente and verifies the server code
	 * through the service. On success, or when forced, it writes a six-character update code into
	 * descriz_das_cumulativo. It returns null when the code was written and "-1" otherwise.
	 */
	private String codiceAutorizzazioneAggiornamenti(String nomeSe, String versAtt, boolean forza){
		String letturaSuAs="";
		if(!forza){
			this.versioneUtente=versAtt;
			letturaSuAs=as400TpVe();
		}else{
			letturaSuAs=null;
		}
		if(letturaSuAs == null){
			String codice=this.codiceAccisa+"AGG"+versAtt;
			// The code is the last four digits of the absolute hashCode followed by its first two
			// digits. Example: 123456789 gives "6789" + "12" = "678912".
			int codiceCript = Math.abs(codice.hashCode());
			int lung=String.valueOf(codiceCript).length();
			descriz_das_cumulativo=String.valueOf(codiceCript).substring(lung-4,lung)+String.valueOf(codiceCript).substring(0,2);		
		}
		return letturaSuAs;
	}

	public boolean controlloDescrizione(String valore){
		if(valore!=null && !valore.equals(""))
			return controlloAutorizzazioneAggiornamenti(valore);
		else
			return false;
	}
	
	/**
	 * Recomputes the update code from codiceAccisa and the current versioneUtente, not from a
	 * version argument. The result overwrites descriz_das_cumulativo even when it does not match,
	 * so versioneUtente must equal the version used when the code was issued.
	 */
	private boolean controlloAutorizzazioneAggiornamenti(String codiceIniziale){
		String codice=this.codiceAccisa+"AGG"+versioneUtente;
		int codiceCript = Math.abs(codice.hashCode());
		int lung=String.valueOf(codiceCript).length();
		this.descriz_das_cumulativo=String.valueOf(codiceCript).substring(lung-4,lung)+String.valueOf(codiceCript).substring(0,2);
		if(codiceIniziale.equals(this.descriz_das_cumulativo))
			return true;
		else
			return false;
	}

	/**
	 * Encrypts the document-type list with a newly generated DES key on every call. The key goes
	 * to tipoDest and the ciphertext is returned, both Base64-encoded, so tipoMsg and tipoDest
	 * must be saved together. A null or blank input returns "" and leaves tipoDest as it was. Any
	 * exception also gives "".
	 */
	private String sommaIntera(String daSommare){
		String ret="";
		try{
			if(daSommare==null || daSommare.trim().equals(""))
				return ret;

			SecretKey key = KeyGenerator.getInstance("DES").generateKey();
			if (key != null)
				this.tipoDest=Base64.encodeBytes(key.getEncoded());
			Cipher ecipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] utf8 = daSommare.getBytes("UTF8");
			byte[] enc = ecipher.doFinal(utf8);
			ret=Base64.encodeBytes(enc);
			
			
		} catch (Exception e) {}//si decodifica con listaTipi();
		return ret;
	}
	
	/**
	 * Reverses sommaIntera: it rebuilds the key from tipoDest, decrypts tipoMsg and decodes the
	 * result as UTF-8. It returns null if either value is missing or blank, or if decoding or
	 * decryption fails.
	 */
	private String listaTipi(){
		String daSommare="";
		try{
			if(this.tipoDest==null || this.tipoDest.trim().equals("")||this.tipoMsg==null||this.tipoMsg.trim().equals(""))
				return null;
			
			byte[] encodedKey      = Base64.decode(tipoDest);
        SecretKey key          = new SecretKeySpec(encodedKey,0 , encodedKey.length , "DES");
        Cipher dcipher         = Cipher.getInstance("DES");
        dcipher.init(Cipher.DECRYPT_MODE, key);
        byte[] dec             = Base64.decode(this.tipoMsg);
        byte[] utf8            = dcipher.doFinal(dec);
        daSommare = new String(utf8, "UTF8");
			
			
		} catch (Exception e) {
			daSommare=null;
		}
		return daSommare;
	}
	
	/**
	 * Builds the flags from the older layout, with the document flags before the interchange
	 * flags. Its accessors read indexes 31 to 36 and accept only lengths 38, 40 and 41; the
	 * telematics flags come from the current accessors.
	 */
	public String ritornaAut_nuovoAmbienteOld(){
		return codiceAbilTele()+tipoAbilTele()+codiceAbilDocuOld()+tipoAbilDocuOld()+codiceRiceDocuOld()+abilitInterTeleOld()+abilitInterDocuOld()+codiceAbilitIdaOld();
	}	
	
	/**
	 * Reads index 31; "D" on a match, otherwise "H". Later old-layout accessors each move one
	 * index further (32 to 36), and the interchange and IDA ones narrow the accepted lengths.
	 */
	private  String codiceAbilDocuOld(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41){
			String codificaTipo=descriz_das_cumulativo.substring(31,32);
			if(uguale("D",codificaTipo))
				codice="D";
			else
				codice="H";
		}
		return codice;
	}
	//tipo di autorizzazione documentale: B base P privilegiato U utente
	private String tipoAbilDocuOld(){
		String tipo="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41){
			String codificaTipo=descriz_das_cumulativo.substring(32,33);
			if(uguale("U",codificaTipo))
				tipo="U";
			else if(uguale("B",codificaTipo))
						tipo="B";
			else
				tipo="P";
		}
		return tipo;
	}
	private String codiceRiceDocuOld(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	    len==38 || len==40 || len==41){
			String codificaTipo=descriz_das_cumulativo.substring(33,34);
			if(uguale("N",codificaTipo))
				codice="N";
			else if(uguale("R",codificaTipo))
						codice="R";
				else
					codice="U";
		}
		return codice;
	}
	
//	abilitazione interscambio dati telematizzazione
	private String abilitInterTeleOld(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	      len==40 || len==41 ){
			String codificaTipo=descriz_das_cumulativo.substring(34,35);
			if(uguale("D",codificaTipo))
				codice="D";
			else
				codice="H";
		}
		return codice;
	}
	
//	abilitazione interscambio dati documenti
	private String abilitInterDocuOld(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	      len==40 || len==41){
			String codificaTipo=descriz_das_cumulativo.substring(35,36);
			if(uguale("T",codificaTipo))
				codice="T";
			else
				codice="A";
		}
		return codice;
	}
	//IDA
	private String codiceAbilitIdaOld(){
		String codice="";
		int len=0;
		try{ len=descriz_das_cumulativo.length(); }catch(Exception e){ }
		if(	len==41 ){
			String codificaTipo=descriz_das_cumulativo.substring(36,37);
			if(uguale("I",codificaTipo))
				codice="I";
			else
				codice="U";
		}
		return codice;
	}
}
