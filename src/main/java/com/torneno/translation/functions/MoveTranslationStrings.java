/*
 * Exposes an expression function that moves translation strings, given by integer id, from a
 * source set to a destination set named by uuid, and returns whether the service reports success.
 * The move runs only while a feature toggle is on; otherwise the result is false. Not-found and
 * privilege failures from the service come back as script errors.
 */
package com.torneno.translation.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.translation.persistence.TranslationStringService;

import java.util.Arrays;

public class MoveTranslationStrings extends Function {
	private static final long serialVersionUID = 1L;
	public static final Id FN_ID = new Id(Domain.SYS, "moveTranslationStrings_with_setId");
	private static final String[] KEYWORDS = new String[] { "stringIds", "sourceTranslationSetUuid", "destinationTranslationSetUuid" };
	private final transient TranslationStringService translationStringService;
	private final transient FeatureToggleClient featureToggleClient;

	public MoveTranslationStrings(FeatureToggleClient featureToggleClient, TranslationStringService translationStringService) {
		this.featureToggleClient = featureToggleClient;
		this.translationStringService = translationStringService;
		setKeywords(KEYWORDS);
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		// The toggle is read before the argument check, and all three arguments are still cast and
		// read when it is off, so bad arguments can still fail the call.
		boolean isMoveFeatureEnabled = featureToggleClient.isFeatureEnabled("ae.localization.translation-string-move");
		check(value, KEYWORDS.length, KEYWORDS.length);
		// The ids arrive as a list of integers and are widened one by one to Long for the service.
		Long[] stringIds = Arrays.stream(Type.LIST_OF_INTEGER.castStorage(value[0], context))
				.map(Integer::longValue)
				.toArray(Long[]::new);
		String sourceTranslationSetUuid = value[1].toString();
		String destinationTranslationSetUuid = value[2].toString();
		// Stays false when the toggle is off, so a disabled move returns false rather than an
		// error.
		boolean moveStatus = false;

		if (isMoveFeatureEnabled) {
			try {
				moveStatus = translationStringService.moveTranslationStringsToDestinationSet(
					Arrays.asList(stringIds),
					sourceTranslationSetUuid,
					destinationTranslationSetUuid
				);
			} catch (ObjectNotFoundException | InsufficientPrivilegesException e) {
				// Only these two exception types are wrapped; any other exception leaves eval
				// unchanged.
				throw new AppianScriptException(e);
			}
		}

		return Type.getBooleanValue(moveStatus);
	}
}
