/*
 * Holds the dialog settings for the flow-action lookup node: the action id, the API revision sent
 * as a header, and which of two response mappers turns the reply into a table. MAPPERS is the
 * single list of mappers. The choices provider fills the Result Format dropdown from it,
 * resultFormat defaults to its first entry, and getResponseMapper looks up the chosen one by
 * identifier. The node model calls validateSettings in configure, then uses getResponseMapper and
 * getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidforflowaction;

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

class GetFlowIdForFlowActionNodeSettings implements DefaultNodeSettings {

    /**
     * Builds one Result Format choice per entry in MAPPERS, with the mapper identifier as the
     * stored value and its label as the shown text; the third argument is left null.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Empty by default, and validateSettings rejects null or empty, so the node cannot configure
     * until an id is entered. loadDefaultIfAbsent lets saved settings without this key load with
     * the default.
     */
    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

    /**
     * Sent as the revision header on each request; like id, it must not be empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

    /**
     * Holds a mapper identifier. It can default to the first entry of MAPPERS, although that array
     * is declared below, because static fields are set when the class loads, before any instance
     * field initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 turns the JSON body into a one-row table, and index 1 returns the raw response. The
     * Jolt shift puts data.type at position 0 and data.id at position 1 of row 0, the same order
     * as the two body columns added after it. So a body whose data has type flow and id abc yields
     * a single row with Type flow and Id abc.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                        [{
                            "operation": "shift",
                            "spec": {
                                "data": {
                                    "type": "rows[0][0]",
                                    "id": "rows[0][1]"
                                }
                            }
                        }]
                    """)
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

	/**
	 * Matches stored settings that lack the resultFormat key, where getString returns null. For
	 * those it fills in raw_response instead of the current default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String>  {
	    @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

	/**
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
	 * throws NoSuchElementException; validateSettings checks only that the value is present, not
	 * that it matches.
	 */
	ResponseMapper getResponseMapper() {
	    return Arrays.stream(MAPPERS)
	            .filter(m -> m.identifier().equals(resultFormat))
	            .findFirst()
	            .orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in that order and reports only the first that is null
	 * or empty; it does not check the revision format.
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
	 * Fixed JSON:API media type, used both as the accept header and as the type handed to the
	 * mapper.
	 */
	String getResponseType() {
	    return "application/vnd.api+json";
	}
}
