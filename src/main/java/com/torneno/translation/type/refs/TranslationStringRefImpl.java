/*
 * Holds a translation string's id and uuid, both set only through construction. The no-argument
 * and uuid-only constructors leave the id null.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public class TranslationStringRefImpl implements TranslationStringRef {

  private Long id;
  private String uuid;

  public TranslationStringRefImpl() { }
  public TranslationStringRefImpl(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  public TranslationStringRefImpl(String uuid) {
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

  /**
   * Returns a fresh instance with the given values; this one is not changed.
   */
  @Override
  public Ref<Long, String> build(Long id, String uuid) {
    return new TranslationStringRefImpl(id, uuid);
  }
}
