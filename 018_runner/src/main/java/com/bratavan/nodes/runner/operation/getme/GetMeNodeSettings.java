/*
 * Holds the dialog settings for the current-user request, which has only one setting: the result
 * format. The format picks between a structured mapper and a raw body mapper. The structured
 * mapper turns the ten top-level fields of the reply into one row of typed columns. MAPPERS
 * supplies the dialog choices, the default format and the lookup used by the model. A migration
 * gives saved settings that lack a format the value "raw_response".
 */
package com.bratavan.nodes.runner.operation.getme;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class GetMeNodeSettings implements DefaultNodeSettings {

    /**
     * Defaults to the first mapper's identifier; MAPPERS is static, so it is set before this
     * instance field.
     */
    @Widget(title = "Result Format", description = "	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n	<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n	and columns.</p>\n	<ul>\n		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n		<li><b>Kind:</b> </li>\n		<li><b>Email:</b> </li>\n		<li><b>Role:</b> </li>\n		<li><b>Confirmed At:</b> </li>\n		<li><b>Last Login At:</b> </li>\n		<li><b>Created At:</b> </li>\n		<li><b>Updated At:</b> </li>\n		<li><b>Deletable:</b> </li>\n		<li><b>Ability Rules:</b> </li>\n	</ul>\n	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n	<ul>\n		<li><b>body:</b> Response body</li>\n		<li><b>status:</b> HTTP status code</li>\n	</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt targets rows[0][0] to rows[0][9] must follow the order of the columns added below.
     * The mapping sends _id to ID; kind, email and role to strings; the four timestamps to zoned
     * date-times; deletable to a boolean; and abilityRules to JSON. Reordering either side puts
     * values under the wrong column.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"abilityRules\":\"rows[0][9]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Email", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Ability Rules", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    // settings saved without a result format fall back to the raw response
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * Matches configs without a "resultFormat" string and sets the field to "raw_response" for
         * them.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays
                .asList(
                    ConfigMigration
                        .builder((settings) -> "raw_response")
                        .withMatcher((t) -> t.getString("resultFormat", null) == null)
                        .build()
                );
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Offers the mappers in array order, each stored by identifier and shown by label.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    ResponseMapper getResponseMapper() {
        // Throws NoSuchElementException when no mapper's identifier equals resultFormat, including
        // a null format.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only the result format is checked, because this request takes no other input.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Sent as the accept header and passed to the mapper as the format hint.
     */
    String getResponseType() {
        return "application/json";
    }
}
