/*
 * Holds a translation set's id and uuid. The no-argument and uuid-only constructors leave the id
 * null.
 */
package com.torneno.translation.type.refs;

import com.torneno.type.refs.Ref;

public class TranslationSetRefImpl implements TranslationSetRef {

  private Long id;
  private String uuid;

  public TranslationSetRefImpl() { }

  TranslationSetRefImpl(Long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  public TranslationSetRefImpl(String uuid) {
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
   * Returns a new instance and leaves this one unchanged. The id-and-uuid constructor is
   * package-private, so this is how outside code sets both.
   */
  @Override
  public Ref<Long, String> build(Long id, String uuid) {
    return new TranslationSetRefImpl(id, uuid);
  }
}
