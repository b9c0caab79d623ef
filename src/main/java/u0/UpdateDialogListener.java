package u0;

/**
 * Told the result of an update check: true when a newer build is offered.
 */
public interface UpdateDialogListener {
    void onUpdateChecked(boolean hasUpdate);
}
