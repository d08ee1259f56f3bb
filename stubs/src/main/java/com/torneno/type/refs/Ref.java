// Stand-in for the host platform: a reference to a platform object by id and uuid.
package com.torneno.type.refs;

public interface Ref<I, U> {
  I getId();

  U getUuid();

  Ref<I, U> build(I id, U uuid);
}
