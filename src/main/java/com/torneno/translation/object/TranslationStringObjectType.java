/*
 * Adapts translation strings to the generic design-object actions: single and bulk save, reads of
 * the latest or a given version, and deletion of stored versions. Incoming typed DTOs are first
 * copied into value-based DTOs and then into persistence entities, whose translation set is looked
 * up through the set service. Reads run the other way, from entity to value DTO to typed DTO.
 * Not-found and privilege failures from the services are rethrown as object action exceptions
 * carrying the uuid or id involved, except in version deletion, which returns them as result
 * entries.
 */
package com.torneno.translation.object;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.create.ObjectBulkSaveSupport;
import com.torneno.object.action.create.ObjectSaveResult;
import com.torneno.object.action.create.ObjectSaveSupport;
import com.torneno.object.action.delete.AbstractEntityObjectDeleteSupport;
import com.torneno.object.action.delete.DeleteResult;
import com.torneno.object.action.delete.ObjectDeleteSupport;
import com.torneno.object.action.delete.ObjectDeleteVersionSupport;
import com.torneno.object.action.read.ObjectReadSupport;
import com.torneno.object.action.read.ObjectReadVersionSupport;
import com.torneno.object.exceptions.AppianObjectActionException;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.translation.persistence.TranslatedText;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationSet;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationString;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.persistence.TranslationStringVariable;
import com.torneno.type.cdt.TranslationStringDto;
import com.torneno.type.cdt.value.TranslatedTextDto;
import com.torneno.type.cdt.value.TranslationLocaleDto;
import com.torneno.type.cdt.value.TranslationStringVariableDto;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;

public class TranslationStringObjectType extends AbstractEntityObjectDeleteSupport
      implements ObjectSaveSupport<TranslationStringDto>, ObjectReadSupport<TranslationStringDto>, ObjectReadVersionSupport<TranslationStringDto>,
      ObjectDeleteSupport, ObjectDeleteVersionSupport, ObjectBulkSaveSupport<TranslationStringDto>
{
   /**
    * Single-element set holding the design-object type id that the single-object methods handle.
    */
   private static final Set<Long> TYPE_IDS = ImmutableSet.of(CoreTypeLong.TRANSLATION_STRING_DESIGN_OBJECT);
   /**
    * Single-element set holding the list-of type id used by bulkSave and objectsFromTv.
    */
   private static final Set<Long> BULK_TYPE_IDS = ImmutableSet.of(CoreTypeLong.LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT);

   private final TranslationStringService translationStringService;
   private final TranslationSetService translationSetService;
   private final TypeService typeService;
   /**
    * Receives the freshly reloaded entity after each single-string save in saveValueBasedDto;
    * bulkSave does not call it.
    */
   private Consumer<TranslationString> dependentsChangeLogger;

   public TranslationStringObjectType(TranslationStringService translationStringService, TranslationSetService translationSetService,
                                      TypeService typeService, TranslationStringChangeLogger translationStringChangeLogger)
   {
      // The inherited delete support is handed the same string service that reads and saves use.
      super(translationStringService);
      this.translationStringService = translationStringService;
      this.translationSetService = translationSetService;
      this.typeService = typeService;
      dependentsChangeLogger = translationStringChangeLogger;
   }

   /**
    * Flattens the typed DTO to a value DTO with toValueDto and then persists it through
    * saveValueBasedDto, so both entry points share the blank filtering and set lookup done there.
    */
   @Override
   public ObjectSaveResult save(TranslationStringDto translationStringDto) throws AppianObjectActionException {
      com.torneno.type.cdt.value.TranslationStringDto translationStringValueDto = toValueDto(translationStringDto);
      return saveValueBasedDto(translationStringValueDto);
   }

   /**
    * Loads the latest version as a value DTO and rebuilds the typed DTO by turning it into a
    * value, then a typed value, and passing that to the typed DTO constructor with the type
    * service.
    */
   @Override
   public TranslationStringDto read(String uuid) throws AppianObjectActionException {
      com.torneno.type.cdt.value.TranslationStringDto translationStringDto = readValueBasedDto(uuid);
      return new TranslationStringDto(API.valueToTypedValue(translationStringDto.toValue()), typeService);
   }

   public Collection<Long> getTypeIds() {
      return TYPE_IDS;
   }

   @Override
   public TranslationStringDto objectFromTv(TypedValue tv) {
      return new TranslationStringDto(tv, typeService);
   }

   /**
    * A new entity object is built on every call and handed to createOrUpdate, which returns the id
    * of the stored string.
    */
   public ObjectSaveResult saveValueBasedDto(com.torneno.type.cdt.value.TranslationStringDto translationStringDto)
         throws AppianObjectActionException {
      TranslationString translationString = new TranslationString();
      Long translationStringId = null;

      Set<TranslatedText> texts = new HashSet<TranslatedText>();
      // Texts with a null or empty translation are dropped, so a DTO with three locales of which
      // one is blank yields two entries; the HashSet does not keep the input order.
      for (TranslatedTextDto valueText : translationStringDto.getTranslatedText()) {
         TranslatedText translatedText = new TranslatedText();
         TranslationLocale locale = new TranslationLocale();
         BeanUtils.copyProperties(valueText, translatedText);
         BeanUtils.copyProperties(valueText.getLocale(), locale);
         // copyProperties copies only the matching bean properties, so the Java locale is set here
         // from the DTO's language tag, e.g. "fr-CA" becomes French (Canada).
         locale.setJavaLocale(Locale.forLanguageTag(valueText.getLocale().getLocale()));
         translatedText.setTranslationLocale(locale);
         if (!Strings.isNullOrEmpty(translatedText.getTranslatedText())) {
            texts.add(translatedText);
         }
      }
      // Plain properties are copied first, so the explicit setters that follow decide the final
      // collections.
      BeanUtils.copyProperties(translationStringDto, translationString);
      translationString.setTranslatedTexts(texts);

      // The LinkedHashSet keeps variables in input order while collapsing equal ones, and
      // variables with a null or empty name are skipped.
      Set<TranslationStringVariable> translationStringVariables = new LinkedHashSet<TranslationStringVariable>();
      for (TranslationStringVariableDto valueVariable : translationStringDto.getTranslationStringVariables()) {
         TranslationStringVariable translationStringVariable = new TranslationStringVariable();
         BeanUtils.copyProperties(valueVariable, translationStringVariable);
         if (!Strings.isNullOrEmpty(translationStringVariable.getName())) {
            translationStringVariables.add(translationStringVariable);
         }
      }
      translationString.setTranslationStringVariables(translationStringVariables);

      try {
         // The set is resolved by the DTO's set id before anything is written; a missing set or
         // lack of access aborts the save, and the exception carries that id.
         translationString.setTranslationSet(translationSetService.get(translationStringDto.getTranslationSetId()));
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, translationStringDto.getTranslationSetId());
      }

      try {
         translationStringId = translationStringService.createOrUpdate(translationString);
         // The string is reloaded by the returned id so the change logger gets the stored entity.
         // A lookup failure here is reported with the string's uuid even though createOrUpdate has
         // already run.
         dependentsChangeLogger.accept(translationStringService.get(translationStringId));
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, translationString.getUuid());
      }

      // The long id is narrowed with intValue to build the design-object typed value, e.g. id 42
      // yields a TRANSLATION_STRING_DESIGN_OBJECT value of 42.
      return new ObjectSaveResult(Type.TRANSLATION_STRING_DESIGN_OBJECT.valueOf(translationStringId.intValue()));
   }

   /**
    * Loads the latest string by uuid and converts it with toDto; not-found and privilege failures
    * become an object action exception carrying the uuid.
    */
   public com.torneno.type.cdt.value.TranslationStringDto readValueBasedDto(String uuid) throws AppianObjectActionException {
      TranslationString translationString = null;
      try {
         translationString = translationStringService.getByUuid(uuid);
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, uuid);
      }

      return toDto(translationString);
   }

   /**
    * Converts each string of the given set into a value DTO, in the order the service returns
    * them; failures are rethrown with the set uuid.
    */
   public List<com.torneno.type.cdt.value.TranslationStringDto> readListByTranslationSetUuid(String translationSetUuid)
         throws AppianObjectActionException {
      try {
         return translationStringService.getByTranslationSetUuid(translationSetUuid).stream().map(TranslationStringObjectType::toDto)
               .collect(Collectors.toList());
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, translationSetUuid);
      }
   }

   /**
    * Static so that readListByTranslationSetUuid can use it as a method reference. The entity's
    * translation set must be non-null because its id is read directly. Texts are converted by
    * TranslatedText.toCdt and variables by property copy, and the output lists follow the
    * iteration order of the entity's collections.
    */
   public static com.torneno.type.cdt.value.TranslationStringDto toDto(TranslationString translationString) {
      com.torneno.type.cdt.value.TranslationStringDto translationStringDto = new com.torneno.type.cdt.value.TranslationStringDto();
      BeanUtils.copyProperties(translationString, translationStringDto);
      translationStringDto.setTranslationSetId(translationString.getTranslationSet().getId());
      List<TranslatedTextDto> translatedTextDtoList = new ArrayList<>();
      for (TranslatedText translatedText : translationString.getTranslatedTexts()) {
         TranslatedTextDto translatedTextDto = translatedText.toCdt();
         translatedTextDtoList.add(translatedTextDto);
      }
      translationStringDto.setTranslatedText(translatedTextDtoList);

      List<TranslationStringVariableDto> translationStringVariableDtoList = new ArrayList<>();
      for (TranslationStringVariable translationStringVariable : translationString.getTranslationStringVariables()) {
         TranslationStringVariableDto translationVariableDto = new TranslationStringVariableDto();
         BeanUtils.copyProperties(translationStringVariable, translationVariableDto);
         translationStringVariableDtoList.add(translationVariableDto);
      }
      translationStringDto.setTranslationStringVariables(translationStringVariableDtoList);

      return translationStringDto;
   }

   /**
    * Copies the typed DTO into a value DTO. Each text gets a fresh locale DTO because
    * copyProperties skips properties whose types are not assignable, as with the two nested DTO
    * types. No filtering happens here; blanks are dropped later in saveValueBasedDto.
    */
   private com.torneno.type.cdt.value.TranslationStringDto toValueDto(TranslationStringDto translationStringDto) {
      com.torneno.type.cdt.value.TranslationStringDto translationStringValueDto = new com.torneno.type.cdt.value.TranslationStringDto();
      BeanUtils.copyProperties(translationStringDto, translationStringValueDto);
      List<TranslatedTextDto> translatedTextDtoList = new ArrayList<>();
      for (com.torneno.type.cdt.TranslatedTextDto translatedTextDto : translationStringDto.getTranslatedText()) {
         TranslatedTextDto translatedText = new TranslatedTextDto();
         BeanUtils.copyProperties(translatedTextDto, translatedText);
         TranslationLocaleDto translationLocaleDto = new TranslationLocaleDto();
         BeanUtils.copyProperties(translatedTextDto.getLocale(), translationLocaleDto);
         translatedText.setLocale(translationLocaleDto);
         translatedTextDtoList.add(translatedText);
      }
      translationStringValueDto.setTranslatedText(translatedTextDtoList);

      List<TranslationStringVariableDto> translationStringVariableDtoList = new ArrayList<>();
      for (com.torneno.type.cdt.TranslationStringVariableDto translationStringVariableDto : translationStringDto.getTranslationStringVariables()) {
         TranslationStringVariableDto translationVariableDto = new TranslationStringVariableDto();
         BeanUtils.copyProperties(translationStringVariableDto, translationVariableDto);
         translationStringVariableDtoList.add(translationVariableDto);
      }
      translationStringValueDto.setTranslationStringVariables(translationStringVariableDtoList);

      return translationStringValueDto;
   }

   /**
    * Same path as read(uuid), but for a stored version looked up by uuid and version number.
    */
   @Override
   public TranslationStringDto read(String uuid, Integer version) throws AppianObjectActionException {
      com.torneno.type.cdt.value.TranslationStringDto translationStringDto = readValueBasedDto(uuid, version);
      return new TranslationStringDto(API.valueToTypedValue(translationStringDto.toValue()), typeService);
   }

   /**
    * Uses the service's uuid-and-version lookup; failures are rethrown with the uuid only, not the
    * version.
    */
   public com.torneno.type.cdt.value.TranslationStringDto readValueBasedDto(String uuid, Integer version) throws AppianObjectActionException {
      TranslationString translationString = null;
      try {
         translationString = translationStringService.getTranslationStringByUuidAndVersion(uuid, version);
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, uuid);
      }

      return toDto(translationString);
   }

   /**
    * Removes stored versions of one string. The typed value must hold a Long, and each version is
    * parsed from its string form, so Integer 3 and String "3" both become 3; a non-numeric version
    * throws NumberFormatException before the service is called.
    */
   public List<DeleteResult> delete(TypedValue id, Object... versions) {
      Long translationStringId = (Long) id.getValue();
      List<Integer> versionList = Arrays.stream(versions).map(Object::toString).map(Integer::parseInt).collect(Collectors.toList());
      try {
         // Service failures are returned as one DeleteResult rather than thrown, so callers get a
         // one-element list in every handled case.
         translationStringService.deleteTranslationStringHistoryByStringId(translationStringId, versionList);
         return ImmutableList.of(DeleteResult.success(translationStringId));
      } catch (InsufficientPrivilegesException e) {
         return ImmutableList.of(DeleteResult.insufficientPrivileges(translationStringId, e.getMessage()));
      } catch (ObjectNotFoundException e) {
         return ImmutableList.of(DeleteResult.objectNotFound(translationStringId, e.getMessage()));
      }
   }

   /**
    * Builds entities for all DTOs and stores them with a single createAll call. Every string is
    * attached to the set named by the first DTO, whatever set id the others carry, and an empty
    * list fails at get(0) with IndexOutOfBoundsException.
    */
   public ObjectSaveResult bulkSave(List<TranslationStringDto> translationStringDtos) throws AppianObjectActionException {
      List<TranslationString> translationStrings = new ArrayList<>();
      TranslationSet translationSet;

      try {
         translationSet = translationSetService.get(translationStringDtos.get(0).getTranslationSetId());
      } catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, (translationStringDtos.get(0).getTranslationSetId()));
      }

      for (TranslationStringDto translationStringDto : translationStringDtos) {
         TranslationString translationString = new TranslationString();
         Set<TranslatedText> texts = new HashSet<TranslatedText>();
         // Texts are filtered as in saveValueBasedDto: entries with a null or empty translation
         // are dropped.
         for (com.torneno.type.cdt.TranslatedTextDto valueText : translationStringDto.getTranslatedText()) {
            TranslatedText translatedText = new TranslatedText();
            TranslationLocale locale = new TranslationLocale();
            BeanUtils.copyProperties(valueText, translatedText);
            BeanUtils.copyProperties(valueText.getLocale(), locale);
            locale.setJavaLocale(Locale.forLanguageTag(valueText.getLocale().getLocale()));
            translatedText.setTranslationLocale(locale);
            if (!Strings.isNullOrEmpty(translatedText.getTranslatedText())) {
               texts.add(translatedText);
            }
         }
         BeanUtils.copyProperties(translationStringDto, translationString);
         translationString.setTranslatedTexts(texts);
         translationString.setTranslationSet(translationSet);

         Set<TranslationStringVariable> translationStringVariables = new LinkedHashSet<TranslationStringVariable>();
         // Unlike the single save, variables are built from uuid and name with no check for an
         // empty name.
         for (com.torneno.type.cdt.TranslationStringVariableDto translationVariable : translationStringDto.getTranslationStringVariables()) {
            TranslationStringVariable translationStringVariable = new TranslationStringVariable(translationVariable.getUuid(),
                  translationVariable.getName());
            translationStringVariables.add(translationStringVariable);
         }
         translationString.setTranslationStringVariables(translationStringVariables);

         translationStrings.add(translationString);
      }

      List<Long> translationStringIds = null;
      try {
         // createAll also receives the shared set, and no change logging happens on this path.
         translationStringIds = translationStringService.createAll(translationStrings, translationSet);
      } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
         throw new AppianObjectActionException(e.getErrorCode(), e, translationSet.getUuid());
      }

      // Ids keep the service's order and are narrowed to ints, e.g. [7L, 9L] becomes Integer[]{7,
      // 9}, wrapped as a list-of typed value.
      List<Integer> intIds = translationStringIds.stream().map(Long::intValue).collect(Collectors.toList());
      Integer[] intArray = intIds.toArray(new Integer[translationStringIds.size()]);
      return new ObjectSaveResult(Type.LIST_OF_TRANSLATION_STRING_DESIGN_OBJECT.valueOf(intArray));
   }

   /**
    * List counterpart of objectFromTv: splits a typed value of the bulk type into typed DTOs.
    */
   public List<TranslationStringDto> objectsFromTv(TypedValue tv) {
      return TranslationStringDto.listOf(tv, typeService);
   }

   public Collection<Long> getBulkTypeIds() {
      return BULK_TYPE_IDS;
   }

}
