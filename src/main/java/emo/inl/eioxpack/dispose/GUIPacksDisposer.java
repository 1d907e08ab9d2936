/*
 * Installs, modifies, repairs or removes packs of files while reporting progress to a GUI handler.
 * run() picks the path from the install mode and SharedAttr.disposeMode. installPacks reads each
 * selected pack as a stream of serialized PackFile records and writes their bytes to translated
 * target paths, collecting written paths per pack id in disposeNewPacksFilesMap, which run()
 * merges into idata's dispose log before writing it out. uninstallPacks deletes files named in
 * that log. The constructor verifies the pack data before counting progress files, because the
 * count reads the same pack streams.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.DelEioOtherFile;
import common.appsole.EIOfficeLocalInfo;
import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.AbstractUIProgressHandler;
import common.ui.SelectPathDialog;
import common.util.ExecutableFile;
import common.util.FileExecutor;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsConstraint;
import common.util.ParsableFile;
import common.util.ScriptParser;
import common.util.UpdateCheck;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

public class GUIPacksDisposer extends PacksDisposer{
    
    /**
     * Polled before each pack file and each JRE zip entry; when set, the frame's quit dialog is
     * shown, then the flag is reset so one request shows one dialog.
     */
    public static boolean cancelWhenInstalling=false;
    /**
     * Set only after installPacks has finished every pack, the executables and the JRE unzip
     * without an exception.
     */
    public static boolean disposeFinished=false;
    public static boolean whenUnzipJre=false;
    
    private DisposerFrame parent;
    private AbstractUIProgressHandler handler;
    private Map disposeNewPacksFilesMap;//installed files, not included files of packs which are uninstalled 
    /**
     * On cancel this is pointed at the file list of the pack being installed, so rollback also
     * removes files that are not yet in disposeNewPacksFilesMap.
     */
    public List installingPackFilesList;
    /**
     * Progress total for the handler, computed once in the constructor by countProgresssFiles.
     */
    private int allInstallFiles;
    /**
     * Created only when pack verification fails and a new source must be chosen.
     */
    private SelectPathDialog selectPathDlg;
    
    /**
     * Verification loops until the packs are found, so the dialog (if any was opened) can be
     * disposed afterwards, and the file count then reads packs from the source finally chosen.
     */
    public GUIPacksDisposer( DisposerFrame parent, DisposeData idata, AbstractUIProgressHandler handler ){
        super(idata);
        this.parent=parent;
        this.handler=handler;
        this.disposeNewPacksFilesMap= new HashMap();
        this.installingPackFilesList= new ArrayList();
        if (SharedAttr.disposeMode!=SharedAttr.DISPOSE_MODE_DELETE)
            verifyInstData();
        if(selectPathDlg != null) selectPathDlg.dispose();
        allInstallFiles=countProgresssFiles();
    }

    /**
     * Processes packs in selection order, firing listener events before and after all packs, each
     * pack and each file. Any exception reports an error and shuts the process down with -1.
     */
    void installPacks(){
        try
        {
        
        FileOutputStream out = null;
        ArrayList parsables = new ArrayList();
        ArrayList executables = new ArrayList();
        ArrayList updatechecks = new ArrayList();
        List packs = idata.selectedPacks;
        int npacks=packs.size();

        List[] customActions = getCustomActions();
        informInstallerListeners(customActions,DisposeListener.BEFORE_PACKS,idata,new Integer(npacks),handler);

        for( int i=0; i<npacks; i++ ){
            Pack pack = (Pack)packs.get(i);
            String id = pack.id;
            informInstallerListeners(customActions,DisposeListener.BEFORE_PACK,pack,new Integer(npacks),handler);

            // Pack stream layout: one leading object that is read and discarded, a file count,
            // that many PackFile records each followed by its bytes (unless back reference or
            // loose pack), then counted lists of ParsableFile, ExecutableFile and UpdateCheck
            // objects.
            ObjectInputStream objIn = new ObjectInputStream(getPackAsStream(id));
            objIn.readObject();
            
            int nfiles = objIn.readInt();
            List packsFilesList = new ArrayList();
            for( int j=0; j<nfiles; j++ ){
                
                // The quit dialog receives the paths written so far for this pack, so a quit can
                // roll them back.
                if(cancelWhenInstalling){
                    parent.showQuitDialog(packsFilesList,"whenDispose");
                }
                cancelWhenInstalling=false;
                
                PackFile pf = (PackFile)objIn.readObject();
                // Files for another OS still carry inline bytes unless they are back references
                // or in a loose pack, so they are skipped to keep the stream aligned.
                if( !OsConstraint.oneMatchesCurrentSystem(pf.osConstraints()) ){
                    if( !pf.isBackReference() && !pack.loose )
                        objIn.skip(pf.length());  // Non-zero bytes       
                    continue;
                }
                // Install variables in vs are substituted into the stored target path.
                String path = IoHelper.translatePath(pf.getTargetPath(),vs);//eg:  $INSTALL_PATH/folder/file.extension
                File pathFile=new File(path);
              
                File dest = pathFile;
                Log.writelog(dest.toString());
                handler.progress(path, pack.name);
                // For a regular file the directory that must exist is its parent, not the path
                // itself.
                if (!pf.isDirectory()) {
					dest = pathFile.getParentFile();
				}
                if (!dest.exists() || dest.isFile()) {
                    File parentTarget = new File(pf.getParentTargetDir());
                    // If the pack's parent target directory is absent and the entry is not marked
                    // to create directories, the entry is dropped; its inline bytes must still be
                    // skipped to keep the stream aligned.
                    if ((!parentTarget.exists() || parentTarget.isFile()) && !pf.isNeedCreateDir()) {
                        if( !pf.isBackReference() && !pack.loose )
                            objIn.skip(pf.length());  // Non-zero bytes
                        continue;
                    }
                    // 运行附加模块
                    List fileListeners = customActions[customActions.length - 1];
                    // The last list in customActions holds file listeners; when any exist,
                    // directory creation goes through them.
                    if (fileListeners != null && fileListeners.size() > 0)
                        mkDirsWithEnhancement(dest, pf, customActions);
                    else{
                        // A directory that cannot be created is fatal: the error is shown, logged
                        // and the process exits with -1.
                        if (!dest.mkdirs()) {
                            String msg ="Could not create directory\n" + dest.getPath();

                            handler.emitError("Error creating directories", "Could not create directory\n" + dest.getPath());
                            Log.writelog(msg);
                            handler.stopAction();
                            Housekeeper.getInstance().shutDown(-1);
                        }
                    }
                }
                if (!pf.isDirectory()) {
                    // Updater can define listeners to be able to report (or prevent) file overrides
                    informInstallerListeners(customActions,DisposeListener.BEFORE_FILE,pathFile,pf,null);
                    // An existing file is only reconsidered when override is not 1 (override 1
                    // goes to the delete loop below). Override 0 keeps the old file, 4 replaces it
                    // only if older, e.g. disk time 1000 against pack time 2000 overwrites, and
                    // any other value overwrites.
                    if (pathFile.exists() && pf.override() != 1) {
                        boolean overwritefile = false; // default is "keep old"
                        
                        if (pf.override() != 0 ) {
                            if (pf.override() == 1) overwritefile = true;   // 'true' override
                            else if (pf.override() == 4)
                                  // 'update' override
                                overwritefile = pathFile.lastModified() < pf.lastModified();
                            else overwritefile = true;
                        }
                        
                        if (! overwritefile) {
                            // --- keep the old file = do not extract
                            if( !pf.isBackReference() && !((Pack)packs.get(i)).loose)
                                objIn.skip(pf.length());  // Non-zero bytes
                            
                            continue;
                        }

                    }
                    
                    // In modify mode over an SP install, existing EIOffice.jar or EIONormal.eit
                    // are left alone, yet the path is still recorded so it stays in the dispose
                    // log.
                    if(SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_MODIFY){
                		String installedEioVersion = ((EIOfficeLocalInfo)idata.localInfo).getOldInstallVersion();
                		//如果安装的是SP包并且EIOffice.jar或EIONormal.eit位于要被覆盖的路径，则不允许覆盖，直接skip掉
                		if(installedEioVersion.contains("SP") && ((pathFile.exists() && path.contains("EIOffice.jar")) 
                				|| (pathFile.exists() && path.contains("EIONormal.eit")))){
                			if( !pf.isBackReference() && !pack.loose )
                				objIn.skip(pf.length());
                			packsFilesList.add(path);
                			continue;
                		}
                	}
                	
                    // A locked file can't be deleted: ask the user to retry, ignore or cancel
                    boolean bIgnoreFile=false;
                    // With override 1 the old file must be deleted first; each failed delete
                    // prompts again. Retry loops, Ignore consumes the bytes and skips, Cancel
                    // rolls back and exits with 0. Closing the dialog returns -1, which matches no
                    // branch, so the delete is simply retried.
                    while(pathFile.exists()&& pf.override() == 1 && !pathFile.delete()){
                        final Object[] button = {
                            idata.langpackMap.getString("DisposePanel.retry")
                            , idata.langpackMap.getString("DisposePanel.ignore")
                            ,idata.langpackMap.getString("installer.cancel")
                        };
                        int answer=JOptionPane.showOptionDialog(null,
                                pathFile.toString()+idata.langpackMap.getString("DisposePanel.lockContent")
                                
                                ,
                                idata.langpackMap.getString("DisposePanel.lockTitle"),
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                button,
                                null);
                        if (answer == 0) {//retry
                            continue;
                        }else if (answer == 1) {//ignore
                            if (!pf.isBackReference()&&!((Pack)packs.get(i)).loose) 
                                objIn.skip(pf.length());  // Non-zero bytes 
                            bIgnoreFile=true;
                            break;
                        }else if(answer == 2){//cancel
                           installingPackFilesList=packsFilesList;
                           rollbackInstalledFiles();
                           Housekeeper.getInstance().shutDown(0);
                        }
                    }
                    if(bIgnoreFile)
                        continue;

                    out = new FileOutputStream(pathFile);

                    // The last line "Read data in chunks of 5K" refers to this 5120-byte buffer.
                    byte[] buffer = new byte[5120];  // Read data in chunks of 5K
                    long bytesCopied = 0;

                    InputStream pis = objIn;
                    // A back reference has no inline bytes; its content is read from an earlier
                    // pack at offsetInPreviousPack instead.
                    if (pf.isBackReference()) {
                        InputStream is = getPackAsStream(pf.previousPackNumber);
                        pis = new ObjectInputStream(is);
                        // Seek that much :
                        is.skip(pf.offsetInPreviousPack-4);   // -4 ad-hoc
                    } 
                    else if (((Pack)packs.get(i)).loose) {
                        // Loose packs keep file contents outside the pack, so they are read from
                        // sourcePath.
                        pis = new FileInputStream(pf.sourcePath);
                    } 

                    // Each read is capped at the bytes still owed so the copy never consumes the
                    // next record in objIn; e.g. a 12000-byte file reads 5120, 5120, then 1760.
                    while (bytesCopied < pf.length()) {
                        int maxBytes = (int) Math.min(pf.length() - bytesCopied,buffer.length);
                        int bytesInBuffer = pis.read(buffer,0,maxBytes);
                        if (bytesInBuffer == -1) {
                            throw new IOException("Unexpected end of stream");
                        }
                        out.write(buffer,0,bytesInBuffer);
                        bytesCopied += bytesInBuffer;
                    }

                    out.close();
                    // objIn must stay open for the next record, so only a separately opened source
                    // is closed.
                    if( pis != objIn )
                        pis.close();
                    // Absolute paths are recorded for the dispose log and for rollback.
                    packsFilesList.add(pathFile.getAbsolutePath());

                    // Set last file modification time :
                    if (pf.lastModified() >= 0) {
                        pathFile.setLastModified(pf.lastModified());
                    }
                    informInstallerListeners(customActions,DisposeListener.AFTER_FILE,pathFile,pf,null);
                 }
            }
            
            // Stored per pack id after the pack's files; run() later replaces or merges log
            // entries by these ids.
            disposeNewPacksFilesMap.put(id,packsFilesList);
            // The trailer sections must be read in this order after the file records; they are
            // collected across all packs and acted on after the loop.
            int numParsables = objIn.readInt();
            for( int k=0; k<numParsables; k++ ){
                ParsableFile pf = (ParsableFile)objIn.readObject();
                pf.path = IoHelper.translatePath(pf.path, vs);
                parsables.add(pf);
            }

            int numExecutables = objIn.readInt();
            for( int k=0; k<numExecutables; k++ ){
                ExecutableFile ef = (ExecutableFile)objIn.readObject();
                ef.path = IoHelper.translatePath(ef.path,vs);
                // Executable arguments may contain install variables too, so each is translated in
                // place.
                if (ef.argList != null && ! ef.argList.isEmpty()){
                    String arg = null;
                    for (int j = 0; j < ef.argList.size(); j++){
                        arg = (String)ef.argList.get(j);
                        arg = IoHelper.translatePath(arg,vs);
                        ef.argList.set(j,arg);
                    }
                }
                executables.add(ef);
            }

            // Read to complete the pack stream before closing it.
            int numUpdateChecks= objIn.readInt();
            for(int k=0;k<numUpdateChecks;k++){
                UpdateCheck uc = (UpdateCheck)objIn.readObject();
                updatechecks.add(uc);
            }
            objIn.close();
            
            informInstallerListeners(customActions,DisposeListener.AFTER_PACK,packs.get(i),new Integer(i),handler);
        }

        // Script substitution runs over all parsable files only after every pack is written, and
        // executables run after that.
        ScriptParser parser = new ScriptParser(parsables,this.vs);
        parser.parseFiles();
        
        FileExecutor executor = new FileExecutor( executables );
        // A non-zero result from the executables is reported but does not stop the remaining
        // steps.
        if( executor.executeFiles(0,handler) != 0 )
        {
            handler.emitError("File execution failed","The installation was not completed");
        }
        informInstallerListeners(customActions,DisposeListener.AFTER_PACKS,idata,handler,null);
        
        // The bundled JRE is only extracted for a new installation.
        if(idata.isNewInstallMode())
            unzipJreToInstallPath();
        
        disposeFinished=true;
        }catch(Exception err){
            handler.emitError("An error occured", err.toString());
            Log.writelog(err);
            Housekeeper.getInstance().shutDown(-1);
        }
    }

    /**
     * In delete mode every logged file is removed with progress; otherwise only the packs listed
     * in uninstallPacksIdforModify are removed, using their entries in disposeLogPacksFilesMap.
     * listeners[0] gets one event before and after each pack's list, listeners[1] one before and
     * after each file. Empty directories under the install path are then cleaned up.
     */
    private void uninstallPacks(){
        if(SharedAttr.disposeMode==SharedAttr.DISPOSE_MODE_DELETE){
            ArrayList files= IoHelper.getDisposeLogFilesList(idata);
            handler.startAction("destroy",files.size());
            IoHelper.delDisposeLogPacks(handler,files);
            File dir = new File(idata.getInstallPath() );
            try {
                IoHelper.cleanupEmptyDirs(dir,null);
            } catch (Exception e) {
                Log.writelog(e);
            }
            
            handler.stopAction();

        }else{
            try{
                List[] listeners = getUninstallerListenerLists();
                    
                Iterator it=idata.uninstallPacksIdforModify.iterator();
                while(it.hasNext()){
                    String id=(String)it.next();
                    ArrayList files=(ArrayList) idata.disposeLogPacksFilesMap.get(id);
                    int size=files.size();

                    informUninstallerListeners(listeners[0], DisposeListener.BEFORE_DELETION, files,handler);
                    for( int i=0; i<size; i++ ){
                        File file=new File((String)files.get(i));
                        informUninstallerListeners(listeners[1], DisposeListener.BEFORE_DELETE, file,handler);
                        // Over an SP install, EIOffice.jar and EIONormal.eit are kept but still
                        // count as progress and still get the after-delete event.
                        if(((EIOfficeLocalInfo)idata.localInfo).getOldInstallVersion().contains("SP")&&
                        		(file.getAbsolutePath().contains("EIOffice.jar")||file.getAbsolutePath().contains("EIONormal.eit"))){
                        	//SP包卸载时不删除EIOffice.jar和EIONormal.eit
                        	informUninstallerListeners(listeners[1], DisposeListener.AFTER_DELETE, file,handler);
                        	handler.progress(file.getAbsolutePath(),"");
                        	
                        }else{
                        	// A failed delete is only logged when the file is still there, so an
                        	// already missing file is not reported.
                        	if(!file.delete()&&file.exists())
                                Log.writelog(file.getAbsoluteFile()+" failed");
                            informUninstallerListeners(listeners[1], DisposeListener.AFTER_DELETE, file,handler);
                            handler.progress(file.getAbsolutePath(),"");
                        }
                    }
                    informUninstallerListeners(listeners[0], DisposeListener.AFTER_DELETION, files,handler);
                }
                File dir = new File(idata.getInstallPath()  );
                IoHelper.cleanupEmptyDirs(dir,null);
            }catch(Exception e){
                Log.writelog(e);
            }
        }
    }

    /**
     * Each mode updates the dispose log differently: a new install replaces it with the files just
     * written, modify drops the removed pack ids and adds the new packs, repair merges new entries
     * over old ones, and delete removes files, desktop entries and the GUID file without rewriting
     * the log.
     */
    public void run(){
        if(idata.isNewInstallMode()){//install New jars
            Log.writelog("allInstallFiles is "+allInstallFiles);
            handler.startAction("Installing componet ",allInstallFiles);
            installPacks();
            idata.disposeLogPacksFilesMap=disposeNewPacksFilesMap;
            idata.writeDisposeLogPacksFile();
            handler.stopAction();
            try {
                // Failures here are only logged; the install itself is already recorded.
                copyDisposeJarForModify();
            } catch (Exception e) {
                Log.writelog(e);
            }
        }else{
            switch(SharedAttr.disposeMode){
            case SharedAttr.DISPOSE_MODE_MODIFY://modify exist jars
                    handler.startAction("Installing componet ",allInstallFiles);
                    // Packs being dropped are removed before the new selection is installed, so a
                    // file shared by both ends up installed.
                    if(idata.uninstallPacksIdforModify != null)
                        uninstallPacks();
                    handler.startAction("Installing componet ",allInstallFiles);
                    installPacks();
                    //modify LogFile
                    if(idata.uninstallPacksIdforModify != null){
                        Iterator it=idata.uninstallPacksIdforModify.iterator();
                        while(it.hasNext()){
                            String id=(String)it.next();
                            if(idata.disposeLogPacksFilesMap.containsKey(id))
                                idata.disposeLogPacksFilesMap.remove(id);
                        }
                    }
                    idata.disposeLogPacksFilesMap.putAll(disposeNewPacksFilesMap);
                    idata.writeDisposeLogPacksFile();
                    handler.stopAction();
                    
                    break;
                
            case SharedAttr.DISPOSE_MODE_REPAIR://install new jars
                    handler.startAction("Installing componet ",allInstallFiles);
                    installPacks();
                    idata.disposeLogPacksFilesMap.putAll(disposeNewPacksFilesMap);
                    idata.writeDisposeLogPacksFile();
                    handler.stopAction();
                    break;
                    
            case SharedAttr.DISPOSE_MODE_DELETE://uninstall
                DelEioOtherFile.handleGnomePref(idata);
               
                uninstallPacks();
                
                DelEioOtherFile.handleDesktopLink(idata);
                IoHelper.delGUIDFile(idata, idata.variables.getProperty("EIOXPACK_INFO_DIR"));
                break;
            }
        }
            
        //After installing delete disposelog object
        idata.disposeLogIdPacksMap = null;
        idata.disposeLogPacksIdList = null;
        parent.skipPanelFlag=false;
    }
    
    /**
     * Repeats until verifyPacks succeeds; each failure asks the user for a new install source.
     */
    private void verifyInstData(){
        while(!verifyPacks()){
            selectInstData();
        }
    }

    /**
     * The chosen source also resets instDataDir to its instdata subfolder, which later pack reads
     * depend on.
     */
    private void selectInstData() {
        
        selectPathDlg = new SelectPathDialog(installSource, idata);

        installSource = selectPathDlg.getInstallSource();
        
        instDataDir = installSource.concat(File.separator).concat("instdata");
        
    }
    
    public Map getDisposeNewPacksFilesMap(){
        return disposeNewPacksFilesMap;
    }

    public List getInstalledPacksFilesList() {
        return installingPackFilesList;
    }
    /**
     * Deletes every file of completed packs plus the files of the pack in progress, logging each
     * path that could not be deleted, then removes empty directories under the install path.
     * Exceptions are logged, not rethrown.
     */
    public void rollbackInstalledFiles(){
        try{
        //rollback Installed Succesful Files
        if(!disposeNewPacksFilesMap.isEmpty()){
            Iterator it=disposeNewPacksFilesMap.values().iterator();
            while(it.hasNext()){
                List fileList=(List)it.next();
                Iterator listIt=fileList.iterator();
                while(listIt.hasNext()){
                    String name=(String)listIt.next();
                    File f=new File(name);
                    if(!f.delete()){
                        Log.writelog(name+" delete failed!");
                    }
                }
            }
        }
        if(!installingPackFilesList.isEmpty()){
            Iterator listIt=installingPackFilesList.iterator();
            while(listIt.hasNext()){
                String name=(String)listIt.next();
                File f=new File(name);
                if(!f.delete()){
                    Log.writelog(name+" delete failed!");
                }
            }
        }
        File dir = new File(idata.getInstallPath());
        IoHelper.cleanupEmptyDirs(dir,null);
        }catch(Exception e){
            Log.writelog(e);
        }
        
    }
    /**
     * Progress total = JRE zip entries (new install only) + logged files of packs removed in
     * modify mode + the file count header of each selected pack; e.g. 300 entries with packs of
     * 120 and 80 files gives 500. Delete mode returns only the logged file count. Any exception
     * shuts the process down with -1.
     */
    private int countProgresssFiles(){
        
        File jreSrc = new File(DisposeData.getCurrentPath(), "Jre.zip");
        
        int zipSize=0;
        int installFiles=0;
        int uninstallFileNumberforModify=0;
        try{
            if(idata.isNewInstallMode() &&jreSrc.exists()){
                ZipFile zippy = new ZipFile(jreSrc);
                zipSize=zippy.size();
                zippy.close();
            }
            
            if(SharedAttr.disposeMode==SharedAttr.DISPOSE_MODE_MODIFY && idata.uninstallPacksIdforModify != null){
                int packsSize=idata.uninstallPacksIdforModify.size();
                List packsId=idata.uninstallPacksIdforModify;
                for(int i=0;i<packsSize;i++){
                    String uninstallPackId=(String)packsId.get(i);
                    ArrayList files= (ArrayList)idata.disposeLogPacksFilesMap.get(uninstallPackId);
                    uninstallFileNumberforModify+=files.size();
                }
            }
            
        //whenUninstall
        if(SharedAttr.disposeMode==SharedAttr.DISPOSE_MODE_DELETE){
            ArrayList files=IoHelper.getDisposeLogFilesList(idata);
            return files.size();
        }
        
        
        List packs = idata.selectedPacks;
        int npacks=packs.size();
        for( int i=0; i<npacks; i++ ){
            Pack pack = (Pack)packs.get(i);
            String id = pack.id;
            ObjectInputStream objIn = new ObjectInputStream(getPackAsStream(id));
            // Only the header object and file count are read; the records are not needed for
            // counting.
            objIn.readObject();
            installFiles += objIn.readInt();
            objIn.close();
        }
        
        }catch(Exception e){
            Log.writelog(e.getMessage());
            Housekeeper.getInstance().shutDown(-1);
        }
        return zipSize+installFiles+uninstallFileNumberforModify;
    }
    
    /**
     * Extracts Jre.zip beside the program into the install path, skipping entries whose canonical
     * path leaves it. Directories are created, existing files are never overwritten, and errors
     * are reported and logged without exiting.
     */
    private void unzipJreToInstallPath(){
        File jreSrc = new File(DisposeData.getCurrentPath(), "Jre.zip");
        if(!jreSrc.exists())
            return;
        File jreDst=new File(idata.getInstallPath());
        try{
            ZipFile zippy = new ZipFile(jreSrc);
            Enumeration all = zippy.entries();
            while(all.hasMoreElements()) {
                // The quit dialog gets no file list here; it is told the JRE is being extracted.
                if(cancelWhenInstalling)
                        parent.showQuitDialog(null,"delJre");
                cancelWhenInstalling=false;
                ZipEntry entry = (ZipEntry)all.nextElement();
                String zipName=entry.getName();

                if(!isInsideDir(jreDst, new File(jreDst, zipName))){
                    Log.writelog("Skipping zip entry outside install path: " + zipName);
                    continue;
                }

                if(zipName.endsWith("/")){//folder 
                    File dir = new File(jreDst, zipName);
                    dir.mkdirs();
                    handler.progress(zipName,"Jre");
                }else{//is a file
                    InputStream in = zippy.getInputStream(entry);
                    File outFile=new File(jreDst, zipName);
                    if(!outFile.exists()){
                        FileOutputStream out = new FileOutputStream(outFile);
                        IoHelper.copyFile(in,out);
                    }
                    handler.progress(zipName,"Jre");
                }
            }
            zippy.close();
        }catch(Exception e1){
            handler.emitError("An error occured", e1.toString());
            Log.writelog(e1);
        }
           
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator is
     * appended so a base of /opt/app does not accept /opt/application/x, while /opt/app itself and
     * /opt/app/bin both pass.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath))
            return true;
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
}
