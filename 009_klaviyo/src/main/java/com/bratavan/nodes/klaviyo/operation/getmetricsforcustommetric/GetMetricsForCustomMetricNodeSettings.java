/*
 * Holds the dialog settings for the custom-metric request and the two ways its reply can become a
 * table. fieldsMetric is shown only while fieldsMetricEnabled is true, through
 * FieldsMetricEnabledRef, and its persistor stores it as a plain string array. resultFormat
 * selects an entry of MAPPERS by identifier. The node model calls validateSettings,
 * getResponseMapper and getResponseType during configure and execute. Settings saved without
 * resultFormat are loaded with the value raw_response through the migration.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricsforcustommetric;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMetricsForCustomMetricNodeSettings implements DefaultNodeSettings {

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext ctx)
				throws StateComputationFailureException {
			// Offers one choice per MAPPERS entry in array order, with the identifier as the
			// stored value and the label as the shown text.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Flattens the element array to the text of each entry under the single key fieldsMetric and
	 * rebuilds one Fields_Metric per string on load; getConfigPaths reports that same key.
	 */
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new)
					.toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
			final String[] target = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, target);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * A single array element; its text holds one field name, picked from FIELDS_METRIC_VALUES.
	 */
	static final class Fields_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}

		Fields_Metric() {
		}

		Fields_Metric(final String text) {
			this.text = text;
		}
	}

	@Widget(title = "Id", description = """
			The ID of the custom metric
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Set Fields[metric]", description = """
			Enable to set the optional field <b>Fields[metric]</b>""")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = new Fields_Metric[] { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };

	private static final String[] FIELDS_METRIC_VALUES = { "name", "created", "updated", "integration" };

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

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The matcher fires when the saved settings have no resultFormat string; such settings
			// then load raw_response instead of the field's default.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * In entry 0, the Jolt shift writes each element of data as one row, with type, id,
	 * attributes, links and relationships at positions 0 to 4. This matches the five body columns
	 * declared in the same order: type and id become strings, the other three JSON. Entry 1
	 * returns the body as it is.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"""
									[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	ResponseMapper getResponseMapper() {
		// Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
		// matches, for example with a stale saved identifier.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only that the three text settings are present; fieldsMetric and the format of
	 * revision are not checked.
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

	String getResponseType() {
		// The same media type is sent as the accept header and handed to the mapper for both the
		// spec and the table.
		return "application/vnd.api+json";
	}
}
