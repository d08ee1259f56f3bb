/*
 * Carries a string variable's id, uuid and name as a mutable bean and converts them to a
 * dictionary of typed values under the keys id, uuid and name.
 */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentDictionary;

/**
 * A {name} variable of a translation string.
 */
public class TranslationStringVariableDto {
  private Long id;
  private String uuid;
  private String name;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * A null id reaches Type.INTEGER.valueOf as null instead of being unboxed; any other id is
   * narrowed with intValue, so ids past Integer.MAX_VALUE wrap.
   */
  Dictionary toDictionary() {
    return new FluentDictionary()
        .put("id", Type.INTEGER.valueOf(id == null ? null : id.intValue()))
        .put("uuid", Type.STRING.valueOf(uuid))
        .put("name", Type.STRING.valueOf(name))
        .toDictionary();
  }
}
