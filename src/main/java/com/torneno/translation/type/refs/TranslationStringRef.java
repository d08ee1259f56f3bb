/*
 * Reference to a translation string, keyed by a Long id and a String uuid.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public interface TranslationStringRef extends Ref<Long, String> {

}
