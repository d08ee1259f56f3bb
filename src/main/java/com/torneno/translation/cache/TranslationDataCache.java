/*
 * Shared get, put, remove and clear contract for the translation caches.
 */
package com.torneno.translation.cache;

interface TranslationDataCache<K, T> {

  T get(K key);

  void put(K key, T val);

  void remove(K key);

  void clear();

}
