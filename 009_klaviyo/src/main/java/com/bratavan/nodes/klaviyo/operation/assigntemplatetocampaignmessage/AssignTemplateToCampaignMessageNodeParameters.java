/*
 * Holds the dialog settings for the assign-template request and turns them into request
 * parameters. The settings are an optional list of sparse-fieldset names, a revision header value,
 * a JSON body and a result format. The settings framework stores them, except the fieldset list,
 * which is written through its own persistor as a plain string array. At run time, validate checks
 * revision and result format. getRequestParams then assembles method, path, query and header
 * parameters and the body, and picks one of the static response mappers by the stored result
 * format identifier.
 */
package com.bratavan.nodes.klaviyo.operation.assigntemplatetocampaignmessage;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class AssignTemplateToCampaignMessageNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Plays two roles: through its value reference it shows or hides the fieldset array, and
	 * getRequestParams reads it to decide whether any fieldset query parameters are sent. Defaults
	 * to false, so none are sent.
	 */
	@Widget(title = "Set Fields[campaign Message]", description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
	@ValueReference(FieldsCampaignMessageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignMessageEnabled = false;

	/**
	 * Empty marker type that only links this toggle to the SHOW effect below.
	 */
	private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one element holding the first allowed value. Entries kept while the toggle is
	 * off stay saved but are ignored by getRequestParams.
	 */
	@Widget(title = "Fields[campaign Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Campaign_MessagePersistor.class)
	Fields_Campaign_Message[] fieldsCampaignMessage = new Fields_Campaign_Message[]{ //
			new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE), //
	};

	/**
	 * Saves the array as one string array of element texts under a single key rather than as
	 * nested groups.
	 */
	private static final class Fields_Campaign_MessagePersistor implements NodeParametersPersistor<Fields_Campaign_Message[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_MESSAGE_VALUES[0];

		static final String CONFIG_KEY = "fieldsCampaignMessage";

		@Override
		public Fields_Campaign_Message[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, for example in settings saved before this field existed, it
			// loads a one-element array with the default value, matching the field initializer.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
					.map(Fields_Campaign_Message::new) //
					.toArray(Fields_Campaign_Message[]::new);
		}

		@Override
		public void save(Fields_Campaign_Message[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor reads and writes.
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * Wrapper so the array widget can render each entry as its own dropdown limited to the allowed
	 * names.
	 */
	static final class Fields_Campaign_Message implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
		String text;

		private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
			}
		}

		/**
		 * Leaves text null.
		 */
		Fields_Campaign_Message() {
		}

		Fields_Campaign_Message(String text) {
			this.text = text;
		}
	}

	/**
	 * Allowed sparse-fieldset names. Order matters because index 0 becomes the default element.
	 */
	private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = { //
			"channel", //
			"content", //
			"content.bcc_email", //
			"content.body", //
			"content.cc_email", //
			"content.from_email", //
			"content.from_label", //
			"content.media_url", //
			"content.preview_text", //
			"content.reply_to_email", //
			"content.subject", //
			"created_at", //
			"id", //
			"label", //
			"render_options", //
			"render_options.add_info_link", //
			"render_options.add_opt_out_language", //
			"render_options.add_org_prefix", //
			"render_options.shorten_links", //
			"send_times", //
			"updated_at", //
	};

	/**
	 * Sent unchanged as the "revision" header; validate rejects null or empty values.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Passed as-is as the JSON request body; it defaults to null.
	 */
	@Widget(title = "Body", description = "Takes a reusable template, clones it, and assigns the non-reusable clone to the message.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Stores a mapper identifier, not a label. The declared migration handles settings stored in
	 * an older form.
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
	@ChoicesProvider(AssignTemplateToCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers exactly the MAPPERS list as choices, so every dialog option has a matching entry for
	 * pickResponseMapper.
	 */
	private static final class AssignTemplateToCampaignMessageNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled once by the static block and shared by all instances.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec copies data.type, data.id, data.attributes, data.relationships and
		// data.links into cells 0 to 4 of row 0, the same order as the five body columns. For
		// example, {"data":{"type":"campaign-message","id":"m1"}} puts "campaign-message" under
		// Type and "m1" under Id in a single row.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build() //
		);
		// Simple body mapper, the raw response option.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any extension mappers registered for this operation id; this may add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("assign_template_to_campaign_message"));

		// Sorts ascending by priority, and List.sort is stable, so equal priorities keep insertion
		// order. The first element then becomes the resultFormat default. For priorities 5 and 1,
		// the mapper with 1 ends up first.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only revision and result format are checked here.
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");

		builder.setPath("/api/campaign-message-assign-template");

		// Each selected name becomes a separate query parameter with the same name. For example,
		// ["id","label"] adds two fields[campaign-message] parameters. An empty array adds none.
		if (fieldsCampaignMessageEnabled) {
			Arrays.stream(fieldsCampaignMessage).forEach(
					value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", value.text)));
		}
		// Added on every request, whatever the toggle state.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Declared response media type for the request.
		builder.setResponseType("application/vnd.api+json");

		// Selects the mapper matching the stored resultFormat from the same sorted list the dialog
		// offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
