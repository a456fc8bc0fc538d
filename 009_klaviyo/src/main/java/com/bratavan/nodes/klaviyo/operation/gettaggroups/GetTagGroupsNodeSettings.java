/*
 * Holds the dialog settings for a request that lists tag groups: optional field-group, filter,
 * page-cursor and sort values, each behind its own on/off toggle, plus the required revision and
 * result format. Each toggle is tied to an Effect by a BooleanReference marker class, so the value
 * widget shows only while its toggle is on. The result format stores a mapper identifier.
 * getResponseMapper turns that identifier into one of the two mappers in MAPPERS: a Jolt-driven
 * table with five columns or a single raw-body row. validateSettings checks the required text
 * fields before the mapper is looked up.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroups;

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
class GetTagGroupsNodeSettings implements DefaultNodeSettings {
	/**
	 * Stores the array of field-group wrappers as a flat string array under one key, so the saved
	 * form is a plain list such as {"name", "exclusive"} rather than one sub-config per element.
	 */
	private static final class Fields_Tag_GroupPersistor implements NodeSettingsPersistor<Fields_Tag_Group[]> {
		static String CONFIG_KEY = "fieldsTagGroup";

		@Override
		public Fields_Tag_Group[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes a new wrapper through the one-argument constructor, and
			// an empty stored array gives an empty wrapper array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag_Group::new).toArray(Fields_Tag_Group[]::new);
		}

		@Override
		public void save(Fields_Tag_Group[] obj, NodeSettingsWO settings) {
			// Writes only each wrapper's text, in array order, so load rebuilds the same sequence.
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key this persistor reads and writes, as one path of length one.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}
	/**
	 * Wraps one selectable field name so the array widget can hold a list of rows, each row with
	 * its own dropdown.
	 */
	static final class Fields_Tag_Group implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
		String text;

		/**
		 * Leaves text null; load uses the one-argument constructor instead.
		 */
		Fields_Tag_Group() {
		}

		Fields_Tag_Group(String text) {
			this.text = text;
		}

		private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {
			/**
			 * Offers the same three names for every row, as a fixed-size list view over the shared
			 * array.
			 */
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
			}
		}
	}
	/**
	 * Order matters here: the default array below takes element 0, so the initial list is
	 * {"name"}.
	 */
	private static final String[] FIELDS_TAG_GROUP_VALUES = new String[] { "name",
			"exclusive",
			"default" };

	private static final class FieldsTagGroupEnabledRef implements BooleanReference {
	}

	/**
	 * Toggle for the field-group list; loadDefaultIfAbsent lets settings saved without this key
	 * load as false instead of failing.
	 */
	@Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
	@ValueReference(FieldsTagGroupEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagGroupEnabled = false;

	/**
	 * Shown only while the toggle above is on, and read and written through the custom persistor
	 * rather than the default array persistence.
	 */
	@Persistor(Fields_Tag_GroupPersistor.class)
	@ArrayWidget()
	@Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
	@Widget(title = "Fields[tag Group]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Tag_Group[] fieldsTagGroup = new Fields_Tag_Group[] { new Fields_Tag_Group(FIELDS_TAG_GROUP_VALUES[0]) };

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * The filter, page cursor and sort follow the same pattern as the field-group list: a boolean
	 * toggle with a marker reference, and a value shown only while the toggle is on.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	/**
	 * Free text with no check against the field and operator list in the description; stays null
	 * until the user enters a value.
	 */
	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>exclusive</tt>: <tt>equals</tt><br/><tt>default</tt>: <tt>equals</tt>\n")
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String filter = null;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	/**
	 * Free-text cursor value, null by default so the dialog starts empty.
	 */
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String pageCursor = null;

	//=== Configuration for sort
	private static final class SortEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	/**
	 * The default refers to SORT_VALUES, which is declared after this field. This works because
	 * static arrays are initialized before any instance field, so the default is "id".
	 */
	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
	@ChoicesProvider(SortChoicesProvider.class)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String sort = SORT_VALUES[0];
	/**
	 * Each name appears twice, and the leading minus marks the descending form, as in "-name" next
	 * to "name".
	 */
	private static final String[] SORT_VALUES = new String[] { "id", "-id", "name",
			"-name" };

	// Choices Providers
	private static final class SortChoicesProvider implements StringChoicesProvider {
		/**
		 * Returns the four sort choices in the order they are declared.
		 */
		public List<String> choices(DefaultNodeSettingsContext context) {
			return Arrays.asList(SORT_VALUES);  // NOSONAR
		}
	}

	// Choices JSON Providers
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		/**
		 * Builds one dropdown choice per mapper, in MAPPERS order, using the mapper identifier as
		 * the stored value and its label as the shown text.
		 */
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	// Node settings migration classes
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		/**
		 * Applies when saved settings lack a resultFormat string: getString falls back to null,
		 * the matcher fires, and the field loads as "raw_response" instead of the field default.
		 * Settings that contain the key are read normally.
		 */
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
				ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}
	}

	/**
	 * Must not be empty; both the widget's length check and validateSettings enforce this.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description =
 """
<p>Specify how the response should be mapped to the table output. \
The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The Tag Group ID</li>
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
	 * Index 0 is the default result format. The Jolt shift spec walks every element of the
	 * response's data array. It puts each element's type, id, attributes, links and relationships
	 * at column indexes 0 to 4 of the row whose index (#2) is that element's array position, so
	 * the third element fills rows[2]. The five column specs are added in the same order: two
	 * string columns, then three JSON columns.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};
	/**
	 * Takes the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Rejects null or empty values for the two required text fields, revision first; an empty
	 * revision fails with the Revision message even when resultFormat is also empty.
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
	 * JSON:API media type, fixed whatever the settings hold.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
