/*
 * Holds the dialog settings for a Klaviyo request that reads one push token by its id, plus how
 * the response is turned into a table. Each optional multi-value field (profile fieldset, push
 * token fieldset, include) is paired with a boolean toggle whose value reference drives a SHOW
 * effect on the list. Each list is stored through its own persistor as a flat string array, and
 * its entries are picked from a fixed value array. The chosen result format selects one entry of
 * MAPPERS through getResponseMapper. validateSettings checks the three required text values.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtoken;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings({ "restriction" })
class GetPushTokenNodeSettings implements DefaultNodeSettings {
	

		// Starts as null; with loadDefaultIfAbsent, settings saved without this key load that
		// null, and validateSettings then rejects it.
		@Widget(title = "Id", description = "The value of the push token\n")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
		String id = null;

		// The value reference exposes this toggle to the SHOW effect on fieldsProfile, so the list
		// is hidden in the dialog while the toggle is false.
		@Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
		@ValueReference(FieldsProfileEnabledRef.class)
		@Migrate(loadDefaultIfAbsent = true)
		boolean fieldsProfileEnabled = false;

		// Empty marker type that only links the toggle to the effect predicate.
		private static final class FieldsProfileEnabledRef implements BooleanReference {}

		// The default list has one entry holding FIELDS_PROFILE_VALUES[0], which is "email".
		@Widget(title = "Fields[profile]", description =
				"For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
		@Migrate(loadDefaultIfAbsent = true)
		@Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
		@ArrayWidget()
		@Persistor(Fields_ProfilePersistor.class)
		Fields_Profile[] fieldsProfile = new Fields_Profile[] {new Fields_Profile(FIELDS_PROFILE_VALUES[0])};

		// Saves the element array as one string array under "fieldsProfile" rather than as nested
		// per-element settings; getConfigPaths reports that same single key.
		private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
			static String CONFIG_KEY = "fieldsProfile";

			@Override
			public Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
				String[] stringArray = settings.getStringArray(CONFIG_KEY);
				// Wraps each stored string in a new element, so {"email", "locale"} loads as two
				// Fields_Profile objects in the same order.
				return Arrays.stream(stringArray).map(Fields_Profile::new).toArray(Fields_Profile[]::new);
			}

			@Override
			public void save(Fields_Profile[] obj, NodeSettingsWO settings) {
				// Keeps only each element's text; an element whose text was never set is written
				// as a null entry.
				String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
				settings.addStringArray(CONFIG_KEY, stringArray);
			}

			@Override
			public String[][] getConfigPaths() {
				return new String[][]{{CONFIG_KEY}};
			}
		}

		// One row of the array widget; its only value is a string chosen from
		// FIELDS_PROFILE_VALUES.
		static final class Fields_Profile implements WidgetGroup {

			@Widget(title = "", description = "")
			@ChoicesProvider(value = Fields_ProfileChoicesProvider.class)
			String text;

			private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
				@Override
				public List<String> choices(final DefaultNodeSettingsContext context) {
					// Arrays.asList returns a fixed-size view backed by the static array, so the
					// dropdown lists the values in declaration order.
					return Arrays.asList(FIELDS_PROFILE_VALUES);
				}
			}

			/**
			 * No-arg constructor leaves text null.
			 */
			Fields_Profile() {}

			Fields_Profile(String text) {
				this.text = text;
			}
		}
		// Static, so it is initialized before any instance field initializer reads index 0 for the
		// default list.
		private static final String[] FIELDS_PROFILE_VALUES = {"email", "phone_number", "external_id",
				"first_name", "last_name", "organization", "locale", "title", "image", "created", "updated",
				"last_event_date", "location", "location.address1", "location.address2", "location.city",
				"location.country", "location.latitude", "location.longitude", "location.region", "location.zip",
				"location.timezone", "location.ip", "properties"};

		// Works like the profile toggle, but controls the visibility of fieldsPushToken.
		@Widget(title = "Set Fields[push Token]", description =
				"Enable to set the optional field <b>Fields[push Token]</b>")
		@ValueReference(FieldsPushTokenEnabledRef.class)
		@Migrate(loadDefaultIfAbsent = true)
		boolean fieldsPushTokenEnabled = false;

		private static final class FieldsPushTokenEnabledRef implements BooleanReference {}

		// The default list holds FIELDS_PUSH_TOKEN_VALUES[0], "created".
		@Widget(title = "Fields[push Token]", description =
				"For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
		@Migrate(loadDefaultIfAbsent = true)
		@Effect(predicate = FieldsPushTokenEnabledRef.class, type = EffectType.SHOW)
		@ArrayWidget()
		@Persistor(Fields_Push_TokenPersistor.class)
		Fields_Push_Token[] fieldsPushToken = new Fields_Push_Token[] {new Fields_Push_Token(FIELDS_PUSH_TOKEN_VALUES[0])};

		// Same flat string array scheme as the profile persistor, stored under the key
		// "fieldsPushToken".
		private static final class Fields_Push_TokenPersistor implements NodeSettingsPersistor<Fields_Push_Token[]> {
			static String CONFIG_KEY = "fieldsPushToken";

			@Override
			public Fields_Push_Token[] load(NodeSettingsRO settings) throws InvalidSettingsException {
				String[] stringArray = settings.getStringArray(CONFIG_KEY);
				return Arrays.stream(stringArray).map(Fields_Push_Token::new).toArray(Fields_Push_Token[]::new);
			}

			@Override
			public void save(Fields_Push_Token[] obj, NodeSettingsWO settings) {
				String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
				settings.addStringArray(CONFIG_KEY, stringArray);
			}

			@Override
			public String[][] getConfigPaths() {
				return new String[][]{{CONFIG_KEY}};
			}
		}

		// Row type for the push token fieldset list; its text choices come from
		// FIELDS_PUSH_TOKEN_VALUES.
		static final class Fields_Push_Token implements WidgetGroup {

			@Widget(title = "", description = "")
			@ChoicesProvider(value = Fields_Push_TokenChoicesProvider.class)
			String text;

			private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
				@Override
				public List<String> choices(final DefaultNodeSettingsContext context) {
					return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
				}
			}

			Fields_Push_Token() {}

			Fields_Push_Token(String text) {
				this.text = text;
			}
		}
		private static final String[] FIELDS_PUSH_TOKEN_VALUES = {"created", "token", "enablement_status",
				"platform", "vendor", "background", "recorded_date", "metadata", "metadata.device_id",
				"metadata.klaviyo_sdk", "metadata.sdk_version", "metadata.device_model", "metadata.os_name",
				"metadata.os_version", "metadata.manufacturer", "metadata.app_name", "metadata.app_version",
				"metadata.app_build", "metadata.app_id", "metadata.environment"};

		// Toggle whose reference shows or hides the include list.
		@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
		@ValueReference(IncludeEnabledRef.class)
		@Migrate(loadDefaultIfAbsent = true)
		boolean includeEnabled = false;

		private static final class IncludeEnabledRef implements BooleanReference {}

		// The default list already holds "profile", the only value INCLUDE_VALUES offers.
		@Widget(title = "Include", description =
				"For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
		@Migrate(loadDefaultIfAbsent = true)
		@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
		@ArrayWidget()
		@Persistor(IncludePersistor.class)
		Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

		// Stores the include list as a string array under the key "include".
		private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
			static String CONFIG_KEY = "include";

			@Override
			public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
				String[] stringArray = settings.getStringArray(CONFIG_KEY);
				return Arrays.stream(stringArray).map(Include::new).toArray(Include[]::new);
			}

			@Override
			public void save(Include[] obj, NodeSettingsWO settings) {
				String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
				settings.addStringArray(CONFIG_KEY, stringArray);
			}

			@Override
			public String[][] getConfigPaths() {
				return new String[][]{{CONFIG_KEY}};
			}
		}

		static final class Include implements WidgetGroup {

			@Widget(title = "", description = "")
			@ChoicesProvider(value = IncludeChoicesProvider.class)
			String text;

			private static final class IncludeChoicesProvider implements StringChoicesProvider {
				@Override
				public List<String> choices(final DefaultNodeSettingsContext context) {
					return Arrays.asList(INCLUDE_VALUES);
				}
			}

			Include() {}

			Include(String text) {
				this.text = text;
			}
		}
		// With a single value, every row of the include list can only pick "profile", so adding
		// rows just repeats it.
		private static final String[] INCLUDE_VALUES = {"profile"};

		// Only emptiness is checked, here and in validateSettings; a value that does not match the
		// described date format is accepted.
		@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
		String revision = "2025-07-15";

		// New instances default to MAPPERS[0], the structured table, while settings saved without
		// this key are migrated to "raw_response".
		@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Type:</b> </li>
					<li><b>Id:</b> ID of push token</li>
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

		// Order matters: index 0 is the default format. The Jolt spec shifts data.type, data.id,
		// data.attributes, data.links and data.relationships into cells 0 to 4 of row 0, which
		// line up with the five body columns added below. For example, data.id lands in rows[0][1]
		// and becomes the string column "Id", while attributes becomes a JSON cell.
		private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
				new TransformToTableMapper.Builder()
						.useJoltMapping("""
								[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
						.addBodyColumn(
								new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
						.build(),
				new SimpleResponseMapper.Builder().withBody()
						.build()};

		// Builds one choice per mapper from its identifier and label, so the dropdown follows the
		// order of MAPPERS.
		private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
			@Override
			public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
					throws StateComputationFailureException {
				return Arrays.stream(MAPPERS)
						.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
						.toList();
			}
		}

		// Settings saved without a result format fall back to the raw response
		private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
			@Override
			public List<ConfigMigration<String>> getConfigMigrations() {
				// Because getString falls back to null, only settings that lack the "resultFormat"
				// key match; any stored value, even an empty one, is left untouched.
				return List.of(ConfigMigration.builder(settings -> "raw_response")
						.withMatcher(t -> t.getString("resultFormat", null) == null)
						.build());
			}
		}
		
		// Linear search by identifier; if resultFormat is null or matches no mapper, orElseThrow
		// throws NoSuchElementException instead of returning null.
		ResponseMapper getResponseMapper() {
			return Arrays.stream(MAPPERS)
					.filter(m -> m.identifier().equals(resultFormat))
					.findFirst()
					.orElseThrow();
		}
		
		// Checks the fields in a fixed order and throws on the first failure only. Because isEmpty
		// is used, a value of only spaces such as "  " passes.
		void validateSettings() throws InvalidSettingsException {
			if (this.id == null || this.id.isEmpty()) {
				throw new InvalidSettingsException("Value for “Id” is required.");
			}
			if (this.revision == null || this.revision.isEmpty()) {
				throw new InvalidSettingsException("Value for “Revision” is required.");
			}
			if (this.resultFormat == null || this.resultFormat.isEmpty()) {
				throw new InvalidSettingsException("Value for “Result Format” is required.");
			}
		}

		// Fixed JSON:API media type, returned whatever the settings are.
		String getResponseType() {
			return "application/vnd.api+json";
		}
	}
