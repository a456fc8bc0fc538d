/*
 * Defines the settings for this node: the revision header, the JSON body and resultFormat, which
 * names one of the two response mappers in MAPPERS. getResponseMapper looks that name up whenever
 * the node configures or executes. The choices provider lists the same MAPPERS for the dialog, and
 * the migration supplies a value for stored settings that lack resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.querysegmentseries;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * validateSettings checks revision and resultFormat only; body goes unchecked there, and a null
 * body is posted empty.
 */
class QuerySegmentSeriesNodeSettings implements DefaultNodeSettings {

    // settings saved without a result format fall back to the raw response
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Matches only stored settings without a resultFormat string and loads the fixed
            // identifier raw_response, which must equal some mapper's identifier for
            // getResponseMapper to succeed.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            // Each dialog choice stores the mapper identifier and shows its label, in MAPPERS
            // order.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Default revision, sent as the revision header; an empty string is rejected by both the
     * dialog and validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Reading the static MAPPERS from an instance initializer is legal even though it is declared
     * later, because class initialization completes before construction. The default is the
     * structured mapper.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Attributes:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift sends data.type to rows[0][0] and data.attributes to rows[0][1], and the
     * columns are declared in that index order. So the reply
     * {"data":{"type":"t","attributes":{"a":1}}} becomes one row with Type t and Attributes
     * {"a":1} as JSON.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\"}}}]")
              .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
              .build(),

            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    ResponseMapper getResponseMapper() {
        // The first identifier match wins; an unknown or null resultFormat finds nothing, and
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String getResponseType() {
        // The same media type is sent as accept and handed to the mapper, keeping the request and
        // the parsing in line.
        return "application/vnd.api+json";
    }

}
