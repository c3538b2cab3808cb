package app.activation;

public abstract class StatusCode {
    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
