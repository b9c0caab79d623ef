package local;

/**
 * Callbacks of the changes LocalClipRepository makes to the local clip history.
 */
public interface StoreOperationListener {

    interface StoreOperationCallback {
        void onSuccess(StoreResult result);

        void onFailure(StoreResult result);
    }
}
