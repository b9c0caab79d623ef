package local;

/**
 * Outcome of a change to the local clip history: how many records it touched.
 */
public class StoreResult {
    public final int count;

    public StoreResult(int count) {
        this.count = count;
    }
}
