/*
 * Holds the name, type, ordinal position and primary-key flag of one column, read from a catalog
 * row whose labels are column_name, data_type and ordinal_position.
 */
package classi;

import java.sql.ResultSet;

public class DbColumnData {
	private String columnName;
	private String dataType;
	private boolean primaryKey;		
	private int indice;
	
	public void setColumnName(String columnName_){
		columnName = columnName_;
	}
	
	public String getColumnName(){
		return columnName;
	}
	
	public void setDataType(String dataType_){
		dataType = dataType_;
	}
	
	public String getDataType(){
		return dataType;
	}
	
	public void setPrimaryKey(boolean primaryKey_){
		primaryKey = primaryKey_;
	}
	
	public boolean getPrimaryKey(){
		return primaryKey;
	}
	
	public void setIndice(int indice_){
		indice = indice_;
	}
	
	public int getIndice(){
		return indice;
	}
	
	/**
	 * Doubles single quotes for use inside an SQL literal, e.g. O'Brien becomes O''Brien; a null
	 * argument throws NullPointerException.
	 */
	public static String safeString(String testo){
		return testo.replace("'", "''");
	}
	
	/**
	 * True for the types whose values aggiornaRighe writes as quoted literals: character, text,
	 * date, time, timestamp, uuid, json and interval. Other values are written as they are.
	 */
	public boolean isQuotato(){
		return dataType.contains("character") || dataType.contains("text") || dataType.contains("date")
				|| dataType.contains("time") || dataType.contains("uuid") || dataType.contains("json") || dataType.contains("interval");
	}
	
	/**
	 * chiavi holds ordinal positions as numeric text. With chiavi {"1","3"} and ordinal_position
	 * 3, primaryKey becomes true. A non-numeric entry throws NumberFormatException, which is
	 * caught, and the method returns 1 on every path.
	 */
	public int compilaDati(ResultSet rs, String[]  chiavi){
		primaryKey = false;
		try{
			columnName = rs.getString("column_name");
			dataType   = rs.getString("data_type");
			indice     = rs.getInt("ordinal_position");
			int x;			
			int k = chiavi.length;			
			int i = 0;            
            while(i<k){
                x = Integer.parseInt(chiavi[i]);                
                if(x == indice){
                    primaryKey = true;
                    break;
                }
                i++;
            }			
			return 1;
		}catch (Exception e){
			e.toString();
		}			
		
		return 1;
	}	

}
