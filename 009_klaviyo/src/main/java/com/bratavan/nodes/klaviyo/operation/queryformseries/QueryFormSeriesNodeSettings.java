/*
 * Holds the dialog settings for the form series report request: the revision header value, an
 * optional JSON body, and which of two response mappers turns the reply into a table. The model
 * calls validateSettings and getResponseMapper in configure, then reads revision, body,
 * getResponseType and getResponseMapper in execute. resultFormat stores a mapper identifier. Both
 * the dropdown and getResponseMapper draw on the same MAPPERS array, so a stored choice can be
 * looked up again.
 */
package com.bratavan.nodes.klaviyo.operation.queryformseries;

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

class QueryFormSeriesNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the dropdown choices from MAPPERS in array order. Each choice stores the mapper's
     * identifier and shows its label; the context is not used.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * Sent verbatim as the revision header. With loadDefaultIfAbsent, settings saved without this
     * key load the default date instead of failing.
     */
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Null by default, in which case the model sends an empty POST body with no content type. Any
     * text is sent unchanged as application/json.
     */
    @Widget(title = "Body",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores the identifier of one MAPPERS entry; the default is the first entry, the table
     * transform mapper.
     */
    @Widget(title = "Result Format",
        description = """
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Static, so the array is built when the class loads, before the resultFormat initializer
     * reads MAPPERS[0]. Order matters: entry 0 is the default format, and the choice list follows
     * this order. The Jolt shift moves data.type to row 0 cell 0 and data.attributes to row 0 cell
     * 1. These line up with the Type (string) and Attributes (JSON) columns, added in that order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .build(), new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * When loaded settings hold no resultFormat string, getString returns null and the value
     * "raw_response" is used instead of the field default. Settings that have the key load
     * normally.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher((t) -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Linear search by identifier, where the first match wins. If no entry matches, orElseThrow
     * raises NoSuchElementException, which reaches configure through its call here.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks revision and resultFormat; both must be non-null and non-empty.
     */
    void validateSettings()
        throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used as the accept header and handed to the mapper for both spec
     * and table so the two agree.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
