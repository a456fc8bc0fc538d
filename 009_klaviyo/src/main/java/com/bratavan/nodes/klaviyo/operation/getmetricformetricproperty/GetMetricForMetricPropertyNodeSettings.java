/*
 * Holds the dialog settings for the request: a required id, an optional list of sparse fields
 * toggled by a checkbox, the revision header value and the result format. The result format stores
 * a mapper identifier, and getResponseMapper resolves it against MAPPERS. The node model calls it
 * in both configure and execute, so the spec and the table come from one mapper. The field list is
 * stored as a plain string array by a custom persistor, and its dropdown offers
 * FIELDS_METRIC_VALUES. validateSettings checks that the required strings are set before any
 * request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformetricproperty;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetMetricForMetricPropertyNodeSettings implements DefaultNodeSettings {

	/**
	 * The default is null, so settings saved without this key load as null, and validateSettings
	 * then keeps the node from configuring until an id is entered.
	 */
	@Widget(title = "Id", description = """
			The ID of the metric property
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * FieldsMetricEnabledRef links this checkbox to the Effect on the list below, which shows the
	 * list only when the box is ticked. The node model also reads this flag, so a hidden list is
	 * never sent.
	 */
	@ValueReference(FieldsMetricEnabledRef.class)
	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	/**
	 * The default is one entry holding the first value of FIELDS_METRIC_VALUES, "name". Reading
	 * that static array before its declaration works, because static fields are set when the class
	 * loads, before any instance is built.
	 */
	@Widget(title = "Fields[metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };

	/**
	 * Index 0 is the default list entry, and the whole array supplies the dropdown choices, so
	 * reordering it changes the default.
	 */
	private static final String[] FIELDS_METRIC_VALUES = { "name", "created", "updated", "integration" };

	/**
	 * This value is sent verbatim as the revision header, and it must not be empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * This holds the identifier of one MAPPERS entry and defaults to the first. That mapper's Jolt
	 * spec shifts data.type, id, attributes, links and relationships into columns 0 to 4 of row 0,
	 * matching the five body columns in order. The second mapper keeps only the raw body.
	 */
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

	// Response format options
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	ResponseMapper getResponseMapper() {
		// The lookup scans MAPPERS for an equal identifier; a stored value that matches no entry
		// makes orElseThrow throw NoSuchElementException in both configure and execute.
		return Arrays.stream(MAPPERS).filter(mapper -> mapper.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	@SuppressWarnings("unused")
	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	/**
	 * The checks run in the order id, revision, result format, so only the first missing value is
	 * reported. The entries of the field list are not checked.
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

	// Content types
	String getResponseType() {
	    // One value is used both for the accept header and for the mapper's spec and table, so all
	    // three stay in step.
	    return "application/vnd.api+json";
	}

	/**
	 * The persistor drops the wrapper objects and saves only their strings under "fieldsMetric",
	 * and load builds one Fields_Metric per stored string, so an empty list round-trips as empty.
	 */
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {
		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new)
					.toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(item -> item.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// This tells the framework which config key this field occupies, since the custom
			// persistor bypasses default key handling.
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * It wraps one string, so the array widget can show each entry as a row with its own dropdown.
	 */
	static final class Fields_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}

		/**
		 * An entry built with this constructor has text null until a value is chosen.
		 */
		Fields_Metric() {
		}

		Fields_Metric(String text) {
			this.text = text;
		}

	}

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			// The dialog choices come straight from MAPPERS, so adding a mapper there makes it
			// selectable with no other change.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The matcher fires only when the resultFormat key is absent, since getString then
			// returns the null default; the value "raw_response" is used in that case, and
			// settings that have the key load normally.
			return Arrays.asList(
					ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response") //
							// settings saved without a result format fall back to the raw response
							.withMatcher(settings -> settings.getString("resultFormat", null) == null) //
							.build());
		}
	}

}
