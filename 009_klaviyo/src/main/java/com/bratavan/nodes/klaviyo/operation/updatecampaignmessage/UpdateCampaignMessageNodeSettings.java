/*
 * Holds the dialog settings for the campaign message update: message id, API revision, JSON body
 * and result format. The result format is a string naming one entry of MAPPERS. The choices
 * provider offers those entries in the dialog, and getResponseMapper turns the stored string back
 * into a mapper for the node model. The node model calls validateSettings and getResponseType in
 * configure and execute, and a migration supplies the format for saved settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaignmessage;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * Node parameters for Update Campaign Message
 */
@SuppressWarnings("restriction")
class UpdateCampaignMessageNodeSettings implements DefaultNodeSettings {

    UpdateCampaignMessageNodeSettings() {
        // For the settings to be loadable by the framework, this constructor must
        // be present in the class (can be empty).
    }

    /**
     * When the key is absent the null default is loaded, and validateSettings then rejects it.
     */
    @Widget(title = "Id", description = """
        The message ID to be retrieved
        """)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Sent as the PATCH body with media type application/json; the node model sends an empty body
     * when this is null.
     */
    @Widget(title = "Body", description = """
        Update a message and return it
        """)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * The default is the first mapper's identifier. This instance initializer can read MAPPERS,
     * declared below, because static fields are set when the class loads, before any instance
     * exists.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The message ID</li>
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 is the structured table. Its Jolt shift moves data.type, data.id, data.attributes,
     * data.relationships and data.links from the response into cells 0 to 4 of row 0. That matches
     * the five columns added in the same order: two string columns, then three JSON columns. Index
     * 1 keeps the response body through SimpleResponseMapper.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build()};

    /**
     * When saved settings have no resultFormat key, the string "raw_response" is loaded instead of
     * the field default; the matcher tests only for an absent or null value.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }

    }

    /**
     * Offers one choice per mapper, in MAPPERS order, with the identifier as the stored value and
     * the label as the shown text.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. A stored value that matches
     * none, including null, makes orElseThrow throw NoSuchElementException, and since configure
     * calls this, the error appears there.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * The checks run in field order, so when both id and revision are empty only the Id message is
     * reported.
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
     * A fixed media type, used both as the accept header and as the type the mapper parses and
     * describes.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
