/*
 * Base frame that routes window events to overridable hooks and tracks open windows in
 * WindowManager. On open, if WindowManager already holds a window of the same class, that window
 * gets focus and the new frame is disposed before afterOpen runs. This keeps a single window per
 * class open. Closing disposes the frame unless a subclass overrides onClosing. Closed frames are
 * removed from the manager. Helpers move values into and out of ControlableValue components.
 */
package meldevel.express.client;

import com.meldevel.swing.ControlableValue;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.VectorTable;
import com.meldevel.swing.WindowManager;
import com.meldevel.util.Global;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class JXpFrame extends JFrame {
    protected JXpFrame() {
        super();
        // With closing disabled by default, onClosing alone decides whether the frame is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID()==WindowEvent.WINDOW_CLOSING) {
          onClosing();
        }else if (e.getID()==WindowEvent.WINDOW_CLOSED) {
          onClosed();
        }else if (e.getID()==WindowEvent.WINDOW_OPENED) {
          onOpened();
        }
    }
    
    public void onOpened() {
        WindowManager.refresh();
        Window wnd = WindowManager.getWindow(getClass());
        if (wnd!=null) {
            wnd.requestFocus();
            dispose();
            return;
        }else {
            WindowManager.addWindow(this);
        }
        try {
            afterOpen();
        }catch(Exception e) {
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            dispose();
        }
    }
    
    public void onClosed() {
      WindowManager.removeWindow(this);
    }
    
    public void onClosing() {
        this.exit();
    }
    
    protected void afterOpen() throws Exception {
        //load data here if necessary
    }
    
    protected void setControlValue(JComponent cmp, Object objValue) throws Exception {
        // Components that are not ControlableValue are ignored, so setting does nothing and
        // reading returns null.
        if (cmp instanceof ControlableValue) {
            ((ControlableValue)cmp).setValue(objValue);
        }
    }
    
    protected Object getControlValue(JComponent cmp) throws Exception {
        Object objValue = null;
        if (cmp instanceof ControlableValue){
            objValue = ((ControlableValue)cmp).getValue();
        }
        return objValue;
    }
    
    public boolean print() {
        print(getGraphics());
        return true;
    }

    public void exit() {
        dispose();
    }
    
    public static void clearBlankItem(VectorTable tbl) {
        int iValueIndex = tbl.getValueIndex();
        for (int iIndex=0;iIndex<tbl.getRowCount();iIndex++) {
            // Decrementing iIndex after a delete rechecks the row that moved up, so blank rows at
            // 2 and 3 are both removed.
            if (tbl.getRow(iIndex).elementAt(iValueIndex).equals("")) {
                tbl.deleteRow(iIndex--);
            }
        }
    }
}
