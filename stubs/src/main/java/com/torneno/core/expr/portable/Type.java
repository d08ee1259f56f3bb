// Stand-in for the host platform: the expression engine's data types, their storage classes and casts between them.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.type.AppianTypeLong;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;

/**
 * A type of the expression engine. Storage classes: Integer for INTEGER, BOOLEAN (0/1) and the
 * design-object types (their id); Double for TIMESTAMP (days since 2000-01-01, see Cast); String
 * for STRING and USERNAME; ImmutableDictionary for MAP; Dictionary for DICTIONARY; Variant for an
 * "any" element; Record for a record type got with getType(QName); an array of the element
 * storage for a list type.
 */
public final class Type<T> implements Serializable {
  private static final long serialVersionUID = 1L;

  private enum Kind { NULL, INTEGER, BOOLEAN, DOUBLE, STRING, MAP, DICTIONARY, VARIANT, RECORD, LIST }

  /** Field names of the record types this host knows, by the local part of their QName. */
  private static final Map<String, String[]> RECORD_FIELDS = Map.of(
      "PagingInfo", new String[] {"startIndex", "batchSize", "sort"},
      "SortInfo", new String[] {"field", "ascending"},
      "DataSubset", new String[] {"startIndex", "batchSize", "sort", "totalCount", "data", "identifiers"});
  private static final Map<QName, Type<Record>> RECORD_TYPES = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_RECORD_TYPE_ID = new AtomicLong(1000L);

  public static final Type<Object> NULL = new Type<>(0L, "Null", Kind.NULL, Object.class, null, null);
  public static final Type<Integer> INTEGER = new Type<>(AppianTypeLong.INTEGER, "Integer", Kind.INTEGER, Integer.class, null, null);
  public static final Type<Double> TIMESTAMP = new Type<>(2L, "Timestamp", Kind.DOUBLE, Double.class, null, null);
  public static final Type<String> STRING = new Type<>(3L, "Text", Kind.STRING, String.class, null, null);
  public static final Type<Integer> BOOLEAN = new Type<>(4L, "Boolean", Kind.BOOLEAN, Integer.class, null, null);
  public static final Type<String> USERNAME = new Type<>(5L, "User", Kind.STRING, String.class, null, null);
  public static final Type<ImmutableDictionary> MAP = new Type<>(6L, "Map", Kind.MAP, ImmutableDictionary.class, null, null);
  public static final Type<Dictionary> DICTIONARY = new Type<>(7L, "Dictionary", Kind.DICTIONARY, Dictionary.class, null, null);
  static final Type<Variant> VARIANT = new Type<>(8L, "Any Type", Kind.VARIANT, Variant.class, null, null);
  public static final Type<Integer> TRANSLATION_SET_DESIGN_OBJECT = new Type<>(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT,
      "TranslationSet", Kind.INTEGER, Integer.class, null, null);
  public static final Type<Integer> TRANSLATION_STRING_DESIGN_OBJECT = new Type<>(CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT,
      "TranslationString", Kind.INTEGER, Integer.class, null, null);
  public static final Type<Integer> TRANSLATION_VARIABLE_DESIGN_OBJECT = new Type<>(9L, "TranslationVariable",
      Kind.INTEGER, Integer.class, null, null);
  public static final Type<Integer[]> LIST_OF_INTEGER = listOf(101L, INTEGER);
  public static final Type<String[]> LIST_OF_STRING = listOf(103L, STRING);
  public static final Type<String[]> LIST_OF_USERNAME = listOf(105L, USERNAME);
  public static final Type<ImmutableDictionary[]> LIST_OF_MAP = listOf(106L, MAP);
  public static final Type<Dictionary[]> LIST_OF_DICTIONARY = listOf(107L, DICTIONARY);
  public static final Type<Variant[]> LIST_OF_VARIANT = listOf(108L, VARIANT);
  public static final Type<Integer[]> LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT = new Type<>(
      CoreTypeLong.LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT, "List of TranslationString", Kind.LIST, Integer[].class,
      TRANSLATION_STRING_DESIGN_OBJECT, null);

  private final Long typeId;
  private final String name;
  private final Kind kind;
  private final Class<?> storageClass;
  private final Type<?> elementType;
  private final String[] fieldNames;

  private Type(Long typeId, String name, Kind kind, Class<?> storageClass, Type<?> elementType, String[] fieldNames) {
    this.typeId = typeId;
    this.name = name;
    this.kind = kind;
    this.storageClass = storageClass;
    this.elementType = elementType;
    this.fieldNames = fieldNames;
  }

  @SuppressWarnings("unchecked")
  private static <E> Type<E[]> listOf(Long typeId, Type<E> element) {
    Class<?> arrayClass = Array.newInstance(element.storageClass, 0).getClass();
    return new Type<>(typeId, "List of " + element.name, Kind.LIST, arrayClass, element, null);
  }

  /** The record type of a CDT, created on first use. */
  public static Type getType(QName qname) {
    return RECORD_TYPES.computeIfAbsent(qname, q -> new Type<>(NEXT_RECORD_TYPE_ID.getAndIncrement(), q.getLocalPart(),
        Kind.RECORD, Record.class, null, RECORD_FIELDS.getOrDefault(q.getLocalPart(), new String[0])));
  }

  public static Value getBooleanValue(boolean b) {
    return BOOLEAN.valueOf(b ? 1 : 0);
  }

  public Long getTypeId() {
    return typeId;
  }

  /** Field names of a record type, in storage order; empty for other types. */
  public String[] getFieldNames() {
    return fieldNames == null ? new String[0] : fieldNames.clone();
  }

  public Value<T> valueOf(T storage) {
    return new Value<>(this, storage);
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  /** Converts the value to this type; the context may be null. */
  public Value<T> cast(Value value, AppianScriptContext context) {
    if (value != null && value.getType() == this) {
      return value;
    }
    return new Value<>(this, convert(value));
  }

  public T castStorage(Value value, AppianScriptContext context) {
    return cast(value, context).getValue();
  }

  @SuppressWarnings("unchecked")
  private T convert(Value value) {
    if (value != null) {
      value = value.getRuntimeValue();
    }
    Object o = value == null ? null : value.getValue();
    if (o == null || kind == Kind.NULL) {
      return null;
    }
    if (value.getType() == this) {
      return (T) o;
    }
    switch (kind) {
      case INTEGER:
        return (T) (o instanceof Number ? (Integer) ((Number) o).intValue() : Integer.valueOf(value.toString().trim()));
      case BOOLEAN:
        return (T) (Integer) (o instanceof Number ? (((Number) o).intValue() != 0 ? 1 : 0)
            : (Boolean.parseBoolean(value.toString().trim()) ? 1 : 0));
      case DOUBLE:
        return (T) (o instanceof Number ? (Double) ((Number) o).doubleValue() : Double.valueOf(value.toString().trim()));
      case STRING:
        return (T) value.toString();
      case VARIANT:
        return (T) new Variant(value);
      case MAP:
        return (T) ImmutableDictionary.of(entries(value), v -> v);
      case DICTIONARY:
        return (T) new Dictionary(entries(value));
      case RECORD: {
        Map<String, Value> entries = entries(value);
        Object[] fields = new Object[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
          fields[i] = entries.get(fieldNames[i]);
        }
        return (T) new Record(this, fields);
      }
      case LIST: {
        Object[] source = o.getClass().isArray() ? (Object[]) o : null;
        Type<?> sourceElementType = value.getType().elementType;
        int n = source == null ? 1 : source.length;
        Object[] target = (Object[]) Array.newInstance(storageClass.getComponentType(), n);
        for (int i = 0; i < n; i++) {
          Value element = source == null ? value : elementValue(sourceElementType, source[i]);
          target[i] = elementType.castStorage(element, null);
        }
        return (T) target;
      }
      default:
        throw new IllegalArgumentException("Cannot cast " + value.getType() + " to " + this);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Value elementValue(Type<?> elementType, Object element) {
    if (element instanceof Variant) {
      return ((Variant) element).getValue();
    }
    return elementType == null ? Value.valueOf(null, element) : ((Type) elementType).valueOf(element);
  }

  private static Map<String, Value> entries(Value value) {
    Object o = value.getValue();
    if (o instanceof ImmutableDictionary) {
      return ((ImmutableDictionary) o).asMap();
    }
    if (o instanceof Dictionary) {
      return ((Dictionary) o).asMap();
    }
    if (o instanceof Record) {
      Record r = (Record) o;
      Map<String, Value> m = new LinkedHashMap<>();
      String[] names = r.getType().getFieldNames();
      for (int i = 0; i < names.length && i < r.getFields().length; i++) {
        m.put(names[i], Value.valueOf(null, r.getFields()[i]));
      }
      return m;
    }
    throw new IllegalArgumentException("Cannot cast " + value.getType() + " to a dictionary");
  }

  Class<?> getStorageComponent() {
    return storageClass.getComponentType();
  }

  boolean isBoolean() {
    return kind == Kind.BOOLEAN;
  }

  static Type<?> listTypeFor(List<Value> elements) {
    Type<?> first = elements.isEmpty() ? null : elements.get(0).getType();
    for (Value v : elements) {
      if (v.getType() != first) {
        return LIST_OF_VARIANT;
      }
    }
    if (first == INTEGER) {
      return LIST_OF_INTEGER;
    }
    if (first == STRING) {
      return LIST_OF_STRING;
    }
    if (first == MAP) {
      return LIST_OF_MAP;
    }
    if (first == DICTIONARY) {
      return LIST_OF_DICTIONARY;
    }
    return LIST_OF_VARIANT;
  }

  @Override
  public String toString() {
    return name;
  }
}
