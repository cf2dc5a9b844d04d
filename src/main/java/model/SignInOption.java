package model;

/**
 * One way to sign in, as the options list shows it.
 */
public class SignInOption {
    public final String title;
    public final int iconResId;

    public SignInOption(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    /**
     * ArrayAdapter shows toString of each item, so a list of options shows only the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
