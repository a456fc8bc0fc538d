/*
 * Defines the settings of a KNIME node that sends a GET request to /api/campaigns and turns the
 * response into a table. Most optional query parameters pair a boolean toggle with a value field.
 * The toggle's BooleanReference drives a SHOW effect that hides or shows the value in the dialog,
 * and getRequestParams checks the same toggle to decide whether the value is sent. Array
 * parameters wrap each string in a one-field WidgetGroup so that each element gets its own
 * dropdown, and their persistors flatten the array to a plain string array under one settings key.
 * One static list of response mappers, sorted by priority, supplies both the Result Format choices
 * and the mapper picked when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaigns;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Campaigns
 */
@SuppressWarnings("restriction")
final class GetCampaignsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Choices provider for the Sort parameter
	 */
	private final static class SortChoicesProvider implements StringChoicesProvider {

		/**
		 * Returns the fixed SORT_VALUES list whatever the dialog context holds; each sortable
		 * field appears once plain and once with a leading minus.
		 */
		@Override
		public List<String> choices(NodeParametersInput context) {
			// Arrays.asList returns a fixed-size view backed by the static array, so no new list
			// is built on each call.
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Persists the Include elements as a plain string array
	 */
	private final static class IncludePersistor implements NodeParametersPersistor<Include[]> {

		/**
		 * Used when the settings hold no "include" key; the include field's initializer uses the
		 * same constant, so a fresh node and settings lacking the key both start with this one
		 * element.
		 */
		static final String DEFAULT_ELEMENT_VALUE = "campaign-messages";

		/**
		 * Settings key under which the whole array is stored as a single string array.
		 */
		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// An absent key falls back to a one-element array, so loading yields one Include
			// holding campaign-messages. A key that is present but holds an empty array yields an
			// empty Include array, not the default.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Include::new).toArray(l -> new Include[l]);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			// Keeps only each element's text, in array order, so a later load rebuilds the same
			// sequence of elements.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor reads and writes, so the framework can link
			// the array field to its settings path.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * WidgetGroup wrapping a single element of the array parameter
	 */
	static final class Include implements WidgetGroup {

		/**
		 * Gives every element of the include array the same dropdown, filled from INCLUDE_VALUES.
		 */
		private final static class IncludeChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * Title and description are left empty because the enclosing array widget carries the
		 * label; this string is the value sent for one include parameter.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		/**
		 * No-argument constructor for the framework to create elements; it leaves text null.
		 */
		Include() {
		}

		/**
		 * Used by the persistor when loading and by the field initializer to wrap a stored string.
		 */
		Include(final String text) {
			this.text = text;
		}
	}

	/**
	 * Persists the Fields_Tag elements as a plain string array
	 */
	private final static class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

		/**
		 * Default element for the tag fieldset, used when the key is missing and by the fieldsTag
		 * initializer.
		 */
		static final String DEFAULT_ELEMENT_VALUE = "id";

		static final String CONFIG_KEY = "fieldsTag";

		@Override
		public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Same rule as the include persistor: the one-element default applies only when the
			// key is absent, and an empty saved array stays empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Tag::new).toArray(l -> new Fields_Tag[l]);
		}

		@Override
		public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * WidgetGroup wrapping a single element of the array parameter
	 */
	static final class Fields_Tag implements WidgetGroup {

		/**
		 * Dropdown for each tag fieldset element, limited to FIELDS_TAG_VALUES.
		 */
		private final static class Fields_TagChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_TAG_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;

		/**
		 * Leaves text null for elements the framework creates itself.
		 */
		Fields_Tag() {
		}

		Fields_Tag(final String text) {
			this.text = text;
		}
	}

	/**
	 * Persists the Fields_Campaign_Message elements as a plain string array
	 */
	private final static class Fields_Campaign_MessagePersistor
			implements NodeParametersPersistor<Fields_Campaign_Message[]> {

		/**
		 * Default element for the campaign-message fieldset, shared with the fieldsCampaignMessage
		 * initializer.
		 */
		static final String DEFAULT_ELEMENT_VALUE = "created_at";

		static final String CONFIG_KEY = "fieldsCampaignMessage";

		@Override
		public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Maps each stored string to one Fields_Campaign_Message, in order; an absent key
			// gives the single created_at element.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Campaign_Message::new).toArray(l -> new Fields_Campaign_Message[l]);
		}

		@Override
		public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * WidgetGroup wrapping a single element of the array parameter
	 */
	static final class Fields_Campaign_Message implements WidgetGroup {

		/**
		 * Each element's dropdown offers FIELDS_CAMPAIGN_MESSAGE_VALUES.
		 */
		private final static class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
		String text;

		Fields_Campaign_Message() {
		}

		Fields_Campaign_Message(final String text) {
			this.text = text;
		}
	}

	/**
	 * Persists the Fields_Campaign elements as a plain string array
	 */
	private final static class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

		/**
		 * Default element for the campaign fieldset, shared with the fieldsCampaign initializer.
		 */
		static final String DEFAULT_ELEMENT_VALUE = "archived";

		static final String CONFIG_KEY = "fieldsCampaign";

		@Override
		public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// An absent key loads a single archived element; a stored empty array loads as empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Campaign::new).toArray(l -> new Fields_Campaign[l]);
		}

		@Override
		public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * WidgetGroup wrapping a single element of the array parameter
	 */
	static final class Fields_Campaign implements WidgetGroup {

		/**
		 * Each element's dropdown offers FIELDS_CAMPAIGN_VALUES.
		 */
		private final static class Fields_CampaignChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CampaignChoicesProvider.class)
		String text;

		Fields_Campaign() {
		}

		Fields_Campaign(final String text) {
			this.text = text;
		}
	}

	/**
	 * While this is false, the elements below stay in the settings but getRequestParams sends none
	 * of them.
	 */
	@Widget(title = "Set Fields[campaign Message]", description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
	@ValueReference(FieldsCampaignMessageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignMessageEnabled = false;

	/**
	 * Marker type that lets the SHOW effect read this toggle's current value.
	 */
	private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
	}

	/**
	 * When enabled, each element becomes its own fields[campaign-message] query parameter. Because
	 * of loadDefaultIfAbsent, settings saved without this key load the one-element default.
	 */
	@Widget(title = "Fields[campaign Message]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Campaign_MessagePersistor.class)
	Fields_Campaign_Message[] fieldsCampaignMessage = new Fields_Campaign_Message[] {
			new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Per-element choices. Dotted entries name nested attributes, so "definition.content.subject"
	 * sits under "definition.content", which is also offered on its own.
	 */
	private final static String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = new String[] { "created_at", "definition",
			"definition.channel",

			"definition.content", "definition.content.action_buttons", "definition.content.bcc_email",
			"definition.content.body", "definition.content.cc_email", "definition.content.dynamic_image",
			"definition.content.from_email", "definition.content.from_label", "definition.content.media_url",
			"definition.content.preview_text", "definition.content.reply_to_email", "definition.content.subject",
			"definition.content.title", "definition.kv_pairs", "definition.label", "definition.notification_type",

			"definition.options", "definition.options.badge", "definition.options.badge.badge_options",
			"definition.options.badge.badge_options.badge_config",
			"definition.options.badge.badge_options.set_from_property", "definition.options.badge.badge_options.value",
			"definition.options.badge.display", "definition.options.on_open", "definition.options.on_open.android_deep_link",
			"definition.options.on_open.ios_deep_link", "definition.options.on_open.type",
			"definition.options.on_open.web_url", "definition.options.play_sound",

			"definition.render_options", "definition.render_options.add_info_link",
			"definition.render_options.add_opt_out_language", "definition.render_options.add_org_prefix",
			"definition.render_options.shorten_links",

			"id", "send_times", "updated_at" };

	/**
	 * Gates the fields[campaign] parameters in the same way the campaign-message toggle gates its
	 * array.
	 */
	@Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
	@ValueReference(FieldsCampaignEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignEnabled = false;

	private static final class FieldsCampaignEnabledRef implements BooleanReference {
	}

	/**
	 * Each element adds one fields[campaign] query parameter when enabled, so choosing archived
	 * and name sends two parameters.
	 */
	@Widget(title = "Fields[campaign]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_CampaignPersistor.class)
	Fields_Campaign[] fieldsCampaign = new Fields_Campaign[] {
			new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Choices for each campaign fieldset element; dotted entries address nested attributes.
	 */
	private final static String[] FIELDS_CAMPAIGN_VALUES = new String[] { "archived", "audiences",
			"audiences.excluded", "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options",
			"send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime",
			"send_strategy.method", "send_strategy.options", "send_strategy.options.is_local",
			"send_strategy.options.send_past_recipients_immediately", "send_strategy.throttle_percentage", "send_time",
			"status", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params",
			"tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "updated_at" };

	/**
	 * Gates the fields[tag] parameters; the array keeps its value while hidden.
	 */
	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled = false;

	private static final class FieldsTagEnabledRef implements BooleanReference {
	}

	/**
	 * One fields[tag] query parameter is added per element when the toggle is on.
	 */
	@Widget(title = "Fields[tag]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Only two fields are offered for tags.
	 */
	private final static String[] FIELDS_TAG_VALUES = new String[] { "id", "name" };

	/**
	 * Filter has no toggle and is always sent. Because validate rejects null or empty values, the
	 * null default leaves a fresh node invalid until a filter is entered; the non-empty text
	 * validation shows the same rule in the dialog.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>messages.channel</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt><br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>archived</tt>: <tt>equals</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>scheduled_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String filter = null;

	/**
	 * Gates the include parameters; while false, nothing from the include array is sent.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Each chosen element adds its own include query parameter when the toggle is on.
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * The only two values the include dropdown allows.
	 */
	private final static String[] INCLUDE_VALUES = new String[] { "campaign-messages", "tags" };

	/**
	 * Gates page[cursor].
	 */
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * No validation covers this value, so when the toggle is on, whatever string it holds, null
	 * included, is passed to the Param.
	 */
	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Gates page[size]; the stored int is kept while the toggle is off.
	 */
	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	/**
	 * The 1 to 100 range is enforced only by the widget validations, not by validate. The default
	 * equals the maximum, so turning the toggle on without editing sends page[size] 100.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 100. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 100;

	/**
	 * Lower bound for the page size widget; 0 or any negative value is flagged in the dialog.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	/**
	 * Upper bound for the page size widget; 101 or more is flagged.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	/**
	 * Gates the sort parameter.
	 */
	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * The default is the first sort value, so reordering SORT_VALUES changes the default for new
	 * nodes.
	 */
	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	/**
	 * Plain and minus-prefixed forms alternate for each field, with index 0 being the plain
	 * created_at entry.
	 */
	private final static String[] SORT_VALUES = new String[] { "created_at", "-created_at", "id", "-id", "name", "-name",
			"scheduled_at", "-scheduled_at", "updated_at", "-updated_at" };

	/**
	 * Sent as a request header rather than a query parameter, and required by validate.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * ResponseMapperMigration handles loading this key. The default is the identifier of whichever
	 * mapper sorts first in MAPPERS.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The campaign ID</li>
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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCampaignsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Available response mappers, ordered by priority
	 */
	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Jolt shift that turns each element of the response's data array into one row, placing
		// type, id, attributes, relationships and links in columns 0 to 4. For example, the id of
		// data[1] lands in rows[1][1], the Id column. The body columns are added in that same
		// order, so their order must match the indexes.
		MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
				"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
		// Raw Response option, which keeps the body in a single row instead of splitting it into
		// columns.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any extension mappers registered for the operation id get_campaigns; how many
		// there are is decided outside this class.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaigns"));
		// Sorts ascending by priority(), so the mapper with the lowest priority value becomes
		// index 0 and thus the default Result Format. That need not be the table mapper if the
		// simple mapper or an extension ranks lower.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Hands the base provider the same static list used at request time, so the dialog choices and
	 * request-time selection share one sorted set.
	 */
	private final static class GetCampaignsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Only fields without a toggle are required; optional values are not checked here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in order and the first failure is thrown, so a missing filter is reported
		// even when revision is also empty.
		if (filter == null || filter.isEmpty()) {
			throw new InvalidSettingsException("Value for “Filter” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		// Guards the identifier that getRequestParams later passes to pickResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// Fixed endpoint path; only query parameters and the header vary between settings.
		builder.setPath("/api/campaigns");

		// Each element adds a parameter with the same name, so choosing created_at and id yields
		// two fields[campaign-message] entries.
		if (fieldsCampaignMessageEnabled) {
			Arrays.stream(fieldsCampaignMessage).forEach(
					value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", value.text)));
		}
		if (fieldsCampaignEnabled) {
			Arrays.stream(fieldsCampaign).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text)));
		}
		if (fieldsTagEnabled) {
			Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
		}

		// Added without a toggle check; validate is where an empty filter is rejected.
		builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		if (includeEnabled) {
			Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
		}

		// Each optional scalar is added only when its toggle is true, whatever value the field
		// holds.
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// Passed as the int field itself; its range comes only from the dialog validations.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}

		// Header parameter carrying the API revision string.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		// A GET here carries no request body.
		builder.setBodyType(BodyType.NONE);

		// Declares the expected response media type, application/vnd.api+json.
		builder.setResponseType("application/vnd.api+json");
		// Passes the full sorted mapper list and the chosen identifier to the builder, which picks
		// the mapper for this request.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
