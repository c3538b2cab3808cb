package app.activation;

public interface IntListener {
    void onValue(int value);
}
