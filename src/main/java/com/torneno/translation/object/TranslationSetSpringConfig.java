/*
 * Registers translation sets and translation strings with a Spring application context. It defines
 * object types for sets, strings and set deletion, twenty expression functions, a reaction that
 * dismisses async imports, and a spreadsheet import service. Each bean method gets its
 * collaborators as parameters, which Spring resolves by type from this context and from the
 * imported configurations. Spring picks the creation order from these dependencies, not from the
 * order of declaration. The twenty function beans are then gathered into one FunctionSupplier,
 * keyed by each function's FN_ID.
 */
package com.torneno.translation.object;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.expr.lor.supplier.TranslationStringDataSupplier;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.translation.GetUnreferencedTranslationStringsFn;
import com.torneno.translation.config.TranslationSetDesignObjectConfiguration;
import com.torneno.translation.functions.ExtractTranslationString;
import com.torneno.translation.functions.GetCloseParenthesesOfExpression;
import com.torneno.translation.functions.GetDestinationTranslationSetUuidsForMove;
import com.torneno.translation.functions.GetLatestTranslationAsyncImportInfo;
import com.torneno.translation.functions.GetTranslationSetDesignObjectConfiguration;
import com.torneno.translation.functions.GetTranslationStringCount;
import com.torneno.translation.functions.GetTranslationStringCurrentVersionNumber;
import com.torneno.translation.functions.GetTranslationStringValueByUuidOrId;
import com.torneno.translation.functions.GetTranslationStringVariablesFromString;
import com.torneno.translation.functions.GetTranslationStringVersion;
import com.torneno.translation.functions.GetTranslationStringsBySetUuid;
import com.torneno.translation.functions.GetTranslationStringsByText;
import com.torneno.translation.functions.GetTranslationStringsTotalCountBySetId;
import com.torneno.translation.functions.IsTranslationAsyncImportInProgressStatus;
import com.torneno.translation.functions.IsValidTranslationString;
import com.torneno.translation.functions.MoveTranslationStrings;
import com.torneno.translation.functions.TranslationSetIsNameUniqueFunction;
import com.torneno.translation.functions.TranslationSetPrimaryLocaleCompareVariables;
import com.torneno.translation.functions.TranslationSetPrimaryLocaleContainsStringValues;
import com.torneno.translation.functions.TranslationStringSuggestFunction;
import com.torneno.translation.lor.TranslationStringReferenceResolverSpringConfig;
import com.torneno.translation.persistence.TranslationAsyncImportService;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationSetService;
import com.torneno.translation.persistence.TranslationSetServicesSpringConfig;
import com.torneno.translation.persistence.TranslationStringEvaluationCacheService;
import com.torneno.translation.persistence.TranslationStringService;
import com.torneno.translation.reactions.DismissAsyncTranslationImportReaction;
import com.torneno.translation.upload.TranslationStringImportService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * No bean method here calls another bean method, so every dependency arrives only through method
 * parameters. Each bean is a Spring default singleton shared by all of its consumers.
 */
@Configuration
@Import({
        // These imported configurations are loaded along with this one, so the beans they declare
        // can be injected into the methods below.
        AppianCoreServicesSpringConfig.class,
        TranslationSetServicesSpringConfig.class,
        TranslationStringReferenceResolverSpringConfig.class,
        TranslationSetFilterSpringConfig.class
})
public class TranslationSetSpringConfig {

    // Bean named translationSetObjectType, built from the set service and the type service.
    @Bean
    public TranslationSetObjectType translationSetObjectType(TranslationSetService translationSetService, TypeService typeService) {
        return new TranslationSetObjectType(translationSetService, typeService);
    }

    // TranslationStringChangeLogger is an interface, and this class declares no bean of that type.
    // Context startup therefore needs exactly one implementation defined elsewhere in the context.
    @Bean
    public TranslationStringObjectType translationStringObjectType(
            TranslationStringService translationStringService,
            TranslationSetService translationSetService,
            TypeService typeService,
            TranslationStringChangeLogger translationStringChangeLogger) {
        return new TranslationStringObjectType(translationStringService, translationSetService, typeService, translationStringChangeLogger);
    }

    // Spring resolves each of the twenty parameters by type. Parameter names therefore need not
    // match bean names: isTranslationAsyncImportInProgressStatus is filled by the bean
    // isTranslationAsyncInProgressStatus, and getTranslationStringsTotalCountBySetId by
    // getTranslationStringsCount. This works as long as each function type has a single bean.
    @Bean
    public FunctionSupplier translationSetFunctionSupplier(
        TranslationSetIsNameUniqueFunction translationSetIsNameUniqueFunction,
        GetTranslationStringsBySetUuid getTranslatedStringsBySetUuid,
        TranslationSetPrimaryLocaleContainsStringValues translationSetPrimaryLocaleContainsStringValues,
        ExtractTranslationString extractTranslationString,
        GetTranslationStringCurrentVersionNumber getTranslationStringCurrentVersionNumber,
        GetTranslationStringsTotalCountBySetId getTranslationStringsTotalCountBySetId,
        GetTranslationStringVersion getTranslationStringVersion,
        GetTranslationStringCount getTranslationStringCount,
        GetTranslationStringVariablesFromString getTranslationVariablesFromString,
        IsValidTranslationString isValidTranslationString,
        GetTranslationStringsByText getTranslationStringsByText,
        IsTranslationAsyncImportInProgressStatus isTranslationAsyncImportInProgressStatus,
        GetCloseParenthesesOfExpression getCloseParenthesesOfExpression,
        TranslationSetPrimaryLocaleCompareVariables translationSetPrimaryLocaleCompareVariables,
        GetLatestTranslationAsyncImportInfo getLatestTranslationAsyncImportInfo,
        GetTranslationSetDesignObjectConfiguration getTranslationSetDesignObjectConfiguration,
        GetDestinationTranslationSetUuidsForMove getDestinationTranslationSetUuidsForMove,
        MoveTranslationStrings moveTranslationStrings,
        TranslationStringSuggestFunction getTranslationStringSuggestFunction,
        GetTranslationStringValueByUuidOrId getTranslationStringValueByUuidOrId) {
        // Guava's ImmutableMap builder throws at build() when two entries share a key. If two
        // functions had the same FN_ID, context startup would fail rather than one function
        // silently replacing the other. A new function needs its own bean method, a parameter
        // above and a put here. Without the put, the bean exists but this supplier cannot reach
        // it.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(TranslationSetIsNameUniqueFunction.FN_ID, translationSetIsNameUniqueFunction)
            .put(GetTranslationStringsBySetUuid.FN_ID, getTranslatedStringsBySetUuid)
            .put(TranslationSetPrimaryLocaleContainsStringValues.FN_ID, translationSetPrimaryLocaleContainsStringValues)
            .put(ExtractTranslationString.FN_ID, extractTranslationString)
            .put(GetTranslationStringCurrentVersionNumber.FN_ID, getTranslationStringCurrentVersionNumber)
            .put(GetTranslationStringsTotalCountBySetId.FN_ID, getTranslationStringsTotalCountBySetId)
            .put(GetTranslationStringVersion.FN_ID, getTranslationStringVersion)
            .put(GetTranslationStringCount.FN_ID, getTranslationStringCount)
            .put(GetTranslationStringVariablesFromString.FN_ID, getTranslationVariablesFromString)
            .put(IsValidTranslationString.FN_ID, isValidTranslationString)
            .put(GetTranslationStringsByText.FN_ID, getTranslationStringsByText)
            .put(IsTranslationAsyncImportInProgressStatus.FN_ID, isTranslationAsyncImportInProgressStatus)
            .put(GetCloseParenthesesOfExpression.FN_ID, getCloseParenthesesOfExpression)
            .put(TranslationSetPrimaryLocaleCompareVariables.FN_ID, translationSetPrimaryLocaleCompareVariables)
            .put(GetLatestTranslationAsyncImportInfo.FN_ID, getLatestTranslationAsyncImportInfo)
            .put(GetTranslationSetDesignObjectConfiguration.FN_ID, getTranslationSetDesignObjectConfiguration)
            .put(GetDestinationTranslationSetUuidsForMove.FN_ID, getDestinationTranslationSetUuidsForMove)
            .put(MoveTranslationStrings.FN_ID, moveTranslationStrings)
            .put(TranslationStringSuggestFunction.FN_ID, getTranslationStringSuggestFunction)
            .put(GetTranslationStringValueByUuidOrId.FN_ID, getTranslationStringValueByUuidOrId)
            .build();
        // The supplier receives all twenty FN_ID-to-function entries, held in the order they were
        // put.
        return new FunctionSupplier(fns);
    }

    // This bean is built from the string service, the string data supplier and the security
    // escalator.
    @Bean
    public GetTranslationStringValueByUuidOrId getTranslationStringValueByUuidOrId(TranslationStringService translationStringService, TranslationStringDataSupplier translationStringDataSupplier,
                                                                                    SecurityEscalator securityEscalator) {
        return new GetTranslationStringValueByUuidOrId(translationStringService, translationStringDataSupplier, securityEscalator);
    }

    // Name uniqueness is checked through the set service alone.
    @Bean
    public TranslationSetIsNameUniqueFunction translationSetIsNameUniqueFunction(TranslationSetService translationSetService) {
        return new TranslationSetIsNameUniqueFunction(translationSetService);
    }

    // The bean name comes from the method name, getTranslatedStringsBySetUuid, not from the class
    // name. It also takes a GetUnreferencedTranslationStringsFn, which must be present in the
    // context.
    @Bean
    public GetTranslationStringsBySetUuid getTranslatedStringsBySetUuid(TranslationStringService translationStringService, TranslationSetService translationSetService, GetUnreferencedTranslationStringsFn getUnreferencedTranslationStringsFn) {
        return new GetTranslationStringsBySetUuid(translationStringService, translationSetService, getUnreferencedTranslationStringsFn);
    }

    // This function takes no services, so Spring can create it without waiting on any other bean.
    @Bean
    public GetTranslationStringVariablesFromString getTranslationVariablesFromString() {
        return new GetTranslationStringVariablesFromString();
    }

    // Only the string service is needed here, not the set service.
    @Bean
    public TranslationSetPrimaryLocaleContainsStringValues translationSetPrimaryLocaleContainsStringValues(TranslationStringService translationStringService) {
        return new TranslationSetPrimaryLocaleContainsStringValues(translationStringService);
    }

    // This delete object type is a bean, but it is not part of the function map.
    @Bean
    public TranslationSetDeleteObjectType translationSetDeleteObjectType(TranslationSetService translationSetService) {
        return new TranslationSetDeleteObjectType(translationSetService);
    }

    // Built with no dependencies.
    @Bean
    public ExtractTranslationString extractTranslationString() {
        return new ExtractTranslationString();
    }

    // Depends only on the string service.
    @Bean
    public GetTranslationStringCurrentVersionNumber getTranslationStringCurrentVersionNumber(TranslationStringService translationStringService) {
        return new GetTranslationStringCurrentVersionNumber(translationStringService);
    }

    // Takes the feature toggle client as well as the set service, as MoveTranslationStrings does.
    @Bean
    public GetDestinationTranslationSetUuidsForMove getDestinationTranslationSetUuidsForMove(FeatureToggleClient featureToggleClient, TranslationSetService translationSetService) {
        return new GetDestinationTranslationSetUuidsForMove(featureToggleClient, translationSetService);
    }

    // Depends only on the string service.
    @Bean
    public GetTranslationStringVersion getTranslationStringVersion(TranslationStringService translationStringService) {
        return new GetTranslationStringVersion(translationStringService);
    }

    // Constructor order is set service first, then string service.
    @Bean
    public GetTranslationStringCount getTranslationStringCount(TranslationSetService translationSetService, TranslationStringService translationStringService) {
        return new GetTranslationStringCount(translationSetService, translationStringService);
    }

    // The bean name getTranslationStringsCount differs from its type,
    // GetTranslationStringsTotalCountBySetId. Renaming the method changes the bean name but does
    // not affect injection by type.
    @Bean
    public GetTranslationStringsTotalCountBySetId getTranslationStringsCount(TranslationStringService translationStringService) {
        return new GetTranslationStringsTotalCountBySetId(translationStringService);
    }

    // Built with no dependencies.
    @Bean
    public IsValidTranslationString isValidTranslationString()  { return new IsValidTranslationString();    }

    // Takes the set service first, then the string service.
    @Bean
    public GetTranslationStringsByText getTranslationStringsByText(TranslationSetService translationSetService, TranslationStringService translationStringService) {
        return new GetTranslationStringsByText(translationSetService, translationStringService);
    }

    // The bean name is isTranslationAsyncInProgressStatus, without "Import". It is backed by the
    // async import service.
    @Bean
    public IsTranslationAsyncImportInProgressStatus isTranslationAsyncInProgressStatus(
        TranslationAsyncImportService translationAsyncImportService
    ) {
        return new IsTranslationAsyncImportInProgressStatus(translationAsyncImportService);
    }

    // Built with no dependencies.
    @Bean
    public GetCloseParenthesesOfExpression getCloseParenthesesOfExpression() {
        return new GetCloseParenthesesOfExpression();
    }

    // Depends only on the string service.
    @Bean
    public TranslationSetPrimaryLocaleCompareVariables translationSetPrimaryLocaleCompareVariables(
        TranslationStringService translationStringService
    ) {
        return new TranslationSetPrimaryLocaleCompareVariables(translationStringService);
    }

    // The bean name is getTranslationAsyncImportStatus, although the type is
    // GetLatestTranslationAsyncImportInfo. It takes the async import service and the security
    // context provider.
    @Bean
    public GetLatestTranslationAsyncImportInfo getTranslationAsyncImportStatus(
        TranslationAsyncImportService translationAsyncImportService,
        SecurityContextProvider scp
    ) {
        return new GetLatestTranslationAsyncImportInfo(translationAsyncImportService, scp);
    }

    // This reaction shares the async import service bean with the two async import functions
    // above. It is not added to the function map.
    @Bean
    public DismissAsyncTranslationImportReaction dismissAsyncTranslationImportReaction(
        TranslationAsyncImportService translationAsyncImportService
    ) {
        return new DismissAsyncTranslationImportReaction(translationAsyncImportService);
    }

    // The design object configuration is itself taken from the context and passed straight into
    // the function.
    @Bean
    public GetTranslationSetDesignObjectConfiguration getTranslationSetDesignObjectConfiguration(
        TranslationSetDesignObjectConfiguration translationSetDesignObjectConfiguration
    ) {
        return new GetTranslationSetDesignObjectConfiguration(translationSetDesignObjectConfiguration);
    }

    @Bean
    public MoveTranslationStrings moveTranslationStrings(TranslationStringService translationStringService,
                                                         FeatureToggleClient featureToggleClient) {
        // The constructor takes the feature toggle client first, the reverse of the method's
        // parameter order, so argument order must follow the constructor.
        return new MoveTranslationStrings(featureToggleClient,
                                          translationStringService);
    }

    // The spreadsheet import reads the uploaded file and hands its rows to the string service.
    @Bean
    public TranslationStringImportService translationStringImportService(TranslationStringService translationStringService,
                                                                         FeatureToggleClient featureToggleClient) {
        // This import service is not registered as a function, so it is reached only by injection.
        return new TranslationStringImportService(translationStringService, featureToggleClient);
    }

    // The bean name getTranslationStringSuggestFunction matches the supplier parameter name. Its
    // five dependencies include the locale service and the evaluation cache service.
    @Bean
    public TranslationStringSuggestFunction getTranslationStringSuggestFunction(
            TranslationLocaleService translationLocaleService,
            TranslationStringService translationStringService,
            TranslationSetService translationSetService,
            TranslationStringDataSupplier translationStringDataSupplier,
            TranslationStringEvaluationCacheService translationStringEvaluationCacheService) {
        // Arguments follow the constructor order: locale service, string service, set service,
        // data supplier, evaluation cache.
        return new TranslationStringSuggestFunction(translationLocaleService,
                                                    translationStringService,
                                                    translationSetService,
                                                    translationStringDataSupplier,
                                                    translationStringEvaluationCacheService);
    }
}
