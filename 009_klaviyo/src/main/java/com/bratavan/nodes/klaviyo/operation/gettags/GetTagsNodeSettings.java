/*
 * Holds the dialog settings for the tag listing request and the result formats its response can be
 * mapped to. Each optional query parameter is a pair. A boolean enable flag, exposed through a
 * BooleanReference, decides whether the value widget is shown. The value field next to it holds
 * the parameter, and the node model sends it only when the flag is set. Multi-valued parameters
 * are arrays of small WidgetGroup wrappers, each with a dropdown of fixed choices, and custom
 * persistors store them as plain string arrays under one key. MAPPERS lists the result formats;
 * resultFormat stores one mapper's identifier, and getResponseMapper looks it up again by that
 * identifier.
 */
package com.bratavan.nodes.klaviyo.operation.gettags;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetTagsNodeSettings implements DefaultNodeSettings {

	private static final class SortChoicesProvider implements StringChoicesProvider {
		public List<String> choices(final DefaultNodeSettingsContext context) {
			// The dropdown offers the four SORT_VALUES entries in their declared order.
			return Arrays.asList(SORT_VALUES);
		}
	}

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// One choice per mapper, in MAPPERS order, with the identifier as the stored value and
			// the label as the shown text.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	// OpenAPI: Include
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		/**
		 * The key under which the include array is written and read back; load and save must use
		 * the same key.
		 */
		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Wraps each stored string in an Include; getStringArray throws
			// InvalidSettingsException when the key is absent.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			// Unwraps each entry back to its text, so the saved form is a plain string array, e.g.
			// {"tag-group"}.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			// Reports the one key this persistor writes, the only config path for the whole array.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	// OpenAPI: Include
	static final class Include implements WidgetGroup {

		/**
		 * Each wrapper holds one string so the array widget can give every row its own dropdown;
		 * the no-argument constructor leaves text null.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		Include() {
		}

		Include(final String text) {
			this.text = text;
		}
	}

	// OpenAPI: Fields[tag Group]
	private static final class Fields_Tag_GroupPersistor implements NodeSettingsPersistor<Fields_Tag_Group[]> {

		static String CONFIG_KEY = "fieldsTagGroup";

		@Override
		public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Same scheme as IncludePersistor, under the key fieldsTagGroup.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag_Group::new)
					.toArray(Fields_Tag_Group[]::new);
		}

		@Override
		public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	// OpenAPI: Fields[tag Group]
	static final class Fields_Tag_Group implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
		String text;

		private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
			}
		}

		Fields_Tag_Group() {
		}

		Fields_Tag_Group(final String text) {
			this.text = text;
		}
	}

	// OpenAPI: Fields[tag]
	private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

		static String CONFIG_KEY = "fieldsTag";

		@Override
		public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Same scheme again, under the key fieldsTag.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag::new)
					.toArray(Fields_Tag[]::new);
		}

		@Override
		public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	// OpenAPI: Fields[tag]
	static final class Fields_Tag implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;

		private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_TAG_VALUES);
			}
		}

		Fields_Tag() {
		}

		Fields_Tag(final String text) {
			this.text = text;
		}
	}

	/**
	 * With loadDefaultIfAbsent, settings saved without this key load the default false instead of
	 * failing; the same holds for every field marked this way.
	 */
	@Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
	@ValueReference(FieldsTagGroupEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagGroupEnabled = false;

	private static final class FieldsTagGroupEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[tag Group]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Tag_GroupPersistor.class)
	Fields_Tag_Group[] fieldsTagGroup = { new Fields_Tag_Group(FIELDS_TAG_GROUP_VALUES[0]) };

	private static final String[] FIELDS_TAG_GROUP_VALUES = { "name", "exclusive", "default" };

	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled = false;

	private static final class FieldsTagEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = { new Fields_Tag(FIELDS_TAG_VALUES[0]) };

	private static final String[] FIELDS_TAG_VALUES = { "name" };

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(INCLUDE_VALUES[0]) };

	private static final String[] INCLUDE_VALUES = { "tag-group" };

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	private static final String[] SORT_VALUES = { "id", "-id", "name", "-name" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Tag ID</li>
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
	@Migration(ResultFormatMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The first mapper's Jolt shift sends type, id, attributes, links and relationships of each
	 * element of data to rows[#2][0..4], where #2 is that element's index in data. For example
	 * data[1] becomes row 1, with its id in column 1 (Id). The five body columns must stay in the
	 * same order as these indexes: two string columns, then three JSON columns. The second mapper
	 * returns the body without this reshaping.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	// Migration types

	private static final class ResultFormatMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			// When the stored settings have no resultFormat key, getString returns null, the
			// matcher matches, and "raw_response" is loaded instead of the field default.
			return Arrays.asList(ConfigMigration.builder(settings -> {
				return "raw_response";
			}).withMatcher(t -> {
				return t.getString("resultFormat", null) == null;
			}).build());
		}
	}

	// Internals

	ResponseMapper getResponseMapper() {
		// Exact identifier match; if no mapper matches, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Called from configure, so missing values fail the node before any request is sent.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// A fixed media type, used both as the accept header and as the mapper's response type.
		return "application/vnd.api+json";
	}
}
