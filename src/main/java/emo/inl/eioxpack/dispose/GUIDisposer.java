/*
 * Runs the dispose flow with a Swing interface on top of the shared base initialization. The
 * constructor reads GUI preferences and language pack names from guidata.info, then runs the base
 * initData with its own GUIDisposeData, and finally opens the DisposerFrame. loadGuiData must come
 * first because the base calls loadLangPack, which reads the language pack list. The hooks pick
 * the first language pack, apply one default font across Swing, and load an app-specific version
 * checker by reflection.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.IVersionChecker;
import common.appsole.UserConfigInfo;
import common.data.GUIDisposeData;
import common.data.GUIPrefs;
import common.data.I18nResource;
import common.system.Housekeeper;
import common.util.DefaultFont;
import common.util.Log;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.awt.Font;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class GUIDisposer extends DisposerBase
{
    /**
     * Created before the constructor body runs and handed to the base class, so both classes work
     * on the same data object.
     */
    private GUIDisposeData disposedata = new GUIDisposeData();
	private IVersionChecker vchecker;
    public GUIDisposer() throws Exception
    {
    	loadGuiData();       
        super.initData(disposedata);    
        loadGUI(); 
    }
    private void loadGuiData() throws Exception
    {    	
    	// Reads the two objects in the order they were written: the GUI prefs first, then the list
    	// of language pack names.
    	InputStream in = GUIDisposer.class.getResourceAsStream("/guidata.info");
        ObjectInputStream objIn = new ObjectInputStream(in);
        disposedata.setGuiPrefs((GUIPrefs)objIn.readObject());
        disposedata.setLangpackNameList((List)objIn.readObject());
        objIn.close();
    }
    void loadLangPack()
    {
        try
        {
            // An empty list, a missing resource or a bad file is printed here and not rethrown, so
            // initData carries on after the failure.
            List availableLangPackNames = disposedata.getLangpackNameList();
            int npacks = availableLangPackNames.size();
            if (npacks == 0)
                throw new Exception("no language pack available");
            // the first available language pack is used
            String selectedPack = (String) availableLangPackNames.get(0);
            disposedata.xmlData.setAttribute("langpack", selectedPack);
            disposedata.localeName = selectedPack;
            UserConfigInfo.language = selectedPack;
            disposedata.setVariable("ISO3_LANG", disposedata.localeName);
            Log.writelog("read " + "i18nresources/langpacks/" + selectedPack + ".xml");		
		
            InputStream in = getClass().getResourceAsStream("/i18nresources/langpacks/" + selectedPack + ".xml");
            disposedata.langpackMap = new I18nResource(in);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    public void initFonts()
    {
    	try
    	{
            DefaultFont.prepareDefaultFont(disposedata);
            Font font = DefaultFont.getFont();

            //set font of components
            UIDefaults uidef = UIManager.getDefaults();
            Enumeration key = uidef.keys();
            while (key.hasMoreElements())
            {
                String sKey = key.nextElement().toString();
                // Any UIDefaults key whose name contains "font", ignoring case, is overridden, so
                // every Swing component picks up the default font.
                if (sKey.toLowerCase().lastIndexOf("font") != -1)
                    UIManager.put(sKey, font);
            }

            //set text of dialog buttons
            UIManager.put("OptionPane.yesButtonText", disposedata.langpackMap.getString("installer.yes"));
            UIManager.put("OptionPane.noButtonText", disposedata.langpackMap.getString("installer.no"));
            UIManager.put("OptionPane.cancelButtonText", disposedata.langpackMap.getString("installer.cancel"));
    
            // For a bidi GUI under a zh_CN default locale, the option pane and the file chooser
            // buttons use a plain 12-point Dialog font, while messages keep the default font.
            if (disposedata.getGuiPrefs().isBidiGui && Locale.getDefault().toString().equals("zh_CN"))
            {
                UIManager.put("OptionPane.font", new Font("Dialog", Font.PLAIN, 12));
                UIManager.put("OptionPane.messageFont", font);
                UIManager.put("OptionPane.buttonFont", new Font("Dialog", Font.PLAIN, 12));
                UIManager.put("FileChooser.buttonFont", new Font("Dialog", Font.PLAIN, 12));
            }
            else{
                UIManager.put("OptionPane.font", font);
                UIManager.put("OptionPane.messageFont", font);
                UIManager.put("OptionPane.buttonFont", font);
            }
    	}catch(Exception e)
    	{
           e.printStackTrace();
    	}        
    }
    private void loadGUI() throws Exception
    {
    	String title = disposedata.langpackMap.getString("installer.title");    	
        new DisposerFrame(title,disposedata);
    }
	public  void  checkVerionInfo(){
		try
		{
			// The class name is the app name followed by VersionChecker in common.appsole. Any
			// failure in loading, init or the check is logged and shuts the program down with -1.
			vchecker = (IVersionChecker)Class.forName("common.appsole."+ disposedata.info.getAppName() + "VersionChecker" ).newInstance();
		    vchecker.init(disposedata);
        	vchecker.doVesionChecker();
		}catch(Exception e)
		{
			Log.writelog(e.getMessage());
			e.printStackTrace();
			Housekeeper.getInstance().shutDown(-1);
		}    	
    }
}
