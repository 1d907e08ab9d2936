/*
 * Shows the progress of an install, modify, repair or uninstall run, and also acts as the progress
 * handler that it passes to parent.install(this). panelActivate marks the run as busy, locks Next,
 * and prepares the pack selection for SharedAttr.disposeMode before starting the work. The handler
 * callbacks then drive the panel: startAction sets the bar's range, each progress call moves the
 * bar one step, emitError records failure, and stopAction ends the run. The validated flag stays
 * false until stopAction, so isValidated keeps the user from moving on while work is running.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.UserConfigInfo;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.ui.AbstractUIProgressHandler;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.OsVersion;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 
 * 安装信息面板
 * 
 * 此面板用于显示安装进度信息
 * 主要用于提供安装的进度效果
 */
public class DisposePanel extends EioxPanel implements AbstractUIProgressHandler
{
    private static final long serialVersionUID = 181391423918270013L;
    // UI 相关参量
    //
    /**
     * 提示标签，用于提醒用户安装进度的标签
     */
    protected JLabel tipLabel;
    /**
     * 安装路径标签，用于显示当前正在处理的文件名称
     */
    protected JLabel pathLabel;
    /**
     * 总体操作标签
     * 目前并无使用此标签
     */
    protected JLabel overallOpLabel;
    /**
     * 进度条
     */
    protected JProgressBar progressBar;
    /**
     * 此面板是否被验证合法
     * 安装结束（stopAction）后才置为true
     */
    private volatile boolean validated = false;
    /**
     * 消息内容
     */
    private String message;
    /**
     * 当前处理包名称
     */
    private String packName;

    /** The constructor. */
    public DisposePanel(DisposerFrame parent, GUIDisposeData idata)
    {

        // 调用父类的属性
        super(parent, idata);
        // A null layout means every child is placed only by its own setBounds call.
        setLayout(null);
        setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

        // 初始化UI
        // load/create the background image
        ImageIcon backgroundImage = null;
        // The resource is tried first with the ".png" name and then without the extension; if both
        // fail, or getInstance throws, the trace is printed and a null icon goes to LabelFactory.
        try
        {
            ResourceManager rm = ResourceManager.getInstance();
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
        JLabel backgroundLabel = LabelFactory.create(backgroundImage);
        backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent
                .getInsPanelHeight());
        add(backgroundLabel);
        tipLabel = LabelFactory.create(parent.langpack
                .getString("DisposePanel.tip"));
        tipLabel.setBounds(60, 170, 300, 30);
        tipLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The tip label, path label and bar are added to the background label rather than to the
        // panel, so they draw on top of the image.
        backgroundLabel.add(tipLabel);
        // 具体化留白
        // TODO: 此参量未来应该考虑到变量中
        pathLabel = LabelFactory.create(" ", SwingConstants.TRAILING);
        pathLabel.setHorizontalAlignment(SwingConstants.LEFT);
        pathLabel.setBounds(60, 200, 500, 25);
        backgroundLabel.add(pathLabel);

        // The bar starts at 0 with an empty string; its range is set only later by startAction.
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setString("");
        progressBar.setValue(0);
        progressBar.setBounds(60, 240, 500, 20);
        backgroundLabel.add(progressBar);
    }

    /**
     * Returns false until the install has finished (see stopAction), so the
     * user cannot go further during an install.
     */
    @Override
    public boolean isValidated()
    {
        return validated;
    }

    public void panelActivate()
    {
        // 改变状态
        idata.isBeingDispose = true;
        // 设置区域
        Dimension dim = parent.getPanelsContainerSize();
        // 自身的宽等于包含容器的宽的3/4
        dim.width -= dim.width / 4;
        // The width was cut to three quarters above by integer division, so 800 becomes 800 - 200
        // = 600; the height is fixed at 150, and min, max and preferred sizes are all set to it.
        dim.height = 150;

        setMinimumSize(dim);
        setMaximumSize(dim);
        setPreferredSize(dim);

        parent.lockNextButton(); // 在此过程，禁止操作

        // For a new install, only typical and minimal modes rebuild the selected packs; any other
        // mode keeps the current selection.
        if(idata.isNewInstallMode()==true)
        {
            /*
             * 根据不同的安装类型，修改selectedPack
             */
            if(SharedAttr.disposeMode == SharedAttr.NEW_INSTALL_TYPICAL_MODE || SharedAttr.disposeMode == SharedAttr.NEW_INSTALL_MINIMAL_MODE)
            {
                idata.configSelectedPacksForNewType(SharedAttr.disposeMode);
            }
        }
        else
        {
            // On Linux, if either service is running, the error dialog is shown and the process
            // exits, so parent.install is never reached.
            if(OsVersion.IS_LINUX)
            {
                // 如果EIO或者格式转换服务启动需要提示
                if(UserConfigInfo.getInstance().isEIORunning()
                        || UserConfigInfo.getInstance()
                                .isEIOFileConvertRunning())
                {
                    JOptionPane.showMessageDialog(this, parent.langpack
                            .getString("uninstaller.quit.eio.info"), parent.langpack
                            .getString("installer.warning"),
                            JOptionPane.ERROR_MESSAGE);
                    // 退出操作
                    System.exit(0);
                }
            }
            // Modify and repair reload their pack configuration; other modes, such as delete, go
            // straight on.
            if(SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_MODIFY || SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_REPAIR)
            {
                // 加载相关配置涵
                idata.configPacksForModifyType(SharedAttr.disposeMode);
            }
        }
        // 开始安装
        parent.install(this);
    }

    /**
     * 设置进度
     */
    public void progress(String msg, String pack)
    {
        // These values are kept in fields that the Runnable reads only when it runs, so a later
        // call can replace them before an earlier update reaches the screen.
        message = msg;
        packName = pack;

        // UI线程中再操作
        Runnable doProgress = new Runnable()
        {

            public void run()
            {
                // 设置进度条信息
                synchronized (progressBar)
                {
                    // Each call adds one step. With max 40 from startAction, forty calls fill the
                    // bar; the extra call from stopAction is clamped by the bar's model at its
                    // maximum.
                    progressBar.setValue(progressBar.getValue() + 1);
                    progressBar.setString(packName);
                }
                // A null msg throws here on the event thread; invokeAndWait wraps this as
                // InvocationTargetException, and the helper thread prints it.
                pathLabel.setText(message.trim());
            }
        };
        /*
         * 线程操作
         */
        class ProgressThread extends Thread
        {
            /**
             * invokeAndWait is run on a fresh thread, so the caller is not blocked, and it is
             * never called from the event thread, where it throws.
             */
            public void run()
            {
                try
                {
                    SwingUtilities.invokeAndWait(doProgress);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }
        ;
        ProgressThread pthread = new ProgressThread();
        pthread.start();
    }

    /**
     * The name is ignored; only the buttons are hidden and the bar range is set to 0..max.
     */
    public void startAction(String name, int max)
    {
        parent.hideButton();
        progressBar.setMinimum(0);
        progressBar.setMaximum(max);
    }

    @Override
    public void emitError(String title, String error)
    {
        // Clearing installSuccess makes FinishPanel show the failure text later; the modal dialog
        // holds the calling thread until it is dismissed.
        pathLabel.setText(error);
        idata.installSuccess = false;
        JOptionPane.showMessageDialog(this, error, parent.langpack
                .getString("installer.error"), JOptionPane.ERROR_MESSAGE);
    }

    public void stopAction()
    {
        parent.lockPrevButton();
        // A final progress call shows the finished text in the bar and blanks the path label.
        progress(" ", parent.langpack.getString("DisposePanel.finished"));
        progressBar.setEnabled(false);
        pathLabel.setEnabled(false);
        // The field is volatile because this may be set on a worker thread while isValidated is
        // read on the event thread.
        validated = true;
        /*
         * 如果已经前进到最后了，就不设置了
         */
        if(idata.panels.indexOf(this) != idata.panels.size() - 1)
            parent.getRootPane().setDefaultButton(parent.getNextButton());
        parent.unlockNextButton();

        // After a delete run, Quit is disabled, which leaves Next as the way forward.
        if(SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_DELETE)
        {
            parent.getQuitButton().setEnabled(false);
        }
    }

	public void nextStep(String packName, int stepno, int max) {
	}
}
