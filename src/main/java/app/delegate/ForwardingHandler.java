package app.delegate;

import app.listener.TransferListener;

/**
 * Listener that passes {@link TransferListener#forward()} on to the listener
 * set with {@link #setDelegate(TransferListener)}.
 */
public class ForwardingHandler implements TransferListener {
    TransferListener delegate;
    public void setDelegate(TransferListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void forward() {
        // setDelegate() must have been called first; delegate is only assigned there.
        delegate.forward();
    }
}
