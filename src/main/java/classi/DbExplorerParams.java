/*
 * Carries the connection settings of a source and a destination database, together with the
 * options of one comparison run. Values are set in two steps: the constructor takes the six
 * connection strings and setUpdateOptions takes the rest, so until that call the flags read false,
 * dbApp reads 0 and versioneApp reads null. DbExplorerTawebHostingRunner builds one new instance
 * per destination database from these getters.
 */
package classi;

public class DbExplorerParams {
    private String dbOrigine, userDbOrigine, pwDbOrigine, dbDestinazione,userDbDestinazione,pwDbDestinazione,versioneApp;
    private boolean aggiorna, showlog, aggiornaRighe;
    private int dbApp;
    private boolean dbHosting;

    public DbExplorerParams(String dbOrigine, String userDbOrigine, String pwDbOrigine, String dbDestinazione, 
            String userDbDestinazione, String pwDbDestinazione) {
        this.dbOrigine = dbOrigine;
        this.userDbOrigine = userDbOrigine;
        this.pwDbOrigine = pwDbOrigine;
        this.dbDestinazione = dbDestinazione;
        this.userDbDestinazione = userDbDestinazione;
        this.pwDbDestinazione = pwDbDestinazione;
    }
    
    /**
     * Replaces all six options at once. The hosting runner passes showlog false here for every
     * child it starts.
     */
    public void setUpdateOptions(String versioneApp, boolean aggiorna, boolean showlog, boolean aggiornaRighe, 
            int dbApp, boolean dbHosting) {
        this.versioneApp = versioneApp;
        this.aggiorna = aggiorna;
        this.showlog = showlog;
        this.aggiornaRighe = aggiornaRighe;
        this.dbApp = dbApp;
        this.dbHosting = dbHosting;
    }

    public boolean isDbHosting() {
        return dbHosting;
    }

    public boolean isAggiorna() {
        return aggiorna;
    }

    public boolean isAggiornaRighe() {
        return aggiornaRighe;
    }

    public int getDbApp() {
        return dbApp;
    }
    
    public String getDbDestinazione() {
        return dbDestinazione;
    }

    public String getDbOrigine() {
        return dbOrigine;
    }

    public String getPwDbDestinazione() {
        return pwDbDestinazione;
    }

    public String getPwDbOrigine() {
        return pwDbOrigine;
    }

    public boolean isShowlog() {
        return showlog;
    }

    public String getUserDbDestinazione() {
        return userDbDestinazione;
    }

    public String getUserDbOrigine() {
        return userDbOrigine;
    }
    
    public String getVersioneApp() {
        return versioneApp;
    }
    

}
