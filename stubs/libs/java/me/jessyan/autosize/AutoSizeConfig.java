package me.jessyan.autosize;

/**
 * Stand-in for AndroidAutoSize's AutoSizeConfig: a plain holder with the one call the app makes.
 * It scales nothing, so layouts keep their plain dp sizes and the system font scale applies.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setPrivateFontScale(float fontScale) {
        return this;
    }
}
