/*
 * Shows a small login window and, when the user clicks Connect or presses Enter, checks the typed
 * name and password against AcademyLoginHelper. The constructor builds the form through
 * $$$setupUI$$$ and prepares the frame. create() then makes the frame visible and wires the
 * button, so it must follow construction. On a match the code shows a timed splash screen,
 * optionally a welcome dialog gated by GlobalProperties, disposes the frame and hands the user
 * name to the AcademyLoginListener. On a mismatch it shows an error dialog and leaves the window
 * open for another try.
 */
package com.dorrovan.mmm.modules.academy;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.modules.ui.UICreationListener;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class AcademyStartUpUI implements UICreationListener {

	private static final Logger log = Logger.getLogger(AcademyStartUpUI.class);

    private JPanel mainPanel;
    private JButton connectBtn;
    private PlatformTextField<String> userNameTF;
    private JPasswordField passwordField;

    private JFrame jFrame;
	/**
	 * Receives the user name once a login succeeds; it is set once in the constructor and never
	 * replaced.
	 */
	private final AcademyLoginListener loginListener;

	public AcademyStartUpUI(AcademyLoginListener loginListener) {
		this.loginListener = loginListener;
		// Must run before anything below, since it is what creates mainPanel, userNameTF,
		// passwordField and connectBtn; the frame calls that follow would otherwise hit null
		// fields.
		$$$setupUI$$$();

        jFrame = new JFrame("Academy Login");
        jFrame.setBounds(200, 200, 200, 200);
        jFrame.setContentPane(mainPanel);
        // pack() replaces the size given by setBounds with one fitted to the panel's fixed 200x100
        // size; only the 200,200 location from setBounds stays.
        jFrame.pack();
        userNameTF.setStringFormatter();
        // Pressing Enter in the frame fires connectBtn, so a keyboard login goes through the same
        // listener that create() attaches.
        jFrame.getRootPane().setDefaultButton(connectBtn);
        // Closing this window ends the whole JVM, not just the login form.
        jFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public JFrame getJFrame() {
        return jFrame;
    }

    @Override
    public void create() {

        jFrame.setVisible(true);

        connectBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String user = userNameTF.getValue();
                String password = String.valueOf(passwordField.getPassword());
                // A login succeeds only for a known user whose stored password, with surrounding
                // whitespace trimmed, equals the typed text exactly; the typed password itself is
                // not trimmed.
                if(user != null
                    && password != null){
                    // A null result from tryToConnect is treated the same as a wrong password and
                    // ends in the error dialog.
                    AcademyLoginHelper.AcademyUser academyUser = AcademyLoginHelper.tryToConnect(user);
                    if(academyUser != null
                            && academyUser.password.trim().equals(password)){
                        // The splash appears before the modal welcome dialog, so both can be on
                        // screen together; dispose and the listener callback wait until that
                        // dialog is closed.
                        showTheMostAmazingSplashScreenEver();
                        if(GlobalProperties.getInstance().showAcademyLoginScreen()) {
                            JOptionPane.showMessageDialog(jFrame, "Welcome " + academyUser.traderName + ", this is your " + academyUser.type + " account");
                        }
                        jFrame.dispose();
                        // The frame is already disposed when the listener runs, so the listener
                        // should not rely on the login window.
                        loginListener.connected(user);
                    }
                    else{
                        JOptionPane.showMessageDialog(jFrame, "User or password incorrect");
                    }
                }
            }
        });
    }

    /**
     * Opens a borderless, fixed-size splash frame centred on the screen and hides it about six
     * seconds later.
     */
    private void showTheMostAmazingSplashScreenEver() {
        SplashScreenUI splash = new SplashScreenUI();
        final JFrame splashFrame = new JFrame("SplashScreenUI");
        splashFrame.setUndecorated(true);
        splashFrame.setContentPane(splash.getMain());
        splashFrame.pack();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centring example: a 1920x1080 screen and a 400x300 splash give x = (1920 - 400) / 2 =
        // 760 and y = (1080 - 300) / 2 = 390.
        int x = (screenSize.width - splashFrame.getWidth()) / 2;
        int y = (screenSize.height - splashFrame.getHeight()) / 2;
        splashFrame.setLocation(x, y);
        splashFrame.setResizable(false);
        splashFrame.setVisible(true);
        // Delay 0 asks the timer to run the task at once. The six-second wait is the sleep inside
        // onTimer, which holds the thread running the task for that whole time.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException ignored) {}
                splashFrame.setVisible(false);
            }
        },0);
    }

    /**
     * Builds the form components and their layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel panel1 = new JPanel();
        mainPanel = panel1;
        // The grid has four rows by three columns with 5-pixel margins and gaps. Row 0 holds the
        // user label, text field and a horizontal spacer; row 1 holds the password label and
        // field; row 2 holds the Connect button; row 3 holds a vertical spacer that takes spare
        // height.
        panel1.setLayout(new GridLayoutManager(4, 3, new Insets(5, 5, 5, 5), 5, 5, false, false));
        // Pinning minimum, preferred and maximum at 200x100 is what fixes the size pack() gives
        // the frame in the constructor.
        panel1.setMaximumSize(new Dimension(200, 100));
        panel1.setMinimumSize(new Dimension(200, 100));
        panel1.setPreferredSize(new Dimension(200, 100));
        panel1.setVerifyInputWhenFocusTarget(false);
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 2, 1, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("User Name");
        label1.setForeground(new Color(-16777216));
        Font label1Font = label1.getFont();
        label1.setFont(new Font(label1Font.getName(), Font.BOLD, label1Font.getSize()));
        label1.setHorizontalAlignment(0);
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        PlatformTextField<String> platformTextField1 = new PlatformTextField();
        userNameTF = platformTextField1;
        Font platformTextField1Font = platformTextField1.getFont();
        // The user name field switches to 10-point Arial but keeps its own font style.
        platformTextField1.setFont(new Font("Arial", platformTextField1Font.getStyle(), 10));
        platformTextField1.setEditable(true);
        // The text field and the password field are both held to 100x20 in column 1, so their
        // edges line up.
        panel1.add(platformTextField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 20), new Dimension(100, 20)));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Password");
        label2.setForeground(new Color(-16777216));
        Font label2Font = label2.getFont();
        label2.setFont(new Font(label2Font.getName(), Font.BOLD, label2Font.getSize()));
        label2.setHorizontalAlignment(0);
        panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JPasswordField jPasswordField1 = new JPasswordField();
        passwordField = jPasswordField1;
        panel1.add(jPasswordField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 20), new Dimension(100, 20), new Dimension(100, 20)));
        JButton jButton1 = new JButton();
        connectBtn = jButton1;
        jButton1.setMargin(new Insets(3, 3, 3, 3));
        jButton1.setText("Connect");
        jButton1.setLabel("Connect");
        jButton1.setActionCommand("close");
        // A width of -1 leaves the button's width to its content while its height is fixed at 20.
        panel1.add(jButton1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getMainPanel().
        return mainPanel;
    }
}
