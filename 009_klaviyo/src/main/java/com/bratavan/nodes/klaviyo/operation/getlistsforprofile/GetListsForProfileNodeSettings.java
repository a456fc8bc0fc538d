/*
 * Holds the dialog settings for the profile-lists request and exposes what the node model reads:
 * the id, optional field names, the revision and the chosen response mapper. The field-name array
 * is saved through its own persistor as a flat string array. A migration picks the result format
 * for saved settings that lack one. The dialog's choice list and getResponseMapper both read the
 * same MAPPERS array, so a duplicate identifier would always resolve to its first entry.
 */
package com.bratavan.nodes.klaviyo.operation.getlistsforprofile;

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

@SuppressWarnings("restriction")
class GetListsForProfileNodeSettings implements DefaultNodeSettings {

	private static final class ResponseMapperChoicesProvider
			implements TypedStringChoicesProvider {
		/**
		 * Offers one choice per entry of MAPPERS, in array order, storing the mapper's identifier
		 * and showing its label.
		 */
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(),
							m.label(), null))
					.toList();
		}
	}

	/**
	 * Saves each entry's text as one flat string array under a single key. load rebuilds one
	 * Fields_List per string, so an empty array saves and loads back as empty.
	 */
	private static final class Fields_ListPersistor
			implements NodeSettingsPersistor<Fields_List[]> {

		static String CONFIG_KEY = "fieldsList";

		@Override
		public Fields_List[] load(NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_List::new)
					.toArray(Fields_List[]::new);
		}

		@Override
		public void save(Fields_List[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Names the one config key that save writes and load reads.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the array widget; text holds a single field name chosen from FIELDS_LIST_VALUES.
	 */
	static final class Fields_List implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ListChoicesProvider.class)
		String text;

		private static final class Fields_ListChoicesProvider
				implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_LIST_VALUES);
			}
		}

		Fields_List() {
			this.text = null;
		}

		Fields_List(String text) {
			this.text = text;
		}
	}

	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * FieldsListEnabledRef links this flag to the Fields[list] widget, which is shown only while
	 * the flag is on; the model sends no fields parameter when it is off.
	 */
	@Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
	@ValueReference(FieldsListEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsListEnabled = false;

	private static final class FieldsListEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value, name.
	 */
	@Widget(title = "Fields[list]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_ListPersistor.class)
	Fields_List[] fieldsList = new Fields_List[] {
			new Fields_List(FIELDS_LIST_VALUES[0]) };
	/**
	 * This array is static, so it is set when the class loads, before the fieldsList initializer
	 * above reads index 0.
	 */
	private static final String[] FIELDS_LIST_VALUES = new String[] { "name",
			"created", "updated", "opt_in_process" };

	/**
	 * Sent as the revision header exactly as entered; validateSettings checks only that it is not
	 * empty, not its format.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the first mapper, the structured table; MAPPERS is static, so it is ready before
	 * this initializer runs.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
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
	 * Applies only when resultFormat is missing from saved settings, and then loads raw_response
	 * instead of the structured-table default; settings that have the key load normally.
	 */
	private static final class ResponseMapperMigration
			implements NodeSettingsMigration<String> {
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(
							t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * The Jolt shift turns each element of data into one row, with #2 giving that element's index
	 * in data. For example, data[1].id lands in rows[1][1], and the five values fill the Type, Id,
	 * Attributes, Links and Relationships columns in that order.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Type",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
									.createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
									.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships",
							JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Linear lookup by identifier; a resultFormat that matches no mapper makes orElseThrow throw
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
	}

	/**
	 * Called from configure; it checks only for null or empty values, so a string of spaces
	 * passes.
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
	 * A fixed JSON:API media type, sent as the accept header and given to the mapper for both the
	 * spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
