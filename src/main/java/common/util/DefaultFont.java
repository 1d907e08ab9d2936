/*
 * Chooses the installer's default font name and builds a plain 12-point Font from it in static
 * fields; getFont returns null until prepareDefaultFont or setFontName has run.
 */
package common.util;

import common.data.GUIDisposeData;

import java.awt.Font;

public class DefaultFont  {
    private static String fontName;
    private static Font font;

    public static void setFontName(String fontName){
        DefaultFont.font = new Font(fontName, Font.PLAIN, 12);
    }

    public static String getFontName() {
        return fontName;
    }

    public static Font getFont(){
        return font;
    }

    private GUIDisposeData idata;
    public static void prepareDefaultFont(GUIDisposeData installdata) throws Exception {
        // On Windows the uig language gets the Dialog font; every other case uses the GUI
        // preferences' font name.
        if(OsVersion.IS_WINDOWS && installdata.getVariable("ISO3_LANG").equals("uig")) {
            fontName = "Dialog";
        } else {
            fontName = installdata.getGuiPrefs().fontName;
        }

        Log.writelog("get fontName from install.xml:" + fontName);

        setFontName(fontName);
    }

}
