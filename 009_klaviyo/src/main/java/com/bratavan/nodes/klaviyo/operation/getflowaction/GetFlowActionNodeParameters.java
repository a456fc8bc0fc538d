/*
 * Builds a single GET request that fetches one flow action by its id, and describes how the
 * response is turned into a table. The settings dialog edits the fields, and validate() rejects a
 * missing id, revision or result format before getRequestParams() turns the current values into
 * path, query and header parameters. Each optional query parameter is a pair of fields: a boolean
 * toggle that shows or hides an array of choices, and the array itself, which is stored under its
 * own settings key by a dedicated persistor. The static MAPPERS list is shared by every instance
 * and serves both as the result-format choices and as the source from which the request picks its
 * mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getflowaction;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for getFlowAction
 */
final class GetFlowActionNodeParameters implements HttpRequestNodeParameters {

	// Parameters

	@Widget(title = "Id", description = """

	""")
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	/**
	 * Only this flag decides whether the fields[flow-action] values are sent; when it is false the
	 * array is still saved and loaded, so re-enabling it restores the earlier picks.
	 */
	@Widget(title = "Set Fields[flow Action]",
			description = "Enable to set the optional field <b>Fields[flow Action]</b>")
	@ValueReference(FieldsFlowActionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowActionEnabled = false;

	/**
	 * Marker that lets the Effect on the array below read this toggle's current value in the
	 * dialog.
	 */
	private static final class FieldsFlowActionEnabledRef implements BooleanReference {
	}

	/**
	 * Visible only while the toggle above is on; the initial content is one entry holding the
	 * first allowed value, "created".
	 */
	@Widget(title = "Fields[flow Action]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Effect(type = Effect.EffectType.SHOW, predicate = FieldsFlowActionEnabledRef.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Flow_ActionPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Flow_Action[] fieldsFlowAction = {
		new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE),
	};

	/**
	 * One row of the array widget; its single text value is picked from the fixed list of
	 * flow-action field names.
	 */
	static final class Fields_Flow_Action implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
		String text;

		/**
		 * The no-argument constructor lets the framework create empty rows, for example when the
		 * user presses Add.
		 */
		Fields_Flow_Action() {
		}

		/**
		 * Used by the persistor and the default initializer to wrap a stored string into a row.
		 */
		Fields_Flow_Action(final String text) {
			this.text = text;
		}

		/**
		 * Returns the full field list as choices, independent of the node input, so the dropdown
		 * is the same for every node instance.
		 */
		private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
			}
		}
	}

	/**
	 * Saves the array as a flat string array rather than a nested group per row, so each row is
	 * reduced to its text on save and rebuilt from it on load.
	 */
	private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]>{
		/**
		 * Resolves to "created", the first element of the values list; the outer array is already
		 * initialized when this nested class is first used while building an instance.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlowAction";
		@Override
		public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, getStringArray returns the given default, so older settings
			// load as a one-row array holding "created" instead of failing.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Flow_Action::new)
					.toArray(Fields_Flow_Action[]::new);
		}
		@Override
		public void save(final Fields_Flow_Action[] param, final NodeSettingsWO settings) {
			// Rows are written in their dialog order, and getRequestParams later sends them in
			// that same order.
			var configKeys = Arrays.stream(param)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, configKeys);
		}
		@Override
		public String[][] getConfigPaths() {
			// Tells the framework that this parameter occupies exactly one settings path, the
			// single key used by load and save.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Allowed values for fields[flow-action]; the order matters only in that the first entry is
	 * the default row.
	 */
	private static final String[] FIELDS_FLOW_ACTION_VALUES = {"created","definition","definition.data","definition.data.action_output_filter","definition.data.action_output_filter.condition_groups","definition.data.branches","definition.data.current_experiment","definition.data.current_experiment.allocations","definition.data.current_experiment.automatic_winner_selection_settings","definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_date","definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_statistical_certainty","definition.data.current_experiment.automatic_winner_selection_settings.enabled","definition.data.current_experiment.id","definition.data.current_experiment.name","definition.data.current_experiment.started","definition.data.current_experiment.variations","definition.data.current_experiment.winner_metric","definition.data.delay_until_time","definition.data.delay_until_weekdays","definition.data.experiment_status","definition.data.list_id","definition.data.main_action","definition.data.main_action.data","definition.data.main_action.data.message","definition.data.main_action.data.message.action_buttons","definition.data.main_action.data.message.add_info_link","definition.data.main_action.data.message.add_opt_out_language","definition.data.main_action.data.message.add_org_prefix","definition.data.main_action.data.message.add_tracking_params","definition.data.main_action.data.message.additional_filters","definition.data.main_action.data.message.additional_filters.condition_groups","definition.data.main_action.data.message.android_link","definition.data.main_action.data.message.badge","definition.data.main_action.data.message.badge_options","definition.data.main_action.data.message.badge_options.badge_config","definition.data.main_action.data.message.badge_options.set_from_property","definition.data.main_action.data.message.badge_options.value","definition.data.main_action.data.message.bcc_email","definition.data.main_action.data.message.body","definition.data.main_action.data.message.cc_email","definition.data.main_action.data.message.conversion_metric_id","definition.data.main_action.data.message.custom_tracking_params","definition.data.main_action.data.message.dynamic_image","definition.data.main_action.data.message.from_email","definition.data.main_action.data.message.from_label","definition.data.main_action.data.message.id","definition.data.main_action.data.message.image_id","definition.data.main_action.data.message.include_contact_card","definition.data.main_action.data.message.ios_link","definition.data.main_action.data.message.kv_pairs","definition.data.main_action.data.message.message_hierarchy","definition.data.main_action.data.message.name","definition.data.main_action.data.message.on_open","definition.data.main_action.data.message.preview_text","definition.data.main_action.data.message.push_type","definition.data.main_action.data.message.reply_to_email","definition.data.main_action.data.message.shorten_links","definition.data.main_action.data.message.smart_sending_enabled","definition.data.main_action.data.message.sms_quiet_hours_enabled","definition.data.main_action.data.message.sound","definition.data.main_action.data.message.subject_line","definition.data.main_action.data.message.template_id","definition.data.main_action.data.message.title","definition.data.main_action.data.message.transactional","definition.data.main_action.data.message.vendor_id","definition.data.main_action.data.message.video_asset_id","definition.data.main_action.data.message.web_url","definition.data.main_action.data.status","definition.data.main_action.id","definition.data.main_action.links","definition.data.main_action.links.next","definition.data.main_action.temporary_id","definition.data.main_action.type","definition.data.message","definition.data.message.action_buttons","definition.data.message.add_info_link","definition.data.message.add_opt_out_language","definition.data.message.add_org_prefix","definition.data.message.add_tracking_params","definition.data.message.additional_filters","definition.data.message.additional_filters.condition_groups","definition.data.message.android_link","definition.data.message.badge","definition.data.message.badge_options","definition.data.message.badge_options.badge_config","definition.data.message.badge_options.set_from_property","definition.data.message.badge_options.value","definition.data.message.bcc_email","definition.data.message.body","definition.data.message.cc_email","definition.data.message.conversion_metric_id","definition.data.message.custom_tracking_params","definition.data.message.dynamic_image","definition.data.message.from_email","definition.data.message.from_label","definition.data.message.headers","definition.data.message.id","definition.data.message.image_id","definition.data.message.include_contact_card","definition.data.message.ios_link","definition.data.message.kv_pairs","definition.data.message.message_hierarchy","definition.data.message.name","definition.data.message.on_open","definition.data.message.preview_text","definition.data.message.push_type","definition.data.message.reply_to_email","definition.data.message.shorten_links","definition.data.message.smart_sending_enabled","definition.data.message.sms_quiet_hours_enabled","definition.data.message.sound","definition.data.message.subject_line","definition.data.message.template_id","definition.data.message.title","definition.data.message.to_emails","definition.data.message.transactional","definition.data.message.url","definition.data.message.vendor_id","definition.data.message.video_asset_id","definition.data.message.web_url","definition.data.name","definition.data.on_execution","definition.data.profile_filter","definition.data.profile_filter.condition_groups","definition.data.profile_operations","definition.data.secondary_value","definition.data.service_configuration","definition.data.service_configuration.event_key","definition.data.service_configuration.event_payload","definition.data.service_configuration.report_id","definition.data.service_configuration.service_method_type","definition.data.service_configuration.tracking_company_id","definition.data.status","definition.data.target_days","definition.data.target_time","definition.data.timezone","definition.data.trigger_filter","definition.data.trigger_filter.condition_groups","definition.data.trigger_id","definition.data.trigger_subtype","definition.data.trigger_type","definition.data.unit","definition.data.value","definition.id","definition.links","definition.links.next","definition.links.next_if_false","definition.links.next_if_true","definition.temporary_id","definition.type","id","updated"}; 


	/**
	 * Toggle for fields[flow-message]; like the flow-action toggle, it gates only what is sent,
	 * not what is persisted.
	 */
	@Widget(title = "Set Fields[flow Message]",
			description = "Enable to set the optional field <b>Fields[flow Message]</b>")
	@ValueReference(FieldsFlowMessageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowMessageEnabled = false;

	/**
	 * Reference read by the Effect on the flow-message array.
	 */
	private static final class FieldsFlowMessageEnabledRef implements BooleanReference {
	}

	/**
	 * Shown only while its toggle is on; starts with one row holding "channel", the first allowed
	 * value.
	 */
	@Widget(title = "Fields[flow Message]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Effect(type = Effect.EffectType.SHOW, predicate = FieldsFlowMessageEnabledRef.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Flow_MessagePersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Flow_Message[] fieldsFlowMessage = {
		new Fields_Flow_Message(Fields_Flow_MessagePersistor.DEFAULT_ELEMENT_VALUE),
	};

	/**
	 * Row type for the flow-message array, with the same shape as the flow-action row but drawing
	 * its choices from the flow-message list.
	 */
	static final class Fields_Flow_Message implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Flow_MessageChoicesProvider.class)
		String text;

		Fields_Flow_Message() {
		}

		Fields_Flow_Message(final String text) {
			this.text = text;
		}

		/**
		 * Offers every flow-message field name regardless of node input.
		 */
		private static final class Fields_Flow_MessageChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
			}
		}
	}

	/**
	 * Same flat string-array scheme as the flow-action persistor, under the key
	 * "fieldsFlowMessage".
	 */
	private static final class Fields_Flow_MessagePersistor implements NodeParametersPersistor<Fields_Flow_Message[]>{
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_MESSAGE_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlowMessage";
		@Override
		public Fields_Flow_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields a single "channel" row.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Flow_Message::new)
					.toArray(Fields_Flow_Message[]::new);
		}
		@Override
		public void save(final Fields_Flow_Message[] param, final NodeSettingsWO settings) {
			var configKeys = Arrays.stream(param)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, configKeys);
		}
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Allowed values for fields[flow-message]; "channel" comes first and is therefore the default.
	 */
	private static final String[] FIELDS_FLOW_MESSAGE_VALUES = {"channel","created","definition","definition.action_buttons","definition.add_info_link","definition.add_opt_out_language","definition.add_org_prefix","definition.add_tracking_params","definition.additional_filters","definition.additional_filters.condition_groups","definition.android_link","definition.badge","definition.badge_options","definition.badge_options.badge_config","definition.badge_options.set_from_property","definition.badge_options.value","definition.bcc_email","definition.body","definition.cc_email","definition.conversion_metric_id","definition.custom_tracking_params","definition.dynamic_image","definition.from_email","definition.from_label","definition.headers","definition.id","definition.image_id","definition.include_contact_card","definition.ios_link","definition.kv_pairs","definition.message_hierarchy","definition.name","definition.on_open","definition.preview_text","definition.push_type","definition.reply_to_email","definition.shorten_links","definition.smart_sending_enabled","definition.sms_quiet_hours_enabled","definition.sound","definition.subject_line","definition.template_id","definition.title","definition.to_emails","definition.transactional","definition.url","definition.vendor_id","definition.video_asset_id","definition.web_url","id","updated"}; 


	/**
	 * Toggle for fields[flow]; when it is off, no fields[flow] query parameter is added at all.
	 */
	@Widget(title = "Set Fields[flow]",
			description = "Enable to set the optional field <b>Fields[flow]</b>")
	@ValueReference(FieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowEnabled = false;

	private static final class FieldsFlowEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one row holding "archived", the first entry of the seven flow field names.
	 */
	@Widget(title = "Fields[flow]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Effect(type = Effect.EffectType.SHOW, predicate = FieldsFlowEnabledRef.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_FlowPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Flow[] fieldsFlow = {
		new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE),
	};

	/**
	 * Row type for the flow array; its choices come from the seven-entry flow field list.
	 */
	static final class Fields_Flow implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_FlowChoicesProvider.class)
		String text;

		Fields_Flow() {
		}

		Fields_Flow(final String text) {
			this.text = text;
		}

		private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FLOW_VALUES);
			}
		}
	}

	/**
	 * Stores the flow rows under "fieldsFlow"; a missing key loads as a single "archived" row.
	 */
	private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]>{
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlow";
		@Override
		public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Flow::new)
					.toArray(Fields_Flow[]::new);
		}
		@Override
		public void save(final Fields_Flow[] param, final NodeSettingsWO settings) {
			var configKeys = Arrays.stream(param)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, configKeys);
		}
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Allowed values for fields[flow]; the first entry, "archived", is the default row.
	 */
	private static final String[] FIELDS_FLOW_VALUES = {"archived","created","id","name","status","trigger_type","updated"}; 


	/**
	 * Toggle for the include query parameter, which asks for related resources alongside the flow
	 * action.
	 */
	@Widget(title = "Set Include",
			description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one row holding "flow"; the user may add "flow-messages" or repeat an entry, and
	 * every row is sent.
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
			""")
	@Effect(type = Effect.EffectType.SHOW, predicate = IncludeEnabledRef.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Include[] include = {
		new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE),
	};

	/**
	 * Row type for the include array, limited to the two relationship names.
	 */
	static final class Include implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		Include() {
		}

		Include(final String text) {
			this.text = text;
		}

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}
	}

	/**
	 * Stores the include rows under the key "include"; a missing key loads as a single "flow" row.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]>{
		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
		static final String CONFIG_KEY = "include";
		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Include::new)
					.toArray(Include[]::new);
		}
		@Override
		public void save(final Include[] param, final NodeSettingsWO settings) {
			var configKeys = Arrays.stream(param)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, configKeys);
		}
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Only two relationship names are offered; "flow" is the default because it comes first.
	 */
	private static final String[] INCLUDE_VALUES = {"flow","flow-messages"}; 




	/**
	 * Sent as the revision header on every request; the dialog and validate() both reject an empty
	 * value, and older settings without this key fall back to the literal default.
	 */
	@Widget(title = "Revision", description = """
	API endpoint revision (format: YYYY-MM-DD[.suffix])
	""")
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2026-07-15";

	/**
	 * Holds the identifier of one entry in MAPPERS; the default is the identifier of whichever
	 * mapper sorts first by priority, which is not necessarily the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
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
	@ChoicesProvider(GetFlowActionNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Built once per class and shared by all instances; it is fully filled and sorted before any
	 * instance reads it for the resultFormat default.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>(); 
	static {
		// The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
		// data.links into row 0, columns 0 to 4, and these positions must match the order of the
		// five addBodyColumn calls that follow; a response without a data object leaves the row
		// empty.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Fallback mapper that keeps the response body in a single row without parsing it into
		// columns.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());

		// add "get_flow_action" mappers provided by extensions
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_action"));

		// sort mapper by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Feeds the shared MAPPERS list to the common choices provider, so the dialog lists exactly
	 * the mappers that pickResponseMapper can later select from.
	 */
	private static final class GetFlowActionNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Checks the three required values in a fixed order and throws on the first one that is null
	 * or empty, so only one message is reported at a time.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// The id defaults to null, so a freshly created node fails here until an id is entered.
		if(this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		// The dialog's non-empty check does not apply to values loaded from settings, so the check
		// is repeated here.
		if(this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		// An empty format would leave pickResponseMapper with nothing to match.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds the request from the current field values and assumes validate() has passed; the
	 * order in which parameters are added is the order handed to the builder.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		// The {id} placeholder is filled from the PATH parameter of the same name added on the
		// next line.
		builder.setPath("/api/flow-actions/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each enabled array adds one query parameter per row under the same name; for example,
		// with fields[flow] enabled and rows "name" and "status", two fields[flow] parameters are
		// added, one per value.
		if (fieldsFlowActionEnabled) {
			// Rows are not deduplicated, so a value picked twice is sent twice.
			Arrays.stream(fieldsFlowAction).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-action]", v.text)));
		}
		// Flow-message fields are sent under the hyphenated API name, not the Java field name.
		if (fieldsFlowMessageEnabled) {
			Arrays.stream(fieldsFlowMessage).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-message]", v.text)));
		}
		// Flow fields use the plain name fields[flow].
		if (fieldsFlowEnabled) {
			Arrays.stream(fieldsFlow).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", v.text)));
		}
		// Relationship names go in the include parameter, one per row.
		if (includeEnabled) {
			Arrays.stream(include).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "include", v.text)));
		}
		// The header carries the revision text as typed, with no check of its format.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET request has no body.
		builder.setBodyType(BodyType.NONE);
		// Declares the JSON:API media type as the expected response content type.
		builder.setResponseType("application/vnd.api+json");
		// Chooses the mapper from the shared list whose identifier equals resultFormat; a stored
		// identifier from an extension that is no longer present would not match any entry.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		// Returns the finished parameters; this method does not send the request itself.
		return builder.build();
	}
}
