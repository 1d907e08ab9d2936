/*
 * Lets pack code read a panel's langpack and byte count and trigger its space displays.
 */
package common.data;

public interface PacksPanelInterface {
    
    public I18nResource getLangpack();
    
    public int getBytes();
    
    public void setBytes(int bytes);
    
    public void showSpaceNeeded();

    public void showFreeSpace();
    
}
