/*
 * Runs the admin client's main window, from building its form to rebuilding the menu bar around
 * each login. The constructor builds the form with jbInit, then a background thread waits for the
 * frame to show and queues login on the event thread. Login opens a dialog and, on success,
 * fetches menu entries from the server, builds menus from them, applies permissions and re-adds
 * the fixed system menus. The look-and-feel index and language code are read from and written back
 * to the Global.FILE_CONFIG hashtable. Server-built items route to actionPerformed, which logs the
 * access and opens a window named after the item, while onExpire logs in again and resends the
 * expired request.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.dictionary.Dictionary;
import com.meldevel.dictionary.ErrorDictionary;
import com.meldevel.swing.BuildHelper;
import com.meldevel.swing.JXFrame;
import com.meldevel.swing.JXMenuItem;
import com.meldevel.swing.LanguageChangeListener;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.Skin;
import com.meldevel.swing.WindowManager;
import com.meldevel.transport.ExpireListener;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.Transmitter;
import com.meldevel.util.AppException;
import com.meldevel.util.FileUtil;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;
import com.meldevel.util.UrlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.PermissionUpdatable;
import meldevel.express.client.ExpressWindowUtil;

// Main application frame
public class FormMain extends JXFrame implements ExpireListener, LanguageChangeListener, ActionListener, PermissionUpdatable, AboutListener {
	/**
	 * Resolves to config.txt in the user's home directory; with no user.home property the prefix
	 * is empty, giving "/config.txt".
	 */
	public static final String FILE_CONFIG = System.getProperty("user.home", "") + "/" + "config.txt";

	/**
	 * Builds the form from this frame; its formData hands out the named controls such as
	 * "MainMenu", "System" and "Login" used throughout.
	 */
	private BuildHelper helper = new BuildHelper(this);
	/**
	 * Holds one radio item per look-and-feel, in the same order as marrLaf, so an item's index
	 * here is the look-and-feel index.
	 */
	private Vector mvtLAFItem = new Vector();
	/**
	 * Parallel to mvtLanguage: the item at index i selects the language code at index i.
	 */
	private Vector mvtLanguageItem = new Vector();
	private Vector mvtLanguage = new Vector();
	/**
	 * Installed look-and-feels, filled in jbInit; the index into this array is what gets saved
	 * under "LAF".
	 */
	private UIManager.LookAndFeelInfo[] marrLaf = null;
	/**
	 * Toggles the Vietnamese keyboard; updateKeyboardUI sets its text from "SwitchV" or "SwitchE".
	 */
	private JMenuItem mnuSwichLanguage;

	public FormMain(String[] args) {
		// Applied before jbInit builds any component.
		FontUIResource fui = new FontUIResource(Skin.FONT_COMMON);
		Skin.setUIFont(fui);

		AppClient.reset(this);

		try {
			jbInit();
			// Wait until the frame is shown, then ask for login
			new Thread() {
				@Override
				public void run() {
					// Polls once a second; an interrupt is swallowed and the loop simply keeps
					// waiting.
					while (!FormMain.this.isShowing()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
					// Login opens dialogs and rebuilds menus, so it is handed to the event thread
					// instead of running on this thread.
					SwingUtilities.invokeLater(FormMain.this::login);
				}
			}.start();

		} catch (Exception e) {
			// If jbInit throws, the error is shown and the login thread is never started.
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	public String getKey() {
		// Same-package AppletMain, e.g. "meldevel.admin.client.form.AppletMain" becomes
		// "meldevel/admin/client/form/AppletMain".
		return StringUtil.replaceAll(AppletMain.class.getName(), ".", "/");
	}

	public BuildHelper getContainerHelper() {
		return helper;
	}

	/**
	 * Paints only the centered icon and the version text; paint is overridden without calling
	 * super, so the label's own text and border are not drawn.
	 */
	private JLabel lblBackground = new JLabel() {

		public void paint(Graphics g) {

			//background image============================================
			Graphics2D g2 = (Graphics2D) g;

			Icon icn = getIcon();
			if (icn != null && icn instanceof ImageIcon) {
				// Centers the image, e.g. an 800x600 label and a 400x300 image draw at (200, 150);
				// an image larger than the label gets negative offsets and is cropped evenly on
				// both sides.
				g2.drawImage(((ImageIcon) icn).getImage(), (getWidth() - icn.getIconWidth()) / 2, (getHeight() - icn.getIconHeight()) / 2, this);
			}

			paintBackgroundText(g);
		}
	};

	protected void paintBackgroundText(Graphics g) {
		int x = 20;
		int y = lblBackground.getHeight() - 40;
		String strBackgroundColor = helper.getConfig().getString("BackgroundColor");
		//Show version and copyright===============================
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// The text color fades from yellow at x=20 to orange at x=420.
		g2.setPaint(new GradientPaint(x, y, Color.yellow, x + 400, y, Color.orange));
		g.setFont(Skin.FONT_TEXTBOX.deriveFont(Font.BOLD, 14f));
		g.drawString("Version " + Global.APP_VERSION, x, y);
		String[] ss = StringUtil.nvl(AppClient.COPY_RIGHT, "").split("\r");
		int i = 1;
		for (String s : ss) {
			g.drawString(s, x, y + 20 * i++);
		}

		// Background color is configured as "r,g,b"
		String c1 = strBackgroundColor.substring(0, strBackgroundColor.indexOf(","));
		// For "240,240,255" this gives c1 "240", c2 "240", c3 "255"; the value needs exactly two
		// commas and plain integers, or the substring or parse call throws out of paint.
		String c2 = strBackgroundColor.substring(strBackgroundColor.indexOf(",") + 1, strBackgroundColor.lastIndexOf(","));
		String c3 = strBackgroundColor.substring(strBackgroundColor.lastIndexOf(",") + 1, strBackgroundColor.length());

		getContentPane().setBackground(new Color(Integer.parseInt(c1), Integer.parseInt(c2), Integer.parseInt(c3)));
	}

	public JLabel getBackgroundLabel() {
		return lblBackground;
	}

	public void loadBaseDictionary() {
		try {
			// A read failure is only printed, leaving the base dictionary as it was.
			Dictionary baseDic = new Dictionary("resource/meldevel/admin/client/form/BaseDictionary.txt");
			Dictionary.setBaseDictionary(baseDic);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	public void jbInit() throws Exception {
		// Order matters below: the keyboard item must exist before changeDictionary, and buildForm
		// must run before any named control is fetched.
		Hashtable prt = null;

		try {
			// A missing or unreadable config file yields an empty table, so every setting falls
			// back to its default.
			prt = Global.loadHashtable(Global.FILE_CONFIG);
		} catch (Exception e) {
			prt = new Hashtable();
		}
		// Created this early because changeDictionary, called before the menus exist, reaches
		// updateKeyboardUI, which sets this item's text.
		mnuSwichLanguage = new JMenuItem();
		Skin.safeInstallDefaultLaf();
		marrLaf = UIManager.getInstalledLookAndFeels();
		int iLAFIndex = 0;
		try {
			// A missing "LAF" entry means index 0, and an index past the end is clamped to the
			// last look-and-feel; a non-numeric value is printed and index 0 is kept.
			iLAFIndex = Integer.parseInt(StringUtil.nvl(prt.get("LAF"), "0"));
			if (iLAFIndex >= marrLaf.length) {
				iLAFIndex = marrLaf.length - 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before buildForm so the controls it creates are built under this look-and-feel.
		UIManager.setLookAndFeel(marrLaf[iLAFIndex].getClassName());
		WindowManager.updateLookAndField();
		loadBaseDictionary();
		String strLanguage = StringUtil.nvl(prt.get("Language"), "");

		// An empty saved language defaults to "VN"; at this point updateLanguage finds no
		// "MainMenu" or "Status" control yet and skips those parts.
		changeDictionary(strLanguage.equals("") ? "VN" : strLanguage);
		Skin.LANGUAGE_CHANGE_LISTENER = this;
		ExpressWindowUtil.initExpress(AppClient.transmitter);
		// Every getControl call from here on depends on the form being built.
		helper.buildForm();
		Global.APP_NAME = helper.getDictionary().getString("AppName");
		// The "Tools" menu receives the look-and-feel items, then the language items, then the
		// keyboard switch, each group split by a separator.
		JMenu mnuUI = (JMenu) helper.formData.getControl("Tools");
		ButtonGroup grpLAF = new ButtonGroup();

		ActionListener lsnLAF = new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Works because items were added in marrLaf order, so the item's position equals
				// the look-and-feel index.
				int iIndex = mvtLAFItem.indexOf(evt.getSource());
				if (iIndex >= 0) {
					changeLAF(iIndex);
				}
			}

		};

		for (int iIndex = 0; iIndex < marrLaf.length; iIndex++) {
			JMenuItem mnu = new JRadioButtonMenuItem(marrLaf[iIndex].getName());
			mnu.addActionListener(lsnLAF);
			mvtLAFItem.addElement(mnu);
			grpLAF.add(mnu);
			mnuUI.add((JMenuItem) mvtLAFItem.elementAt(iIndex));
		}
		((JMenuItem) mvtLAFItem.elementAt(iLAFIndex)).setSelected(true);
		ButtonGroup grpLanguage = new ButtonGroup();
		ActionListener lsnLanguage = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int iIndex = mvtLanguageItem.indexOf(e.getSource());
				if (iIndex >= 0) {
					changeDictionary((String) mvtLanguage.elementAt(iIndex));
				}
			}
		};
		String[] supportedLanguages = DefaultDictionary.getSupportedLanguage();
		mnuUI.addSeparator();
		for (int iIndex = 0; iIndex < supportedLanguages.length; iIndex++) {

			// Each supported code becomes a radio item labeled with that dictionary's own language
			// name.
			JMenuItem mnu = new JRadioButtonMenuItem(DefaultDictionary.getDictionary(supportedLanguages[iIndex]).getLanguage());

			// The current language is selected here because changeDictionary ran before these
			// items existed and found nothing to select.
			if (supportedLanguages[iIndex].equals(DefaultDictionary.getCurrentLanguage())) {
				mnu.setSelected(true);
			}
			mnu.addActionListener(lsnLanguage);
			mvtLanguage.addElement(supportedLanguages[iIndex]);
			mvtLanguageItem.addElement(mnu);
			grpLanguage.add(mnu);
			mnuUI.add((JMenuItem) mvtLanguageItem.elementAt(iIndex));
		}
		mnuUI.addSeparator();
		mnuUI.add(mnuSwichLanguage);
		ActionListener acSwitch = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switchKeyboard();
			}
		};
		mnuSwichLanguage.addActionListener(acSwitch);
		// Refreshed now that the "Status" and "Login" controls exist.
		updateLoginStatus();
		updateKeyboardUI();
		Skin.applySkin(mnuUI);
		// Read after buildForm; paintBackgroundText draws both values.
		AppClient.COPY_RIGHT = helper.getConfig().getString("Copyright");
		Global.APP_VERSION = helper.getConfig().getString("Version");
		String strFileName = helper.getConfig().getString("BackgroundFile");
		// An empty "BackgroundFile" means no image; a load failure is printed and the label keeps
		// no icon.
		if (!strFileName.equals("")) {
			ImageIcon imgBackGround = null;
			try {
				imgBackGround = new ImageIcon(FileUtil.getResource(strFileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (imgBackGround != null) {
				lblBackground.setIcon(imgBackGround);
			}
		}
		((AbstractButton) helper.formData.getControl("Login")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The same control acts as Logout when logged in; declining the confirmation keeps
				// the session, and when logged out it goes straight to a new login.
				if (AppClient.getLoginStatus()) {
					if (MessageBox.showConfirmDialog(FormMain.this, helper.getDictionary().getString("Confirm.Exit"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}
					logout();
				}
				{
					// Permissions and all other windows are cleared before the new login so
					// nothing from the old session stays open.
					AppClient.clearPermissionInfo();
					WindowManager.closeAll();
					WindowManager.centeredWindow(FormMain.this);
					FormMain.this.invalidate();
					login();
				}
			}
		});
		((AbstractButton) helper.formData.getControl("ChangePassword")).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					DialogChangePassword frm = new DialogChangePassword(FormMain.this);
					WindowManager.centeredWindow(frm);
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.showMessageDialog(JOptionPane.getFrameForComponent(FormMain.this), ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		((AbstractButton) helper.formData.getControl("Exit")).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClosing();
			}
		});
		((AbstractButton) helper.formData.getControl("HelpContent")).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help address comes from the "Link.Help" session value, so it is only known
				// after login.
				UrlUtil.openURL(this, AppClient.getSessionValue("Link.Help"));
			}
		});
		((AbstractButton) helper.formData.getControl("HelpAbout")).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					DialogAbout frm = new DialogAbout(FormMain.this);
					WindowManager.centeredWindow(frm);
				} catch (Exception ex) {
					ex.printStackTrace();
					MessageBox.showMessageDialog(JOptionPane.getFrameForComponent(FormMain.this), ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	public void onClosing() {
		// Logs out and closes only on a Yes answer; anything else leaves the window open.
		if (MessageBox.showConfirmDialog(JOptionPane.getFrameForComponent(this), helper.getDictionary().getString("Confirm.Exit"), Global.APP_NAME, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			logout();
			super.onClosing();
		}
	}

	public void exit() {
		super.exit();
		// Ends the whole JVM after the frame's own exit handling.
		System.exit(0);
	}

	/**
	 * Refreshes the app name, keyboard item text and every named menu under the main bar, then the
	 * login status.
	 */
	public void updateLanguage() throws Exception {
		Global.APP_NAME = helper.getDictionary().getString("AppName");
		updateKeyboardUI();
		JMenuBar mnuMain = (JMenuBar) helper.formData.getControl("MainMenu");
		if (mnuMain != null) {
			for (int iIndex = 0; iIndex < mnuMain.getComponentCount(); iIndex++) {
				Component cmp = mnuMain.getComponent(iIndex);
				if (cmp instanceof JMenuItem) {
					updateLanguage((JMenuItem) cmp, helper.getDictionary());
				}
			}
		}
		// Runs after the menu pass, so if that pass renamed the Login item by its name, the Logout
		// text set here takes over.
		updateLoginStatus();
	}

	private void updateLoginStatus() throws Exception {
		// Returns early while the form is not built yet, as during the first changeDictionary
		// call.
		if (helper.formData.getControl("Status") == null) {
			return;
		}
		Dictionary dic = helper.getDictionary();
		if (AppClient.getLoginStatus()) {
			((JLabel) helper.formData.getControl("Status")).setText("  " + dic.getString("LoggedUser") + ": " + AppClient.getSessionValue("SessionUser"));
			((AbstractButton) helper.formData.getControl("Login")).setText(dic.getString("Logout"));
			// Only the first character of the mnemonic text is used; an empty or missing value
			// leaves the mnemonic as it was.
			String mne = StringUtil.nvl(dic.getString("Logout.Mnemonic"), "");
			if (mne.length() > 0) {
				((AbstractButton) helper.formData.getControl("Login")).setMnemonic(mne.charAt(0));
			}
			((AbstractButton) helper.formData.getControl("ChangePassword")).setEnabled(true);
		} else {
			((JLabel) helper.formData.getControl("Status")).setText("");
			((AbstractButton) helper.formData.getControl("Login")).setText(dic.getString("Login"));
			String mne = StringUtil.nvl(dic.getString("Login.Mnemonic"), "");
			if (mne.length() > 0) {
				((AbstractButton) helper.formData.getControl("Login")).setMnemonic(mne.charAt(0));
			}
			((AbstractButton) helper.formData.getControl("ChangePassword")).setEnabled(false);
		}
	}

	private void updateKeyboardUI() {
		// The item's text reflects whether the Vietnamese keyboard is on.
		if (Skin.VIETNAMESE_KEY.isEnabled()) {
			mnuSwichLanguage.setText(helper.getDictionary().getString("SwitchV"));
		} else {
			mnuSwichLanguage.setText(helper.getDictionary().getString("SwitchE"));
		}
	}

	public void changeLAF(int iLAFIndex) {
		try {
			// Clamps an out-of-range index to the last look-and-feel.
			if (iLAFIndex >= marrLaf.length) {
				iLAFIndex = marrLaf.length - 1;
			}
			UIManager.setLookAndFeel(marrLaf[iLAFIndex].getClassName());
			((JMenuItem) mvtLAFItem.elementAt(iLAFIndex)).setSelected(true);
			// Refreshes this frame's component tree; WindowManager refreshes the other windows.
			SwingUtilities.updateComponentTreeUI(this);
			WindowManager.updateLookAndField();
			try {
				// Unlike changeDictionary, an unreadable config here means the choice is not saved
				// at all; save errors are ignored.
				Hashtable prt = Global.loadHashtable(Global.FILE_CONFIG);
				prt.put("LAF", String.valueOf(iLAFIndex));
				Global.storeHashtable(prt, Global.FILE_CONFIG);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void switchKeyboard() {
		// Flips the keyboard state and relabels the switch item to match.
		if (Skin.VIETNAMESE_KEY.isEnabled()) {
			Skin.VIETNAMESE_KEY.setEnabled(false);
		} else {
			Skin.VIETNAMESE_KEY.setEnabled(true);
		}
		updateKeyboardUI();
	}

	public void changeDictionary(String strLanguage) {
		// Both the UI and error dictionaries switch together, so later messages use the new
		// language.
		DefaultDictionary.setCurrentLanguage(strLanguage);
		ErrorDictionary.setCurrentLanguage(strLanguage);
		try {
			updateLanguage();
			WindowManager.updateLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int iIndex = mvtLanguage.indexOf(strLanguage);
		// An unknown code leaves the current radio selection unchanged.
		if (iIndex >= 0) {
			JRadioButtonMenuItem mnu = (JRadioButtonMenuItem) mvtLanguageItem.elementAt(iIndex);
			mnu.setSelected(true);
		}
		Hashtable prt = null;
		try {
			prt = Global.loadHashtable(Global.FILE_CONFIG);
		} catch (Exception e) {
			// An unreadable config is replaced by a new table, so the file is rewritten holding
			// only "Language"; save errors are ignored.
			prt = new Hashtable();
		}
		prt.put("Language", strLanguage);
		try {
			Global.storeHashtable(prt, Global.FILE_CONFIG);
		} catch (Exception ex) {
		}
	}

	public void updateLanguage(JMenuItem mnu, Dictionary dic) {
		// JMenu.getItem returns null for separators, so recursion reaches here with null.
		if (mnu == null) {
			return;
		}
		String strMenuName = mnu.getName();
		if (strMenuName != null && !strMenuName.equals("")) {
			// Texts and mnemonics are keyed by the component's name, e.g. name "Exit" with key
			// "Exit.Mnemonic".
			mnu.setText(dic.getString(strMenuName));
			String str = dic.getString(strMenuName + ".Mnemonic");
			if (str != null && str.length() > 0) {
				mnu.setMnemonic(str.charAt(0));
			}
			// An empty translation falls back to showing the name itself.
			if (mnu.getText().equals("")) {
				mnu.setText(strMenuName);
			}
		}
		if (mnu instanceof JMenu) {
			for (int iIndex = 0; iIndex < ((JMenu) mnu).getItemCount(); iIndex++) {
				JMenuItem mnuChild = ((JMenu) mnu).getItem(iIndex);
				updateLanguage(mnuChild, dic);
			}
		}
	}

	/**
	 * Handles clicks on menu items wired by loadMenu; the item's name is the module to log and
	 * open.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof AbstractButton) {
			String strMenuName = ((AbstractButton) evt.getSource()).getName();
			if (strMenuName != null && !strMenuName.equals("")) {
				try {
					Packet request = TransportFactory.createPacket();
					request.setString("strModule", strMenuName);

					// Records the module access on the server before the window is opened.
					AppClient.sendRequest("AccessLogViewerBean", "logModuleAccess", request);
				} catch (Exception ex) {
					MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
					// MELDEVEL-00025 is the error onExpire throws when re-login fails, so the
					// window is not opened then; other logging failures are shown and the window
					// still opens.
					if (String.valueOf(ex.getMessage()).startsWith("MELDEVEL-00025")) {
						return;
					}
				}
				Window wnd = null;
				try {
					wnd = ExpressWindowUtil.createWindow(strMenuName);
					WindowManager.centeredWindow(wnd);
				} catch (Throwable e) {
					Throwable e1 = e;
					// Unwraps reflective failures so the dialog shows the real cause.
					if (e1 instanceof InvocationTargetException) {
						e1 = ((InvocationTargetException) e1).getCause();
					}
					e1.printStackTrace();
					MessageBox.showMessageDialog(JOptionPane.getFrameForComponent(this), e1, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
					// A window created before the failure is disposed so it does not linger half
					// set up.
					if (wnd != null) {
						wnd.dispose();
					}
				}
			}

		}
	}

	public void clearMenu() {

		// Leaves the bar holding only an emptied "System" menu.
		helper.formData.getControl("MainMenu").removeAll();

		helper.formData.getControl("System").removeAll();
		helper.formData.getControl("MainMenu").add((Component) helper.formData.getControl("System"));
	}

	public void addDefaultMenu() {
		JMenuBar mnuMain = (JMenuBar) helper.formData.getControl("MainMenu");
		JMenu mnuSystem = (JMenu) helper.formData.getControl("System");
		// Login and ChangePassword are inserted at the top of "System", and Exit goes after any
		// entries loaded from the server.
		mnuSystem.add(helper.formData.getControl("Login"), 0);
		mnuSystem.add(helper.formData.getControl("ChangePassword"), 1);
		mnuSystem.addSeparator();
		mnuSystem.add((Component) helper.formData.getControl("Exit"));
		// Tools, Help and Status are appended after any server-built menus, so they sit at the
		// right end of the bar.
		mnuMain.add((Component) helper.formData.getControl("Tools"));
		mnuMain.add((Component) helper.formData.getControl("Help"));
		mnuMain.add((Component) helper.formData.getControl("Status"));

	}

	public void resetMenu() {
		// Restores the fixed menus only, as used before each login.
		clearMenu();
		addDefaultMenu();
	}

	public void logout() {
		// Sends the logout request only while logged in; any failure is ignored, and the local
		// login flag is not changed here.
		if (AppClient.getLoginStatus()) {
			try {
				AppClient.sendRequest("PermissionBean", "logout", TransportFactory.createPacket());
			} catch (Exception ex) {
			}
		}
	}

	public void login() {
		// Starts every login from a logged-out state with only the fixed menus.
		AppClient.setLoginStatus(false);
		resetMenu();
		try {
			DialogLogin dlgLogin = new DialogLogin(this);

			// The status check that follows relies on the dialog having finished by the time
			// centeredWindow returns.
			WindowManager.centeredWindow(dlgLogin);
			if (AppClient.getLoginStatus()) {
				// Returns the nested menu entries that loadMenu reads.
				Packet response = AppClient.sendRequest("PermissionBean", "queryMenuData", TransportFactory.createPacket());
				Vector vt = (Vector) response.getReturn();
				clearMenu();
				((JMenu) helper.formData.getControl("System")).addSeparator();
				loadMenu((JMenuBar) helper.formData.getControl("MainMenu"), vt);
				// Runs before addDefaultMenu, so Tools, Help and Status are not yet on the bar
				// when states are computed.
				updateMenuState();
				addDefaultMenu();
			}
			// Gives the new menus their text, since createMenu and createMenuItem set only a name.
			updateLanguage();
			if (AppClient.getLoginStatus()) {

				((AbstractButton) helper.formData.getControl("Login")).setText(helper.getDictionary().getString("Logout"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void updateMenuState() {
		JMenuBar mnuMain = (JMenuBar) helper.formData.getControl("MainMenu");
		if (mnuMain != null) {
			// A top-level menu stays visible if any child ends enabled or it is a form control; a
			// named button is enabled by a non-empty permission or being a form control.
			int iMenuCount = mnuMain.getComponentCount();
			for (int iMenuIndex = 0; iMenuIndex < iMenuCount; iMenuIndex++) {

				Component cmp = mnuMain.getComponent(iMenuIndex);
				if (cmp instanceof JMenu) {
					cmp.setVisible(updateMenuState((JMenu) cmp) || isMenuOfSystem(cmp.getName()));
				} else if (cmp instanceof JButton) {
					String strMenuName = cmp.getName();
					if (strMenuName != null && !strMenuName.equals("")) {
						cmp.setEnabled(!AppClient.getPermission(strMenuName).equals("") || isMenuOfSystem(cmp.getName()));
					}
				}
			}
		}

	}

	public static JMenu createMenu(String strMenuName) {
		// The name is the key for both the dictionary text and the permission lookup.
		JMenu mnu = new JMenu();
		mnu.setName(strMenuName);
		Skin.applySkin(mnu);
		return mnu;
	}

	public static JMenuItem createMenuItem(String strMenuName) {
		JXMenuItem mnu = new JXMenuItem();
		mnu.setName(strMenuName);
		Skin.applySkin(mnu);
		return mnu;
	}

	public Component findMenu(JComponent cmpParent, String strMenuName) {
		// A JMenu keeps its items in its popup, so they are read with getMenuComponent; other
		// containers such as the menu bar use getComponent.
		if (cmpParent instanceof JMenu) {
			JMenu mnuParent = (JMenu) cmpParent;
			for (int iMenuIndex = 0; iMenuIndex < mnuParent.getMenuComponentCount(); iMenuIndex++) {

				Component cmp = mnuParent.getMenuComponent(iMenuIndex);
				if (strMenuName.equals(cmp.getName())) {
					return cmp;
				}
			}
		} else {
			for (int iMenuIndex = 0; iMenuIndex < cmpParent.getComponentCount(); iMenuIndex++) {

				Component cmp = cmpParent.getComponent(iMenuIndex);
				if (strMenuName.equals(cmp.getName())) {
					return cmp;
				}
			}
		}
		// Returns the first match by name, or null when none matches.
		return null;
	}

	// Menu entries: index 1 = name, 2 = type (G group, M item, S separator), 3 = children
	public void loadMenu(Component cmpParent, Vector vtMenu) {
		// Index 0 of each entry is not read; e.g. {x, "Reports", "G", [{y, "Daily", "M"}]} adds a
		// "Reports" menu holding a "Daily" item.
		for (int iIndex = 0; iIndex < vtMenu.size(); iIndex++) {
			Vector vtInfo = (Vector) vtMenu.elementAt(iIndex);
			String strMenuName = StringUtil.nvl(vtInfo.elementAt(1), "");
			String strMenuType = StringUtil.nvl(vtInfo.elementAt(2), "");
			Component cmp = findMenu((JComponent) cmpParent, strMenuName);
			if (strMenuType.equals("G")) {
				// An existing same-named menu is reused, so a server group named "System" merges
				// into the fixed System menu.
				if (cmp != null && cmp instanceof JMenu) {
					loadMenu((JMenu) cmp, (Vector) vtInfo.elementAt(3));
				} else {
					JMenu mnu = createMenu(strMenuName);
					((JComponent) cmpParent).add(mnu);
					loadMenu(mnu, (Vector) vtInfo.elementAt(3));
				}
			} else if (strMenuType.equals("M")) {
				// Items are only added under a JMenu; an "M" entry at the bar level is ignored,
				// and unknown types are ignored too.
				if (cmpParent instanceof JMenu) {

					JMenuItem mnu = null;
					if (cmp != null && cmp instanceof JMenuItem) {
						mnu = (JMenuItem) cmp;
					} else {
						mnu = createMenuItem(strMenuName);
						((JComponent) cmpParent).add(mnu);
					}
					// Removing before adding keeps exactly one registration when an existing item
					// is reused.
					mnu.removeActionListener(this);
					mnu.addActionListener(this);
				}
			} else if (strMenuType.equals("S")) {
				if (cmpParent instanceof JMenu) {
					((JMenu) cmpParent).addSeparator();
				}
			}
		}
	}

	public boolean updateMenuState(JMenu mnu) {
		// Returns true if any item ends up enabled, which decides the parent's visibility or
		// enabled state.
		boolean bEnable = false;
		int iMenuCount = mnu.getItemCount();
		for (int iMenuIndex = 0; iMenuIndex < iMenuCount; iMenuIndex++) {

			JMenuItem mnuTemp = mnu.getItem(iMenuIndex);
			// Separators come back as null and are skipped.
			if (mnuTemp != null) {
				if (mnuTemp instanceof JMenu) {
					mnuTemp.setEnabled(updateMenuState((JMenu) mnuTemp) || isMenuOfSystem(mnuTemp.getName()));
				} else {
					String strMenuName = mnuTemp.getName();
					if (strMenuName != null && !strMenuName.equals("")) {
						if (isMenuOfSystem(strMenuName)) {
							mnuTemp.setEnabled(true);
						} else {
							String strPermission = AppClient.getPermission(strMenuName);
							// Only visibility changes for permission-checked items, e.g. a
							// permission of "SU" shows the item and "" hides it; their enabled
							// state is left as it was.
							if (strPermission.indexOf("S") < 0) {
								mnuTemp.setVisible(false);
							} else {
								mnuTemp.setVisible(true);
							}
						}
					}
				}
				if (mnuTemp.isEnabled()) {
					bEnable = true;
				}
			}
		}
		return bEnable;
	}

	private boolean isMenuOfSystem(String strMenuName) {
		// A name counts as a system menu when the built form has a control with that name.
		if (helper.formData.getControl(strMenuName) != null) {
			return true;
		}
		return false;
	}

	public Packet onExpire(Object objSource, Packet request) throws Exception {
		// Blocks until the login dialog is done; on success the expired request is resent with its
		// original class and function.
		login();
		// Resend the request after a successful re-login
		if (objSource instanceof Transmitter && AppClient.getLoginStatus())
		{
			return ((Transmitter) objSource).sendRequest(request.getClassName(), request.getFunctionName(), request);
		} else
		{
			// This error code is the one actionPerformed checks to skip opening a window.
			throw new AppException(ErrorDictionary.getString("MELDEVEL-00025"));
		}
	}

	private JLabel lblAbout = null;

	@Override
	public void initAbout(JPanel pnlContentAbout) {
		// Built once and reused on later calls.
		if (lblAbout == null) {
			String strAbout = ("<html><b>" + "Meldevel Admin System" + "</b>"
					+ "<br>Version 1.0"
					+ "</html>");
			lblAbout = new JLabel();
			lblAbout.setVerticalTextPosition(SwingConstants.TOP);
			lblAbout.setText(strAbout);
		}
		// Fills the whole panel from its top-left cell.
		pnlContentAbout.add(lblAbout, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void initLicense(JPanel pnlContentLicense) {
	}

	public static void main(String[] args) {
		FormMain main = new FormMain(args);
		try {
			WindowManager.centeredWindow(main);
		} finally {
			// Sends the logout request once centeredWindow returns or throws, if still logged in.
			main.logout();
		}
	}
}
