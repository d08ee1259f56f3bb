/*
 * Lets the shared entity delete support remove translation sets. It hands that support the
 * translation-set service and claims the translation-set design object type id as the only type it
 * handles.
 */
package com.torneno.translation.object;

import com.torneno.core.expr.portable.Type;
import com.torneno.object.action.delete.AbstractEntityObjectDeleteSupport;
import com.torneno.translation.persistence.TranslationSetService;

import java.util.Collection;
import java.util.Collections;

public class TranslationSetDeleteObjectType extends AbstractEntityObjectDeleteSupport {

    public TranslationSetDeleteObjectType(
            TranslationSetService translationSetService) {
        super(translationSetService);
    }

    @Override
    public Collection<Long> getTypeIds() {
        return Collections.singletonList(Type.TRANSLATION_SET_DESIGN_OBJECT.getTypeId());
    }
}
