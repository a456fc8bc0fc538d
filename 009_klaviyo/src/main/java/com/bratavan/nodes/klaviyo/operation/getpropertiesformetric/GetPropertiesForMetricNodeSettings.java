/*
 * Holds the dialog and stored settings for the metric-properties request: the metric id, two
 * optional lists of field names each gated by a toggle, the revision header value and the result
 * format. The model reads these fields directly, calls validateSettings during configure, and uses
 * getResponseMapper and getResponseType to shape both the output spec and the parsed table. Custom
 * persistors store each field list as a plain string array. A migration gives settings that lack a
 * result format key an explicit identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertiesformetric;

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

class GetPropertiesForMetricNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per MAPPERS entry, storing its identifier and showing its label; order
	 * follows the array, so the structured table comes first.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS) //
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
					.toList();
		}
	}

	/**
	 * Stores the chosen fields as a flat string array under one key; load and save are inverse, so
	 * a saved ["label", "property"] comes back as two objects in the same order.
	 */
	private final static class Fields_Metric_PropertyPersistor
			implements NodeSettingsPersistor<Fields_Metric_Property[]> {

		static String CONFIG_KEY = "fieldsMetricProperty";

		@Override
		public Fields_Metric_Property[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Fields_Metric_Property::new) //
					.toArray(Fields_Metric_Property[]::new);
		}

		@Override
		public void save(final Fields_Metric_Property[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(v -> v.text) //
					.toArray(String[]::new); //
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One entry of the fields list; its text is limited to FIELDS_METRIC_PROPERTY_VALUES by the
	 * choices provider, and the String constructor is used by the persistor's load and by the
	 * field default.
	 */
	static final class Fields_Metric_Property implements WidgetGroup {

		private static final class Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_PROPERTY_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Metric_PropertyChoicesProvider.class)
		String text;

		Fields_Metric_Property() {
		}

		Fields_Metric_Property(final String text) {
			this.text = text;
		}

	}

	/**
	 * Same string-array persistence as the fields list but under its own key, so the two lists
	 * keep separate stored values.
	 */
	private final static class Additional_Fields_Metric_PropertyPersistor
			implements NodeSettingsPersistor<Additional_Fields_Metric_Property[]> {

		static String CONFIG_KEY = "additionalFieldsMetricProperty";

		@Override
		public Additional_Fields_Metric_Property[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Additional_Fields_Metric_Property::new) //
					.toArray(Additional_Fields_Metric_Property[]::new);
		}

		@Override
		public void save(final Additional_Fields_Metric_Property[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(v -> v.text) //
					.toArray(String[]::new); //
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One entry of the additional-fields list, limited by its provider to
	 * ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES.
	 */
	static final class Additional_Fields_Metric_Property implements WidgetGroup {

		private static final class Additional_Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_Metric_PropertyChoicesProvider.class)
		String text;

		Additional_Fields_Metric_Property() {
		}

		Additional_Fields_Metric_Property(final String text) {
			this.text = text;
		}

	}

	/**
	 * Required: the widget's non-empty check and validateSettings both reject an empty id, and the
	 * null default makes a fresh node fail configure until an id is entered.
	 */
	@Widget(title = "Id", description = "The ID of the metric\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * The model sends the additional-fields values only while this toggle is on; the value
	 * reference lets the list below show or hide with it.
	 */
	@Widget(title = "Set Additional Fields[metric Property]",
			description = "Enable to set the optional field <b>Additional Fields[metric Property]</b>")
	@ValueReference(AdditionalFieldsMetricPropertyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean additionalFieldsMetricPropertyEnabled = false;

	/**
	 * Marker type linking the toggle above to the list's SHOW effect.
	 */
	private static final class AdditionalFieldsMetricPropertyEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value, so turning the toggle on sends
	 * "sample_values" unless the entry is removed.
	 */
	@Widget(title = "Additional Fields[metric Property]",
			description = "Request additional fields not included by default in the response. Supported values: 'sample_values'\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsMetricPropertyEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Additional_Fields_Metric_PropertyPersistor.class)
	Additional_Fields_Metric_Property[] additionalFieldsMetricProperty = {
			new Additional_Fields_Metric_Property(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES[0]) };

	/**
	 * Static arrays are filled when the class loads, before any instance field initializer runs,
	 * so the defaults declared above can read them.
	 */
	private static final String[] ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES = new String[] { "sample_values" };

	/**
	 * Gates the fields list the same way the additional-fields toggle gates its list.
	 */
	@Widget(title = "Set Fields[metric Property]", description = "Enable to set the optional field <b>Fields[metric Property]</b>")
	@ValueReference(FieldsMetricPropertyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricPropertyEnabled = false;

	private static final class FieldsMetricPropertyEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value, "label".
	 */
	@Widget(title = "Fields[metric Property]",
			description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricPropertyEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Metric_PropertyPersistor.class)
	Fields_Metric_Property[] fieldsMetricProperty = {
			new Fields_Metric_Property(FIELDS_METRIC_PROPERTY_VALUES[0]) };

	private static final String[] FIELDS_METRIC_PROPERTY_VALUES = new String[] { "label", //
			"property", "inferred_type", "sample_values" };

	/**
	 * Sent unchanged as the revision header; required like the id.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier, by default that of MAPPERS[0], the structured table; a value
	 * that matches no mapper makes getResponseMapper throw.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the metric property</li>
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
	 * The Jolt shift spec walks each element of the top-level data array and writes its type, id,
	 * attributes, links and relationships into rows[i][0..4], where #2 takes the index i matched
	 * by the * two levels up; for example data[1].id lands in rows[1][1]. The five body columns
	 * are added in that same order, so each column lines up with its row position. The second
	 * entry is a SimpleResponseMapper built with withBody only.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder() //
					.useJoltMapping("""
							[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""") //
					.addBodyColumn(
							new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
					.addBodyColumn(
							new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
					.addBodyColumn(
							new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(
							new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(
							new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())//
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build()//
	};

	/**
	 * When stored settings have no "resultFormat" string, the loaded value becomes "raw_response"
	 * rather than the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
					.withMatcher(s -> s.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Searches MAPPERS by identifier and returns the first match; no match throws
	 * NoSuchElementException from orElseThrow, which configure and execute let propagate.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Checks id, revision and result format in that order and throws on the first one that is null
	 * or empty; the field lists are not checked, so an enabled but empty list adds no query
	 * parameters.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if(revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Fixed JSON:API media type; the model sends it as the accept header and passes it to the
	 * mapper for both spec and table, so the two always agree.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
