package ir.tapsell.plus;

/**
 * Told which of ChooseDialog's two options was tapped.
 */
public interface OptionListener {
    void onOption1();

    void onOption2();
}
