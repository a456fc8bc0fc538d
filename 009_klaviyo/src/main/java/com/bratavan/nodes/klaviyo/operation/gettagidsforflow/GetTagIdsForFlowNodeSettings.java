/*
 * Holds the dialog settings for the flow tag lookup: the flow id, the API revision sent as a
 * header, and which of two response mappers builds the output table. The mapper choice is stored
 * as an identifier string. The choices provider offers every entry of MAPPERS, getResponseMapper
 * resolves the stored identifier back to its mapper, and a migration fills in the identifier for
 * saved settings that lack it. validateSettings rejects missing values before the node model uses
 * any of them.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforflow;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
class GetTagIdsForFlowNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null so a new node fails validation until an id is entered; a key absent from
     * older saved settings loads this default.
     */
    @Widget( title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Sent unchanged as the revision header on every request.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * MAPPERS is static, so it is initialised before this instance field even though it is
     * declared below; the stored value must equal some mapper's identifier or getResponseMapper
     * throws.
     */
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The Tag ID</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Builds the dropdown from MAPPERS in array order, showing each label and storing its
     * identifier.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings saved without a resultFormat value load as "raw_response"; the matcher
            // fires only when the key is absent or null, so stored choices are left as they are.
            return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build()
            );
        }
    }

    /**
     * The first mapper uses a Jolt shift: each element of the response's data array becomes one
     * row, its type in column 0 and its id in column 1, e.g. data [{type:"tag", id:"t1"},
     * {type:"tag", id:"t2"}] gives rows (tag, t1) and (tag, t2). The second mapper returns the raw
     * body in a single row.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    ResponseMapper getResponseMapper() {
        // Linear search by identifier; the first match wins, and an identifier matching no mapper
        // throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure; an empty string counts as missing, the same as null.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used both as the accept header and to tell the mapper how to read
     * the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
