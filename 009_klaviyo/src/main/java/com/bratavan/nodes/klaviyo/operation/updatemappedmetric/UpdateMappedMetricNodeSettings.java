/*
 * Holds the dialog parameters for the mapped-metric update and resolves them into what the node
 * model needs. id is picked from a fixed list of metric names, revision and body are free text,
 * and resultFormat stores the identifier of one entry in MAPPERS. getResponseMapper turns that
 * identifier back into a mapper, validateSettings checks the required fields during configure, and
 * getResponseType fixes the media type the model uses for the accept header and for mapping. The
 * two choices providers build the dialog dropdowns from the same arrays the defaults and the
 * lookup use.
 */
package com.bratavan.nodes.klaviyo.operation.updatemappedmetric;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Update Mapped Metric.
 */
class UpdateMappedMetricNodeSettings implements DefaultNodeSettings {

    /**
     * Offers each mapper as a dropdown entry whose stored value is its identifier and whose shown
     * text is its label, in MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {

            return Arrays.stream(MAPPERS)
                    .map(mapper -> new TypedStringChoice(mapper.identifier(), mapper.label(), null))
                    .toList();
        }
    }

    /**
     * Returns ID_VALUES as a fixed-size list view, so the dialog offers exactly these names.
     */
    private static final class IdChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(ID_VALUES);
        }
    }

    /**
     * Defaults to added_to_cart, the first ID_VALUES entry; ID_VALUES is static and so is
     * initialized before this instance field even though it is declared below it.
     * loadDefaultIfAbsent lets settings saved without this key load with that default.
     */
    @Widget(title = "Id", description = """
            The type of mapping.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(IdChoicesProvider.class)
    String id = ID_VALUES[0];


    /**
     * Order matters only for the default: the first entry becomes the initial id.
     */
    private static final String[] ID_VALUES = new String[] {
        "added_to_cart",
        "cancelled_sales",
        "ordered_product",
        "refunded_sales",
        "revenue",
        "started_checkout",
        "viewed_product",
    };

    /**
     * Sent unchanged as the revision header; the widget rejects empty text, and validateSettings
     * repeats the check for settings that never pass through the dialog.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Has no default and is null until set; the model then sends an empty body with no media type
     * instead of JSON text.
     */
    @Widget(title = "Body", description = """
            Update a mapped metric by ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table mapper; the value must equal
     * some mapper's identifier for getResponseMapper to find it.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The type of mapping.</li>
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
     * Index 0 uses a Jolt shift that copies data.type, data.id, data.attributes,
     * data.relationships and data.links into row 0, columns 0 to 4. That order matches the five
     * body columns: two string cells, then three JSON cells. Index 1 is the simple mapper with the
     * body enabled.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
                new TransformToTableMapper.Builder()
                        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                        .build(),
                new SimpleResponseMapper.Builder().withBody().build(),
            };

    /**
     * When the loaded settings hold no resultFormat key, the matcher fires and the stored value
     * becomes raw_response in place of the field's structured default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                ConfigMigration.builder(settings -> "raw_response") //
               .withMatcher(s -> s.getString("resultFormat", null) == null) //
               .build()
            );
        }
    }

    /**
     * Linear search by identifier that returns the first match; orElseThrow raises
     * NoSuchElementException when resultFormat matches no mapper.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(mapper -> mapper.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks id, revision and resultFormat in that order for null or empty text and reports only
     * the first one missing, using the field titles shown in the dialog.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    /**
     * Fixed media type that the model sends as accept and passes to the mapper for both the output
     * spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
