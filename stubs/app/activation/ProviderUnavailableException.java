// Stand-in for Play services' GooglePlayServicesNotAvailableException.
package app.activation;

/** Play services, and so the provider installer, are not available. */
final class ProviderUnavailableException extends Exception {
}
