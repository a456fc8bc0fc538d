/*
 * Holds the dialog settings for the campaign-message image request: the message id, the API
 * revision header value and the result format, plus the two response mappers that the format
 * chooses between. The dialog lists the mappers through ResponseMapperChoicesProvider, and the
 * node model calls validateSettings and getResponseMapper in configure and execute.
 * getResponseType supplies the media type used both as the accept header and for mapping. The
 * stored resultFormat must equal the identifier of one mapper in MAPPERS, which also supplies its
 * default and its dialog choices.
 */
package com.bratavan.nodes.klaviyo.operation.getimageidforcampaignmessage;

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
class GetImageIdForCampaignMessageNodeSettings implements DefaultNodeSettings {
    /**
     * Order matters: index 0 is the default result format. The Jolt shift copies data.type and
     * data.id into row 0, columns 0 and 1, so a body {"data":{"type":"image","id":"42"}} yields
     * one row with Type image and Id 42, matching the two body columns in the order declared.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    """
                            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]"}}}]""")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Starts as null so a new node fails validation until an id is entered; loadDefaultIfAbsent
     * makes settings saved without this key load that null default instead of failing to load.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Sent as the revision request header; this default is loaded when stored settings lack the
     * key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not a label; new nodes default to the structured table mapper at
     * MAPPERS[0].
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the image</li>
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
     * Offers one dialog choice per mapper, in MAPPERS order, storing the identifier as the value
     * and showing the label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /** Settings stored without a result format are loaded as raw response. */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * The matcher fires only when stored settings have no resultFormat value, and then loads
         * raw_response; getResponseMapper throws if that text equals no mapper identifier.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList( //
                    ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(settings -> settings.getString("resultFormat", null) == null).build() //
            );
        }
    }

    @SuppressWarnings("unused")
    ResponseMapper getResponseMapper() {
        // Linear search by identifier; orElseThrow raises NoSuchElementException when the stored
        // format matches no mapper.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks the three fields in order and reports only the first one that is null or empty; a
     * whitespace-only value passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (!(id != null && !id.isEmpty())) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }

        if (!(revision != null && !revision.isEmpty())) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }

        if (!(resultFormat != null && !resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @SuppressWarnings("unused")
    String getResponseType() {
        // Constant JSON:API media type, the same whichever result format is chosen.
        return "application/vnd.api+json";
    }
}
