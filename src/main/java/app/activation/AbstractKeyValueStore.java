/*
 * Package-private abstract subclass of BaseKeyValueStore that adds no members of its own.
 */
package app.activation;

abstract class AbstractKeyValueStore<K, V> extends BaseKeyValueStore<K, V> {

}
