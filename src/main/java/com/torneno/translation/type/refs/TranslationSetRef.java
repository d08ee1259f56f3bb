/*
 * Reference to a translation set, keyed by a Long id and a String uuid.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public interface TranslationSetRef extends Ref<Long, String> {

}
