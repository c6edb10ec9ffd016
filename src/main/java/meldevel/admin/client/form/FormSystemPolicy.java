/*
 * Shows and edits system-wide login and password policy settings, which it reads from and writes
 * to "SystemPolicyBean" through AppClient.sendRequest. Construction builds the controls, loads the
 * current rows with "query", and then wires listeners. Each listener flips a boolean flag, adjusts
 * the linked text field and enables Apply. Every setting has a current value and a *Org baseline;
 * the baseline is refreshed after loading and after each successful "update". isChanged compares
 * the controls against that baseline to decide whether closing asks to save. OK saves and then
 * closes, Apply saves and disables itself, and Cancel goes through the same prompt as closing.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.dictionary.ErrorDictionary;
import com.meldevel.swing.BuildHelper;
import com.meldevel.swing.JXCombo;
import com.meldevel.swing.JXText;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.VectorTable;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import meldevel.admin.client.AppClient;

public class FormSystemPolicy extends JFrame {

  /**
   * Every control is looked up by its string name through helper.formData and cast to JCheckBox,
   * JXText, JXCombo or JButton, so a control built with a different type fails with a
   * ClassCastException at runtime.
   */
  private BuildHelper helper = new BuildHelper(this);

  /**
   * Current policy values as strings, where an empty string means the setting is off; the strong
   * password value is either "1" or "".
   */
  private String mstrMaxLoginFailure  = "";
  private String mstrExpireDuration   = "";
  private String mstrMinimumLength    = "";
  private String mstrStrongPassword   = "";

  /**
   * Baseline values. modify sends a password setting only when its current string differs from
   * these, and isChanged compares the form against them.
   */
  private String mstrMaxLoginFailureOrg = "";
  private String mstrExpireDurationOrg  = "";
  private String mstrMinimumLengthOrg   = "";
  private String mstrStrongPasswordOrg  = "";

  /**
   * Two columns per row of the query result: the policy name at index 0 and its value at index 1.
   */
  private VectorTable tblPolicy = new VectorTable(2);
  /**
   * These flags track checkbox state by toggling in the handlers rather than reading isSelected,
   * so they stay correct only if every checkbox change goes through a handler.
   */
  private boolean bAccessSynchronous = false;
  private boolean bMinimumLength = false;
  private boolean bStrongPassword = false;
  private boolean bMaxLoginFailure = false;
  private boolean bExpireDuration = false;

  private boolean bMinimumLengthOrg = false;
  private boolean bMaxLoginFailureOrg = false;
  private boolean bExpireDurationOrg = false;

  /**
   * Selected ChangeInfoUser value as last loaded or saved; it acts as its own baseline in
   * isChanged.
   */
  private String mstrChangeInfoUser = "";
  /**
   * Baseline for the session limit; "0" means off, the same form modify sends when the checkbox is
   * cleared.
   */
  private String mstrAccessSynchronousOrg = "0";

  public FormSystemPolicy() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    // The form must be built before loading, because fillDetailValue writes into the controls.
    // Listeners are added only after loading, so the values set during the load do not enable
    // Apply.
    helper.buildForm();

    fillDetailValue();

    ((JCheckBox)helper.formData.getControl("AccessSynchronous")).addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The flag is toggled rather than read from the checkbox, relying on fillDetailValue
        // having left the two in agreement.
        bAccessSynchronous = !bAccessSynchronous;
        ((JXText)helper.formData.getControl("txtAccessSynchronous")).setEnabled(bAccessSynchronous);
        ((JXText)helper.formData.getControl("txtAccessSynchronous")).requestFocus();
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JXCombo)helper.formData.getControl("ChangeInfoUser")).addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent e){
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JCheckBox)helper.formData.getControl("MinimumLength")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkMinimumLength_actionPerformed(e);
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JCheckBox)helper.formData.getControl("StrongPassword")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkStrongPassword_actionPerformed(e);
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JCheckBox)helper.formData.getControl("MaxLoginFailure")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkMaxLoginFailure_actionPerformed(e);
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JCheckBox)helper.formData.getControl("ExpireDuration")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkExpireDuration_actionPerformed(e);
        ((JButton)helper.formData.getControl("Apply")).setEnabled(true);
      }
    });

    ((JButton)helper.formData.getControl("Apply")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Apply is disabled only when the save succeeded, so a failed validation or request leaves
        // it usable.
        if (btnApply_actionPerformed(e))
          ((JButton)helper.formData.getControl("Apply")).setEnabled(false);
      }
    });

    ((JButton)helper.formData.getControl("Cancel")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

    ((JButton)helper.formData.getControl("OK")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnOK_actionPerformed(e);
      }
    });
  }

  private void fillDetailValue() {
    try{
      Packet request = TransportFactory.createPacket();
      // The query is sent with an empty packet, and its return value is cast straight to a Vector
      // of rows.
      Packet response = AppClient.sendRequest("SystemPolicyBean", "query", request);
      Vector vtResult = (Vector)response.getReturn();
      tblPolicy.setData(vtResult);

      // The "clear" branches run on every row that does not match a setting, but a flag that
      // becomes true is never reset, so each setting ends up on if any row enabled it. For rows
      // [MINIMUM_PASSWORD_LENGTH=8, MAX_LOGIN_FAILURE=3], row 1 sets length 8 and clears max
      // failures, then row 2 sets max failures 3. The baseline is rewritten at the end of each
      // row, so the last pass wins; with zero rows nothing is set and the baselines stay "" and
      // "0".
      for ( int i = 0; i < tblPolicy.getRowCount(); i++ ) {
        Vector vtRow = tblPolicy.getRow(i);
        // The session limit counts as on only for a value that is neither empty nor "0".
        if (vtRow.elementAt(0).toString().equals("MAX_OPEN_SESSION_USER") && !"".equals(vtRow.elementAt(1).toString()) && !"0".equals(vtRow.elementAt(1).toString())) {
          bAccessSynchronous = true;
          ((JXText)helper.formData.getControl("txtAccessSynchronous")).setText(vtRow.elementAt(1).toString());
        }
        ((JCheckBox)helper.formData.getControl("AccessSynchronous")).setSelected(bAccessSynchronous);
        ((JXText)helper.formData.getControl("txtAccessSynchronous")).setEnabled(bAccessSynchronous);

        if (vtRow.elementAt(0).toString().equals("CHANGE_INFO_CURRENT_USER")) {
          // An empty value is shown and stored as "0".
          mstrChangeInfoUser = "".equals(vtRow.elementAt(1))?"0":vtRow.elementAt(1).toString();
          ((JXCombo)helper.formData.getControl("ChangeInfoUser")).setSelectedValue(mstrChangeInfoUser);
        }

        // Any non-empty value turns strong password on, and it is stored as "1".
        if (vtRow.elementAt(0).toString().equals("REQUIRE_STRONG_PASSWORD") && !"".equals(vtRow.elementAt(1).toString())) {
          ((JCheckBox)helper.formData.getControl("StrongPassword")).setSelected(true);
          mstrStrongPassword = "1";
          bStrongPassword = true;
          ((JCheckBox)helper.formData.getControl("MinimumLength")).setEnabled(true);
        }

        if(!bStrongPassword){
            ((JCheckBox)helper.formData.getControl("StrongPassword")).setSelected(false);
          mstrStrongPassword = "";
        }

        // A non-numeric value makes parseInt throw, and the outer catch then ends the whole load.
        // Minimum length accepts 0 (>= 0), while the other two numeric settings need a value
        // greater than 0.
        if (vtRow.elementAt(0).toString().equals("MINIMUM_PASSWORD_LENGTH") && !"".equals(vtRow.elementAt(1)) && Integer.parseInt(vtRow.elementAt(1).toString()) >= 0) {
          ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(true);
          ((JXText)helper.formData.getControl("txtMinimumLength")).setText(vtRow.elementAt(1).toString());
          mstrMinimumLength = vtRow.elementAt(1).toString().trim();
          bMinimumLength = true;
          ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(true);
        }

        if (!bMinimumLength) {
          ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(false);
          ((JXText)helper.formData.getControl("txtMinimumLength")).setText("");
          ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(false);
          mstrMinimumLength = "";
          // The minimum length checkbox is disabled only while strong password is off.
          if(!bStrongPassword)
            ((JCheckBox)helper.formData.getControl("MinimumLength")).setEnabled(false);
        }

        if (vtRow.elementAt(0).toString().equals("MAX_LOGIN_FAILURE") && !"".equals(vtRow.elementAt(1)) && Integer.parseInt(vtRow.elementAt(1).toString()) > 0 ) {
          ((JCheckBox)helper.formData.getControl("MaxLoginFailure")).setSelected(true);
          ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setText(vtRow.elementAt(1).toString());
          mstrMaxLoginFailure = vtRow.elementAt(1).toString().trim();
          bMaxLoginFailure = true;
          ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setEnabled(true);
        }

        if (!bMaxLoginFailure) {
          ((JCheckBox)helper.formData.getControl("MaxLoginFailure")).setSelected(false);
          ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setText("");
          mstrMaxLoginFailure = "";
          ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setEnabled(false);
        }

        if (vtRow.elementAt(0).toString().equals("PASSWORD_EXPIRE_DURATION") && !"".equals(vtRow.elementAt(1)) && Integer.parseInt(vtRow.elementAt(1).toString()) > 0) {
          ((JCheckBox)helper.formData.getControl("ExpireDuration")).setSelected(true);
          ((JXText)helper.formData.getControl("txtExpireDuration")).setText(vtRow.elementAt(1).toString());
          mstrExpireDuration = vtRow.elementAt(1).toString();
          bExpireDuration = true;
          ((JXText)helper.formData.getControl("txtExpireDuration")).setEnabled(true);
        }

        if (!bExpireDuration) {
          ((JCheckBox)helper.formData.getControl("ExpireDuration")).setSelected(false);
          ((JXText)helper.formData.getControl("txtExpireDuration")).setText("");
          mstrExpireDuration = "";
          ((JXText)helper.formData.getControl("txtExpireDuration")).setEnabled(false);
        }

        // A stored minimum length forces strong password on, even when its own row was empty.
        if(bMinimumLength){
          ((JCheckBox)helper.formData.getControl("StrongPassword")).setSelected(true);
          bStrongPassword = true;
        }

        //set original value
        mstrAccessSynchronousOrg = bAccessSynchronous ? ((JXText)helper.formData.getControl("txtAccessSynchronous")).getText() : "0";
        mstrStrongPasswordOrg = mstrStrongPassword;
        mstrMinimumLengthOrg = mstrMinimumLength;
        mstrExpireDurationOrg = mstrExpireDuration;
        mstrMaxLoginFailureOrg = mstrMaxLoginFailure;
        bMinimumLengthOrg = bMinimumLength;
        bMaxLoginFailureOrg = bMaxLoginFailure;
        bExpireDurationOrg = bExpireDuration;
      }
    } catch (Exception e) {
      // A failed query or parse leaves the form partly filled and shows the exception to the user.
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e,Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Checks only the fields whose checkbox flag is on: an empty field gives MELDEVEL-00002 and an
   * out-of-range value gives MELDEVEL-00004. Minimum length allows 0, while max login failures and
   * expire duration need at least 1. Non-numeric text makes parseInt throw a
   * NumberFormatException, which is not caught here. The session limit text is not checked.
   */
  public boolean validateInput() {
    String strMinimumLength = "";
    String strMaxLoginFailure = "";
    String strExpireDuration = "";

    if (bMinimumLength) {
      strMinimumLength = ((JXText)helper.formData.getControl("txtMinimumLength")).getText().trim();
      if(strMinimumLength.equals("")){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00002", helper.getDictionary().getString("MinimumLength")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtMinimumLength")).requestFocus();
        return false;
      }
      if(Integer.parseInt(strMinimumLength) < 0){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00004", helper.getDictionary().getString("MinimumLength")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtMinimumLength")).requestFocus();
        return false;
      }
    }

    if(bMaxLoginFailure){
      strMaxLoginFailure = ((JXText)helper.formData.getControl("txtMaxLoginFailure")).getText().trim();
      if(strMaxLoginFailure.equals("")){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00002", helper.getDictionary().getString("MaxLoginFailure")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtMaxLoginFailure")).requestFocus();
        return false;
      }
      if(Integer.parseInt(strMaxLoginFailure) <= 0){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00004", helper.getDictionary().getString("MaxLoginFailure")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtMaxLoginFailure")).requestFocus();
        return false;
      }
    }

    if(bExpireDuration){
      strExpireDuration = ((JXText)helper.formData.getControl("txtExpireDuration")).getText().trim();
      if(strExpireDuration.equals("")){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00002", helper.getDictionary().getString("ExpireDuration")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtExpireDuration")).requestFocus();
        return false;
      }
      if(Integer.parseInt(strExpireDuration) <= 0){
        MessageBox.showMessageDialog(this,
                                     ErrorDictionary.getString("MELDEVEL-00004", helper.getDictionary().getString("ExpireDuration")),
                                     Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
        ((JXText)helper.formData.getControl("txtExpireDuration")).requestFocus();
        return false;
      }
    }

    return true;
  }

  public boolean modify() {
    if(!validateInput()) return false;

    // vtName and vtValue are parallel lists. Index 0 is always the session limit and index 1 is
    // always the change-info setting, which the baseline update after the request relies on.
    Vector vtName = new Vector();
    Vector vtValue = new Vector();
    vtName.addElement("MAX_OPEN_SESSION_USER");
    // A cleared session limit is sent as "0".
    if (bAccessSynchronous) {
      vtValue.addElement(((JXText)helper.formData.getControl("txtAccessSynchronous")).getText());
    } else {
      vtValue.addElement("0");
    }
    vtName.addElement("CHANGE_INFO_CURRENT_USER");
    vtValue.addElement(((JXCombo)helper.formData.getControl("ChangeInfoUser")).getSelectedValue());

    // Each password setting is rebuilt from its flag and added only if it differs from the
    // baseline. For example, with a baseline length of "8", typing "10" sends
    // MINIMUM_PASSWORD_LENGTH=10, and clearing the checkbox sends MINIMUM_PASSWORD_LENGTH with "".
    if(bStrongPassword)
      mstrStrongPassword = "1";
    else
      mstrStrongPassword = "";
    if(!mstrStrongPasswordOrg.equals(mstrStrongPassword)){
      vtName.addElement("REQUIRE_STRONG_PASSWORD");
      vtValue.addElement(mstrStrongPassword);
    }

    if(bMinimumLength)
      mstrMinimumLength = ((JXText)helper.formData.getControl("txtMinimumLength")).getText().trim();
    else
      mstrMinimumLength = "";
    if(!mstrMinimumLengthOrg.equals(mstrMinimumLength)){
      vtName.addElement("MINIMUM_PASSWORD_LENGTH");
      vtValue.addElement(mstrMinimumLength);
    }

    if(bMaxLoginFailure)
      mstrMaxLoginFailure = ((JXText)helper.formData.getControl("txtMaxLoginFailure")).getText().trim();
    else
      mstrMaxLoginFailure = "";
    if(!mstrMaxLoginFailureOrg.equals(mstrMaxLoginFailure)){
      vtName.addElement("MAX_LOGIN_FAILURE");
      vtValue.addElement(mstrMaxLoginFailure);
    }

    if(bExpireDuration)
      mstrExpireDuration = ((JXText)helper.formData.getControl("txtExpireDuration")).getText().trim();
    else
      mstrExpireDuration = "";
    if(!mstrExpireDurationOrg.equals(mstrExpireDuration)){
      vtName.addElement("PASSWORD_EXPIRE_DURATION");
      vtValue.addElement(mstrExpireDuration);
    }

    try{
      Packet request = TransportFactory.createPacket();
      request.setVector("mvtName", vtName);
      request.setVector("mvtValue",vtValue);
      // Baselines are updated only after the request returns without throwing, so after a failure
      // isChanged still reports the unsaved edits.
      AppClient.sendRequest("SystemPolicyBean", "update", request);
      mstrAccessSynchronousOrg = vtValue.elementAt(0).toString();
      // The change-info baseline takes the sent value, so the next isChanged compares against what
      // was saved.
      mstrChangeInfoUser = vtValue.elementAt(1).toString();
      mstrStrongPasswordOrg = mstrStrongPassword;
      mstrMinimumLengthOrg = mstrMinimumLength;
      mstrExpireDurationOrg = mstrExpireDuration;
      mstrMaxLoginFailureOrg = mstrMaxLoginFailure;
      bMinimumLengthOrg = bMinimumLength;
      bMaxLoginFailureOrg = bMaxLoginFailure;
      bExpireDurationOrg = bExpireDuration;
     return true;
    } catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this,e,Global.APP_NAME,JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * YES saves and closes only if modify succeeds. NO closes without saving. CANCEL, or closing the
   * dialog (which matches none of the three), leaves the frame open.
   */
  public void onClosing() {
    if (isChanged()) {
      int iResult = MessageBox.showConfirmDialog(JOptionPane.getFrameForComponent(this),
              DefaultDictionary.getString("Confirm.SaveOnExit"), Global.APP_NAME, JOptionPane.YES_NO_CANCEL_OPTION);
      if (iResult == JOptionPane.YES_OPTION) {
        if (modify()) {
          dispose();
        }
      }
      if (iResult == JOptionPane.CANCEL_OPTION) {
        return;
      }
      if (iResult == JOptionPane.NO_OPTION) {
        dispose();
      }
    } else {
      dispose();
    }
  }

  /**
   * The permission is looked up by this class's fully qualified name.
   */
  public String getPermission() {
    return AppClient.getPermission(this.getClass().getName());
  }

  /**
   * Strong password governs minimum length. Turning it off disables and clears the minimum length
   * controls and its flag. Turning it on re-enables the checkbox and restores the last loaded or
   * saved length only while bMinimumLength is still set.
   */
  void chkStrongPassword_actionPerformed(ActionEvent e) {
    bStrongPassword = !bStrongPassword;
    if(bStrongPassword){
      ((JCheckBox)helper.formData.getControl("MinimumLength")).setEnabled(true);
      if(bMinimumLength){
        ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(true);
        // A negative stored length is not put back into the field; non-numeric stored text makes
        // parseInt throw.
        if((!mstrMinimumLength.equals("")) && Integer.parseInt(mstrMinimumLength) < 0){
            ((JXText)helper.formData.getControl("txtMinimumLength")).setText("");
        }
        else{
          ((JXText)helper.formData.getControl("txtMinimumLength")).setText(mstrMinimumLength);
        }
        ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(true);
        ((JXText)helper.formData.getControl("txtMinimumLength")).requestFocus();
      }else{
        ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(false);
        ((JXText)helper.formData.getControl("txtMinimumLength")).setText("");
        ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(false);
      }
    }else{
        ((JCheckBox)helper.formData.getControl("MinimumLength")).setEnabled(false);
        ((JCheckBox)helper.formData.getControl("StrongPassword")).setSelected(false);
        ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(false);
        ((JXText)helper.formData.getControl("txtMinimumLength")).setText("");
        ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(false);
        bMinimumLength = false;
    }
  }

  /**
   * Rechecking restores the last loaded or saved value, not text typed before unchecking, because
   * unchecking only clears the field.
   */
  void chkMaxLoginFailure_actionPerformed(ActionEvent e) {
    bMaxLoginFailure = !bMaxLoginFailure;
    if (bMaxLoginFailure) {
      ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setEnabled(true);
      ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setText(mstrMaxLoginFailure);
      ((JXText)helper.formData.getControl("txtMaxLoginFailure")).requestFocus();
    } else {
      ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setText("");
      ((JXText)helper.formData.getControl("txtMaxLoginFailure")).setEnabled(false);
      ((JCheckBox)helper.formData.getControl("MaxLoginFailure")).setSelected(false);
    }
  }

  /**
   * On recheck the stored length is restored only if it is empty or positive. A stored "0" leaves
   * the field as unchecking left it, which is empty.
   */
  void chkMinimumLength_actionPerformed(ActionEvent e) {
    bMinimumLength = !bMinimumLength;
    if (bMinimumLength) {
      ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(true);
      if(mstrMinimumLength.equals("") || Integer.parseInt(mstrMinimumLength) > 0){
        ((JXText)helper.formData.getControl("txtMinimumLength")).setText(mstrMinimumLength);
      }
      ((JXText)helper.formData.getControl("txtMinimumLength")).requestFocus();
    } else {
      ((JXText)helper.formData.getControl("txtMinimumLength")).setText("");
      ((JXText)helper.formData.getControl("txtMinimumLength")).setEnabled(false);
      ((JCheckBox)helper.formData.getControl("MinimumLength")).setSelected(false);
    }
  }

  /**
   * Like max login failures: rechecking restores the last loaded or saved duration, and unchecking
   * clears and disables the field.
   */
  void chkExpireDuration_actionPerformed(ActionEvent e) {
    bExpireDuration = !bExpireDuration;
    if (bExpireDuration) {
      ((JXText)helper.formData.getControl("txtExpireDuration")).setEnabled(true);
      ((JXText)helper.formData.getControl("txtExpireDuration")).setText(mstrExpireDuration);
      ((JXText)helper.formData.getControl("txtExpireDuration")).requestFocus();
    } else {
      ((JXText)helper.formData.getControl("txtExpireDuration")).setText("");
      ((JXText)helper.formData.getControl("txtExpireDuration")).setEnabled(false);
      ((JCheckBox)helper.formData.getControl("ExpireDuration")).setSelected(false);
    }
  }

  /**
   * Returns true if any control or flag differs from its baseline. Minimum length state is read
   * from the checkbox itself, while max login failures and expire duration use their flags.
   */
  public boolean isChanged(){
    String strStrongPassword="";
    boolean bMinimumLengthtemp;
    String strMinimumLength = ((JXText)helper.formData.getControl("txtMinimumLength")).getText().trim();
    String strMaxLoginFailure = ((JXText)helper.formData.getControl("txtMaxLoginFailure")).getText().trim();
    String strExpireDuration = ((JXText)helper.formData.getControl("txtExpireDuration")).getText().trim();

    if(((JCheckBox)helper.formData.getControl("MinimumLength")).isSelected())
      bMinimumLengthtemp= true;
    else
      bMinimumLengthtemp = false;

    if(bStrongPassword)
      strStrongPassword="1";
    else
      strStrongPassword="";

    // The session limit is compared in the same "text or 0" form the baseline was stored in, and
    // the combo value goes through String.valueOf before comparing.
    if(strExpireDuration.equals(mstrExpireDurationOrg) &&
       (bAccessSynchronous ? ((JXText)helper.formData.getControl("txtAccessSynchronous")).getText() : "0").equals(mstrAccessSynchronousOrg) &&
       String.valueOf(((JXCombo)helper.formData.getControl("ChangeInfoUser")).getSelectedValue()).equals(mstrChangeInfoUser) &&
       strMaxLoginFailure.equals(mstrMaxLoginFailureOrg) &&
       strMinimumLength.equals(mstrMinimumLengthOrg) &&
       strStrongPassword.equals(mstrStrongPasswordOrg) &&
       bMinimumLengthOrg == bMinimumLengthtemp &&
       bMaxLoginFailureOrg == bMaxLoginFailure &&
       bExpireDurationOrg == bExpireDuration){
      return false;
    }else
      return true;
  }

  /**
   * Cancel goes through the same save prompt as closing the window.
   */
  void btnCancel_actionPerformed(ActionEvent e) {
    onClosing();
  }

  boolean btnApply_actionPerformed(ActionEvent e) {
    return modify();
  }

  /**
   * The frame closes only after a successful save; on failure it stays open, and the validation or
   * error dialog has already been shown.
   */
  void btnOK_actionPerformed(ActionEvent e) {
    if(modify()){
      dispose();
    }
  }
}
