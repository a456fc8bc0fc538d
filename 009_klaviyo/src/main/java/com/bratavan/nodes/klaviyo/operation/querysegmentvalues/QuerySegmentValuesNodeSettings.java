/*
 * Holds the settings for the segment values report call: the revision sent as a header, an
 * optional JSON body, and which of two response mappers turns the reply into a table. The node
 * model calls validateSettings in configure, then uses getResponseMapper and getResponseType in
 * both configure and execute, so the output spec and the table come from the same mapper. The
 * stored resultFormat string links the dialog choice to a mapper by identifier, and a migration
 * fills it in for settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.querysegmentvalues;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Node settings for QuerySegmentValues.
 *
 */
class QuerySegmentValuesNodeSettings implements DefaultNodeSettings {

    // @formatter:off
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    // @formatter:on
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    // @formatter:off
    @Widget(title = "Body", description = """

            """)
    // @formatter:on
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;
    
	
    // @formatter:off
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Attributes:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    // @formatter:on
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters, because the first entry supplies the default resultFormat and the first
     * dialog choice. The Jolt shift moves data.type into row 0 column 0 and data.attributes into
     * row 0 column 1, matching the Type string column and the Attributes JSON column. For example,
     * a reply {"data":{"type":"t","attributes":{"a":1}}} yields one row ("t", {"a":1}). The second
     * mapper returns the body as it is.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            		// maps data.type and data.attributes into the first row
                	.useJoltMapping("""
                			[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","attributes":"rows[0][1]"}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    /**
     * Supplies a resultFormat value when saved settings do not carry one.
     */
    @SuppressWarnings("deprecation")
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the resultFormat key is absent (read as null). The
            // loaded value is then the fixed identifier "raw_response", which getResponseMapper
            // must find among MAPPERS.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Builds one choice per mapper in array order: the identifier is what gets stored in
            // resultFormat, and the label is what the dialog shows.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none matches,
        // orElseThrow raises NoSuchElementException, so configure fails before execute can run.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that the values are present. The body may stay null, and in that case the model
     * posts an empty body.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, sent as the accept header and also passed to the mapper for both
     * the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }


}
