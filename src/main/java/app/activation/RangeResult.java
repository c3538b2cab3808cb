package app.activation;

public final class RangeResult extends StatusCode {
    public final int firstLevel;
    public final int secondLevel;

    public RangeResult(int resultCode, int firstLevel, int secondLevel) throws InvalidFormatException {
        super(resultCode);
        if (firstLevel < 0 || firstLevel > 10 || secondLevel < 0 || secondLevel > 10) {
            throw InvalidFormatException.getInstance();
        }
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
    }
}
