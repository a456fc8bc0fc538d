/*
 * Builds the settings of a dialog-driven node that lists the profiles of one list with an HTTP GET
 * and turns the reply into a table. The annotated fields are what the KNIME node parameters
 * framework shows, saves and loads. Each optional query value comes as a pair: a boolean "Set ..."
 * switch, and a value field that is shown only while that switch is on. The two array fields use
 * custom persistors that store plain string arrays. validate() checks the three values every
 * request needs, and getRequestParams() adds only the switched-on values to the request and picks
 * one entry from the shared static MAPPERS list by the stored result format.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforlist;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * The framework fills these fields from saved settings, and the two overridden methods at the end
 * turn them into one request description. The static arrays and MAPPERS are shared by all
 * instances and are filled only during class initialization in this code.
 */
@SuppressWarnings("restriction")
final class GetProfilesForListNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the two sort choices; by the JSON:API convention, the leading minus in the second
	 * value asks for descending order on the same key.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Maps the fields array to and from a flat string array under one settings key, keeping only
	 * the text of each element.
	 */
	private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
		/**
		 * This is the first entry of FIELDS_PROFILE_VALUES, and it serves both as the load
		 * fallback and as the field's initial single element. Because it is read from an array
		 * element it is not a compile-time constant, so reading it initializes this nested class
		 * after the outer class's static arrays already exist.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];
		static final String CONFIG_KEY = "fieldsProfile";
		@Override
		public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is missing, loading yields one element holding the default value. A
			// stored empty array stays empty, so an enabled switch with no entries adds no query
			// parameter.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{ DEFAULT_ELEMENT_VALUE }))
			.map(Fields_Profile::new)
			.toArray(Fields_Profile[]::new);
		}

		@Override
		public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
			// Writes the element texts in array order; load rebuilds them in the same order, so
			// the query parameters keep their order after a save and reload.
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one settings key this persistor reads and writes, matching CONFIG_KEY in
			// load and save.
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * One editable entry of the fields array, whose dialog choices come from
	 * FIELDS_PROFILE_VALUES.
	 */
	static final class Fields_Profile implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ProfileChoicesProvider.class)
		String text;

		private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
			@Override
			public java.util.List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_PROFILE_VALUES);
			}
		}

		/**
		 * Leaves text null; the persistor's load uses the one-argument constructor instead.
		 */
		Fields_Profile() {}

		Fields_Profile(final String text) {
			this.text = text;
		}
	}

	/**
	 * Uses the same scheme as the fields persistor, under the key "additionalFieldsProfile", with
	 * "subscriptions" as the fallback element.
	 */
	private static final class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]> {
		static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];
		static final String CONFIG_KEY = "additionalFieldsProfile";
		@Override
		public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// With no stored key this returns a single element whose text is "subscriptions".
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{ DEFAULT_ELEMENT_VALUE }))
			.map(Additional_Fields_Profile::new)
			.toArray(Additional_Fields_Profile[]::new);
		}

		@Override
		public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * One editable entry of the additional fields array, whose dialog choices come from
	 * ADDITIONAL_FIELDS_PROFILE_VALUES.
	 */
	static final class Additional_Fields_Profile implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
		String text;

		private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
			@Override
			public java.util.List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
			}
		}

		Additional_Fields_Profile() {}

		Additional_Fields_Profile(final String text) {
			this.text = text;
		}
	}

	/**
	 * Primary key that uniquely identifies this list. Generated by Klaviyo.<br>
	 */
	@Widget(title = "Id", description = "Primary key that uniquely identifies this list. Generated by Klaviyo.\n")
	@Migrate(loadDefaultIfAbsent=true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id;

	@Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
	@ValueReference(AdditionalFieldsProfileEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean additionalFieldsProfileEnabled = false;

	private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {}

	/**
	 * Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'<br>
	 */
	@Widget(title = "Additional Fields[profile]", description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Additional_Fields_ProfilePersistor.class)
	Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[]{ new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Holds the only two values the choices provider offers for additional fields; index 0 is also
	 * the default element and the load fallback.
	 */
	private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = {"subscriptions", "predictive_analytics" };

	/**
	 * Off by default; when on, each entry of fieldsProfile is sent as its own fields[profile]
	 * query parameter.
	 */
	@Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
	@ValueReference(FieldsProfileEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean fieldsProfileEnabled = false;

	private static final class FieldsProfileEnabledRef implements BooleanReference {}

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets<br>
	 */
	@Widget(title = "Fields[profile]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_ProfilePersistor.class)
	Fields_Profile[] fieldsProfile = new Fields_Profile[]{ new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Holds the choices for each fields entry; index 0 is the default element and the load
	 * fallback, so reordering this array changes that default.
	 */
	private static final String[] FIELDS_PROFILE_VALUES = {"created", "email", "external_id", "first_name", "id", "image", "joined_group_at", "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2", "location.city", "location.country", "location.ip", "location.latitude", "location.longitude", "location.region", "location.timezone", "location.zip", "organization", "phone_number", "predictive_analytics", "predictive_analytics.average_days_between_orders", "predictive_analytics.average_order_value", "predictive_analytics.churn_probability", "predictive_analytics.expected_date_of_next_order", "predictive_analytics.historic_clv", "predictive_analytics.historic_number_of_orders", "predictive_analytics.predicted_clv", "predictive_analytics.predicted_number_of_orders", "predictive_analytics.ranked_channel_affinity", "predictive_analytics.total_clv", "properties", "subscriptions", "subscriptions.email", "subscriptions.email.marketing", "subscriptions.email.marketing.can_receive_email_marketing", "subscriptions.email.marketing.consent", "subscriptions.email.marketing.consent_timestamp", "subscriptions.email.marketing.custom_method_detail", "subscriptions.email.marketing.double_optin", "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.list_suppressions", "subscriptions.email.marketing.method", "subscriptions.email.marketing.method_detail", "subscriptions.email.marketing.suppression", "subscriptions.email.open_tracking", "subscriptions.email.open_tracking.can_receive", "subscriptions.email.open_tracking.consent", "subscriptions.email.open_tracking.consent_timestamp", "subscriptions.email.open_tracking.created_timestamp", "subscriptions.email.open_tracking.last_updated", "subscriptions.email.open_tracking.metadata", "subscriptions.email.open_tracking.valid_until", "subscriptions.mobile_push", "subscriptions.mobile_push.marketing", "subscriptions.mobile_push.marketing.can_receive_push_marketing", "subscriptions.mobile_push.marketing.consent", "subscriptions.mobile_push.marketing.consent_timestamp", "subscriptions.sms", "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing", "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp", "subscriptions.sms.marketing.last_updated", "subscriptions.sms.marketing.method", "subscriptions.sms.marketing.method_detail", "subscriptions.sms.transactional", "subscriptions.sms.transactional.can_receive_sms_transactional", "subscriptions.sms.transactional.consent", "subscriptions.sms.transactional.consent_timestamp", "subscriptions.sms.transactional.last_updated", "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail", "subscriptions.whatsapp", "subscriptions.whatsapp.conversational", "subscriptions.whatsapp.conversational.can_receive", "subscriptions.whatsapp.conversational.consent", "subscriptions.whatsapp.conversational.consent_timestamp", "subscriptions.whatsapp.conversational.created_timestamp", "subscriptions.whatsapp.conversational.last_updated", "subscriptions.whatsapp.conversational.metadata", "subscriptions.whatsapp.conversational.phone_number", "subscriptions.whatsapp.conversational.valid_until", "subscriptions.whatsapp.marketing", "subscriptions.whatsapp.marketing.can_receive", "subscriptions.whatsapp.marketing.consent", "subscriptions.whatsapp.marketing.consent_timestamp", "subscriptions.whatsapp.marketing.created_timestamp", "subscriptions.whatsapp.marketing.last_updated", "subscriptions.whatsapp.marketing.metadata", "subscriptions.whatsapp.marketing.phone_number", "subscriptions.whatsapp.marketing.valid_until", "subscriptions.whatsapp.transactional", "subscriptions.whatsapp.transactional.can_receive", "subscriptions.whatsapp.transactional.consent", "subscriptions.whatsapp.transactional.consent_timestamp", "subscriptions.whatsapp.transactional.created_timestamp", "subscriptions.whatsapp.transactional.last_updated", "subscriptions.whatsapp.transactional.metadata", "subscriptions.whatsapp.transactional.phone_number", "subscriptions.whatsapp.transactional.valid_until", "title", "updated" };

	/**
	 * When on, the filter text is sent unchanged as the filter parameter, and this class does not
	 * check its syntax.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {}

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br>Allowed field(s)/operator(s):<br><tt>email</tt>: <tt>any</tt>, <tt>equals</tt><br><tt>phone_number</tt>: <tt>any</tt>, <tt>equals</tt><br><tt>push_token</tt>: <tt>any</tt>, <tt>equals</tt><br><tt>_kx</tt>: <tt>equals</tt><br><tt>joined_group_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br>
	 */
	@Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>email</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>phone_number</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>push_token</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>_kx</tt>: <tt>equals</tt><br/><tt>joined_group_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter;

	/**
	 * When on, pageCursor is sent as page[cursor]; the field has no initial value, so it stays
	 * null until set.
	 */
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {}

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination<br>
	 */
	@Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor;

	/**
	 * When off, no page[size] parameter is sent, even though pageSize holds 20.
	 */
	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {}

	/**
	 * Default: 20. Min: 1. Max: 100.<br>
	 */
	@Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 20;

	/**
	 * Sets the lower bound of 1 for the page size widget; together with the max validation it
	 * limits dialog input to 1..100, and validate() does not recheck this range.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1D;
		}
	}

	/**
	 * Sets the upper bound of 100 for the page size widget.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100D;
		}
	}

	/**
	 * When off, no sort parameter is sent and sort keeps its initial "joined_group_at".
	 */
	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {}

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting<br>
	 */
	@Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	/**
	 * Holds the two sort choices, and index 0 is the initial value of sort. The array is static,
	 * so it is assigned before any instance is built, which lets the earlier field initializer
	 * read it.
	 */
	private static final String[] SORT_VALUES = {"joined_group_at", "-joined_group_at" };

	/**
	 * API endpoint revision (format: YYYY-MM-DD[.suffix])<br>
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent=true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	 * <p><b>Structured Table:</b> Returns a parsed table with data split into rows
	 * and columns.</p>
	 * <ul>
	 * 	<li><b>Type:</b> </li>
	 * 	<li><b>Attributes:</b> </li>
	 * 	<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
	 * 	<li><b>Relationships:</b> </li>
	 * 	<li><b>Links:</b> </li>
	 * </ul>
	 * <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	 * <ul>
	 * 	<li><b>body:</b> Response body</li>
	 * 	<li><b>status:</b> HTTP status code</li>
	 * </ul>
	 */
	@Widget(
		title = "Result Format", 
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Attributes:</b> </li>
				<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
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
	@ChoicesProvider(GetProfilesForListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared list of response mappers, filled once in the static block below and used both by the
	 * dialog choices provider and by getRequestParams(). It is declared after resultFormat, but as
	 * a static field it is ready before any instance field initializer runs, so MAPPERS.get(0) can
	 * be read there.
	 */
	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// In this Jolt shift, "#2" takes the index of each element of the data array, so every
		// element becomes one row with its five parts at columns 0 to 4, in the order the body
		// columns are added. For example, data[1].id lands in rows[1][2], which is the "Id" column
		// of the second row. Type and Id are declared as string columns, and the other three as
		// JSON columns.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"attributes\":\"rows[#2][1]\",\"id\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		// Together with the table mapper above, this guarantees at least two entries, so
		// MAPPERS.get(0) has a value.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any further mappers that ExtensionResponseMapper returns for the operation id
		// "get_profiles_for_list"; this may add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profiles_for_list"));
		// Sorts ascending by priority, so index 0, which is the default resultFormat, is the
		// mapper with the lowest priority value and not necessarily the first one added. List.sort
		// is stable, so mappers with equal priority keep their insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the dialog the same MAPPERS list that getRequestParams() chooses from, so every format
	 * the dialog offers comes from the list searched at run time.
	 */
	private static final class GetProfilesForListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Rejects null or empty values for the three settings every request needs: id fills the path
	 * placeholder, revision is always sent as a header, and resultFormat selects the mapper.
	 * Optional values, the page size range and the array entries are not checked here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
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

	/**
	 * Assembles the request description from the current fields. The switches decide which
	 * optional query parameters are added, always in this order: additional fields, fields,
	 * filter, cursor, size, sort.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The "{id}" placeholder carries the same name as the PATH parameter added next.
		builder.setPath("/api/lists/{id}/profiles");
		builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
		if (additionalFieldsProfileEnabled) {
			// Each array element becomes its own query parameter with the same name. For example,
			// the entries "subscriptions" and "predictive_analytics" add two
			// "additional-fields[profile]" parameters, in array order.
			Arrays.stream(additionalFieldsProfile).forEach(v -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "additional-fields[profile]", v.text)));
		}
		if (fieldsProfileEnabled) {
			Arrays.stream(fieldsProfile).forEach(v -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[profile]", v.text)));
		}
		if (filterEnabled) {
			builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// pageSize is passed as an int and sent as given, because this method does not clamp
			// it to 1..100.
			builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "sort", sort));
		}
		// The revision header is added on every request, because no switch guards it.
		builder.addParam(new Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
		// No request body is attached to this GET.
		builder.setBodyType(BodyType.NONE);
		// Sets the expected response type to the JSON:API media type, whose top-level data array
		// is what the Jolt spec in the table mapper reads.
		builder.setResponseType("application/vnd.api+json");
		// Chooses from MAPPERS the entry that matches the stored resultFormat identifier, so the
		// output table's shape depends on this choice.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
