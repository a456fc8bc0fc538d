/*
 * Holds the dialog settings for the campaign-values-reports request: an optional page cursor
 * behind a checkbox, the revision header, the JSON body and the result format. MAPPERS lists the
 * response mappers that the result format chooses between. The choices provider offers them all in
 * the dialog, and getResponseMapper turns the stored identifier back into one of them.
 * validateSettings checks the revision and result format before the node model uses them. A
 * migration gives settings saved without a resultFormat key the value "raw_response", and
 * @Migrate(loadDefaultIfAbsent) lets older settings load the field defaults for the other fields.
 */
package com.bratavan.nodes.klaviyo.operation.querycampaignvalues;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class QueryCampaignValuesNodeSettings implements DefaultNodeSettings {






/**
 * Fills the Result Format dropdown from MAPPERS, with each mapper's identifier as the stored value
 * and its label as the visible text.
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
 * Controls whether the node model adds the page_cursor query parameter; its value reference drives
 * the visibility of the Page Cursor field.
 */
@Widget(title = "Set Page Cursor", description = "Enable to set the optional field <b>Page Cursor</b>")
@ValueReference(PageCursorEnabledRef.class)
@Migrate(loadDefaultIfAbsent = true)
boolean pageCursorEnabled = false;

/**
 * Marker reference that links the checkbox value to the SHOW effect on pageCursor.
 */
private static final class PageCursorEnabledRef implements BooleanReference {
}


/**
 * Shown only while pageCursorEnabled is true; the node model reads it only in that state.
 */
@Widget(title = "Page Cursor", description = """
For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
""")
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
String pageCursor = null;


/**
 * Sent as the revision header; null or empty values are rejected by validateSettings.
 */
@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
@Migrate(loadDefaultIfAbsent = true)
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
String revision = "2025-07-15";



/**
 * Raw JSON body, sent as application/json; when it is null, the node model sends an empty body.
 */
@Widget(title = "Body", description = "\n")
@Migrate(loadDefaultIfAbsent = true)
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
String body = null;


@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Type:</b> </li>
		<li><b>Attributes:</b> </li>
		<li><b>Relationships:</b> </li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
@Migration(value = ResponseMapperMigration.class)
@ChoicesProvider(ResponseMapperChoicesProvider.class)
String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format. The shift spec copies data.type, data.attributes and
     * data.relationships into row 0, cells 0 to 2. These match the Type (string), Attributes
     * (JSON) and Relationships (JSON) columns in the order they are added. The second mapper
     * returns the body unparsed.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    	new TransformToTableMapper.Builder()
    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"relationships\":\"rows[0][2]\"}}}]")
    		.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
    		.build(),
        new SimpleResponseMapper.Builder()
        	.withBody()
        	.build()
    };

    /**
     * Settings that lack a resultFormat key load as "raw_response"; that string must match some
     * mapper's identifier for getResponseMapper to succeed.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {

			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
				);

		}

	}

    /**
     * First mapper whose identifier equals resultFormat; with no match, orElseThrow raises
     * NoSuchElementException out of configure or execute.
     */
    ResponseMapper getResponseMapper() {
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

    /**
     * Only revision and resultFormat are required here; configure runs this first, so a failure
     * stops the node before any output spec is built.
     */
    void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}


    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    /**
     * One fixed media type serves as both the accept header and the mapper's parse format, so the
     * two always agree.
     */
    String getResponseType() {
		return "application/vnd.api+json";
	}
}
