/*
 * Holds the dialog settings for the accounts request: a toggle with a list of sparse field names,
 * a revision string and a result format. The format is stored as a mapper identifier, and
 * getResponseMapper resolves it back to one of MAPPERS. The node model uses that mapper both for
 * the output spec and for parsing the response. The field list is saved as a plain string array by
 * a custom persistor. Settings saved without a result format are migrated to "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.getaccounts;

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

class GetAccountsNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per mapper, in array order, with the mapper identifier as the stored value
	 * and its label as the shown text.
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
	 * Flattens the element objects to their text strings under a single key and rebuilds one
	 * element per string on load, so only text survives a save.
	 */
	private static final class Fields_AccountPersistor implements NodeSettingsPersistor<Fields_Account[]> {
		static String CONFIG_KEY = "fieldsAccount";

		@Override
		public Fields_Account[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Account::new)
					.toArray(i -> new Fields_Account[i]);
		}

		@Override
		public void save(final Fields_Account[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key this persistor writes, so the framework knows which config path
		 * backs the field.
		 */
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	/**
	 * One list entry wrapping a single choice string; the no-argument constructor leaves text null
	 * until a value is picked.
	 */
	static final class Fields_Account implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_AccountChoicesProvider.class)
		String text;

		/**
		 * Every entry picks from the same fixed list of field names.
		 */
		private static final class Fields_AccountChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_ACCOUNT_VALUES);
			}
		}

		Fields_Account() {
		}

		Fields_Account(final String text) {
			this.text = text;
		}
	}

	/**
	 * The toggle both shows or hides the list through FieldsAccountEnabledRef and decides in
	 * execute whether any field parameter is sent; settings lacking it load as false.
	 */
	@Widget(title = "Set Fields[account]", description = "Enable to set the optional field <b>Fields[account]</b>")
	@ValueReference(FieldsAccountEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsAccountEnabled = false;

	private static final class FieldsAccountEnabledRef implements BooleanReference {
	}

	/**
	 * The list keeps its values while hidden, so re-enabling the toggle restores earlier choices.
	 */
	@Widget(title = "Fields[account]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsAccountEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_AccountPersistor.class)
	Fields_Account[] fieldsAccount = new Fields_Account[] { new Fields_Account(FIELDS_ACCOUNT_VALUES[0]) };

	private static final String[] FIELDS_ACCOUNT_VALUES = { "test_account", "contact_information",
			"contact_information.default_sender_name", "contact_information.default_sender_email",
			"contact_information.website_url", "contact_information.organization_name",
			"contact_information.street_address", "contact_information.street_address.address1",
			"contact_information.street_address.address2", "contact_information.street_address.city",
			"contact_information.street_address.region", "contact_information.street_address.country",
			"contact_information.street_address.zip", "industry", "timezone", "preferred_currency", "public_api_key",
			"locale" };

	/**
	 * Sent as the revision request header; the dialog rejects empty text, and validateSettings
	 * repeats that check for loaded settings.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n" + "<ul>\n" + "\t<li><b>Type:</b> </li>\n" + "\t<li><b>Id:</b> </li>\n"
			+ "\t<li><b>Attributes:</b> </li>\n" + "\t<li><b>Links:</b> </li>\n" + "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n" + "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The first mapper's JOLT shift puts the type, id, attributes and links of each element of
	 * data into columns 0 to 3 of the row with that element's index. For example, data[1].id lands
	 * in the Id column of the second row. The column order must match the four body columns below.
	 * The second mapper returns the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * The matcher fires only when no resultFormat string is stored, and the migration then
	 * supplies "raw_response".
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {

			return Arrays.asList(ConfigMigration.builder((settings) -> {
				return "raw_response";
			}).withMatcher(t -> (t.getString("resultFormat", null) == null)).build());
		}
	}

	/**
	 * Searches MAPPERS for the stored identifier; if none matches, orElseThrow raises
	 * NoSuchElementException, in both configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks both null and empty, since loaded or migrated settings can hold either.
	 */
	void validateSettings() throws InvalidSettingsException {
		if ((revision == null || revision.isEmpty())) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if ((resultFormat == null || resultFormat.isEmpty())) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * A fixed JSON:API media type, used as the accept header and passed to the mapper as the
	 * response type.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
