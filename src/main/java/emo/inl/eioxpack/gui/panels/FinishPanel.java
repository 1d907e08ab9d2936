/*
 * Final panel: it reports the result and runs the finishing work on a background thread.
 * panelActivate turns Quit into a "done" button and shows success or failure text based on
 * idata.installSuccess. In delete mode, the worker undoes the configuration and removes leftover
 * files while the caller polls until it ends. Otherwise, a buttonless dialog stays up while the
 * worker runs the PreFinishConfig steps, then disposes the dialog and re-enables Quit. Pressing
 * Quit may remove an old Jre folder and then shuts down through Housekeeper.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.DelEioOtherFile;
import common.appsole.PreFinishConfig;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.ui.DialogFactory;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.IoHelper;
import common.util.Log;
import common.util.VariableSubstitutor;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 
 * 此面板用于显示解包结束信息 这是最后一个面板，中间显示一个结束的标签 右侧的导航按钮功能为：退出。
 */
public class FinishPanel extends EioxPanel
{

    /**
     * Set by each constructor call, so it refers to the most recently built panel.
     */
    public static FinishPanel instance;

    private JPanel centerPanel;
    /**
     * 替换变量
     */
    private VariableSubstitutor vs;
    /**
     * Kept as a field so panelActivate can add the success text on top of the image.
     */
    private JLabel backgroundLabel;

    /**
     * Kept from the constructor so panelActivate can load the warning icon.
     */
    private ResourceManager rm;
    private  ImageIcon warnImg;

    /**
     * Static so the worker's invokeLater Runnable can reach the dialog to dispose it.
     */
    private static DialogFactory dialog;

    /** The constructor. */
    public FinishPanel(DisposerFrame parent, GUIDisposeData idata)
    {

        // 调用父类的属性
        super(parent, idata);

        instance = this;
        setLayout(null);

        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

        // 初始化UI
        // load/create the background image
        ImageIcon backgroundImage = null;
        try
        {
            rm = ResourceManager.getInstance();
            try
            {
                backgroundImage = rm
                        .getImageIconResource("Installer.image.0.png");
            }
            catch (Exception e)
            {
                backgroundImage = rm.getImageIconResource("Installer.image.0");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent
                .getInsPanelHeight());
        add(backgroundLabel);
        centerPanel = new JPanel();
        centerPanel.setOpaque(false);
        centerPanel.setBounds(200, 180, 400, 60);
        backgroundLabel.add(centerPanel);
    }

    /**
     * Always true, so leaving this panel is never blocked.
     */
    public boolean isValidated()
    {
        return true;
    }

    @Override
    public void panelActivate()
    {
        /*
         * 修改退出按钮的标签为"完成"，并通过标志禁止关闭
         */
        idata.bCanClose = false;
        // From here on, the quit button carries the localized "done" text.
        parent.setQuitButtonText(parent.langpack.getString("FinishPanel.done"));

        // The success text depends on whether this was a new install or a modify run; on failure,
        // a fail label with the information icon is added to centerPanel instead.
        if(idata.installSuccess)
        {

            String successText;
            if(idata.isNewInstallMode()==true)
                successText = parent.langpack
                        .getString("FinishPanel.installSuccess");
            else
                successText = parent.langpack
                        .getString("FinishPanel.ModifySuccess");

            // The read-only, transparent, word-wrapping area is placed straight on the background
            // at (280, 180) rather than in centerPanel.
            JTextArea successArea = TextAreaFactory.create(successText);
            successArea.setLineWrap(true);
            successArea.setFocusable(false);
            successArea.setEditable(false);
            successArea.setWrapStyleWord(true);
            successArea.setOpaque(false);
            successArea.setBounds(280, 180, 300, 60);
            parent.getQuitButton().setFocusable(true);

            backgroundLabel.add(successArea);
        }
        else
            centerPanel.add(LabelFactory.create(parent.langpack
                    .getString("FinishPanel.fail"), parent.icons
                    .getImageIcon("information"), SwingConstants.TRAILING));

        // Uninstall path: the cleanup runs on a worker thread, and this method waits for it.
        if(SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_DELETE)
        {
            Thread th = new Thread()
            {

                public void run()
                {
                    // The configuration is undone before any files are removed.
                    PreFinishConfig pfc = new PreFinishConfig(idata);
                    pfc.undoPreFinishConfig();

                    // 删除文件
                    DelEioOtherFile.delFile(idata);

                    // 当卸载完成后，应该删除空的目录
                    try
                    {
                        // Emptied folders are removed starting from the install path; a failure is
                        // only printed, and the log line is still written.
                        IoHelper.cleanupEmptyDirs(
                                new File(idata.getInstallPath()), null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // writelog
                    Log.writelog("Uninstallation has completed successfully.");
                }
            };

            // The loop below holds the calling thread, checking every 500 ms until the worker
            // ends; an interrupt is logged and the wait goes on.
            th.start();

            // 阻塞不让操作
            while (th.isAlive())
                try
                {
                    // 阻塞时间为500
                    Thread.sleep(500);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                    // writelog
                    Log.writelog(e1);
                }
        }
        else
        {
            // Quit stays disabled until the worker re-enables it when the post-install steps are
            // done.
            parent.getQuitButton().setEnabled(false);
            
            try
            {
                // If loading fails, warnImg keeps its old value, which is null on first use.
                warnImg = rm.getImageIconResource("warning.png");
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }

            // The dialog has no buttons, so the user cannot close it; only the worker's dispose
            // call ends it.
            dialog = new DialogFactory(this, parent.langpack.getString("installer.warning"), parent.langpack
                    .getString("FinishPanel.configure"), DialogFactory.INFORMATION_MESSAGE,
                    DialogFactory.NO_BUTTON_OPTION, warnImg,parent.langpack);

            // Outside repair and modify, the checkbox choices are copied only for EIOFFICE or
            // EIOPERSON, and the previous panel is cast to OptionPanel; other app types leave the
            // flags unchanged. Repair and modify set all three flags to true.
            if(SharedAttr.disposeMode != SharedAttr.DISPOSE_MODE_REPAIR
                    && SharedAttr.disposeMode != SharedAttr.DISPOSE_MODE_MODIFY)
            {

                // 保存选项面板中的选择
                OptionPanel newOP;
                int appType = idata.localInfo.getAppType();

                if(appType == SharedAttr.EIOFFICE || appType == SharedAttr.EIOPERSON)
                {
                    newOP = (OptionPanel) idata.getPrePanel();
                    idata.msCheckSelected = newOP.getMsCheckbox()
                            .isSelected();
                    idata.rtfCheckSelected = newOP.getRtfCheckbox()
                            .isSelected();
                    idata.shortcutsCheckSelected = newOP
                            .getShortcutsCheckbox().isSelected();
                }
            }
            else
            {
                idata.msCheckSelected = true;
                idata.rtfCheckSelected = true;
                idata.shortcutsCheckSelected = true;
            }

            Thread th = new Thread()
            {

                public void run()
                {
                    // Runs the post-install steps in a fixed order: configure, add new-install
                    // extras, then run the script.
                    PreFinishConfig pfc = new PreFinishConfig(idata);
                    int appType = idata.localInfo.getAppType();
                    // Non-reader apps get the full pre-finish config; EIOREADER only gets its file
                    // permissions changed, followed by a 2-second pause.
                    if(appType != SharedAttr.EIOREADER)
                    {
                        pfc.doPreFinishConfig();
                    }
                    else
                    {
                        pfc.changeFilePermissions();
                        try
                        {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                            // writelog
                            Log.writelog(e1);
                        }
                    }

                    /*
                     * 如果是新安装，需要进行额外的动作*
                     * installinfo/propertyinfo/eniinfo/copyNative/copyScriptToGUID/
                     * copyPicToInstallPath/delCDKeyFile/
                     */
                    if(idata.isNewInstallMode()==true)
                    {
                        pfc.installinfo(idata);
                        pfc.propertyInfo(idata);
                        // eniInfo is skipped only when the app version equals "1.24" exactly.
                        if(!idata.info.getAppVersion().equals("1.24"))
                            pfc.eniInfo(idata);

                        pfc.copyNativeFiles();
                        pfc.copyScriptToGUID();
                        pfc.copyPicToInstallPath();
                        pfc.delCDKeyFile();
                    }

                    // As with the full config, the script is run only for non-reader app types.
                    if(appType != SharedAttr.EIOREADER)
                        pfc.executeScript();

                    // end the dialog on the event thread, once setVisible has shown it
                    SwingUtilities.invokeLater(new Runnable()
                    {

                        public void run()
                        {
                            dialog.dispose();
                        }
                    });
                    // Quit is re-enabled right after the dialog's dispose has been queued.
                    parent.getQuitButton().setEnabled(true);
                    
                    // writelog
                    Log.writelog("Installation has completed successfully.");
                }
            };

            th.start();

            // The worker is started before the dialog is shown, so the work runs while the dialog
            // is on screen.
            dialog.setVisible(true);
            this.repaint();
        }

        // 恢复
        parent.getQuitButton().addActionListener(new ActionListener()
        {

            // A listener is added on each activation. In auto-uninstall mode with a changed path,
            // for example an old "/opt/a" and a new "/opt/b", it deletes "/opt/a/Jre" if present
            // and then shuts down with status 0.
            public void actionPerformed(ActionEvent e)
            {
                /*
                 * 关闭时，若旧版本安装路径不同，删除其Jre目录
                 */
                if(idata.isAutoUninstallMode() && !idata.localInfo.getInstalledPath().equals(
                        idata.getInstallPath()))
                {
                    File jre = new File(idata.localInfo.getInstalledPath().concat(File.separator)
                            .concat("Jre"));
                    // 存在删除
                    if(jre.exists())
                        try
                        {
                            IoHelper.deltree(jre, null);
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                            // writelog
                            Log.writelog(e1);
                        }
                }
                Housekeeper.getInstance().shutDown(0);
            }

        });
    }

    private String translatePath(String destination)
    {
        // 替换掉变量
        destination = vs.substitute(destination, null);
        // 替换掉路径
        // 根据当前环境
        return destination.replace('/', File.separatorChar);
    }

}
