/*
 * Holds the dialog settings for the recipient estimation job request and gives the model the
 * response mapper and media type it needs. Id and revision are required text inputs. A toggle
 * shows or hides an array of field choices, which a custom persistor stores as a plain string
 * array. The result format stores a mapper identifier picked from the fixed MAPPERS array, and
 * getResponseMapper looks it up again in both configure and execute. A migration supplies
 * raw_response when saved settings have no result format.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimationjob;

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
class GetCampaignRecipientEstimationJobNodeSettings implements DefaultNodeSettings {

	// Non-hidden field
	@Widget(title = "Id", description = "The ID of the campaign to get recipient estimation status\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id;

	/**
	 * The toggle's value is published through FieldsCampaignRecipientEstimationJobEnabledRef so
	 * the Effect on the array can show or hide it; the model also reads the toggle and ignores the
	 * array while it is false.
	 */
	@Widget(title = "Set Fields[campaign Recipient Estimation Job]", description = "Enable to set the optional field <b>Fields[campaign Recipient Estimation Job]</b>")
	@ValueReference(FieldsCampaignRecipientEstimationJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignRecipientEstimationJobEnabled;

	/**
	 * Empty marker type whose only role is to link the toggle to the Effect predicate.
	 */
	private static final class FieldsCampaignRecipientEstimationJobEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value. The initializer can read
	 * FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES although it is declared further down,
	 * because static fields are set when the class loads, before any instance field initializer
	 * runs.
	 */
	@Widget(title = "Fields[campaign Recipient Estimation Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignRecipientEstimationJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Campaign_Recipient_Estimation_JobPersistor.class)
	Fields_Campaign_Recipient_Estimation_Job[] fieldsCampaignRecipientEstimationJob = {
			new Fields_Campaign_Recipient_Estimation_Job(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES[0]) };

	/**
	 * Saves the entries as one flat string array under a single key, not as nested per-entry
	 * settings; load and save must use the same key, and getConfigPaths reports that key.
	 */
	private static final class Fields_Campaign_Recipient_Estimation_JobPersistor
			implements NodeSettingsPersistor<Fields_Campaign_Recipient_Estimation_Job[]> {

		static String CONFIG_KEY = "fieldsCampaignRecipientEstimationJob";

		@Override
		public Fields_Campaign_Recipient_Estimation_Job[] load(NodeSettingsRO settings)
				throws InvalidSettingsException {
			// Each stored string is wrapped back into an entry, keeping the saved order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Campaign_Recipient_Estimation_Job::new).toArray(i -> new Fields_Campaign_Recipient_Estimation_Job[i]);
		}

		@Override
		public void save(Fields_Campaign_Recipient_Estimation_Job[] obj, NodeSettingsWO settings) {
			// Only each entry's text is written; for example the default array is saved as
			// {"status"}.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one field name so each row of the array widget shows a choice list; the empty
	 * constructor leaves text null until a value is chosen.
	 */
	static final class Fields_Campaign_Recipient_Estimation_Job implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_Recipient_Estimation_JobChoicesProvider.class)
		String text;

		private static final class Fields_Campaign_Recipient_Estimation_JobChoicesProvider
				implements StringChoicesProvider {

			/**
			 * Offers exactly the values in FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES, which
			 * holds one entry.
			 */
			public List<String> choices(DefaultNodeSettingsContext context) {

				return Arrays.asList(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES);
			}
		}

		Fields_Campaign_Recipient_Estimation_Job() {

		}

		Fields_Campaign_Recipient_Estimation_Job(final String text) {
			this.text = text;
		}

	}

	/**
	 * The one allowed field name, and also the source of the default array entry.
	 */
	private static final String[] FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES = { "status" };

	/**
	 * Sent as given in the revision header of every request; validateSettings only checks that it
	 * is not empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier, not a label. It defaults to the first entry of MAPPERS, the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the campaign used for estimating recipients</li>
				<li><b>Attributes:</b> </li>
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
	 * The order matters: index 0 is the default format, and the choices list follows this order.
	 * The Jolt shift copies data.type, data.id, data.attributes and data.links into row 0, columns
	 * 0 to 3, matching the four body columns added in the same order. For example, a body with
	 * data.type x and data.id 7 gives one row with Type x and Id 7; attributes and links stay as
	 * JSON cells.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
			.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(
					new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(
					new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(
					new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(
					new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(), new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Builds the dropdown from MAPPERS, using each identifier as the stored value and its label as
	 * the shown text.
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
	 * When loaded settings have no resultFormat string, the migration returns raw_response instead
	 * of the field's default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}

	}

	ResponseMapper getResponseMapper() {
		// An identifier that matches no mapper makes orElseThrow throw NoSuchElementException,
		// since validateSettings only checks that the value is present.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Called from the model's configure; it checks only that values are present, so any non-empty
	 * string passes.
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
		// Fixed JSON:API media type, used both for the accept header and as the type passed to the
		// mapper.
		return "application/vnd.api+json";
	}

}
