/*
 * Holds the dialog settings for the tag-group-by-tag node and turns them into what the node model
 * needs: the tag id, the API revision header value, and the choice of response mapper. Two mappers
 * are kept in a static array. One reshapes the JSON reply into a two-column table, and the other
 * returns the raw body. The dialog offers the array's entries as choices, getResponseMapper
 * resolves the stored identifier back to an array entry, and a migration fills in the format for
 * saved settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupidfortag;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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

@SuppressWarnings("restriction")
class GetTagGroupIdForTagNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the dialog's format choices from MAPPERS in array order, using each mapper's
     * identifier as the stored value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    @Widget(title = "Id", description = """
        The Tag ID
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Sent as the "revision" request header; only presence is checked, not the date format.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The Tag Group ID</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Saved settings with no "resultFormat" key load "raw_response", so nodes stored before this
     * field existed keep getting raw output instead of the new default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response")
                    .withMatcher(s -> s.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * The Jolt shift moves data.type into rows[0][0] and data.id into rows[0][1], in the same
     * order as the Type and Id columns; a reply {"data":{"type":"tag-group","id":"42"}} yields the
     * single row [tag-group, 42].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder().useJoltMapping(
            """
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]"}}}]"""
        ).addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()
        ).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()
        ).build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Picks the first mapper whose identifier equals resultFormat; an unknown or null value
     * matches nothing, and orElseThrow then raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * configure calls this before building specs, so the node cannot be configured while any field
     * is null or empty; the widget validation only applies inside the dialog.
     */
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

    /**
     * The same media type is sent as the accept header and given to the mapper for parsing.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
