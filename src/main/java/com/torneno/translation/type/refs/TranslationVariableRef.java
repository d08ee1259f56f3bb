/*
 * Reference to a translation variable, with a Long id and a String uuid.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public interface TranslationVariableRef extends Ref<Long, String> {}
