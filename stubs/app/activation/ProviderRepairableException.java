// Stand-in for Play services' GooglePlayServicesRepairableException.
package app.activation;

/** The provider could be installed once the user repairs Play services. */
final class ProviderRepairableException extends Exception {
}
