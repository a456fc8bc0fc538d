/*
 * Holds the dialog settings for the tracking-settings request: an optional list of sparse field
 * names, an optional page cursor, an optional page size, the API revision and the result format.
 * Each optional value is paired with a boolean that, through a BooleanReference, shows its widget
 * and also decides in the node model whether that query parameter is sent at all. The result
 * format stores a mapper identifier that getResponseMapper resolves against the static MAPPERS
 * array, which configure and execute both use. getResponseType fixes the media type those two
 * phases share.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsettings;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetTrackingSettingsNodeSettings implements DefaultNodeSettings {
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			// Choices follow MAPPERS order, and each one shows the mapper's label while storing
			// its identifier in resultFormat.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	private static final class FieldsTrackingSettingEnabledRef implements BooleanReference {
	}

	// Settings
	// Set FieldsTracking Setting setting

	@Widget(title = "Set Fields[tracking Setting]", description = "Enable to set the optional field <b>Fields[tracking Setting]</b>")
	@ValueReference(FieldsTrackingSettingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTrackingSettingEnabled = false;

	// Fields[tracking Setting] setting
	private static final String[] FIELDS_TRACKING_SETTING_VALUES = new String[] {"auto_add_parameters",
			"utm_source", "utm_source.flow", "utm_source.flow.type", "utm_source.flow.value", "utm_source.campaign", "utm_source.campaign.type", "utm_source.campaign.value",
			"utm_medium", "utm_medium.flow", "utm_medium.flow.type", "utm_medium.flow.value", "utm_medium.campaign", "utm_medium.campaign.type", "utm_medium.campaign.value",
			"utm_campaign", "utm_campaign.flow", "utm_campaign.flow.type", "utm_campaign.flow.value", "utm_campaign.campaign", "utm_campaign.campaign.type", "utm_campaign.campaign.value",
			"utm_id", "utm_id.flow", "utm_id.flow.type", "utm_id.flow.value", "utm_id.campaign", "utm_id.campaign.type", "utm_id.campaign.value",
			"utm_term", "utm_term.flow", "utm_term.flow.type", "utm_term.flow.value", "utm_term.campaign", "utm_term.campaign.type", "utm_term.campaign.value",
			"custom_parameters"};

	/**
	 * Defaults to a single entry holding the first allowed value, so turning the switch on sends
	 * one field unless the user edits the list.
	 */
	@Widget(title = "Fields[tracking Setting]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsTrackingSettingEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget
	@Persistor(Fields_Tracking_SettingPersistor.class)
	Fields_Tracking_Setting[] fieldsTrackingSetting = new Fields_Tracking_Setting[] { new Fields_Tracking_Setting(FIELDS_TRACKING_SETTING_VALUES[0]) };

	// Fields[tracking Setting] array entry
	static final class Fields_Tracking_Setting implements WidgetGroup {
		private static final class Fields_Tracking_SettingChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				// Each entry is limited to the fixed FIELDS_TRACKING_SETTING_VALUES list.
				return Arrays.asList(FIELDS_TRACKING_SETTING_VALUES);
			}
		}

		@ChoicesProvider(Fields_Tracking_SettingChoicesProvider.class)
		@Widget(title = "", description = "")
		String text;

		/**
		 * A new entry starts with null text until a value is chosen.
		 */
		Fields_Tracking_Setting() {
			this(null);
		}

		Fields_Tracking_Setting(final String text) {
			this.text = text;
		}
	}

	// Fields[tracking Setting] array persistor
	private static final class Fields_Tracking_SettingPersistor implements NodeSettingsPersistor<Fields_Tracking_Setting[]> {
		/**
		 * Entries are stored flat as one string array under this single key, not as nested
		 * per-entry settings.
		 */
		static String CONFIG_KEY = "fieldsTrackingSetting";

		@Override
		public Fields_Tracking_Setting[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one entry, in order; an empty array gives no entries, and
			// a missing key makes getStringArray throw InvalidSettingsException.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Tracking_Setting::new)
					.toArray(Fields_Tracking_Setting[]::new);
		}

		@Override
		public void save(final Fields_Tracking_Setting[] obj, final NodeSettingsWO settings) {
			// Only each entry's text is saved, so a save followed by a load gives back the same
			// strings in the same order.
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the one key this persistor reads and writes, so the framework can map it to
			// the field.
			return new String[][] { { CONFIG_KEY } };
		}
	}
	// Set PageCursor setting

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	// Page[cursor] setting

	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String pageCursor = null;

	// Set PageSize setting

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	// Page[size] setting

	@Widget(title = "Page[size]", description = "Default: 1. Min: 1. Max: 1.\n")
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 1;

	/**
	 * Min and max are both 1, so the widget accepts only a page size of 1, which matches the
	 * default.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 1;
		}
	}

	// Revision setting

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	// ResultFormat setting

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n\t"
			+ "<li><b>Type:</b> </li>\n"
			+ "\t<li><b>Id:</b> The id of the tracking setting (account ID).</li>\n"
			+ "\t<li><b>Attributes:</b> </li>\n"
			+ "\t<li><b>Links:</b> </li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>body:</b> Response body</li>\n"
			+ "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Settings saved without a resultFormat key, where getString with a null default returns null,
	 * load the literal "raw_response" instead of the field default MAPPERS[0]. Settings that have
	 * the key load normally.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
							.withMatcher(t -> t.getString("resultFormat", null) == null).build()
			);
		}
	}

	/**
	 * Order matters: index 0 is the default resultFormat. The Jolt shift sends each element of
	 * data to a row indexed by its position (#2), with type, id, attributes and links in columns 0
	 * to 3. Those match the four body columns added in the same order, so two data items give rows
	 * 0 and 1, each with Type, Id, Attributes and Links. The second mapper returns the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	// --- Settings Accessors ---
	ResponseMapper getResponseMapper() {
		// The first mapper whose identifier equals resultFormat wins; an identifier that matches
		// none makes orElseThrow raise NoSuchElementException. MAPPERS is static, so it is already
		// set up when the instance initializer of resultFormat reads MAPPERS[0].
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only for null or empty. A revision that breaks the documented format, or a result
	 * format naming no mapper, passes here; the latter fails later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// A fixed media type that is sent as the accept header and also passed to the mapper, in
		// both configure and execute.
		return "application/vnd.api+json";
	}
}
