/*
 * Holds the dialog settings for the single-webhook GET request and supplies the response mapper
 * the node model uses. The two optional query lists, sparse fields and include, are each stored as
 * a flat string array by a dedicated persistor. Each list is shown only while its enable toggle is
 * on, and its dropdown choices come from a fixed value array. Id, revision and the result format
 * are plain fields checked by validateSettings. resultFormat selects one of the two entries in
 * MAPPERS by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhook;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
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
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetWebhookNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers each mapper in MAPPERS as a choice, with its identifier as the stored value and its
	 * label as the display text, so the dialog lists exactly the formats that getResponseMapper
	 * can resolve.
	 */
	private static final class ResponseMapperChoicesProvider implements org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider {
		@Override
		public List<org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return java.util.Arrays.stream(MAPPERS)
					.map(m -> new org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Stores the Include array as a string array under the key "include" and rebuilds one Include
	 * per string on load; getConfigPaths reports that single key.
	 */
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// getStringArray throws InvalidSettingsException when the key is absent.
			return java.util.Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			// Only each entry's text is saved, in array order, so the selections reload in the
			// same order.
			final var stringArray = java.util.Arrays.stream(obj).map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the include list; wrapping the string in a WidgetGroup gives each array row its
	 * own dropdown, and the no-argument constructor lets the settings framework create rows.
	 */
	static final class Include implements WidgetGroup {

		private static final class IncludeChoicesProvider
				implements StringChoicesProvider {

			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return java.util.Arrays.asList(INCLUDE_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		Include() {
		}

		Include(final String text) {
			this.text = text;
		}
	}

	/**
	 * Same scheme as IncludePersistor, but for the sparse-field list under the key
	 * "fieldsWebhook".
	 */
	private static final class Fields_WebhookPersistor
			implements NodeSettingsPersistor<Fields_Webhook[]> {

		static String CONFIG_KEY = "fieldsWebhook";

		@Override
		public Fields_Webhook[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			return java.util.Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Webhook::new).toArray(Fields_Webhook[]::new);
		}

		@Override
		public void save(final Fields_Webhook[] obj, final NodeSettingsWO settings) {
			final var stringArray = java.util.Arrays.stream(obj).map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the sparse-field list, whose dropdown offers FIELDS_WEBHOOK_VALUES.
	 */
	static final class Fields_Webhook implements WidgetGroup {

		private static final class Fields_WebhookChoicesProvider
				implements StringChoicesProvider {

			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return java.util.Arrays.asList(FIELDS_WEBHOOK_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_WebhookChoicesProvider.class)
		String text;

		Fields_Webhook() {
		}

		Fields_Webhook(final String text) {
			this.text = text;
		}
	}

	/**
	 * Defaults to null, so validateSettings rejects it until a value is entered; the dialog also
	 * flags an empty value through IsNotEmptyValidation.
	 */
	@Widget(title = "Id", description = "The ID of the webhook.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Reference that ties the visibility of the Fields[webhook] list to fieldsWebhookEnabled.
	 */
	private static final class FieldsWebhookEnabledRef
			implements BooleanReference {
	}

	@Widget(title = "Set Fields[webhook]", description = "Enable to set the optional field <b>Fields[webhook]</b>")
	@ValueReference(FieldsWebhookEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsWebhookEnabled = false;

	/**
	 * Defaults to one entry holding the first allowed value, "name"; the static array it reads is
	 * initialized before any instance exists, so referencing it above its declaration is legal.
	 */
	@Widget(title = "Fields[webhook]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsWebhookEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor(GetWebhookNodeSettings.Fields_WebhookPersistor.class)
	Fields_Webhook[] fieldsWebhook = new Fields_Webhook[] {new Fields_Webhook(FIELDS_WEBHOOK_VALUES[0])};

	/**
	 * Fixed choices offered by every Fields_Webhook dropdown, in display order.
	 */
	private static final String[] FIELDS_WEBHOOK_VALUES = { "name", "description",
			"endpoint_url", "enabled", "created_at", "updated_at" };

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	/**
	 * Defaults to one entry, "webhook-topics", the only value INCLUDE_VALUES offers.
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor(GetWebhookNodeSettings.IncludePersistor.class)
	Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

	private static final String[] INCLUDE_VALUES = { "webhook-topics" };

	/**
	 * Sent unchanged as the revision header on each request; validateSettings rejects it when null
	 * or empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured-table mapper.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the webhook.</li>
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
	 * When stored settings have no resultFormat string, loading supplies "raw_response" instead of
	 * the field default; settings that contain the key are read normally.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> {
				return "raw_response";
			}).withMatcher((t) -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Order matters: index 0 is the default format. Its shift spec copies data.type, data.id,
	 * data.attributes, data.links and data.relationships into cells 0 to 4 of one row, matching
	 * the five body columns added in the same order. The second mapper returns the response body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; a value that matches none
		// makes orElseThrow raise NoSuchElementException.
		return java.util.Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Called from the model's configure; the checks run in the order Id, Revision, Result Format,
	 * and the first missing value ends the check with its dialog title in the message.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		if (revision == null || revision.isEmpty()) throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
	}

	/**
	 * Constant JSON:API media type, used both as the request's accept header and as the response
	 * type handed to the mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
