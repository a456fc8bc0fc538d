/*
 * Holds the dialog settings for the settings check node: which response mapper turns the reply
 * into a table, and the media type used for both the request and the mapping. The MAPPERS array is
 * the single source for the dialog choices, the default value and the lookup in getResponseMapper.
 * That lookup matches the stored resultFormat string against each mapper's identifier. Saved
 * settings that lack a result format are loaded as "raw_response".
 */
package com.bratavan.nodes.runner.operation.checksettings;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

@SuppressWarnings("restriction")
class CheckSettingsNodeSettings implements DefaultNodeSettings {

    /**
     * Index 0 is the structured mapper and is the default; index 1 keeps the raw body. The Jolt
     * shift puts each top-level JSON field into row 0 at a fixed column index, and that index must
     * follow the order of the addBodyColumn calls. For example, noUser goes to column 0 "No User"
     * and cancelRunningRunAfterMinutes goes to column 5. Reordering one side without the other
     * would put values under the wrong headers.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"noUser\":\"rows[0][0]\",\"emailSettingsValid\":\"rows[0][1]\",\"licenseValid\":\"rows[0][2]\",\"licenseExpires\":\"rows[0][3]\",\"cancelPendingRunAfterMinutes\":\"rows[0][4]\",\"cancelRunningRunAfterMinutes\":\"rows[0][5]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("No User", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email Settings Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Expires", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Pending Run After Minutes", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Offers one choice per mapper, in array order. Each choice stores the mapper's identifier and
     * shows its label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
                return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Fires only when the key "resultFormat" is absent from the saved settings, and then loads
     * "raw_response". A stored value, even an empty one, is kept as it is.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // use the raw response if no result format is stored
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) ->  "raw_response")
                .withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Holds a mapper identifier, not a label. The default is taken from the first mapper, so
     * changing the order of MAPPERS changes the default.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>No User:</b> </li>
        	<li><b>Email Settings Valid:</b> </li>
        	<li><b>License Valid:</b> </li>
        	<li><b>License Expires:</b> </li>
        	<li><b>Cancel Pending Run After Minutes:</b> </li>
        	<li><b>Cancel Running Run After Minutes:</b> </li>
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
     * Does a linear search over MAPPERS. A null identifier, or one that matches no mapper, makes
     * orElseThrow throw NoSuchElementException, which is why configure calls validateSettings
     * first.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only checks that a value is present; matching it against the mappers happens in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed to JSON. The model sends it as the accept header and passes it to the mapper for both
     * parsing and the predicted spec.
     */
    String getResponseType() {
        return "application/json";
    }

}
