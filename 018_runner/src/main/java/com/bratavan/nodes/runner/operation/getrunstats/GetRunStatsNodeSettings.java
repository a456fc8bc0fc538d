/*
 * Holds the dialog settings for the run-stats node: the run id and a result format that selects
 * one of two response mappers. The MAPPERS array is the single source for both the dialog's format
 * choices and the mapper the node model uses at run time. One mapper reshapes the JSON stats array
 * into a seven-column table with a JOLT shift; the other builds its table from the response body.
 * A migration supplies a format for stored settings that lack the field, and validateSettings
 * checks both fields before the node model builds specs or requests.
 */
package com.bratavan.nodes.runner.operation.getrunstats;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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

class GetRunStatsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry in MAPPERS, storing each mapper's identifier and showing
     * its label, so the choices always match the array.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * The id starts as null, so a new node fails validation until the user enters a value; both
     * the text widget and validateSettings check only that some text is present.
     */
    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;
    /**
     * The stored value is a mapper identifier and defaults to the first entry of MAPPERS, the
     * structured table; getResponseMapper resolves it back to the mapper when the node runs.
     */
    @Widget(description = """
               <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
               <p><b>Structured Table:</b> Returns a parsed table with data split into rows
               and columns.</p>
               <ul>
               	<li><b>Timestamp:</b> </li>
               	<li><b>Memory Usage:</b> </li>
               	<li><b>Network Rx Delta:</b> </li>
               	<li><b>Network Tx Delta:</b> </li>
               	<li><b>Block IO Read Delta:</b> </li>
               	<li><b>Block IO Write Delta:</b> </li>
               	<li><b>CPU Percent:</b> </li>
               </ul>
               <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
               <ul>
               	<li><b>body:</b> Response body</li>
               	<li><b>status:</b> HTTP status code</li>
               </ul>
               """, title = "Result Format")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters, since index 0 is the default format. The JOLT shift takes each element of the
     * reply's stats array and writes its seven fields to rows[i][0] through rows[i][6], where i is
     * the element's array position. The body columns are added in that same order, so column k
     * receives field k; for example the third stats entry's cpuPercent lands in row 2 under "CPU
     * Percent". Timestamp is typed as a zoned date-time and the other six as integer cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
        .useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"stats\":{\"*\":{\"timestamp\":\"rows[#2][0]\",\"memoryUsage\":\"rows[#2][1]\",\"networkRxDelta\":\"rows[#2][2]\",\"networkTxDelta\":\"rows[#2][3]\",\"blockIoReadDelta\":\"rows[#2][4]\",\"blockIoWriteDelta\":\"rows[#2][5]\",\"cpuPercent\":\"rows[#2][6]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Timestamp", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Memory Usage", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Network Rx Delta", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Network Tx Delta", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Block IO Read Delta", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Block IO Write Delta", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("CPU Percent", IntCell.IntCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Settings saved without a resultFormat string are loaded with the fixed value "raw_response"
     * rather than the field's default of the first mapper.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; a stored value that matches
     * none of them makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure; throws with a message for the user when id or resultFormat is null or
     * empty, and the id is checked first, so a new node with no id reports the id error.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Serves both as the request's accept header and as the type the mapper parses, so the spec
     * from configure and the table from execute are built for the same JSON content.
     */
    String getResponseType() {
        return "application/json";
    }

}
