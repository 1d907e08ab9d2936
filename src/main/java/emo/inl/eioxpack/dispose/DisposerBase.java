/*
 * Loads the installer configuration that is packed as serialized classpath resources into one
 * shared DisposeData, and decides whether this run is a fresh install or an update of an existing
 * one. initData is the entry point and fixes the order of steps. loadDisposeData runs first
 * because every later step reads the info, variables and pack lists it fills. The subclass hooks
 * for language pack, fonts and version check run next, then resource creation and mode detection.
 * In update mode the selection becomes the packs recorded in disposelog.xml; in new-install mode
 * the minimum and typical pack id lists are built.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.ILocalInfo;
import common.data.CustomData;
import common.data.DisposeData;
import common.data.Info;
import common.data.Pack;
import common.ui.ResourceManager;
import common.util.Log;
import common.util.OsConstraint;
import common.util.OsVersion;
import common.util.XMLParser;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.n3.nanoxml.XMLElement;

public abstract class DisposerBase
{
	/**
	 * App-specific local info, created by reflection in loadDisposeData and also published as
	 * disposeData.localInfo.
	 */
	private ILocalInfo linfo;
    private DisposeData disposeData;    
    public void initData(DisposeData disposeData) throws Exception
    {   
        this.disposeData = disposeData;
        loadDisposeData();
        // Must follow loadDisposeData, which replaces disposeData.info with the deserialized
        // object; a Java version set earlier would be lost with the old object.
        checkJavaVersion();
        loadLangPack();
        initFonts();
        ResourceManager.create(disposeData);
        initialDisposeType();
        checkVerionInfo(); 
        // EIOXPACK_INFO_DIR comes from the variables that loadDisposeData filled and extended with
        // the local info paths.
        if(!disposeData.isNewInstallMode())
        {
            String log = disposeData.variables.getProperty("EIOXPACK_INFO_DIR") + File.separator + "disposelog.xml"; 
            loadDisposeLogPacksList(log);
            // Drops the preselected and typical packs that loadDisposeData added, so only logged
            // packs stay selected; logged ids that are not available on this system are absent
            // from the map and are not reselected.
            disposeData.selectedPacks.clear();
			Iterator it = disposeData.disposeLogIdPacksMap.values().iterator();
            while(it.hasNext())
			{
				Pack pack=(Pack)it.next();
				disposeData.selectedPacks.add(pack);
			}
        }
        else
        {
            loadNewTypePacksIdList();
        }
    }   
    abstract void loadLangPack();
    abstract void initFonts();
    abstract void checkVerionInfo();
    private void checkJavaVersion()
    {
    	String version = System.getProperty("java.version");
        disposeData.info.setJavaVersion(version);//set version.
    }
    
    /**
     * The five objects from dispose.info are read in a fixed order, and that order must match the
     * order in which they were written.
     */
    public  void loadDisposeData() throws Exception
    {    	
    	InputStream in = DisposerBase.class.getResourceAsStream("/"+ "dispose.info");
    	ObjectInputStream objIn = new ObjectInputStream(in);    	
    	Info info = (Info)objIn.readObject();    	
    	Properties variables = (Properties)objIn.readObject();
    	List newInsTypePanelList = (List)objIn.readObject();
    	List repModDelTypePanelList = (List)objIn.readObject();    	
    	List customDataList = (List)objIn.readObject();    
    	objIn.close();      	
    	//pack information load from instdata.info
    	in = DisposerBase.class.getResourceAsStream("/"+ "instdata.info");
    	objIn = new ObjectInputStream(in);
    	// instdata.info holds an int count followed by that many Pack objects. For example, with a
    	// count of 3 and one pack whose OS constraints fail, allPacks gets 3 entries and
    	// availablePacks gets 2; the id to sid map always gets all of them.
    	int size = objIn.readInt();
    	List availablePacks = new ArrayList();
    	List allPacks = new ArrayList();
    	for(int i=0;i<size;i++)
    	{
    		Pack pk = (Pack)objIn.readObject();     
    		allPacks.add(pk);  //all packs  		
    		disposeData.allPacksSidMap.put(pk.id, pk.sid);   
    		if(OsConstraint.oneMatchesCurrentSystem(pk.osConstraints))
    		{
        		availablePacks.add(pk);  // available packs	     		
    		}
    	}
    	objIn.close();       	
    	disposeData.info = info;
    	disposeData.customDataList = customDataList;
    	disposeData.repModDelTypePanelList = repModDelTypePanelList;
    	disposeData.newInsTypePanelList = newInsTypePanelList;
    	disposeData.variables = variables;
    	disposeData.availablePacks = availablePacks;
    	disposeData.allPacks = allPacks;
    	// set constant values, those cannot be changed after java started
		disposeData.setVariable("JAVA_HOME", System.getProperty("java.home"));
		disposeData.setVariable("USER_HOME", System.getProperty("user.home"));
		disposeData.setVariable("USER_NAME", System.getProperty("user.name"));
		disposeData.setVariable("FILE_SEPARATOR", File.separator);
		disposeData.setVariable("APP_NAME", info.getAppName());
		disposeData.setVariable("APP_VER", info.getAppVersion());
		// load the system properties to variables.
		Enumeration e1 = System.getProperties().keys();
		while (e1.hasMoreElements())
		{
			String varName = (String) e1.nextElement();
			String varValue = System.getProperty(varName);
			if (varValue != null)
			{
				varName = varName.replace('.', '_');
				disposeData.setVariable("SYSTEM_" + varName, varValue);
			}
		}
         
        // The class name is the app name followed by LocalInfo in package common.appsole. It needs
        // a public no-argument constructor and must implement ILocalInfo; any failure is thrown
        // out of initData.
        Class objectClass = Class.forName("common.appsole." + disposeData.info.getAppName() + "LocalInfo" );   
        linfo =  (ILocalInfo)objectClass.newInstance();
        linfo.init(disposeData);         
        Log.writelog("set information  of SYSTEM_FONTS_DIR,EIOXPACK_INFO_DIR,SYSTEM_DIR ");   
        // These build calls run before the getters below, which read what they produce.
        linfo.buildProgramFilesDir();
        linfo.buildDefaultInstallPath(); 
        linfo.buildEioXpackGuidPath();
        linfo.buildSystemFontsPath();  
        linfo.buildSystemDir();     
        linfo.buildInstalledPath();     
        linfo.buildInstalledSource();
        // The current app version is built only when InstallInfo.ini sits in the current path.
        if(new File(DisposeData.getCurrentPath()+File.separator+"InstallInfo.ini").exists())
        {
        	linfo.buildAppVersion();//get the current app version.
        }
        disposeData.localInfo = linfo;
        // Set before the install path is chosen, because isNewInstall looks for files under
        // EIOXPACK_INFO_DIR.
        variables.setProperty("SYSTEM_FONTS_DIR", linfo.getSystemFontsDir());
        variables.setProperty("EIOXPACK_INFO_DIR", linfo.getEioXpackGuidPath());
        variables.setProperty("SYSTEM_DIR", linfo.getSystemDir());
		String installPath;
		if(isNewInstall(disposeData))
		{
             installPath = linfo.getDefaultInstallPath();
		}	
		else
		{
            installPath = linfo.getInstalledPath();
		}		
		disposeData.setInstallPath(installPath);
		// Also accept any user defined variables.
		if(variables != null)
		{
			// Copies every property, including the three just added, into disposeData through
			// setVariable.
			Enumeration em = variables.keys();
			while( em.hasMoreElements() )
			{
				String varName = (String)em.nextElement();
				String varValue = variables.getProperty(varName);
				disposeData.setVariable(varName, varValue);
			}				
		}
		
		// selected Packs  base on the availableps;
		Iterator pack_it = disposeData.availablePacks.iterator();
		// A pack that is preselected or typical starts out selected; initData replaces this
		// selection in update mode.
		while(pack_it.hasNext())
		{
			Pack pack = (Pack )pack_it.next();
			if(pack.preselected || pack.typical)
			{
				disposeData.selectedPacks.add(pack);
			}
			
		}
		loadCustomData(disposeData);
    }    

    /**
     * Fills the minimum and typical id lists from the available packs only; a pack flagged as both
     * appears in both lists.
     */
    public void loadNewTypePacksIdList()
    {    	
    	List minimumPacksIdList = new ArrayList();
    	List typicalPacksIdList = new ArrayList();		
		List availablePacks = disposeData.availablePacks;
		Iterator it = availablePacks.iterator();
		while(it.hasNext())
		{
			Pack pack = (Pack) it.next();
			if(pack.minimum)
				minimumPacksIdList.add(pack.id);
			if(pack.typical)
				typicalPacksIdList.add(pack.id);
		}	
		disposeData.minimumPacksIdList = minimumPacksIdList;
		disposeData.typicalPacksIdList = typicalPacksIdList;		
    }    
    
    /**
     * Expects a packs root with pack children that carry id and sid attributes and file children
     * with a name attribute. The process exits when the file is missing, not writable, or fails to
     * parse. The results are assigned to disposeData only after every pack element has been read.
     */
    public void loadDisposeLogPacksList(String log)
    {
    	List disposeLogPacksIdList = new ArrayList();
    	Map disposeLogPacksSidMap = new HashMap();
    	Map disposeLogPacksFilesMap = new HashMap();
        Map disposeLogIdPacksMap = new  HashMap();
        int disposedPacksSize = 0;		
		
		File logFile = new File(log);
		if(logFile.exists() && logFile.canWrite())
		{
				XMLParser parser = new XMLParser(log);
				try
				{
					XMLElement root = parser.getXMLTree("packs");
					for(Iterator iter = root.getChildrenNamed("pack").iterator();iter.hasNext();)
					{
						XMLElement packXML = (XMLElement)iter.next();
						
						String id = packXML.getAttribute("id");						
						disposeLogPacksIdList.add(id);
						
						String sid = packXML.getAttribute("sid");
						disposeLogPacksSidMap.put(id, sid);
                        
						int index ;
						// Only packs that are available on this system add to the size. For
						// example, logged packs of 100 and 250 bytes plus one unavailable pack
						// give a disposedPacksSize of 350.
						if((index =disposeData.findPacksListIndexWithId(disposeData.availablePacks, id))!=-1){
						Pack pack = (Pack)disposeData.availablePacks.get(index);
                        disposedPacksSize += pack.nbytes;
						disposeLogIdPacksMap.put(id,pack);
						}else
						{
							System.out.println("Can not find pack in instdata, id: "+id+" ignore!");
						}
						// The file list is recorded for every logged id, including ids that were
						// not found among the available packs.
						Iterator it = packXML.getChildrenNamed("file").iterator();
						List installedPackFile = new ArrayList();
						while(it.hasNext())
						{	
							XMLElement file = (XMLElement)it.next();	
							String name = file.getAttribute("name");
							installedPackFile.add(name);	
						}
						disposeLogPacksFilesMap.put(id, installedPackFile);
					}
					disposeData.disposeLogPacksIdList = disposeLogPacksIdList;
					disposeData.disposeLogPacksSidMap = disposeLogPacksSidMap;
					disposeData.disposeLogPacksFilesMap = disposeLogPacksFilesMap;
                    disposeData.disposeLogIdPacksMap = disposeLogIdPacksMap;
					disposeData.disposedPacksSize = disposedPacksSize;
					disposeLogPacksIdList=null;//clear
					disposeLogPacksFilesMap=null;//clear
				}catch(Exception e)
				{
					e.printStackTrace();
					System.exit(-1);
				}			
		}else{
			System.out.println("Can not parse " + log );
			System.exit(-1);
		}
    }
    
    /**
     * Builds one list for each custom action type, indexed by ca.type, and stores each list in
     * customData under the matching type name. Entries whose OS constraints do not match are
     * skipped, and types that the switch does not handle are dropped. When customDataList is null,
     * customData is left untouched.
     */
    private void loadCustomData(DisposeData installdata) throws Exception
    {
        // Initialize listener/logic lists
        String[] streamNames = DisposeData.CUSTOM_ACTION_TYPES;        
        List[] out = new List[streamNames.length]; 
        int i;
        for (i = 0; i < streamNames.length; ++i)
            out[i] = new ArrayList();
            
        if (installdata.customDataList != null)
        {            
            List listeners = installdata.customDataList;
            Class clazz;
            
            // Set listener/logic lists
            for(Iterator keys = listeners.iterator(); keys != null && keys.hasNext();)
            {
                CustomData ca = (CustomData) keys.next();
                if (ca.osConstraints != null && !OsConstraint.oneMatchesCurrentSystem(ca.osConstraints))
                    continue;
                    
                // Add condition to listener/logic lists
                switch(ca.type)
                { 
                    case DisposeData.INSTALLER_LISTENER_INDEX:        
                        // Installer listeners are instantiated here by reflection; uninstaller
                        // entries keep the CustomData itself, or its contents for libs.
                        clazz = Class.forName(ca.listenerName);
                        if(clazz == null) throw new Exception("Custom action " 
                                                            + ca.listenerName + " not bound!");
                        out[ca.type].add(clazz.newInstance());
                        break;                    
                    case DisposeData.UNINSTALLER_LISTENER_INDEX:
                    case DisposeData.UNINSTALLER_JARS_INDEX:
                        out[ca.type].add(ca);
                        break;
                    case DisposeData.UNINSTALLER_LIBS_INDEX:
                        out[ca.type].add(ca.contents);
                        break;
                }
            }

            // Update global custom action list
            for (i = 0; i < streamNames.length; ++i)
                installdata.customData.put(streamNames[i], out[i]);
        }
    }
    /**
     * Reports an update, returning false, only when dispose.jar and disposelog.xml both exist in
     * the info dir; on Linux installinfo.cfg under the app's folder in /etc/Evermore must exist as
     * well. If any one of them is missing, it reports a new install.
     */
    public boolean isNewInstall(DisposeData disposedata)
    {
    	File primaryJarFile = new File(disposedata.getVariable("EIOXPACK_INFO_DIR") + File.separator + "dispose.jar");
    	File disposeLogFile = new File(disposedata.getVariable("EIOXPACK_INFO_DIR") + File.separator + "disposelog.xml");
    	File infoFile = new File("/etc/Evermore/"+disposedata.info.getAppName()+"/installinfo.cfg");
    	if(OsVersion.IS_LINUX) {
	    	if(primaryJarFile.exists()&&disposeLogFile.exists()&&infoFile.exists()) {
	    		return false;
	    	}
	    	else {
	    		return true;
	    	}
    	}
    	else {
	    	if(primaryJarFile.exists()&&disposeLogFile.exists()) {
	    		return false;
	    	}
	    	else {
	    		return true;
	    	}
    	}
    }
    /**
     * Stores the result of isNewInstall as the install mode that initData branches on.
     */
    public void initialDisposeType() {
    	if(!isNewInstall(disposeData)) {
    		disposeData.setNewInstallMode(false);//update mode
    	}
    	else {
    		disposeData.setNewInstallMode(true);//new install mode
    	}

    }
}
