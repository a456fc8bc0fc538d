/*
 * Holds the settings of the create-campaign node and converts them into an HTTP request
 * description. Besides revision, JSON body and result format, the user can switch on a list of
 * field names for campaigns. Each list entry is a Fields_Campaign row whose choices come from
 * FIELDS_CAMPAIGN_VALUES, and a custom persistor stores the rows as a plain string array.
 * getRequestParams adds those names as repeated query parameters only when the switch is on, sends
 * the revision as a header and the body as JSON, and picks the output mapping from the static
 * MAPPERS list by the chosen identifier.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaign;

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

@SuppressWarnings("restriction")
final class CreateCampaignNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Wraps one field name so the array widget can show one dropdown per row. The no-argument
	 * constructor leaves text null; the other sets it directly.
	 */
	static final class Fields_Campaign implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CampaignChoicesProvider.class)
		String text;

		/**
		 * Offers every entry of FIELDS_CAMPAIGN_VALUES in declared order and ignores the context
		 * argument.
		 */
		private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
			}
		}

		Fields_Campaign() {
		}

		Fields_Campaign(String text) {
			this.text = text;
		}
	}

	/**
	 * Its value reference drives the Effect on fieldsCampaign, which shows the list only while
	 * this box is ticked. The same flag gates the query parameters in getRequestParams.
	 */
	@Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
	@ValueReference(FieldsCampaignEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignEnabled = false;

	private static final class FieldsCampaignEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one row holding the first allowed value. Reading DEFAULT_ELEMENT_VALUE
	 * initializes the persistor class, whose constant reads FIELDS_CAMPAIGN_VALUES; that array is
	 * already set, because the outer class finishes static initialization before any instance
	 * exists.
	 */
	@Widget(title = "Fields[campaign]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_CampaignPersistor.class)
	Fields_Campaign[] fieldsCampaign = {new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Stores the rows under one key as a string array instead of nested groups, and reads them
	 * back as new Fields_Campaign objects.
	 */
	private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];

		static final String CONFIG_KEY = "fieldsCampaign";

		@Override
		public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is missing, the default argument yields a one-element array, so old
			// settings load as a single row holding "archived". A saved empty array loads as zero
			// rows.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Campaign::new).toArray(Fields_Campaign[]::new);
		}

	    @Override
		public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
	        // Writes each row's text in row order, so load rebuilds the same sequence.
	        final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single config key this persistor owns, which is the one save writes.
			return new String[][] {{CONFIG_KEY}};
		}
	}

	/**
	 * The first entry doubles as the default row value; both the choices provider and
	 * DEFAULT_ELEMENT_VALUE read this array.
	 */
	private static final String[] FIELDS_CAMPAIGN_VALUES = {
			"archived", "audiences", "audiences.excluded", "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options", "send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime", "send_strategy.method", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.throttle_percentage", "send_time", "status", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "updated_at"
	};

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Body", description = """
			Creates a campaign from parameters
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;
	/**
	 * Defaults to the identifier of the mapper that sorts first by priority.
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
	@ChoicesProvider(CreateCampaignNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class CreateCampaignNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The shift spec sends data.type, id, attributes, relationships and links to cells 0 to 4 of
	 * row 0, in the same order as the body columns. For example, a response
	 * {"data":{"type":"campaign","id":"abc"}} puts campaign under Type and abc under Id, and
	 * shifts nothing into the other three cells.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// maps the response's "data" object onto the columns of a single row
		MAPPERS.add(new TransformToTableMapper.Builder()
							.useJoltMapping("""
								[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
							.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
							.build());
		// This raw mapper includes the body column. Extension mappers for create_campaign are then
		// appended and the list is sorted by ascending priority, and the stable sort keeps the
		// structured mapper ahead of this one when their priorities tie.
		MAPPERS.add(new SimpleResponseMapper.Builder()
							.withBody()
							.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_campaign"));
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Null and empty are treated the same for both required values.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/campaigns");
		// Each row becomes its own fields[campaign] query parameter; for example, rows name and
		// status give two parameters with those values. With the switch off the rows are ignored,
		// and an empty list adds none.
		if (fieldsCampaignEnabled) {
			Arrays.stream(fieldsCampaign).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(ParamType.QUERY, "fields[campaign]", value.text)));
		}
		builder.addParam(new HttpRequestNodeParameters.Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Sets the JSON:API media type as the expected response type, alongside the JSON request
		// body.
		builder.setResponseType("application/vnd.api+json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
