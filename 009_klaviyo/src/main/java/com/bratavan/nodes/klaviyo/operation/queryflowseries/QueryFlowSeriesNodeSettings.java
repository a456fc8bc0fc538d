/*
 * Holds the dialog settings of the flow-series report node and the fixed list of response mappers
 * it can use. Each field is both a dialog widget and a persisted setting.
 * @Migrate(loadDefaultIfAbsent = true) lets saved settings that lack a field load with that
 * field's initializer. resultFormat stores a mapper identifier: ResponseMapperChoicesProvider
 * offers the identifiers in MAPPERS, and getResponseMapper resolves the stored one back to its
 * mapper, so the node model gets the same mapper in configure and execute. The model calls
 * validateSettings before using any value.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowseries;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class QueryFlowSeriesNodeSettings implements DefaultNodeSettings {

    /**
     * Lists the choices in MAPPERS order, using each identifier as the stored value and each label
     * as the text shown in the dialog.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

	/**
	 * Drives the visibility of pageCursor through PageCursorEnabledRef; when false, the model
	 * leaves page_cursor off the URL even if a cursor is stored.
	 */
	@Widget(title = "Set Page Cursor", description = "Enable to set the optional field <b>Page Cursor</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * Shown only while pageCursorEnabled is true; the model sends it as the page_cursor query
	 * parameter.
	 */
	@Widget(title = "Page Cursor", description = """
		For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Sent unchanged as the revision request header; an empty value is rejected both by the widget
	 * and by validateSettings.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Sent as the JSON request body; when null, the model sends an empty body, because OkHttp
	 * requires a body on POST.
	 */
	@Widget(title = "Body", description = """

		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Defaults to the first mapper, the structured table; a stored identifier must match one in
	 * MAPPERS or getResponseMapper fails.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Attributes:</b> </li>
			<li><b>Relationships:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Order matters: index 0 is the default format and the first choice shown. The Jolt shift
	 * copies data.type, data.attributes and data.relationships into cells 0, 1 and 2 of row 0,
	 * which match the Type, Attributes and Relationships columns added in that order. For example,
	 * {"data":{"type":"x",...}} yields one row with "x" under Type. The second mapper returns the
	 * raw response with its body.
	 */
	private static final ResponseMapper[] MAPPERS = {new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"relationships\":\"rows[0][2]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Applies only when the saved settings have no resultFormat key; settings that have one load
     * normally.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings saved without "resultFormat" fall back to the raw response.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

	/**
	 * Scans MAPPERS for the first identifier equal to resultFormat and throws
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only revision and resultFormat, rejecting both null and empty strings; the body and
	 * page cursor are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * A fixed media type, used both for the accept header and as the type argument to the mapper's
	 * getSpec and getTable.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
