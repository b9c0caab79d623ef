package app.ime.core;

/**
 * Association state for building the keyboard: KeyboardLayoutBuilder offers to turn English
 * association off while this is true. AssociateConfig.refresh() keeps it equal to the setting.
 */
public class CandidateView {
    public static boolean associationEnabled;
}
