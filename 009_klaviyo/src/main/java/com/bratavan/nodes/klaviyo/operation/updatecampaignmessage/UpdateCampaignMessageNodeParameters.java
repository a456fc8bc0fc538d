/*
 * Holds the settings of the update-campaign-message node and turns them into an HTTP request
 * description. Text fields hold the message id, the revision header value and the JSON body. An
 * optional toggle reveals a list of sparse-fieldset names, which becomes repeated query
 * parameters. A static list of response mappers, sorted by priority, supplies both the Result
 * Format choices and the mapper picked when the request is built. validate() checks the required
 * strings before getRequestParams() assembles the request.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaignmessage;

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

@SuppressWarnings("restriction")
final class UpdateCampaignMessageNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Fills the {id} placeholder in the request path. It starts as null, and settings saved
	 * without this key also load as null, so validate() rejects the node until a value is entered.
	 */
	@Widget(title = "Id", description = """
			The message ID to be retrieved
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * While false, the fieldset list is hidden and no fields query parameters are sent. The list
	 * still keeps its rows, so turning the toggle back on restores them.
	 */
	@Widget(title = "Set Fields[campaign Message]", description = """
			Enable to set the optional field <b>Fields[campaign Message]</b>""")
	@ValueReference(FieldsCampaignMessageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignMessageEnabled = false;
	/**
	 * Marker type that links this toggle's value to the SHOW effect on the fieldset list.
	 */
	private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {}

	/**
	 * Starts with one row holding the first selectable value. The custom persistor saves the rows
	 * as a flat string array instead of nested settings.
	 */
	@Widget(title = "Fields[campaign Message]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Campaign_MessagePersistor.class)
	Fields_Campaign_Message[] fieldsCampaignMessage = new Fields_Campaign_Message[] { new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE) };
	/**
	 * One row of the fieldset list, wrapping a single selected string that the choices provider
	 * offers as a dropdown.
	 */
	static final class Fields_Campaign_Message implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
		String text;
		/**
		 * Returns the same fixed value list whatever the context is. Arrays.asList gives a
		 * fixed-size view backed by that array.
		 */
		private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
			}

		}

		Fields_Campaign_Message() {}

		
		Fields_Campaign_Message(final String text) {
			this.text = text;
		}
	}

	/**
	 * Stores every row's text under one settings key as a string array, so the saved form is just
	 * the list of selected names.
	 */
	private static final class Fields_Campaign_MessagePersistor implements NodeParametersPersistor<Fields_Campaign_Message[]> {
		
		/**
		 * Equals "created_at", the first entry of the value list. It is used both for the field's
		 * initial row and as the fallback when the key is missing on load.
		 */
		@SuppressWarnings("hiding")
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_MESSAGE_VALUES[0];
		@SuppressWarnings("hiding")
		static final String CONFIG_KEY = "fieldsCampaignMessage";

		@Override
		public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields one row with the default value. Otherwise each stored string
			// becomes one row in the same order, e.g. {"id", "send_times"} gives two rows.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })).map(Fields_Campaign_Message::new).toArray(Fields_Campaign_Message[]::new);
		}

		@Override
		public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
			// Keeps the row order, so a save followed by a load gives back the same list.
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this field occupies, which matches the key used in load and
			// save.
			return new String[][] {{CONFIG_KEY}};
		}
	}

	// Selectable values for the sparse fieldset of campaign messages
	private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = {
	    "created_at",
	    "definition",
	    "definition.channel",
	    "definition.content",
	    "definition.content.action_buttons",
	    "definition.content.bcc_email",
	    "definition.content.body",
	    "definition.content.cc_email",
	    "definition.content.dynamic_image",
	    "definition.content.from_email",
	    "definition.content.from_label",
	    "definition.content.media_url",
	    "definition.content.preview_text",
	    "definition.content.reply_to_email",
	    "definition.content.subject",
	    "definition.content.title",
	    "definition.kv_pairs",
	    "definition.label",
	    "definition.notification_type",
	    "definition.options",
	    "definition.options.badge",
	    "definition.options.badge.badge_options",
	    "definition.options.badge.badge_options.badge_config",
	    "definition.options.badge.badge_options.set_from_property",
	    "definition.options.badge.badge_options.value",
	    "definition.options.badge.display",
	    "definition.options.on_open",
	    "definition.options.on_open.android_deep_link",
	    "definition.options.on_open.ios_deep_link",
	    "definition.options.on_open.type",
	    "definition.options.on_open.web_url",
	    "definition.options.play_sound",
	    "definition.render_options",
	    "definition.render_options.add_info_link",
	    "definition.render_options.add_opt_out_language",
	    "definition.render_options.add_org_prefix",
	    "definition.render_options.shorten_links",
	    "id",
	    "send_times",
	    "updated_at",
	};

	/**
	 * Sent as the "revision" request header on every call. It must be non-empty to pass
	 * validation.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Passed unchanged as the JSON request body; this class does not parse or check its structure.
	 */
	@Widget(title = "Body", description = """
			Update a message and return it
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Holds the identifier of one entry in MAPPERS. By default it is the identifier of the
	 * lowest-priority-sorted mapper, the first one after sorting. The migration converts
	 * result-format settings stored in older forms.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The message ID</li>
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
	@ChoicesProvider(UpdateCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by all instances. It feeds both the dropdown choices and the lookup in
	 * getRequestParams, so the two always agree.
	 */
	private static final List<ResponseMapper> MAPPERS;

	static {
		// Adds a structured-table mapper, a raw-body mapper, then any extension mappers registered
		// for this operation id. The Jolt shift copies data.type, id, attributes, relationships
		// and links into row 0, columns 0 to 4, matching the five addBodyColumn calls in order. A
		// single-resource response therefore becomes exactly one row.
		MAPPERS = new java.util.ArrayList<>();

		// Structured table
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());

		// Raw response
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

		// Extension response mappers
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_campaign_message"));

		// List.sort is stable, so mappers with equal priority keep the order in which they were
		// added. After sorting, the first element becomes the default Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the shared choices logic the same static list, so every option shown can be resolved
	 * by pickResponseMapper.
	 */
	private static final class UpdateCampaignMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Checks id, revision and result format in that order and throws on the first one that is null
	 * or empty, so only one message appears at a time. A value made only of spaces passes.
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
	 * Builds the request in a fixed sequence: method and path template, path and query parameters,
	 * header, body, expected response type, then the chosen mapper.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/campaign-messages/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each row adds its own query parameter, all with the same name, so two rows ("id" and
		// "send_times") give two fields[campaign-message] parameters. A name picked twice is sent
		// twice.
		if (fieldsCampaignMessageEnabled) {
			Arrays.stream(fieldsCampaignMessage).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Declares the JSON:API media type, which the response is expected to carry.
		builder.setResponseType("application/vnd.api+json");
		// Selects the mapper in MAPPERS whose identifier equals resultFormat, which decides the
		// layout of the output table.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
