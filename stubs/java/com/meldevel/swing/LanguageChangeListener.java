// Stand-in for the maker's framework library com.meldevel (not available).
package com.meldevel.swing;

public interface LanguageChangeListener {
    void changeDictionary(String strLanguage);
}
