/*
 * Stores the dialog values for the tag segment request: the tag id, the API revision and the
 * output format. The format is an identifier chosen from MAPPERS, the list that feeds both the
 * dropdown and getResponseMapper. The node model reads these settings twice. configure validates
 * them and takes the mapper's spec, then execute uses the id, revision, mapper and response type
 * to build and decode the call.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsfortag;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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

@SuppressWarnings("restriction")
class GetSegmentIdsForTagNodeSettings implements DefaultNodeSettings {
    /**
     * Null until the user enters a tag id, so a fresh node fails validation. When saved settings
     * lack the key, loadDefaultIfAbsent loads this null.
     */
    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Becomes the revision header. If saved settings have no entry, this default is loaded.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Lists the mappers in MAPPERS order, each with its identifier as the value and its label as
     * the display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * The default is the identifier of MAPPERS[0], the structured table. The static array is
     * initialised with the class, before any instance, so this works although MAPPERS appears
     * further down.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The IDs of all segments that are associated with the Tag</li>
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
     * Order defines the default format and the dropdown order. In the first mapper, the Jolt shift
     * moves each element of the data array into its own row, with type in column one and id in
     * column two. For example,
     * {"data":[{"type":"segment","id":"abc"},{"type":"segment","id":"def"}]} yields two rows. The
     * second mapper returns the raw response body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build(),

            new SimpleResponseMapper.Builder().withBody().build()

    };

    /**
     * Applies only when saved settings hold no resultFormat string: the format then becomes
     * raw_response rather than the structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Finds the mapper whose identifier equals resultFormat. With no match, or a null
     * resultFormat, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Reports only the first null or empty field, checked as id, revision, then format.
     */
    void validateSettings() throws InvalidSettingsException {
        // parameter validation
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed media type, used as the accept header and handed to the mapper as the response format.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
