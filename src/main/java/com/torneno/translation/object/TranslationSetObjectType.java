/*
 * Reads a translation set by UUID and turns it into the DTO forms the object framework uses. read
 * looks the entity up through the service and copies its fields into the value-based DTO. It then
 * wraps that DTO's value as a typed value inside the typed-value-backed DTO, so both classes named
 * TranslationSetDto take part. objectFromTv builds the same typed-value-backed DTO straight from a
 * typed value, with no lookup. Not-found and insufficient-privilege failures from the lookup
 * surface as object action exceptions.
 */
package com.torneno.translation.object;

import com.torneno.core.API;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.read.ObjectReadSupport;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.object.type.ObjectTypeInformationSupport;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.type.cdt.TranslationSetDto;
import com.torneno.type.cdt.value.TranslationLocaleDto;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TranslationSetObjectType
    implements ObjectReadSupport<TranslationSetDto>, ObjectTypeInformationSupport<TranslationSetDto> {
  private final TypeService typeService;
  private final TranslationSetService translationSetService;

  /**
   * The only type id reported by getTypeIds. It is an immutable set, so callers cannot change it.
   */
  private static final Set<Long> TYPE_IDS = ImmutableSet.of(CoreTypeLong.TRANSLATION_SET_DESIGN_OBJECT);

  public TranslationSetObjectType(TranslationSetService translationSetService, TypeService typeService) {
    this.translationSetService = translationSetService;
    this.typeService = typeService;
  }

  @Override
  public TranslationSetDto read(String uuid) throws AppianObjectActionException {
    com.torneno.type.cdt.value.TranslationSetDto translationSetDto = readValueBasedDto(uuid);
    return new TranslationSetDto(API.valueToTypedValue(translationSetDto.toValue()), typeService);
  }

  @Override
  public Collection<Long> getTypeIds() {
    return TYPE_IDS;
  }

  @Override
  public TranslationSetDto objectFromTv(TypedValue tv) {
    return new TranslationSetDto(tv, typeService);
  }

  public com.torneno.type.cdt.value.TranslationSetDto readValueBasedDto(String uuid) throws AppianObjectActionException {
    TranslationSet translationSet = null;
    // Only not-found and insufficient-privilege failures are converted here. The original
    // exception's error code is kept, and the UUID is passed as the message argument.
    try {
      translationSet = translationSetService.getByUuid(uuid);
    } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
      throw new AppianObjectActionException(e.getErrorCode(), e, new Object[] { uuid });
    }
    return toDto(translationSet);
  }

  public com.torneno.type.cdt.value.TranslationSetDto toDto(TranslationSet translationSet) {
    com.torneno.type.cdt.value.TranslationSetDto translationSetDto =
        new com.torneno.type.cdt.value.TranslationSetDto();
    translationSetDto.setId(translationSet.getId());
    translationSetDto.setUuid(translationSet.getUuid());
    translationSetDto.setName(translationSet.getName());
    translationSetDto.setDescription(translationSet.getDescription());

    // Each enabled locale is converted with toCdt, and the list keeps the collection's iteration
    // order.
    List<TranslationLocaleDto> enabledLocales = translationSet.getEnabledLocales().stream()
        .map(TranslationLocale::toCdt).collect(Collectors.toList());
    translationSetDto.setEnabledLocales(enabledLocales);
    translationSetDto.setDefaultLocale(translationSet.getDefaultLocale().toCdt());
    // Creation time and creator user name come from the entity's audit info; no modification data
    // is copied.
    translationSetDto.setCreatedAt(translationSet.getAuditInfo().getCreatedTs());
    translationSetDto.setCreatedByUserName(translationSet.getAuditInfo().getCreatedByUsername());
    return translationSetDto;
  }

}
