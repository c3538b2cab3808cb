package app.activation;

public final class StatusMessage extends StatusCode {
    public final String message;
    public final boolean hasExtra;
    public final int extra;

    public StatusMessage(int version, String message) {
        super(version);
        this.message = message;
        this.hasExtra = false;
        this.extra = 0;
    }

    public StatusMessage(int version, String message, int extra) {
        super(version);
        this.hasExtra = true;
        this.extra = extra;
        this.message = message;
    }
}
