package classi;

/**
 * Informazioni sulla tabella importata, gestiti per lo script di importazione di dati.
 * Contiene la tabella importata con la sua chiave. Il nome della chiave è utilizzato per la colonna di confronto
 * Quando la tabella contiene i dati SISTEMA Ano non bisogna fare l'update delle righe
 * 
 */
public class DbTableData {

 
    /**
     * Set only by the constructors that take no schema argument, which always use "public".
     */
    private String tableSchema;
    private String tableName;  
    private String tableKey;
    /**
     * No constructor sets this, so it stays 0 until setKeyIndex is called.
     */
    private int keyIndex;
    private boolean aggiornaRighe;

    public void setTableSchema(String schema) {
        tableSchema = schema;
    }
   
    public String getTableSchema() {
        return tableSchema;
    }
    
    public void setTableName(String name) {
        tableName = name;
    }
    
    public String getTableName() {
        return tableName;
    }
    
     public void setTableKey(String key) {
        tableKey = key;
    }
    
    public String getTableKey() {
        return tableKey;
    }
    
    
     public void setKeyIndex(int index) {
        keyIndex = index;
    }
    
    public int getKeyIndex() {
        return keyIndex;
    }
    
    public boolean isAggiornaRighe() {
        return aggiornaRighe;
    }

    public void setAggiornaRighe(boolean aggiornaRighe) {
        this.aggiornaRighe = aggiornaRighe;
    }

    
    
    
    /**
     * True only when no key column was given: the one-argument constructors, or after
     * setTableKey(null).
     */
    public boolean getRicavaIndici()
    {
      if (tableKey==null)  return true;
      else return false;
    }
    
    
    
	/**
	 * aggiornaRighe defaults to true in every constructor without an aggiorna argument, so only
	 * those variants can turn row updates off.
	 */
	public DbTableData(String schema, String tabella, String chiave)
	{
            tableSchema=schema;
            tableName=tabella;
            tableKey=chiave;
            aggiornaRighe = true;
 	}
	

	/***
	 * chiave singola
	 * @param tabella
	 * @param chiave
	 */
	public DbTableData(String tabella, String chiave)
	{
            tableSchema="public";
            tableName=tabella;
            tableKey=chiave;
            aggiornaRighe = true;
	}
	
        
        public DbTableData(String tabella, String chiave, boolean aggiorna)
	{
            tableSchema="public";
            tableName=tabella;
            tableKey=chiave;
            aggiornaRighe = aggiorna;
	}
	/***
	 * nessuna chiave indicata
	 * @param tabella
	 */
	public DbTableData(String tabella)
	{
            tableSchema="public";
            tableName=tabella;
            tableKey=null;
            aggiornaRighe = true;
	}
        
        /**
         * Same as the single-table constructor, but here the caller chooses whether rows are
         * updated.
         */
        public DbTableData(String tabella, boolean aggiorna)
	{
            tableSchema="public";
            tableName=tabella;
            tableKey=null;
            aggiornaRighe = aggiorna;
	}
}
