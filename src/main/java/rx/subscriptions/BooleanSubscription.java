/*
 * Tracks subscription state in one AtomicReference to an action. EMPTY_ACTION marks the
 * unsubscribed state, and any other value, null included, means still subscribed. unsubscribe
 * swaps in EMPTY_ACTION and runs the previous action at most once, even when several threads call
 * it.
 */
package rx.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

public final class BooleanSubscription implements Subscription {
    /**
     * The sentinel is compared by identity; creating a subscription with it gives one that already
     * reports unsubscribed.
     */
    public static final Action0 EMPTY_ACTION = new Action0() {
        @Override
        public void call() {
        }
    };
    public final AtomicReference<Action0> actionRef;

    private BooleanSubscription(Action0 action) {
        this.actionRef = new AtomicReference<>(action);
    }

    public static BooleanSubscription create() {
        return new BooleanSubscription();
    }

    public BooleanSubscription() {
        this.actionRef = new AtomicReference<>();
    }

    public static BooleanSubscription create(Action0 onUnsubscribe) {
        return new BooleanSubscription(onUnsubscribe);
    }

    @Override
    public boolean isUnsubscribed() {
        return this.actionRef.get() == EMPTY_ACTION;
    }

    @Override
    public final void unsubscribe() {
        // A plain get first skips the atomic write when the subscription is already unsubscribed.
        Action0 action = this.actionRef.get();
        Action0 emptyAction = EMPTY_ACTION;
        if (action != emptyAction) {
            // getAndSet hands the old action to exactly one caller, so concurrent unsubscribes run
            // it once; a null action is skipped.
            action = this.actionRef.getAndSet(emptyAction);
            if (action != null && action != emptyAction) {
                action.call();
            }
        }
    }
}
