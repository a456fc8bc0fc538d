/*
 * Holds the dialog settings for listing webhook topics: the API revision and the result format,
 * with no id field. MAPPERS defines a structured mapper that turns each element of the response's
 * data array into a row, and a raw-body mapper. The choices provider lists both in the dialog,
 * resultFormat stores the chosen identifier, and getResponseMapper resolves it for configure and
 * execute. A migration assigns "raw_response" to settings saved without resultFormat, and
 * getResponseType fixes the media type for both request and parsing.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopics;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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

/**
 * DefaultNodeSettings for Get all webhook topics
 *
 */
@SuppressWarnings("restriction")
class GetWebhookTopicsNodeSettings implements DefaultNodeSettings {

    /**
     * Lists each mapper's identifier and label in MAPPERS order, structured table first; the
     * identifier is what gets stored and later matched.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * loadDefaultIfAbsent supplies the default revision when loading settings that lack this key.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the first mapper's identifier; MAPPERS, being static, is initialized before this
     * instance field despite being declared later.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of the webhook topic.</li>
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
     * In the Jolt spec, "*" visits each element of the data array and #2 takes that element's
     * index two levels up, so element i lands in rows[i]. A data array of three topics thus gives
     * three rows of Type, Id and Links, and an empty array produces no row entries. The second
     * mapper returns the raw body instead.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"links\":\"rows[#2][2]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * When resultFormat is absent from loaded settings (getString falls back to null), this loads
     * "raw_response" instead of the structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder((final NodeSettingsRO old) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Finds the mapper whose identifier equals resultFormat; no match makes orElseThrow throw
     * NoSuchElementException from configure or execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }


    /**
     * Reports the first missing value in field order; configure calls this before asking for the
     * spec.
     */
    void validateSettings() throws InvalidSettingsException {

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // Catches only null or empty; a non-empty unknown identifier passes here and fails in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Fixed JSON:API media type, used as the accept header and handed to the mapper when parsing.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
