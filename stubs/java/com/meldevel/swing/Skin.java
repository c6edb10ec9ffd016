// Stand-in for the maker's framework library com.meldevel (not available): fonts, look and feels, and the Vietnamese keyboard.
package com.meldevel.swing;

import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Skin {
    public static Font FONT_COMMON = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    public static Font FONT_TEXTBOX = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    public static VietnameseKey VIETNAMESE_KEY = new VietnameseKey();
    public static LanguageChangeListener LANGUAGE_CHANGE_LISTENER;

    /** Gives a component, and what it holds, the common font. */
    public static void applySkin(Component cmp) {
        if (cmp instanceof JComponent) {
            cmp.setFont(FONT_COMMON);
            for (Component cmpChild : ((JComponent) cmp).getComponents()) {
                applySkin(cmpChild);
            }
        }
    }

    public static void setUIFont(FontUIResource font) {
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object objKey = keys.nextElement();
            if (UIManager.get(objKey) instanceof FontUIResource) {
                UIManager.put(objKey, font);
            }
        }
    }

    /** Makes the JDK's look and feels installed; never fails. */
    public static void safeInstallDefaultLaf() {
        try {
            if (UIManager.getInstalledLookAndFeels().length == 0) {
                UIManager.installLookAndFeel("Metal", "javax.swing.plaf.metal.MetalLookAndFeel");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
