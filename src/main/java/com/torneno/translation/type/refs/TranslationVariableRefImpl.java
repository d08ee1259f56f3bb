/*
 * Plain holder for a translation variable's id and uuid; build returns a new instance and leaves
 * this one unchanged.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public class TranslationVariableRefImpl implements TranslationVariableRef {
    private Long id;
    private String uuid;

    public TranslationVariableRefImpl() {}

    public TranslationVariableRefImpl(Long id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    /**
     * The id stays null for a reference known only by its uuid.
     */
    public TranslationVariableRefImpl(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Ref<Long, String> build(Long id, String uuid) {
        return new TranslationVariableRefImpl(id, uuid);
    }
}
