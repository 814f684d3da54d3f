package vn.lanvetra.hellolingo.other;

/**
 * Action run by a dialog button.
 */
public interface HandlerClickButton {
    void clickButton();
}
