package error;

/**
 * A transport failure: the code and the exception that caused it.
 */
public class NetError {
    private final int code;
    private final Throwable cause;

    public NetError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "NetError{code=" + code + ", " + (cause == null ? "" : cause.getMessage()) + "}";
    }
}
