/*
 * Holds the dialog settings for the profile push-token request: the profile id, the revision
 * header value, and which response mapper turns the reply into a table. MAPPERS feeds the dialog's
 * choice list, the default format and getResponseMapper. Both the node model's output spec and its
 * table therefore come from the entry whose identifier equals resultFormat. validateSettings
 * reports empty required values, and a migration supplies a format for saved settings that have
 * none.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokenidsforprofile;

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

/**
 * Node settings of the "Get Push Token Ids for Profile" node.
 *
 */
class GetPushTokenIdsForProfileNodeSettings implements DefaultNodeSettings {


    /**
     * Offers one choice per mapper in MAPPERS order, using its identifier as the stored value and
     * its label as the shown text.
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
     * Starts as null, and loadDefaultIfAbsent also gives null when the key is missing, so
     * validateSettings fails until an id is entered.
     */
    @Widget(title = "Id", description = """

    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the first mapper, the structured table; the static MAPPERS is initialized before
     * this instance field even though it is declared below.
     */
    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    	<li><b>Type:</b> </li>
    	<li><b>Id:</b> ID of push token</li>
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
 * The Jolt shift puts each element of data into its own row, indexed by #2, the array position
 * matched by *. type goes to column 0 and id to column 1, matching the two body columns in order;
 * e.g. data [{type:"push-token",id:"x"}] gives the row ["push-token","x"]. The second mapper
 * returns the raw body.
 */
private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    .build(),
    new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // When saved settings have no resultFormat key, "raw_response" is loaded instead of
            // the structured default.
            return List.of(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null ).build());
        }
    }

ResponseMapper getResponseMapper() {
        // Throws NoSuchElementException if resultFormat equals no mapper identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

void validateSettings() throws InvalidSettingsException {
// Checks run in field order, and only the first empty value is reported; a whitespace-only value
// passes.
if(id == null || id.isEmpty()) {
throw new InvalidSettingsException("Value for “Id” is required.");
}
if(revision == null || revision.isEmpty()) {
throw new InvalidSettingsException("Value for “Revision” is required.");
}
if(resultFormat == null || resultFormat.isEmpty()) {
throw new InvalidSettingsException("Value for “Result Format” is required.");
}
}

String getResponseType() {
return "application/vnd.api+json";
}
}
