/*
 * Holds the dialog settings for the flows-by-metric request: metric id, an optional list of flow
 * fields to return, the API revision and the result format. The model reads these fields directly
 * when it builds the request. It calls validateSettings from configure and getResponseMapper in
 * both configure and execute. The fixed MAPPERS array is the only source of result formats: the
 * dropdown lists its entries, the default uses its first one and the lookup matches on identifier.
 * Custom persistence and migration keep older saved settings loadable.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbymetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetFlowsTriggeredByMetricNodeSettings implements DefaultNodeSettings {

	/**
	 * Lists every mapper in MAPPERS, in array order, as a dropdown choice; the mapper identifier
	 * is the stored value and its label is the displayed text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();

		}

	}

	/**
	 * Saves the field selections as one flat string array under "fieldsFlow" instead of nested
	 * groups; load wraps each string back into a Fields_Flow.
	 */
	private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {

		static String CONFIG_KEY = "fieldsFlow";

		@Override
		public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
				.map(Fields_Flow::new)
				.toArray(Fields_Flow[]::new);
		}

		@Override
		public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj)
				.map(s -> s.text)
				.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Declares the single config key this persistor reads and writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] {{ CONFIG_KEY }};
		}

	}

	/**
	 * Wraps one field name so the array widget can show each entry as a dropdown limited to
	 * FIELDS_FLOW_VALUES.
	 */
	static final class Fields_Flow implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_FlowChoicesProvider.class)
		String text;

		private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_FLOW_VALUES);
			}
		}

		/**
		 * Leaves text null; the string constructor is the one the persistor and the default value
		 * use.
		 */
		Fields_Flow() {
		};

		Fields_Flow(String text) {
			this.text = text;
		}

	}


	/**
	 * Starts as null, so validateSettings rejects the node until an id is entered;
	 * loadDefaultIfAbsent lets settings saved without this key load as null instead of failing.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null; // no default value;

    /**
     * FieldsFlowEnabledRef lets the field list show only while this is true, and the model adds
     * fields[flow] parameters only when it is true.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
	@ValueReference(FieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

	private static final class FieldsFlowEnabledRef implements BooleanReference { }

	/**
	 * Defaults to one entry, "name" (FIELDS_FLOW_VALUES[0]). The forward reference works because
	 * the static array is set up when the class loads, before any instance field initializer runs.
	 */
	@Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(value = Fields_FlowPersistor.class)
	Fields_Flow[] fieldsFlow = new Fields_Flow[] { new Fields_Flow(FIELDS_FLOW_VALUES[0]) };

	/**
	 * The field names offered in each dropdown; the first one is also the default selection.
	 */
	private static final String[] FIELDS_FLOW_VALUES = new String [] {
        "name",
	"status",
	"archived",
	"created",
	"updated",
	"trigger_type"
	};
    /**
     * Sent unchanged as the revision request header.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier; the default is the first mapper, the structured table.
	 */
	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> </li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
	<li><b>Relationships:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(GetFlowsTriggeredByMetricNodeSettings.ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * For settings saved with no resultFormat, loads "raw_response" instead of the
	 * structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(s -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null)==null)
					.build());
		}
	}

	/**
	 * Order matters: index 0 is the default format. The shift spec sends each element of data to
	 * row #2, which is that element's index, and puts type, id, attributes, links and
	 * relationships into positions 0 to 4. These match the five body columns in order, so
	 * data[1].id ends up in the Id column of the second row.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
			.addBodyColumn(
				new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
				.createSpec())
			.addBodyColumn(
				new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
				.createSpec())
			.addBodyColumn(
				new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
				.createSpec())
			.addBodyColumn(
				new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
				.createSpec())
			.addBodyColumn(
				new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
				.createSpec())
				.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
				.build()
    };

	/**
	 * Matches resultFormat exactly against each identifier; a stored value that matches no mapper
	 * makes orElseThrow throw NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks only for null or empty strings; it does not check the field list or the format of the
	 * revision.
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

	/**
	 * Always returns the same JSON:API media type, whatever the other settings are.
	 */
	String getResponseType() {
		return "application/vnd.api+json";

	}

}
