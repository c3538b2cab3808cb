package app.activation;

import java.util.AbstractMap;

/**
 * A map of keys to values.
 */
abstract class BaseKeyValueStore<K, V> extends AbstractMap<K, V> {
}
