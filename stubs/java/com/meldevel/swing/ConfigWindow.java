// Stand-in for the maker's framework library com.meldevel (not available): what JXFrame and JXDialog share.
package com.meldevel.swing;

import com.meldevel.dictionary.Dictionary;

import java.awt.Container;

/** A window built by its BuildHelper from its config and dictionary. */
public interface ConfigWindow {
    BuildHelper getHelper();

    Container getContentPane();

    default void buildForm() throws Exception {
        getHelper().buildForm();
    }

    default FormData getFormData() {
        return getHelper().formData;
    }

    default Dictionary getDictionary() {
        return getHelper().getDictionary();
    }

    default Dictionary getConfig() {
        return getHelper().getConfig();
    }

    default FormAssistant getFormAssistant() {
        return getHelper().getFormAssistant();
    }

    default void updateLanguage() throws Exception {
        getFormAssistant().updateLanguage(getContentPane(), this, getFormData(), getConfig(), getDictionary());
    }
}
