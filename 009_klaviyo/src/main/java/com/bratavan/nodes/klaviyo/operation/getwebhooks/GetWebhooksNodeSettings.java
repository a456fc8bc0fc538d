/*
 * Holds the dialog settings for the get-webhooks request and the set of ways to turn its response
 * into a table. Two toggles gate optional multi-valued query parameters whose entries are picked
 * from fixed value lists and stored as flat string arrays by custom persistors. The revision
 * string feeds a request header, and resultFormat selects one ResponseMapper by identifier, which
 * the node model fetches through getResponseMapper. A migration fills resultFormat for saved
 * settings that lack that key.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooks;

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
class GetWebhooksNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dialog choice per entry in MAPPERS, storing the mapper identifier and showing its
	 * label, in MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider
			implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(
				final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS) //
				.map(mapper -> new TypedStringChoice(mapper.identifier(), mapper.label(), null))
				.toList();
		}
	}

	/**
	 * Stores Include entries as one string array under the key include rather than as nested
	 * configs; load wraps each string back into an Include, so an empty array round-trips as zero
	 * entries.
	 */
	private static final class IncludePersistor
			implements NodeSettingsPersistor<Include[]> {

		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
				.map(val -> new Include(val)) //
				.toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			final String[] val = Arrays.stream(obj).map(entry -> entry.text) //
				.toArray(String[]::new);

			settings.addStringArray(CONFIG_KEY, val);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one include value so the array widget can show each entry as its own row with a
	 * dropdown.
	 */
	static final class Include implements WidgetGroup {

		private static final class IncludeChoicesProvider
				implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				// Choices come from INCLUDE_VALUES, which holds a single value.
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(value = IncludeChoicesProvider.class)
		String text;

		/**
		 * No-argument form lets the settings framework create an entry reflectively; text then
		 * starts as null.
		 */
		Include() {
		}

		Include(final String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array storage as IncludePersistor, under the key fieldsWebhook.
	 */
	private static final class Fields_WebhookPersistor
			implements NodeSettingsPersistor<Fields_Webhook[]> {

		static String CONFIG_KEY = "fieldsWebhook";

		@Override
		public Fields_Webhook[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
				.map(val -> new Fields_Webhook(val)) //
				.toArray(Fields_Webhook[]::new);
		}

		@Override
		public void save(final Fields_Webhook[] obj,
				final NodeSettingsWO settings) {
			final String[] val = Arrays.stream(obj).map(entry -> entry.text) //
				.toArray(String[]::new);

			settings.addStringArray(CONFIG_KEY, val);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one sparse-fieldset value so each array row gets a dropdown limited to
	 * FIELDS_WEBHOOK_VALUES.
	 */
	static final class Fields_Webhook implements WidgetGroup {

		private static final class Fields_WebhookChoicesProvider
				implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_WEBHOOK_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_WebhookChoicesProvider.class)
		String text;

		Fields_Webhook() {
		}

		Fields_Webhook(final String text) {
			this.text = text;
		}
	}

	/**
	 * Marker that lets the Fields[webhook] widget react to this toggle's value.
	 */
	private static final class FieldsWebhookEnabledRef
			implements BooleanReference {
	}

	/**
	 * loadDefaultIfAbsent makes settings saved without this key load as false instead of failing.
	 */
	@Widget(title = "Set Fields[webhook]", description = "Enable to set the optional field <b>Fields[webhook]</b>")
	@ValueReference(FieldsWebhookEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsWebhookEnabled = false;

	/**
	 * Shown only while fieldsWebhookEnabled is true; it starts with one entry holding the first
	 * allowed value.
	 */
	@Widget(title = "Fields[webhook]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsWebhookEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_WebhookPersistor.class)
	Fields_Webhook[] fieldsWebhook = {
			new Fields_Webhook(FIELDS_WEBHOOK_VALUES[0]) };

	/**
	 * Static arrays are initialised at class load, before any instance default reads them, so
	 * declaring them after the instance fields is harmless.
	 */
	private static final String[] FIELDS_WEBHOOK_VALUES = { "name",
			"description", "endpoint_url", "enabled", "created_at",
			"updated_at" };

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	/**
	 * Shown only while includeEnabled is true; it defaults to the one allowed value.
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(INCLUDE_VALUES[0]) };

	private static final String[] INCLUDE_VALUES = { "webhook-topics" };

	/**
	 * Sent verbatim as the revision header; the dialog rejects empty input, and validateSettings
	 * repeats the check for null or empty values.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
			\t<li><b>Type:</b> </li>
			\t<li><b>Id:</b> The ID of the webhook.</li>
			\t<li><b>Attributes:</b> </li>
			\t<li><b>Links:</b> </li>
			\t<li><b>Relationships:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
			\t<li><b>body:</b> Response body</li>
			\t<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 parses the body into one row per element of data; index 1 returns the raw body. The
	 * Jolt shift moves each field of data[i] into rows[i][column], where #2 is the array index
	 * matched two levels up, so data[1].id lands in rows[1][1], the Id cell of the second row. The
	 * addBodyColumn calls follow the second index: Type 0, Id 1, Attributes 2, Links 3,
	 * Relationships 4.
	 */
	private static final ResponseMapper[] MAPPERS = {
			// STRUCTURED TABLE
			new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]\
						""")
				.addBodyColumn(
						new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
							.createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
							.createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Relationships",
								JSONCellFactory.TYPE).createSpec())
				.build(),
			// RAW RESPONSE
			new SimpleResponseMapper.Builder() //
				.withBody() //
				.build() };
	/**
	 * Applies only when the stored settings have no resultFormat string, and then loads the fixed
	 * identifier raw_response instead of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
					.withMatcher(settings -> settings.getString("resultFormat", null) == null)
					.build());
		}

	}
	/**
	 * Linear search of MAPPERS by identifier. A resultFormat that matches no identifier throws
	 * NoSuchElementException, which validateSettings does not anticipate because it only checks
	 * for null or empty.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
			.filter(mapper -> mapper.identifier().equals(this.resultFormat)) //
			.findFirst() //
			.orElseThrow();
	}

	/**
	 * Checks only presence; the allowed revision format and membership of resultFormat in MAPPERS
	 * are not verified here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	/**
	 * Constant JSON:API media type used both as the accept header and as the format handed to the
	 * mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
