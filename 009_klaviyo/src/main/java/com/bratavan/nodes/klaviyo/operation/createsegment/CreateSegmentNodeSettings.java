/*
 * Holds the dialog settings for the create-segment node: revision header, JSON body and result
 * format. The result format is a mapper identifier drawn from MAPPERS, which offers a structured
 * table built by a Jolt transform and a raw mapper that keeps the body. The choices provider lists
 * the mappers, and getResponseMapper resolves the stored identifier for both configure and
 * execute. validateSettings guards the two required text values before the node model builds
 * specs.
 */
package com.bratavan.nodes.klaviyo.operation.createsegment;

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

class CreateSegmentNodeSettings implements DefaultNodeSettings {

    /**
     * Turns each entry of MAPPERS into a dialog choice, with the identifier stored and the label
     * shown. The dropdown follows the array order, so the first entry appears first.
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
     * Settings saved before this key existed load the default value rather than failing.
     */
    @Widget(title="Revision", description="""
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent=true)
    String revision = "2025-07-15";

    /**
     * A null value leads the node model to POST an empty body with no content type.
     */
    @Widget(title="Body", description="""

""")
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent=true)
    String body = null;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured-table mapper. The static array is
     * initialised before any instance, so the reference is valid.
     */
    @Widget(title="Result Format", description="""
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> </li>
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * When stored settings hold no resultFormat, the literal raw_response is loaded. It has to
     * equal some mapper's identifier, or getResponseMapper throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
                

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * The Jolt shift copies data.type, data.id, data.attributes, data.relationships and data.links
     * into cells 0 to 4 of row 0. That matches the order of the five addBodyColumn calls, so a
     * response with one data object gives one row, with Type and Id as strings and the other three
     * as JSON. Reordering either the spec or the columns misaligns them.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Picks the first mapper whose identifier equals resultFormat. If nothing matches, orElseThrow
     * raises NoSuchElementException, uncaught by configure and execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Only checks that the values are present. An unknown resultFormat is detected later, in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if(this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Sent as the accept header and passed to the mapper's getSpec and getTable, so request and
     * parsing agree on one media type.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
