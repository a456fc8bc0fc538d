/*
 * Holds the dialog settings for the tag-to-flows node: the tag id, the API revision header, and
 * which response mapper builds the output table. The MAPPERS array is the one source of mappers.
 * The choices provider lists them for the Result Format dropdown, resultFormat defaults to the
 * first, and getResponseMapper selects by identifier. The node model calls validateSettings during
 * configure and then uses getResponseMapper and getResponseType in configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidsfortag;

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

class GetFlowIdsForTagNodeSettings implements DefaultNodeSettings {

    /**
     * Produces one Result Format choice per mapper in MAPPERS, storing its identifier and showing
     * its label; no third value is given.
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
     * Starts as null, so validateSettings blocks configuration until a tag id is set.
     * loadDefaultIfAbsent lets saved settings lacking this key load with that default.
     */
    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

    /**
     * Sent as the revision header; validateSettings requires it to be non-empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

    /**
     * Stores a mapper identifier. It defaults to the first MAPPERS entry; that array, though
     * declared below, is static and so is set when the class loads, before this instance
     * initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The IDs of all flows that are associated with the Tag</li>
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
     * Index 0 builds a Type and Id table from the body, and index 1 returns the raw response. In
     * the Jolt shift, the star visits each element of the data array, and the #2 index takes that
     * element's position in the array, so each element fills its own row. For data holding two
     * elements with ids a and b, row 0 gets a and row 1 gets b, each with its type at position 0,
     * matching the column order below. An empty data array leaves nothing under rows.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                        [{
                            "operation": "shift",
                            "spec": {
                                "data": {
                                    "*": {
                                        "type": "rows[#2][0]",
                                        "id": "rows[#2][1]"
                                    }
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
	 * Fires when stored settings have no resultFormat key, where getString returns null, and fills
	 * in raw_response rather than the current default.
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
	 * Picks the first mapper whose identifier equals resultFormat. An unmatched value makes
	 * orElseThrow throw NoSuchElementException, since validateSettings checks only that a value is
	 * present.
	 */
	ResponseMapper getResponseMapper() {
	    return Arrays.stream(MAPPERS)
	            .filter(m -> m.identifier().equals(resultFormat))
	            .findFirst()
	            .orElseThrow();
	}

	/**
	 * Checks id, revision and resultFormat in turn and throws for the first that is null or empty;
	 * the revision's format is not checked.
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
	 * Constant JSON:API media type, sent as the accept header and passed to the mapper for both
	 * spec and table.
	 */
	String getResponseType() {
	    return "application/vnd.api+json";
	}
}
