// Stand-in for the host platform: rewrites the entries of value.missingRefResults of one type to a new uuid and type.
package com.torneno.ix.analysis;

import com.torneno.core.Data;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public abstract class AbstractInspectMissingRefResultTransformer {

  private static final String[] PATH = {"value", "missingRefResults"};
  private static final String UUID_KEY = "missingRefUuid";
  private static final String TYPE_KEY = "missingRefType";

  protected abstract String getNewUuid(String existingUuid) throws Exception;

  protected abstract Type<?> getNewType();

  /**
   * Entries whose missingRefType equals the type id get getNewUuid(uuid) and the new type id;
   * an entry whose lookup fails is kept. Without a result list the input is returned.
   */
  public Value transformMissingRefForType(Value inspectResult, Type<?> matchType) {
    Value[] path = new Value[PATH.length];
    for (int i = 0; i < PATH.length; i++) {
      path[i] = Type.STRING.valueOf(PATH[i]);
    }
    ImmutableDictionary[] results;
    try {
      Value resultsValue = Data.select(inspectResult, path, Type.LIST_OF_MAP.nullValue(), null);
      results = (ImmutableDictionary[]) Type.LIST_OF_MAP.castStorage(resultsValue, null);
    } catch (Exception e) {
      return inspectResult;
    }
    if (results == null) {
      return inspectResult;
    }
    long matchTypeId = matchType.getTypeId();
    ImmutableDictionary[] adjusted = new ImmutableDictionary[results.length];
    for (int i = 0; i < results.length; i++) {
      adjusted[i] = results[i];
      Value typeValue = results[i].getValue(TYPE_KEY);
      if (typeValue == null || !(typeValue.getValue() instanceof Number)
          || ((Number) typeValue.getValue()).longValue() != matchTypeId) {
        continue;
      }
      try {
        String newUuid = getNewUuid(String.valueOf(results[i].getValue(UUID_KEY).getValue()));
        adjusted[i] = results[i].setAll(new String[] {UUID_KEY, TYPE_KEY},
            new Value[] {Type.STRING.valueOf(newUuid), Type.INTEGER.valueOf(getNewType().getTypeId().intValue())});
      } catch (Exception e) {
        // the entry stays as it was
      }
    }
    return Data.update(inspectResult, path, Type.LIST_OF_MAP.valueOf(adjusted), null);
  }
}
