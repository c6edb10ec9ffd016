// Stand-in for the maker's framework library com.meldevel (not available): the Telex Vietnamese keyboard toggle.
package com.meldevel.swing;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.text.Normalizer;
import javax.swing.JPasswordField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * While enabled, Telex keys typed into editable text components (not password fields) give Vietnamese letters:
 * aa ee oo dd aw ow uw make a hat, breve, horn or đ; s f r x j put a tone on the word's vowel, z removes it.
 */
public class VietnameseKey implements KeyEventDispatcher {
    private static final String TONE_KEYS = "sfrxjz";
    private static final String TONE_MARKS = "\u0301\u0300\u0309\u0303\u0323";
    private static final String SHAPE_MARKS = "\u0302\u0306\u031B";

    private volatile boolean bEnabled;
    private boolean bRegistered;

    public VietnameseKey() {
    }

    public boolean isEnabled() {
        return bEnabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        bEnabled = enabled;
        if (enabled && !bRegistered) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
            bRegistered = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (!bEnabled || e.getID() != KeyEvent.KEY_TYPED || !(e.getComponent() instanceof JTextComponent)
                || e.getComponent() instanceof JPasswordField || e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
            return false;
        }
        JTextComponent txt = (JTextComponent) e.getComponent();
        if (!txt.isEditable() || !txt.isEnabled() || txt.getSelectionStart() != txt.getSelectionEnd()) return false;
        Document doc = txt.getDocument();
        int iCaret = txt.getCaretPosition();
        try {
            int iStart = iCaret;
            while (iStart > 0 && Character.isLetter(doc.getText(iStart - 1, 1).charAt(0))) iStart--;
            String strWord = doc.getText(iStart, iCaret - iStart);
            String strNew = transform(strWord, e.getKeyChar());
            if (strNew == null) return false;
            for (int i = 0; i < strWord.length(); i++) {
                if (strWord.charAt(i) == strNew.charAt(i)) continue;
                String strChar = String.valueOf(strNew.charAt(i));
                if (doc instanceof AbstractDocument) {
                    ((AbstractDocument) doc).replace(iStart + i, 1, strChar, null);
                } else {
                    doc.remove(iStart + i, 1);
                    doc.insertString(iStart + i, strChar, null);
                }
            }
            txt.setCaretPosition(iCaret);
        } catch (BadLocationException ex) {
            return false;
        }
        e.consume();
        return true;
    }

    /** The word after typing key, same length, or null when the key is to be typed as is. */
    static String transform(String word, char key) {
        if (word.isEmpty()) return null;
        char cKey = Character.toLowerCase(key);
        int iLast = word.length() - 1;
        char cPrev = word.charAt(iLast);
        String strPrev = nfd(cPrev);
        char cBase = Character.toLowerCase(strPrev.charAt(0));
        boolean bPlain = strPrev.chars().noneMatch(c -> SHAPE_MARKS.indexOf(c) >= 0);
        if (cKey == 'd' && cBase == 'd' && strPrev.length() == 1) {
            return word.substring(0, iLast) + (Character.isUpperCase(cPrev) ? '\u0110' : '\u0111');
        }
        String strMark = null;
        if (cKey == cBase && "aeo".indexOf(cKey) >= 0 && bPlain) strMark = "\u0302";
        else if (cKey == 'w' && cBase == 'a' && bPlain) strMark = "\u0306";
        else if (cKey == 'w' && (cBase == 'o' || cBase == 'u') && bPlain) strMark = "\u031B";
        if (strMark != null) {
            return word.substring(0, iLast) + nfc(strPrev.charAt(0) + strMark + strPrev.substring(1));
        }
        int iTone = TONE_KEYS.indexOf(cKey);
        if (iTone < 0) return null;
        int iEnd = iLast;
        while (iEnd >= 0 && !isVowel(word.charAt(iEnd))) iEnd--;
        if (iEnd < 0) return null;
        int iStart = iEnd;
        while (iStart > 0 && isVowel(word.charAt(iStart - 1))) iStart--;
        if (iStart < iEnd && iStart > 0) {
            // the u of qu and the i of gi belong to the consonant when another vowel follows
            char cConsonant = Character.toLowerCase(word.charAt(iStart - 1));
            char cVowel = Character.toLowerCase(word.charAt(iStart));
            if ((cConsonant == 'q' && cVowel == 'u') || (cConsonant == 'g' && cVowel == 'i')) iStart++;
        }
        int iVowel = -1;
        for (int i = iEnd; i >= iStart && iVowel < 0; i--) {
            if (nfd(word.charAt(i)).chars().anyMatch(c -> SHAPE_MARKS.indexOf(c) >= 0)) iVowel = i;
        }
        if (iVowel < 0) iVowel = iEnd < iLast ? iEnd : (iEnd > iStart ? iEnd - 1 : iStart);
        StringBuilder sb = new StringBuilder(word);
        for (int i = iStart; i <= iEnd; i++) {
            String strTone = (i == iVowel && iTone < TONE_MARKS.length()) ? String.valueOf(TONE_MARKS.charAt(iTone)) : "";
            sb.setCharAt(i, nfc(stripTone(nfd(word.charAt(i))) + strTone).charAt(0));
        }
        String strNew = sb.toString();
        return strNew.equals(word) ? null : strNew;
    }

    private static boolean isVowel(char c) {
        return "aeiouy".indexOf(Character.toLowerCase(nfd(c).charAt(0))) >= 0;
    }

    private static String stripTone(String s) {
        StringBuilder sb = new StringBuilder();
        s.chars().filter(c -> TONE_MARKS.indexOf(c) < 0).forEach(c -> sb.append((char) c));
        return sb.toString();
    }

    private static String nfd(char c) {
        return Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
    }

    private static String nfc(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFC);
    }
}
