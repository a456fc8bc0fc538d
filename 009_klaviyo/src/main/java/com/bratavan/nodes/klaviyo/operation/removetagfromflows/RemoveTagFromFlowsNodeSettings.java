/*
 * Holds the dialog settings for removing a tag from flows: the tag id, the revision header value,
 * an optional JSON body and a result format. The result format is an identifier that selects one
 * entry of MAPPERS. The choices provider offers MAPPERS in the dialog, the migration fills in a
 * format for stored settings that have none, and getResponseMapper resolves the stored identifier
 * back to a mapper at configure and execute time. validateSettings is the gate configure calls
 * before building a spec.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromflows;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings({"restriction", "unused"})
class RemoveTagFromFlowsNodeSettings implements DefaultNodeSettings {

	// Builds the dropdown entries from each mapper's identifier and label, so the dialog can only
	// offer formats that getResponseMapper can resolve.
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
			throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
				.toList();
		}
	}

	// Percent-encoded into the request path; validateSettings rejects it when null or empty.
	@Widget(title = "Id", description = "The Tag ID\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	// Sent unchanged as the revision request header.
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	// Sent as an application/json request body when not null; otherwise the DELETE has no body.
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	// Defaults to the first mapper's identifier; a value matching no mapper makes
	// getResponseMapper throw.
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	// Static, so it is initialized when the class loads, before the resultFormat initializer of
	// any instance reads MAPPERS[0].
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.build()
	};

	// Matches stored settings that lack resultFormat (getString returns the null default) and
	// loads "raw_response" for them instead.
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO toLoadFrom) -> {
				return "raw_response";
			}).withMatcher((NodeSettingsRO toLoadFrom) -> {
				return toLoadFrom.getString("resultFormat", null) == null;
			}).build());
		}
	}

	// Returns the first mapper whose identifier equals resultFormat; when none matches, or
	// resultFormat is null, orElseThrow raises NoSuchElementException.
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

	// Checks id, then revision, then result format, and reports only the first one missing; body
	// is not checked, so it stays optional here.
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// The same empty type string is passed to both getSpec and getTable, keeping the declared spec
	// and the produced table consistent.
	String getResponseType() {
		return "";
	}
}
