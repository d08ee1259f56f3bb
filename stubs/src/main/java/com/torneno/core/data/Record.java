// Stand-in for the host platform: an instance of a record (CDT) type, its field values in the type's field order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;

import java.io.Serializable;
import java.util.Arrays;

public class Record implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Type type;
  private final Object[] fields;

  /** Field values may be plain Java objects or values. */
  public Record(Type type, Object[] fields) {
    this.type = type;
    this.fields = fields;
  }

  public Type getType() {
    return type;
  }

  public Object[] getFields() {
    return fields;
  }

  /** The value of the named field, or null when the type has no such field. */
  public Object get(String fieldName) {
    int i = Arrays.asList(type.getFieldNames()).indexOf(fieldName);
    return i < 0 || i >= fields.length ? null : fields[i];
  }

  @Override
  public String toString() {
    return type + Arrays.deepToString(fields);
  }
}
