/*
 * Rewrites an inspection result so that a missing reference to a translation string is reported as
 * a missing reference to the translation set that owns it. getMissingRefByUuid reads the list of
 * maps at the path value → missingRefResults and takes the uuid from the first entry whose
 * missingRefType is the translation-string type id. It looks that uuid up through the translation
 * string service, then gives every entry of that type the set's uuid and the set type id. The new
 * list is written back at the same path. If the lookup or the rewrite throws, the input is
 * returned unchanged.
 */
package com.torneno.translation.ix.analysis;

import com.torneno.core.Data;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.ix.analysis.IdentifyMissingRefUuidValue;
import com.torneno.translation.persistence.TranslationStringService;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class IdentifyMissingRefUuidValueImpl implements IdentifyMissingRefUuidValue {

  /**
   * Second key of the path; after "value" it leads from the inspect result to the list of
   * missing-ref maps.
   */
  static final String INSPECT_RESULT_MISSING_REF_RESULTS = "missingRefResults";

  private final TranslationStringService translationStringService;

  /**
   * Index 0 is the uuid key and index 1 the type key; setAll pairs these with typeValues by
   * position.
   */
  private static final String[] INSPECT_MISSING_REF_KEYS = {"missingRefUuid", "missingRefType"};

  static final String INSPECT_RESULT_VALUE = "value";

  public IdentifyMissingRefUuidValueImpl(TranslationStringService translationStringService) {
    this.translationStringService = translationStringService;
  }

  @Override
  public Value getMissingRefByUuid(Value missingRefValue) {
    // Null when no entry has the translation-string type or when the list can't be read.
    Value missingRefUuidValue = returnMissingRefUuid(missingRefValue, ImmutableList.of(INSPECT_RESULT_VALUE,
            INSPECT_RESULT_MISSING_REF_RESULTS), CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT);
    if (missingRefUuidValue != null) {
      try{
      // Any exception here, including one from a null lookup result, ends in the empty catch and
      // leaves missingRefValue as passed in.
      String translationSetUuid = translationStringService.getByUuid(missingRefUuidValue.toString())
              .getTranslationSetUuid();
      // The order must match INSPECT_MISSING_REF_KEYS: the uuid first, then the type id as an
      // Integer. The type must stay an Integer so the Integer casts in the comparisons still hold
      // for rewritten entries.
      Value[] typeValues = {Type.STRING.valueOf(translationSetUuid),
              Type.INTEGER.valueOf(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT.intValue())};
      missingRefValue = adjustTypeInInspectResults(missingRefValue, ImmutableList.of(INSPECT_RESULT_VALUE,
               INSPECT_RESULT_MISSING_REF_RESULTS), typeValues, CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT);
      } catch (Exception e) { /* no op */ }
    }
    return missingRefValue;
  }

  private Value returnMissingRefUuid(Value inspectResult, Collection<String> keysToSuccessResults,
                                     Long typeId) {
    ImmutableDictionary[] origSuccessResults = findSuccessResultsVal(inspectResult, keysToSuccessResults,
            typeId);
    if (origSuccessResults != null) {
      for (int i = 0; i < origSuccessResults.length; i++) {
        ImmutableDictionary inspectedObject = origSuccessResults[i];
        Value missingRefType = inspectedObject.getValue(INSPECT_MISSING_REF_KEYS[1]);
        // The stored type is an Integer and typeId is a Long, so both are widened to long before
        // comparing; a stored 5 matches typeId 5L.
        if (typeId.longValue() == ((Integer) missingRefType.getValue()).longValue()) {
          return inspectedObject.getValue(INSPECT_MISSING_REF_KEYS[0]);
        }
      }
    }
    return null;
  }

  private Value adjustTypeInInspectResults(Value inspectResult, Collection<String> keysToSuccessResults,
                                          Value[] typeValues, Long adjustTypeId) {
    Value[] path = keysToSuccessResults.stream().map(key -> Type.STRING.valueOf(key)).toArray(Value[]::new);
    ImmutableDictionary[] origSuccessResults = findSuccessResultsVal(inspectResult, keysToSuccessResults,
            adjustTypeId);
    if (origSuccessResults != null) {
      // Keeps the length and entry order of the original list; entries of other types are carried
      // over untouched.
      ImmutableDictionary[] adjustedSuccessResults = new ImmutableDictionary[origSuccessResults.length];
      for (int i = 0; i < origSuccessResults.length; i++) {
        ImmutableDictionary inspectedObject = origSuccessResults[i];
        Value missingRefType = inspectedObject.getValue(INSPECT_MISSING_REF_KEYS[1]);
        if (adjustTypeId.longValue() == ((Integer) missingRefType.getValue()).longValue()) {
          adjustedSuccessResults[i] = inspectedObject.setAll(INSPECT_MISSING_REF_KEYS, typeValues);
        } else {
          adjustedSuccessResults[i] = inspectedObject;
        }
      }
      // Replaces the whole list at the path with the adjusted one and returns the updated result.
      return Data.update(inspectResult, path, Type.LIST_OF_MAP.valueOf(adjustedSuccessResults), null);
    }
    // With no readable list there is nothing to adjust, so the input comes back as it was.
    return inspectResult;
  }

  private ImmutableDictionary[] findSuccessResultsVal(Value inspectResult, Collection<String> keysToSuccessResults,
                                                      Long adjustTypeId) {
    Value[] path = keysToSuccessResults.stream().map(key -> Type.STRING.valueOf(key)).toArray(Value[]::new);
    ImmutableDictionary[] origSuccessResults = null;
    try {
      // Any exception from selecting or casting is swallowed, so callers get null and skip their
      // work.
      Value origSuccessResultsVal = Data.select(inspectResult, path, Type.LIST_OF_MAP.nullValue(), null);
      origSuccessResults = Type.LIST_OF_MAP.castStorage(origSuccessResultsVal, null);
    } catch(Exception e) { /* NO OP */ }
    return origSuccessResults;
  }

}
