/*
 * Login window with a user and password bar, plus connect and start buttons, above a vertical
 * split of an account table and a tradable-group table. Button and close actions are passed to
 * LoginHelper: connect saves the upper-cased password into LoginData and calls connected, start
 * calls started, and closing the window calls loginUIClosed. The expected order is connect, then
 * updateData with the groups, which enables start; badConnectAttempt re-enables connect after a
 * failure. Components are created lazily by their getters. The group table's model reads
 * optionsGroupList, which updateData fills.
 */
package com.dorrovan.mmm.modules.ui;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class StartUpUI extends JFrame {
    private JSplitPane splitPane;
    private JScrollPane accountScrolPane;
    private JScrollPane optionScrolPane;
    private JPanel userPanel;
    private JTable accountTable;
    private JXTable optionTable;
    private JTextField userName;
    private JPasswordField userPassword;
    private JLabel userPasswordLabel;
    private JLabel userNameLabel;
    /**
     * Nothing in this class adds to this list, so it is empty whenever getAccountTable checks it.
     */
    private final List<Account> accountList = new ArrayList<Account>();


    /**
     * Shared by reference with the GroupsModel; updateData appends to it rather than replacing it,
     * so repeated calls accumulate rows.
     */
    private final List<TradableGroup> optionsGroupList = new ArrayList<TradableGroup>();
    private final LoginData loginData;
    private final LoginHelper loginHelper;


    /**
     * When connected is true the connect button starts disabled; the start button is disabled in
     * both cases until updateData runs.
     */
    public StartUpUI(LoginData loginData, LoginHelper loginHelper, boolean connected) throws HeadlessException {
        this.loginData = loginData;
        this.loginHelper = loginHelper;
        // Building the panels creates every component through its getter, including connectButton,
        // whose creation makes it the root pane's default button.
        add(getUserPanel(), BorderLayout.NORTH);
        add(getSplitPane(), BorderLayout.CENTER);
        // Filled from loginData; the user name field is disabled below, so only the password can
        // be changed.
        getUserPassword().setText(loginData.getPassword());
        getUserName().setText(loginData.getSivronUserName());

        //center the frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int windowWidth = 700;
        int windowHeight = 300;
        // Centres a 700 by 300 window; on a 1920 by 1080 screen, x = 960 - 350 = 610 and y = 540 -
        // 150 = 390.
        int x = screenSize.width / 2 - windowWidth / 2;
        int y = screenSize.height / 2 - windowHeight / 2;
        setBounds(x, y, windowWidth, windowHeight);
        getStartButton().setEnabled(false);
        getUserName().setEnabled(false);
        setTitle(Settings.generateModeLabel());
        // The frame's listeners run before the default close action, so loginUIClosed is called
        // before EXIT_ON_CLOSE ends the JVM.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                StartUpUI.this.loginHelper.loginUIClosed();
            }
        });

        if (connected) {
            getConnectButton().setEnabled(false);
        }
    }

    public void showME() {
        this.setVisible(true);
    }

    /**
     * The size hints are applied again on every call, not only when the pane is created.
     */
    public JScrollPane getAccountScrolPane() {
        if (accountScrolPane == null) {
            accountScrolPane = new JScrollPane(getAccountTable());
        }
        accountScrolPane.setMaximumSize(new Dimension(100, 200));
        accountScrolPane.setSize(new Dimension(100, 200));
        accountScrolPane.setPreferredSize(new Dimension(100, 200));
        return accountScrolPane;
    }

    public JTable getAccountTable() {
        if (accountTable == null) {
            accountTable = new JTable();
            // Draws the account table's first column in bold 16-point black; other columns keep
            // the default look.
            accountTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    Component cellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    String fontName = this.getFont().getName();
                    if (column == 0) {
                        this.setFont(new Font(fontName, Font.BOLD, 16));
                        this.setForeground(Color.black);
                    }
                    return cellRendererComponent;
                }
            });
            // A model is attached only if accounts exist when the table is first built; otherwise
            // the table keeps JTable's default empty model.
            if (!accountList.isEmpty()) {
                accountTable.setModel(new AccountModel(accountList));
            }
        }
        return accountTable;
    }

    public JScrollPane getOptionScrolPane() {
        if (optionScrolPane == null) {
            optionScrolPane = new JScrollPane(getOptionTable());
        }
        return optionScrolPane;
    }

    public JXTable getOptionTable() {
        if (optionTable == null) {
            // Column 0 reports Boolean, so JXTable shows the always-true Active column as a
            // checkbox; other columns use MyCellRenderer, which is registered for Object.class.
            optionTable = new JXTable() {
                @Override
                public Class getColumnClass(int col) {
                    if (col == 0) {
                        return Boolean.class;
                    }
                    return Object.class;
                }
            };
            optionTable.setDefaultRenderer(Object.class, new MyCellRenderer());
            optionTable.setModel(new GroupsModel(optionsGroupList));
        }
        return optionTable;
    }

    public JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            // A 50-pixel divider gives the account table a narrow strip above the groups table.
            splitPane.setDividerLocation(50);
            splitPane.setPreferredSize(new Dimension(600, 300));
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setTopComponent(getAccountScrolPane());
            splitPane.setBottomComponent(getOptionScrolPane());
        }
        return splitPane;
    }

    public JPanel getUserPanel() {
        if (userPanel == null) {
            userPanel = new JPanel();
            userPanel.add(getUserNameLabel());
            userPanel.add(getUserName());
            userPanel.add(getUserPasswordLabel());
            userPanel.add(getUserPassword());
            userPanel.add(getStartButton());
            userPanel.add(getConnectButton());
        }
        return userPanel;
    }


    public JTextField getUserName() {
        if (userName == null) {
            userName = new JTextField();

            userName.setPreferredSize(new Dimension(100, 20));
            userName.setMaximumSize(new Dimension(100, 20));
        }
        return userName;
    }

    public JPasswordField getUserPassword() {
        if (userPassword == null) {
            userPassword = new JPasswordField();
            userPassword.setPreferredSize(new Dimension(100, 20));
            userPassword.setMaximumSize(new Dimension(100, 20));
        }
        return userPassword;
    }

    private JButton startButton;
    private JButton connectButton;


    public JButton getStartButton() {
        if (startButton == null) {
            startButton = new JButton("start");
            startButton.setMnemonic('s');
            startButton.setPreferredSize(new Dimension(100, 20));
            startButton.setMaximumSize(new Dimension(100, 20));
            startButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StartUpUI.this.loginHelper.started();
                }
            });
        }
        return startButton;
    }

    public JButton getConnectButton() {
        if (connectButton == null) {
            connectButton = new JButton("connect");
            connectButton.setMnemonic('c');
            connectButton.setPreferredSize(new Dimension(100, 20));
            connectButton.setMaximumSize(new Dimension(100, 20));
            // Captured so the dialog opened inside the listener is parented to this frame.
            final Component component = this;
            connectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Passwords shorter than 6 characters get an information dialog, and nothing
                    // is stored or sent.
                    if (getUserPassword().getPassword() == null || getUserPassword().getPassword().length < 6) {
                        JOptionPane.showMessageDialog(component, "יש לעדכן סיסמה", "יש לעדכן סיסמה", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // Upper-cased like the default LoginData password. The button and field
                        // are then locked before the helper is notified, so the password cannot be
                        // submitted twice while connecting.
                        StartUpUI.this.loginData.setPassword(String.valueOf(userPassword.getPassword()).toUpperCase());

                        getConnectButton().setEnabled(false);
                        getUserPassword().setEnabled(false);
                        StartUpUI.this.loginHelper.connected();
                    }
                    // Runs on both paths; start is still disabled until updateData enables it.
                    startButton.requestFocus();
                }
            });
            // Enter triggers connect until updateData makes start the default button.
            getRootPane().setDefaultButton(connectButton);
        }
        return connectButton;
    }


    public JLabel getUserNameLabel() {
        if (userNameLabel == null) {
            userNameLabel = new JLabel();
            userNameLabel.setText("user name");
            userNameLabel.setPreferredSize(new Dimension(100, 20));
            userNameLabel.setMaximumSize(new Dimension(100, 20));
            userNameLabel.setSize(new Dimension(100, 20));
        }
        return userNameLabel;
    }

    public JLabel getUserPasswordLabel() {
        if (userPasswordLabel == null) {
            userPasswordLabel = new JLabel();
            userPasswordLabel.setText("password");
            userPasswordLabel.setPreferredSize(new Dimension(100, 20));
        }
        return userPasswordLabel;
    }

    /**
     * Sorts the caller's list in place, first by tradable type and then by month index when both
     * groups have month settings, and appends it to optionsGroupList. For example, two groups of
     * the same type with indices 3 and 1 end up as 1 then 3. A group without settings compares
     * equal to any other group of the same type.
     */
    public void updateData(List<TradableGroup> monthSettingsList) {
        getStartButton().setEnabled(true);
        getRootPane().setDefaultButton(startButton);
        Collections.sort(monthSettingsList, new Comparator<TradableGroup>() {
            @Override
            public int compare(TradableGroup o1, TradableGroup o2) {
                int i = o1.getTradableType().compareTo(o2.getTradableType());
                if (i != 0) {
                    return i;
                }
                OptionMonthSettings monthSettings1 = LoginHelper.getMonthSettings(o1);
                OptionMonthSettings monthSettings2 = LoginHelper.getMonthSettings(o2);
                if (monthSettings1 != null && monthSettings2 != null) {
                    return new Integer(monthSettings1.getIndex()).compareTo(monthSettings2.getIndex());
                }
                return 0;
            }
        });
        optionsGroupList.addAll(monthSettingsList);
        // Only repaints the tables; no table-model event is fired for the added rows.
        getOptionTable().repaint();
        getAccountTable().repaint();
    }

    /**
     * Called after a failed connect; re-enables the button and password field that the connect
     * action locked, so the user can retry.
     */
    public void badConnectAttempt() {
        final String title = "יש לבדוק את קובץ טרייס - סיסמה לא נכונה או בעיה בהתחברות";
        JOptionPane.showMessageDialog(this,
                title,
                title,
                JOptionPane.INFORMATION_MESSAGE);
        getConnectButton().setEnabled(true);
        getUserPassword().setEnabled(true);

    }
}
