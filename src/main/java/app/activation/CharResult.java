package app.activation;

public final class CharResult extends StatusCode {
    public final char symbol;

    public CharResult(int resultCode, char result) {
        super(resultCode);
        this.symbol = result;
    }
}
