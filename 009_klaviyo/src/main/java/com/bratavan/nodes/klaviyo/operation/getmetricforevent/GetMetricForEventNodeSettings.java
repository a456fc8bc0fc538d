/*
 * Holds the dialog settings for the event-metric request and turns them into what the node model
 * needs. The model reads the event id, the optional list of sparse metric fields, the API revision
 * header value and the chosen result format. The format string selects one entry of MAPPERS, which
 * decides the output table shape for both configure and execute. A custom persistor stores the
 * field list as a plain string array, and a migration chooses the format for settings saved
 * without one.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricforevent;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMetricForEventNodeSettings implements DefaultNodeSettings {

	@Widget(title = "Id", description = """
			ID of the event
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;
	private static final class FieldsMetricEnabledRef implements BooleanReference { }
	@Widget(title = "Fields[metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = {new Fields_Metric(FIELDS_METRIC_VALUES[0])};
	/**
	 * This array supplies both the dialog choices for each entry and the default entry of
	 * fieldsMetric.
	 */
	private static final String[] FIELDS_METRIC_VALUES = {"name", "created", "updated", "integration"};
	static final class Fields_Metric implements
			WidgetGroup {
		Fields_Metric() {}
		Fields_Metric(String text) {
			this.text = text;
		}
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;
		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}
	}
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {
		/**
		 * Every entry is saved under this one key, so the list is stored as one flat string array
		 * and not as a nested group.
		 */
		static String CONFIG_KEY = "fieldsMetric";
		@Override
		public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one Fields_Metric, so a saved ["name","updated"] loads as
			// two entries in the same order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Metric::new)
					.toArray(Fields_Metric[]::new);
		}
		@Override
		public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
			// Only each entry's text is written, which mirrors what load reads back.
			final var stringArray = Arrays.stream(obj)
					.map(field -> field.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}
		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework can relate it to the
			// fieldsMetric setting.
			return new String[][] {{CONFIG_KEY}};
		}
	}

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Metric ID</li>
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
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * The order matters: index 0 is the default format. The first mapper shifts data.type, id,
	 * attributes, links and relationships from the JSON body into row 0, columns 0 to 4, which
	 * match the five columns declared below, with the last three kept as JSON cells.
	 */
	private static final ResponseMapper[] MAPPERS =
			new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(
			"""
			[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
			};

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Only settings that have no resultFormat key are matched, and for them the value
			// "raw_response" is loaded instead of the structured default.
			return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
					.withMatcher(nodeSettings -> nodeSettings.getString("resultFormat", null) == null)
					.build());
		}
	}

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public java.util.List<org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice> computeState(
				final org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings.DefaultNodeSettingsContext context)
				throws org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException {
			// Each mapper becomes one dialog choice, with its identifier as the stored value and
			// its label as the text shown.
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; if none match,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {
		// Null and empty strings are both refused, so an id of "" fails here with the same message
		// as an unset one.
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

	String getResponseType(){
		// The same JSON:API media type is used both as the accept header and as the type passed to
		// the response mapper.
		return "application/vnd.api+json";
	}

}
