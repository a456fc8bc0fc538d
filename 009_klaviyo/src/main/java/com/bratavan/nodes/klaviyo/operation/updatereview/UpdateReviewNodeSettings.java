/*
 * Holds the dialog settings of the review update node: the review id, API revision, JSON body and
 * result format, plus the fixed array of response mappers that the result format selects from. The
 * choices provider offers every MAPPERS entry to the dialog, and getResponseMapper resolves the
 * saved choice back to one of those entries. A migration supplies a result format for stored
 * settings that lack one. The node model calls validateSettings, getResponseMapper and
 * getResponseType from both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.updatereview;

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
 * Dialog settings of the Update Review node.
 */
@SuppressWarnings("restriction")
class UpdateReviewNodeSettings implements DefaultNodeSettings {

    /** Resolve result format options */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        /**
         * Builds one choice per mapper in array order, using the identifier as the stored value
         * and the label as display text.
         */
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Substituted into the request path; it starts as null, and validateSettings rejects null or
     * empty values.
     */
    @Widget(title = "Id", description = """
            The id of the review (review ID).
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent unchanged as the revision request header; the dialog refuses an empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Raw JSON text used as the PATCH body; when it is null the model sends an empty body with no
     * media type.
     */
    @Widget(title = "Body", description = """
            DTO for updating reviews
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores the identifier of one MAPPERS entry and defaults to entry 0, the structured table
     * mapper. Reading MAPPERS here works although it is declared below, because static fields are
     * initialized when the class loads, before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the review</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(value = ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Entry 0 applies a Jolt shift that copies type, id, attributes, relationships and links from
     * the top-level data object to positions 0 to 4 of row 0. That is the same order as the
     * addBodyColumn calls, giving one row with two string and three JSON columns. Entry 1 is the
     * raw mapper built with the body included.
     */
    private static final ResponseMapper[] MAPPERS = {//
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
           new SimpleResponseMapper.Builder().withBody().build()//
    };

    /**
     * The matcher fires only when the stored settings have no resultFormat string, because
     * getString then returns its null default. In that case the value "raw_response" is loaded
     * instead of the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                ConfigMigration.builder(settings -> "raw_response")//
                    .withMatcher(
                        t -> t.getString("resultFormat", null) == null)//
                    .build()//
            );
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; a null or unknown value
     * matches nothing, and orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Checks run in field order and stop at the first failure, so each call reports at most one
     * missing value.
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
     * Fixed JSON:API media type; the model sends it as the accept header and passes it to both
     * mapper calls, so configure's spec and execute's table are built for the same format.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
