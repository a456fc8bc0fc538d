/*
 * Holds the settings of the get-campaign request node and turns them into an HTTP request
 * description. Each optional query parameter follows one pattern: a boolean toggle, an array of
 * dropdown elements shown only while the toggle is on, a persistor that stores the array as one
 * string array, and a constant list of allowed values. A static list of response mappers, sorted
 * by priority, supplies both the Result Format choices and its default. validate() rejects empty
 * required values. getRequestParams() builds a GET request from the path id, the enabled query
 * arrays and the revision header.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaign;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.util.CheckUtils;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Campaign.
 */
final class GetCampaignNodeParameters implements HttpRequestNodeParameters {

	// Parameters
	@Widget(title = "Id", description = """
			The campaign ID to be retrieved
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Toggle for the campaign-message sparse fieldset. When it is false, the array below is still
	 * saved in the settings, but getRequestParams() sends none of its values.
	 */
	@Widget(title = "Set Fields[campaign Message]", description = """
			Enable to set the optional field <b>Fields[campaign Message]</b>""")
	@ValueReference(FieldsCampaignMessageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignMessageEnabled = false;

	private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one element holding the first allowed value, created_at. Each element becomes
	 * its own fields[campaign-message] query parameter.
	 */
	@Widget(title = "Fields[campaign Message]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Campaign_MessagePersistor.class)
	Fields_Campaign_Message[] fieldsCampaignMessage = new Fields_Campaign_Message[] {
			new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Stores the element array as one flat string array under a single key and rebuilds the
	 * elements from it on load.
	 */
	private static final class Fields_Campaign_MessagePersistor
			implements NodeParametersPersistor<Fields_Campaign_Message[]> {

		/**
		 * The default element is entry 0 of the allowed values, so both a fresh node and a
		 * settings file missing the key start with created_at.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_MESSAGE_VALUES[0];

		static final String CONFIG_KEY = "fieldsCampaignMessage";

		/**
		 * Constructor.
		 */
		Fields_Campaign_MessagePersistor() {
		}

		@Override
		public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// getStringArray falls back to the one-element default only when the key is absent.
			// For example, settings without fieldsCampaignMessage load a single created_at
			// element, while a stored empty array stays empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Campaign_Message::new) //
					.toArray(Fields_Campaign_Message[]::new);
		}

		@Override
		public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
			// Only the text of each element is kept, in array order; that order later fixes the
			// order of the query parameters sent.
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one settings key that this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One row of the array widget: a single dropdown whose choices come from the outer constant
	 * list.
	 */
	static final class Fields_Campaign_Message implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
		String text;

		private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Offers every entry of the constant list as a choice; the list view is backed by
				// that array.
				return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
			}
		}

		/**
		 * Constructor.
		 */
		Fields_Campaign_Message() {
		}

		/**
		 * Constructor.
		 */
		Fields_Campaign_Message(final String text) {
			this.text = text;
		}
	}

	/**
	 * Allowed values for the campaign-message fieldset. Entry 0 supplies the default element, so
	 * reordering this array changes the default.
	 */
	private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = new String[] { //
			"created_at", //
			"definition", //
			"definition.channel", //
			"definition.content", //
			"definition.content.action_buttons", //
			"definition.content.bcc_email", //
			"definition.content.body", //
			"definition.content.cc_email", //
			"definition.content.dynamic_image", //
			"definition.content.from_email", //
			"definition.content.from_label", //
			"definition.content.media_url", //
			"definition.content.preview_text", //
			"definition.content.reply_to_email", //
			"definition.content.subject", //
			"definition.content.title", //
			"definition.kv_pairs", //
			"definition.label", //
			"definition.notification_type", //
			"definition.options", //
			"definition.options.badge", //
			"definition.options.badge.badge_options", //
			"definition.options.badge.badge_options.badge_config", //
			"definition.options.badge.badge_options.set_from_property", //
			"definition.options.badge.badge_options.value", //
			"definition.options.badge.display", //
			"definition.options.on_open", //
			"definition.options.on_open.android_deep_link", //
			"definition.options.on_open.ios_deep_link", //
			"definition.options.on_open.type", //
			"definition.options.on_open.web_url", //
			"definition.options.play_sound", //
			"definition.render_options", //
			"definition.render_options.add_info_link", //
			"definition.render_options.add_opt_out_language", //
			"definition.render_options.add_org_prefix", //
			"definition.render_options.shorten_links", //
			"id", //
			"send_times", //
			"updated_at", //
	};

	/**
	 * Same toggle pattern as the campaign-message fieldset, here controlling the fields[campaign]
	 * query parameters.
	 */
	@Widget(title = "Set Fields[campaign]", description = """
			Enable to set the optional field <b>Fields[campaign]</b>""")
	@ValueReference(FieldsCampaignEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignEnabled = false;

	/**
	 * Marker type that links this toggle to the Show effect on the campaign fieldset array.
	 */
	private static final class FieldsCampaignEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one element, archived, the first entry of FIELDS_CAMPAIGN_VALUES. Each element
	 * is sent as a separate fields[campaign] parameter.
	 */
	@Widget(title = "Fields[campaign]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_CampaignPersistor.class)
	Fields_Campaign[] fieldsCampaign = new Fields_Campaign[] {
			new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Same flat string-array storage as the campaign-message persistor, under the key
	 * fieldsCampaign.
	 */
	private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];

		static final String CONFIG_KEY = "fieldsCampaign";

		/**
		 * Constructor.
		 */
		Fields_CampaignPersistor() {
		}

		@Override
		public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is missing, this loads a single archived element.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Campaign::new) //
					.toArray(Fields_Campaign[]::new);
		}

		@Override
		public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
			// Only the texts are stored, in the order shown in the dialog.
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One dropdown row for the campaign fieldset, backed by FIELDS_CAMPAIGN_VALUES.
	 */
	static final class Fields_Campaign implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CampaignChoicesProvider.class)
		String text;

		private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
			}
		}

		/**
		 * Constructor.
		 */
		Fields_Campaign() {
		}

		/**
		 * Constructor.
		 */
		Fields_Campaign(final String text) {
			this.text = text;
		}
	}

	/**
	 * Allowed campaign attributes. Entry 0, archived, is the default element.
	 */
	private static final String[] FIELDS_CAMPAIGN_VALUES = new String[] { //
			"archived", //
			"audiences", //
			"audiences.excluded", //
			"audiences.included", //
			"created_at", //
			"id", //
			"name", //
			"scheduled_at", //
			"send_options", //
			"send_options.use_smart_sending", //
			"send_strategy", //
			"send_strategy.date", //
			"send_strategy.datetime", //
			"send_strategy.method", //
			"send_strategy.options", //
			"send_strategy.options.is_local", //
			"send_strategy.options.send_past_recipients_immediately", //
			"send_strategy.throttle_percentage", //
			"send_time", //
			"status", //
			"tracking_options", //
			"tracking_options.add_tracking_params", //
			"tracking_options.custom_tracking_params", //
			"tracking_options.is_tracking_clicks", //
			"tracking_options.is_tracking_opens", //
			"updated_at", //
	};

	/**
	 * Toggle for the tag fieldset; while it is false, no fields[tag] parameter is sent.
	 */
	@Widget(title = "Set Fields[tag]", description = """
			Enable to set the optional field <b>Fields[tag]</b>""")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled = false;

	private static final class FieldsTagEnabledRef implements BooleanReference {
	}

	/**
	 * For example, elements id and name produce two fields[tag] query parameters, one per element,
	 * in that order.
	 */
	@Widget(title = "Fields[tag]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Same storage pattern under the key fieldsTag; a missing key loads a single id element.
	 */
	private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

		static final String CONFIG_KEY = "fieldsTag";

		/**
		 * Constructor.
		 */
		Fields_TagPersistor() {
		}

		@Override
		public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Tag::new) //
					.toArray(Fields_Tag[]::new);
		}

		@Override
		public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One dropdown row for the tag fieldset.
	 */
	static final class Fields_Tag implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;

		private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_TAG_VALUES);
			}
		}

		/**
		 * Constructor.
		 */
		Fields_Tag() {
		}

		/**
		 * Constructor.
		 */
		Fields_Tag(final String text) {
			this.text = text;
		}
	}

	/**
	 * Only two choices; entry 0, id, is the default element.
	 */
	private static final String[] FIELDS_TAG_VALUES = new String[] { //
			"id", //
			"name", //
	};

	/**
	 * Toggle for the include list; while it is false, no include parameter is sent.
	 */
	@Widget(title = "Set Include", description = """
			Enable to set the optional field <b>Include</b>""")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Each element adds an include query parameter. The default element is campaign-messages.
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Same storage pattern under the key include; a missing key loads a single campaign-messages
	 * element.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

		static final String CONFIG_KEY = "include";

		/**
		 * Constructor.
		 */
		IncludePersistor() {
		}

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Include::new) //
					.toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One dropdown row for the include list.
	 */
	static final class Include implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * Constructor.
		 */
		Include() {
		}

		/**
		 * Constructor.
		 */
		Include(final String text) {
			this.text = text;
		}
	}

	/**
	 * Related resources that may be requested. Entry 0 supplies the default element.
	 */
	private static final String[] INCLUDE_VALUES = new String[] { //
			"campaign-messages", //
			"tags", //
	};

	/**
	 * Sent as the revision header, not as a query parameter. The text widget flags an empty value
	 * in the dialog, and validate() rejects it on execution.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Holds the identifier of one entry of MAPPERS. This instance initializer runs at
	 * construction, after the static block below has filled and sorted the list, so get(0) finds
	 * an element.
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
	@ChoicesProvider(GetCampaignNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by all instances and filled once in the static block. It feeds the dropdown choices,
	 * the default format and getRequestParams().
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec copies data.type, id, attributes, relationships and links into row 0,
		// columns 0 to 4. This matches the order of the five body columns added next: Type and Id
		// are strings, and the other three are JSON.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build());
		// Raw alternative that includes the response body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends whatever mappers ExtensionResponseMapper returns for this operation id, so the
		// list may hold more than the two built here.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign"));
		// List.sort is stable, so mappers with equal priority keep the order they were added in.
		// The first mapper after sorting becomes the default Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Hands the sorted MAPPERS list to the shared choices provider that fills the Result Format
	 * dropdown.
	 */
	private static final class GetCampaignNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Each required text must be non-null and non-empty. The field default of id is null, so a
		// node with no id set fails here with this message.
		CheckUtils.checkSetting(id != null && !id.isEmpty(), "Value for “Id” is required.");
		CheckUtils.checkSetting(revision != null && !revision.isEmpty(), "Value for “Revision” is required.");
		CheckUtils.checkSetting(resultFormat != null && !resultFormat.isEmpty(),
				"Value for “Result Format” is required.");
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Parameters are added in a fixed order: the path id, then each enabled query array, then
		// the revision header.
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/campaigns/{id}");
		// Supplies the value for the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// A disabled toggle skips its array entirely. An enabled but empty array adds no
		// parameter, and duplicate elements are each sent again.
		if (fieldsCampaignMessageEnabled) {
			Arrays.stream(fieldsCampaignMessage) //
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", value.text)));
		}
		// Campaign fieldset values, one fields[campaign] parameter per element.
		if (fieldsCampaignEnabled) {
			Arrays.stream(fieldsCampaign) //
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text)));
		}
		// Tag fieldset values, one fields[tag] parameter per element.
		if (fieldsTagEnabled) {
			Arrays.stream(fieldsTag) //
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
		}
		// Include values, one include parameter per element.
		if (includeEnabled) {
			Arrays.stream(include) //
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET request carries no body, and the expected response is declared as the JSON:API
		// media type.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the chosen resultFormat identifier together with the full mapper list, so the
		// builder selects the mapper matching that identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
