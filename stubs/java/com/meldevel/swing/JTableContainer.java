// Stand-in for the maker's framework library com.meldevel (not available): a table in a scroll pane, with a row count below it.
package com.meldevel.swing;

import com.meldevel.dictionary.DefaultDictionary;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JTableContainer extends JPanel {
    private final JTable mtbl;
    private final JLabel lblStatus = new JLabel();

    public JTableContainer(JTable tbl) {
        super(new BorderLayout());
        mtbl = tbl;
        add(new JScrollPane(tbl), BorderLayout.CENTER);
        tbl.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                showStatus();
            }
        });
    }

    public void setShowStatus(boolean bShow) {
        if (bShow) {
            add(lblStatus, BorderLayout.SOUTH);
            showStatus();
        } else {
            remove(lblStatus);
        }
        revalidate();
    }

    private void showStatus() {
        lblStatus.setText(" " + DefaultDictionary.getString("RowCount") + ": " + mtbl.getModel().getRowCount());
    }
}
