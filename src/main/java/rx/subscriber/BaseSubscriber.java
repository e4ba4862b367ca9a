package rx.subscriber;

import flow.FlowSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import util.SerialEmitter;

import streams.StreamSubscription;

/**
 * A subscriber which checks that onSubscribe is called at most once and that
 * requested amounts are positive, and forwards signals to the downstream
 * one at a time.
 *
 * @param <T> the received value type
 */
public class BaseSubscriber<T> extends AtomicInteger implements FlowSubscriber<T>, StreamSubscription {

	private static final long serialVersionUID = -4945028590049415624L;

	/**
	 * The actual subscriber.
	 */
	final streams.StreamSubscriber<? super T> downstream;

	/**
	 * Holds the error to deliver downstream.
	 */
	final util.ErrorContainer errors;

	/**
	 * The requested amount.
	 */
	final AtomicLong requested;

	/**
	 * The current subscription.
	 */
	final AtomicReference<StreamSubscription> upstream;

	/**
	 * Ensures only the first onSubscribe is forwarded downstream.
	 */
	final AtomicBoolean once;

	volatile boolean done;

	public BaseSubscriber(streams.StreamSubscriber<? super T> downstream) {
		this.downstream = downstream;
		this.errors = new util.ErrorContainer();
		this.requested = new AtomicLong();
		this.upstream = new AtomicReference<StreamSubscription>();
		this.once = new AtomicBoolean();
	}

	@Override
	public void onNext(T value) {
		// SerialEmitter uses this object's counter to deliver signals one at a time, together with
		// any stored error.
		SerialEmitter.onNext(downstream, value, this, errors);
	}

	@Override
	public void cancel() {
		// After a terminal signal, cancel has no effect.
		if (!done) {
			subscriptions.SubscriptionHelper.cancel(upstream);
		}
	}

	@Override
	public void onSubscribe(StreamSubscription s) {
		if (once.compareAndSet(false, true)) {
			// Downstream receives this wrapper before upstream is attached; requests made
			// meanwhile accumulate in requested and are forwarded by deferredSetOnce.
			downstream.onSubscribe(this);

			subscriptions.SubscriptionHelper.deferredSetOnce(upstream, requested, s);
		} else {
			// A second subscription is cancelled along with the current one and reported as an
			// error.
			s.cancel();
			cancel();

			onError(
					new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once")
			);
		}
	}

	@Override
	public void onError(Throwable e) {
		done = true;
		SerialEmitter.onError(downstream, e, this, errors);
	}

	@Override
	public void onComplete() {
		done = true;
		SerialEmitter.onComplete(downstream, this, errors);
	}

	@Override
	public void request(long n) {
		// Zero or negative amounts cancel upstream and signal an error instead of requesting.
		if (n <= 0) {
			cancel();

			onError(
					new IllegalArgumentException("\u00a73.9 violated: positive request amount required but it was " + n)
			);
		} else {
			subscriptions.SubscriptionHelper.deferredRequest(upstream, requested, n);
		}
	}
}
