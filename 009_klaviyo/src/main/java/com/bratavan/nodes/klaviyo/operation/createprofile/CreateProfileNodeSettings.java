/*
 * Holds the dialog settings of the create-profile node and maps the chosen result format to a
 * response mapper. The node model reads these fields directly: the checkbox and array build
 * repeated query parameters, body becomes the request body, revision a header, and getResponseType
 * the accept header. Saved settings load through a custom persistor for the additional-field array
 * and a migration for missing result formats. validateSettings must run before getResponseMapper,
 * which looks up MAPPERS by the identifier stored in resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.createprofile;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
class CreateProfileNodeSettings implements DefaultNodeSettings {

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// One choice per mapper, value from its identifier and text from its label, kept in
			// MAPPERS order; the context is ignored.
			return Arrays.stream(MAPPERS) //
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
					.toList();
		}

	}

	/**
	 * Writes the entries as a flat string array under one key and rebuilds one entry per string on
	 * load, keeping order; an empty array round-trips as empty.
	 */
	private static final class Additional_Fields_ProfilePersistor implements NodeSettingsPersistor<Additional_Fields_Profile[]> {

		static String CONFIG_KEY = "additionalFieldsProfile";

		@Override
		public Additional_Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// getStringArray throws InvalidSettingsException when the key is missing, so loading
			// fails here without it.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Additional_Fields_Profile::new) //
					.toArray(Additional_Fields_Profile[]::new);
		}

		@Override
		public void save(Additional_Fields_Profile[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one key this persistor writes.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One array element in its own widget group so each entry shows as a dropdown; the model reads
	 * its text as one query parameter value.
	 */
	static final class Additional_Fields_Profile implements WidgetGroup {

		private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
			}

		}

		/**
		 * Limited to the strings in ADDITIONAL_FIELDS_PROFILE_VALUES.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
		String text;

		Additional_Fields_Profile() {
		}

		Additional_Fields_Profile(String text) {
			this.text = text;
		}

	}

	/**
	 * When false, the model sends no additional-fields parameter, and the Effect on the array
	 * below hides it.
	 */
	@Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(AdditionalFieldsProfileEnabledRef.class)
	boolean additionalFieldsProfileEnabled = false;

	private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
	}

	/**
	 * Default of one entry, the first supported value, so enabling the checkbox alone produces one
	 * query parameter.
	 */
	@Widget(title = "Additional Fields[profile]", description = """
			Request additional fields not included by default in the response.\
			 Supported values: 'subscriptions', 'predictive_analytics'
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Additional_Fields_ProfilePersistor.class)
	Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[] {
			new Additional_Fields_Profile(ADDITIONAL_FIELDS_PROFILE_VALUES[0]) };

	/**
	 * Static, so it exists before the instance initializer above reads index 0.
	 */
	private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = { "subscriptions", "predictive_analytics" };

	/**
	 * Sent by the model as the revision header; validateSettings rejects null or empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Sent as a JSON request body when non-null; when null the model sends an empty body instead.
	 */
	@Widget(title = "Body", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Holds a mapper identifier, by default that of MAPPERS[0], the structured-table mapper.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
				<li><b>Attributes:</b> </li>
				<li><b>Relationships:</b> </li>
				<li><b>Links:</b> </li>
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
	 * Index 0 is the default format and first choice. The Jolt shift moves data.type, data.id,
	 * data.attributes, data.relationships and data.links into row 0, columns 0 to 4, in the order
	 * the body columns are added below: Type and Id as strings, the rest as JSON.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
					.build(),
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Matches only settings lacking a resultFormat string and gives them the identifier
			// "raw_response"; an existing value is kept.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}

	}

	/**
	 * Picks the first mapper whose identifier equals resultFormat; no match, null included, throws
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Only revision and resultFormat are checked; a non-empty but unknown format still fails later
	 * in getResponseMapper.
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
	 * The model sends this as the accept header and passes it to the mapper for both spec and
	 * table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
