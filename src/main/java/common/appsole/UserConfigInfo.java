/*
 * Holds process-wide user settings and helpers for the installer. An eagerly created singleton
 * stores the user and company names, and the static language field is shared across all callers.
 * The is*Running checks detect programs by matching their command lines. The last two methods
 * manage EIOKey.store under an install's Config directory: one writes it from the defcdkey entry
 * of that directory's InstallInfo.ini, the other moves a copy left in the user's home directory
 * into place.
 */
package common.appsole;

import common.util.IoHelper;
import common.util.Log;
import common.util.ParseIniFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UserConfigInfo
{
	private static final UserConfigInfo INSTANCE = new UserConfigInfo();
	private String userName = "";
	private String companyName = "";
	public static String language="";
	
	private UserConfigInfo()
	{
		
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getUserName()
	{
		return this.userName;
	}
	
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}
	
	public String getCompanyName()
	{
		return this.companyName;
	}
	
	public static UserConfigInfo getInstance()
	{
		return INSTANCE;
	}
	
	public boolean isEIOFileConvertRunning(){
		try{
	         // pgrep -f matches the full command line and prints one process id per match, so any
	         // first line means at least one matching process. Exceptions, such as pgrep being
	         // absent, give false.
	         DataInputStream in2 = new DataInputStream(new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f EIOFileConvert.bin").getInputStream()));
	         if (in2.readLine()!=null ){   
	        	 in2.close();
	             return true;  
	         } 
	         in2.close();
	     }catch (Exception e2){
	         
	     }
	     return false;
	}
	
	public boolean isEIORunning()
	{
		try{
		         // Same check as isEIOFileConvertRunning, matching EIOffice.bin.
		         DataInputStream in2 = new DataInputStream(new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f EIOffice.bin").getInputStream()));
		         if (in2.readLine()!=null ){   
		        	 in2.close();
		             return true;  
		         } 
		         in2.close();
		     }catch (Exception e2){
		         
		     }
		     return false;
	}
	
	public boolean isEIOReaderRunning()
	{
		try{
		         // Same check, matching EIOReader.bin.
		         DataInputStream in2 = new DataInputStream(new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f EIOReader.bin").getInputStream()));
		         if (in2.readLine()!=null ){   
		        	 in2.close();
		             return true;  
		         } 
		         in2.close();
		     }catch (Exception e2){
		         
		     }
		     return false;
	}
	
	public boolean isScienceStarunning()
	{
		try{
		         // Same check, matching ScienceStar.bin; checkIsScienceStarRunning uses it.
		         DataInputStream in2 = new DataInputStream(new BufferedInputStream(Runtime.getRuntime().exec("pgrep -f ScienceStar.bin").getInputStream()));
		         if (in2.readLine()!=null ){   
		        	 in2.close();
		             return true;  
		         } 
		         in2.close();
		     }catch (Exception e2){
		         
		     }
		     return false;
	}
	
	public void noCdkeyInstall(String installPath){
		ParseIniFile parseFile=new ParseIniFile(installPath.concat(File.separator).concat("Config").concat(File.separator)+
				"InstallInfo.ini","1");
		parseFile.readIniFile();
		String isCdkeyValue = parseFile.getValue("property","defcdkey");
		// A value of "-1" is treated as no cdkey, so no key file is written.
		if (!isCdkeyValue.equals("-1"))
		{
			File file = new File(installPath.concat(File.separator).concat("Config").concat(File.separator)
					+"EIOKey.store");
			try{
			// FileWriter replaces any existing EIOKey.store, and a write failure is only logged.
			FileWriter fw = new FileWriter(file);
			fw.write("The install cdkey is :"+isCdkeyValue);
			fw.flush();
			fw.close();
			}catch(IOException e1){
				Log.writelog(e1);
				 e1.printStackTrace();
			}
		}
	}
	 public void setAutoUnstallCdkey(String installPath){
	    	// A key file left in the user's home directory is moved into the install's Config
	    	// directory.
	    	File tmpCdkeyFile = new File(System.getProperty("user.home").concat(File.separator).concat("EIOKey.store"));
	    	File desCdkeyFile = new File(installPath.concat(File.separator).concat("Config").concat(File.separator).concat("EIOKey.store"));
	    	if(tmpCdkeyFile.exists()){
	    		try
				{
					IoHelper.copyFile(tmpCdkeyFile, desCdkeyFile);
					// Deleted only when the copy returns without an exception; on failure the home
					// copy stays.
					tmpCdkeyFile.delete();
				} catch (IOException e)
				{
					Log.writelog(e.getMessage());
					e.printStackTrace();
				}
	    	}
	    }
}
