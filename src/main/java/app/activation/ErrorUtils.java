package app.activation;

final class ErrorUtils {

    // The known fingerprint and biometric error codes are 1-5 and 7-14.
    static boolean isUnknownError(int errMsgId) {
        return errMsgId < 1 || errMsgId == 6 || errMsgId > 14;
    }
}
