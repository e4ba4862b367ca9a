/*
 * Turns four callbacks into a subscriber that keeps the upstream subscription in its own atomic
 * reference, where the CANCELLED marker stands for both disposed and terminated. onSubscribe
 * stores the subscription through setOnce and gives the onSubscribe callback this object, so
 * requests and cancels go through it. onError and onComplete set the marker before calling their
 * callback, so a later terminal signal is not passed to a callback. Errors that arrive after
 * termination, or that are thrown by the terminal callbacks, go to ErrorHooks.
 */
package rx.subscriber;

import flow.FlowSubscriber;

import java.util.concurrent.atomic.AtomicReference;

import streams.StreamSubscription;

/**
 * A subscriber implementation that takes callbacks and either consumes all events or
 * routes the exceptions to the global error hooks.
 */
public final class ConsumerSubscriber<T>
		extends AtomicReference<StreamSubscription>
		implements FlowSubscriber<T>, StreamSubscription, disposables.Disposable {

	private static final long serialVersionUID = -7251123623727029452L;
	final functions.Consumer<? super T> onNextConsumer;

	final functions.Consumer<? super Throwable> onErrorConsumer;

	final functions.Action onCompleteAction;

	final functions.Consumer<? super StreamSubscription> onSubscribeConsumer;

	public ConsumerSubscriber(functions.Consumer<? super T> onNext,
							  functions.Consumer<? super Throwable> onError,
							  functions.Action onComplete,
							  functions.Consumer<? super StreamSubscription> onSubscribe) {
		this.onNextConsumer = onNext;
		this.onErrorConsumer = onError;
		this.onCompleteAction = onComplete;
		this.onSubscribeConsumer = onSubscribe;
	}

	@Override
	public void dispose() {
		cancel();
	}

	@Override
	public void onNext(T t) {
		if (!isDisposed()) {
			try {
				// If the onNext callback throws, fatal errors are rethrown; otherwise upstream is
				// cancelled and the exception is routed to onError rather than back to the caller.
				onNextConsumer.accept(t);
			} catch (Throwable ex) {
				exceptions.Errors.throwIfFatal(ex);
				get().cancel();
				onError(ex);
			}
		}
	}

	@Override
	public boolean isDisposed() {
		return get() == subscriptions.SubscriptionHelper.CANCELLED;
	}

	@Override
	public void cancel() {
		subscriptions.SubscriptionHelper.cancel(this);
	}

	@Override
	public void onSubscribe(StreamSubscription s) {
		if (subscriptions.SubscriptionHelper.setOnce(this, s)) {
			try {
				// Passes this wrapper, not the raw subscription, so the callback's cancel also
				// marks this subscriber as disposed.
				onSubscribeConsumer.accept(this);
			} catch (Throwable ex) {
				exceptions.Errors.throwIfFatal(ex);
				s.cancel();
				onError(ex);
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		if (get() != subscriptions.SubscriptionHelper.CANCELLED) {
			lazySet(subscriptions.SubscriptionHelper.CANCELLED);
			try {
				onErrorConsumer.accept(e);
			} catch (Throwable ex) {
				exceptions.Errors.throwIfFatal(ex);
				// When the error callback itself throws, both the original exception and the new
				// one reach ErrorHooks together.
				plugins.ErrorHooks.onError(new exceptions.CompositeException(e, ex));
			}
		} else {
			// An error arriving after cancellation or termination has no callback left, so it goes
			// to the global hook.
			plugins.ErrorHooks.onError(e);
		}
	}

	@Override
	public void onComplete() {
		if (get() != subscriptions.SubscriptionHelper.CANCELLED) {
			lazySet(subscriptions.SubscriptionHelper.CANCELLED);
			try {
				onCompleteAction.run();
			} catch (Throwable ex) {
				exceptions.Errors.throwIfFatal(ex);
				plugins.ErrorHooks.onError(ex);
			}
		}
	}

	@Override
	public void request(long n) {
		get().request(n);
	}
}
