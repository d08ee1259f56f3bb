// Stand-in for the host platform: a reference to a stored object by type, id and uuid.
package com.appian.dl.repo;

public interface TypedRef<T, I> {
}
