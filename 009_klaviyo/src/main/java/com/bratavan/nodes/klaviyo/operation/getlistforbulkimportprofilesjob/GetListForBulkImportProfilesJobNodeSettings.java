/*
 * Holds the dialog settings for the node: a required job Id and Revision, an optional list of
 * fields to request, and the result format. The static MAPPERS array links the dialog to run time.
 * Its entries feed the Result Format choices, its first identifier is the default, and
 * getResponseMapper looks the stored identifier up in it again. Fields are stored as a plain
 * string array by a custom persistor. Older settings that lack a key fall back to the field
 * defaults or, for the result format, to a migration.
 */
package com.bratavan.nodes.klaviyo.operation.getlistforbulkimportprofilesjob;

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

class GetListForBulkImportProfilesJobNodeSettings
		implements DefaultNodeSettings {

	/**
	 * Offers one choice per MAPPERS entry, in array order, with the mapper's identifier as the
	 * stored value and its label as the display text.
	 */
	private static final class ResponseMapperChoicesProvider
			implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(
				final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(
					m.identifier(), m.label(), null))
					.toList();
		}
	}
	
	/**
	 * Wraps one string per array row so the array widget can show each entry as a dropdown limited
	 * to FIELDS_LIST_VALUES.
	 */
	static final class Fields_List implements WidgetGroup {
		
		private static final class Fields_ListChoicesProvider
				implements StringChoicesProvider {

			public List<String> choices(
					final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_LIST_VALUES);
			}
		}
	
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ListChoicesProvider.class)
		String text;
		/**
		 * The no-argument constructor lets the dialog create empty rows; the one-argument form is
		 * used by the persistor and the default value.
		 */
		Fields_List() {}
		Fields_List(final String text) {
			this.text = text;
		}
	}
	
	/**
	 * Saves the rows as one flat string array under a single key and rebuilds one Fields_List per
	 * stored string on load; an empty stored array gives an empty field list.
	 */
	private static final class Fields_ListPersistor implements NodeSettingsPersistor<Fields_List[]> {
		
		static String CONFIG_KEY = "fieldsList";
		
		@Override
		public Fields_List[] load(NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_List::new)
					.toArray(i -> new Fields_List[i]);
		}

		@Override
		public void save(Fields_List[] obj, NodeSettingsWO settings) {
			final var stringArray = Arrays.stream(obj).map(s -> s.text)
					.toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key this persistor writes as the config path this setting occupies.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
		
	}
	

	/**
	 * Starts as null, so a new node has no Id; both the widget's non-empty check and
	 * validateSettings reject it until the user enters one.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
			minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	private static final class FieldsListEnabledRef
			implements BooleanReference {
	}

	/**
	 * Drives both the dialog, where the Effect shows the Fields[list] array, and execute, which
	 * sends field values only when this is true.
	 */
	@Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
	@ValueReference(FieldsListEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsListEnabled = false;

	/**
	 * Defaults to one row holding the first allowed value, "name".
	 */
	@Widget(title = "Fields[list]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsListEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget
	@Persistor(Fields_ListPersistor.class)
	Fields_List[] fieldsList = { new Fields_List(FIELDS_LIST_VALUES[0]) };
	

	/**
	 * Being static, this array is filled when the class is initialized, before any instance
	 * initializer such as fieldsList reads it.
	 */
	private static final String[] FIELDS_LIST_VALUES = new String[] { "name",
			"created", "updated", "opt_in_process" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
			minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * The stored value is a mapper identifier, not a label, and it defaults to the first mapper,
	 * the structured table.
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
	 * The two mappers are kept in a fixed order. The first applies a shift transform that moves
	 * each element of the response's data array into one row. The row's five cells, in order, are
	 * type, id, attributes, links and relationships, matching the five body columns declared
	 * below: two string columns and three JSON columns. The second mapper returns the response
	 * body without parsing it.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes",
							JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links",
							JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships",
							JSONCellFactory.TYPE).createSpec())
					.build(), new SimpleResponseMapper.Builder().withBody()
							.build() };

	/**
	 * For saved settings that have no resultFormat entry, this supplies "raw_response" rather than
	 * the structured default; an existing key loads as stored.
	 */
	private static final class ResponseMapperMigration
			implements NodeSettingsMigration<String> {
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> {
						return t.getString("resultFormat", null) == null;
					}).build());
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * raises NoSuchElementException in both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
	}

	/**
	 * Checks Id, Revision and Result Format in that order for null or empty, and reports only the
	 * first failure.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * A fixed JSON:API media type; the model sends it as the accept header and passes it to the
	 * mapper for both the spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
