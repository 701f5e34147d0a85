/*
 * Callbacks for choosing an item, changed text and a selected index.
 */
package app.contacts;

import app.privaren.KeyTiming;

public interface MessageThreadListener {
    void onItemChosen(KeyTiming kt);

    public void onTextChanged(String changedText);

    public void onIndexSelected(int selectedIndex);
}
