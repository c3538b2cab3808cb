package app.activation;

public final class StatusMessage extends StatusCode {
    public final String message;
    public final boolean hasExtra;
    public final int extra;

    public StatusMessage(int code, String message) {
        super(code);
        this.message = message;
        this.hasExtra = false;
        this.extra = 0;
    }

    public StatusMessage(int code, String message, int extra) {
        super(code);
        this.hasExtra = true;
        this.extra = extra;
        this.message = message;
    }
}
