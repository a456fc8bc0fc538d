/*
 * Holds the dialog settings for the template clone call and gives the node model a response mapper
 * and the response media type. Two result formats are offered: a structured table built by a Jolt
 * shift, and a raw response with body and status. A new node starts with the structured table.
 * getResponseMapper matches the stored identifier back to its mapper, and settings saved without
 * any result format are migrated to raw_response. validateSettings, run from configure, requires a
 * non-empty revision and result format.
 */
package com.bratavan.nodes.klaviyo.operation.clonetemplate;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
 * Node parameters for CloneTemplate
 */
@SuppressWarnings("restriction")
class CloneTemplateNodeSettings implements DefaultNodeSettings {
    
    /**
     * Builds the Result Format choices from MAPPERS in array order, with each identifier as the
     * stored value and each label as the shown text.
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

    /**
     * Sent as the revision header on every call. loadDefaultIfAbsent fills in this default when
     * saved settings lack the key.
     */
    @Widget(title = "Revision",
            description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Null by default, and loaded as null when saved settings lack it. The model sends the string
     * unchanged as the POST body.
     */
    @Widget(title = "Body",
            description = """

                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table. This works because the
     * static array is filled at class load, before any instance field initialiser runs.
     */
    @Widget(title = "Result Format",
    description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of template</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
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
     * The shift spec copies data.type, data.id, data.attributes and data.links into columns 0 to 3
     * of row 0, and the body columns are declared in that order. For example,
     * {"data":{"type":"template","id":"T1","attributes":{},"links":{}}} yields one row with Type
     * template, Id T1 and two JSON cells. Keys outside data are not copied. The second entry keeps
     * the raw reply, with the body included.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved settings hold no resultFormat string. Such
            // settings load as raw_response rather than the structured-table default a new node
            // gets.
            return Arrays.asList(ConfigMigration.builder(values -> "raw_response")
                .withMatcher(settings -> settings.getString("resultFormat", null) == null)
                .build());
        }
    }
    
    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. orElseThrow raises
        // NoSuchElementException when no identifier in MAPPERS matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow(); 
    }
    
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The model uses this value both as the accept header and as the type passed to the mapper, so
     * changing it changes both.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
