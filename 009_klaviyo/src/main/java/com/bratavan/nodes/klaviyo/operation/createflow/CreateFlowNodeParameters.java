/*
 * Holds the settings of a node that POSTs a JSON flow definition to /api/flows and turns the
 * JSON:API reply into a table. Two optional string lists, each shown only while its checkbox is
 * on, become repeated additional-fields[flow] and fields[flow] query parameters; custom persistors
 * store each list as a plain string array. getRequestParams reads the fields when called, adding
 * query parameters only for enabled lists, then the revision header, JSON body and response type.
 * MAPPERS is built once in the static block and shared by the result-format choices and the
 * request builder.
 */
package com.bratavan.nodes.klaviyo.operation.createflow;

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
import java.util.Objects;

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

/**
 * Node parameters for Create Flow
 */
@SuppressWarnings("restriction")
final class CreateFlowNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Gates both whether additionalFieldsFlow is shown and whether its rows are sent; when false
	 * the rows are still saved but getRequestParams ignores them.
	 */
	@Widget(title = "Set Additional Fields[flow]", description = "Enable to set the optional field <b>Additional Fields[flow]</b>")
	@ValueReference(AdditionalFieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean additionalFieldsFlowEnabled = false;

	/**
	 * Marker type that links this checkbox's value to the Effect on additionalFieldsFlow.
	 */
	private static final class AdditionalFieldsFlowEnabledRef
			implements BooleanReference {
	}

	/**
	 * Defaults to one row holding the first allowed value; the persistor, not the default field
	 * handling, reads and writes it under the key additionalFieldsFlow.
	 */
	@Widget(title = "Additional Fields[flow]", description = """
			Request additional fields not included by default in the response. Supported values: 'definition'
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Additional_Fields_FlowPersistor.class)
	Additional_Fields_Flow[] additionalFieldsFlow = {new Additional_Fields_Flow(Additional_Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Wraps one string so the array widget can show each entry as its own dropdown row; the
	 * one-argument constructor is what the persistor and the field default use.
	 */
	static final class Additional_Fields_Flow implements WidgetGroup {
		Additional_Fields_Flow() {
		}

		Additional_Fields_Flow(final String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_FlowChoicesProvider.class)
		String text;

		/**
		 * Offers only the entries of ADDITIONAL_FIELDS_FLOW_VALUES, so each row's dropdown is
		 * limited to those strings.
		 */
		private static final class Additional_Fields_FlowChoicesProvider
				implements StringChoicesProvider {
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(ADDITIONAL_FIELDS_FLOW_VALUES);
			}
		}
	}

	/**
	 * Maps between the row array and a flat String[] in the settings, one string per row's text.
	 */
	private static final class Additional_Fields_FlowPersistor
			implements NodeParametersPersistor<Additional_Fields_Flow[]> {
		/**
		 * Taken from the values array, so it is its first entry, definition.
		 */
		static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_FLOW_VALUES[0];
		static final String CONFIG_KEY = "additionalFieldsFlow";

		@Override
		public Additional_Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, getStringArray returns the given default, so such settings
			// load as a single definition row; a stored array of length zero loads as an empty
			// list.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
					.map(Additional_Fields_Flow::new)
					.toArray(Additional_Fields_Flow[]::new);
		}

		@Override
		public void save(final Additional_Fields_Flow[] obj, final NodeSettingsWO settings) {
			// Writes the rows in their current order, which is also the order in which
			// getRequestParams later adds their query parameters.
			final var stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Names the single settings key this persistor reads and writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * Allowed values for additional-fields[flow]; its first entry also serves as the default row.
	 */
	private static final String[] ADDITIONAL_FIELDS_FLOW_VALUES = {"definition"};
	/**
	 * Same gate as additionalFieldsFlowEnabled, for the fields[flow] list.
	 */
	@Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
	@ValueReference(FieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowEnabled = false;

	private static final class FieldsFlowEnabledRef
			implements BooleanReference {
	}

	/**
	 * Defaults to one row holding archived, the first of FIELDS_FLOW_VALUES, so turning the
	 * checkbox on without editing sends fields[flow]=archived.
	 */
	@Widget(title = "Fields[flow]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_FlowPersistor.class)
	Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

	static final class Fields_Flow implements WidgetGroup {
		Fields_Flow() {
		}

		Fields_Flow(final String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_FlowChoicesProvider.class)
		String text;

		private static final class Fields_FlowChoicesProvider
				implements StringChoicesProvider {
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FLOW_VALUES);
			}
		}
	}

	/**
	 * Same scheme as Additional_Fields_FlowPersistor, under the key fieldsFlow and with archived
	 * as the default row.
	 */
	private static final class Fields_FlowPersistor
			implements NodeParametersPersistor<Fields_Flow[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
		static final String CONFIG_KEY = "fieldsFlow";

		@Override
		public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
					.map(Fields_Flow::new)
					.toArray(Fields_Flow[]::new);
		}

		@Override
		public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * Allowed fields[flow] values; the first entry is the default row, so reordering this array
	 * changes the default.
	 */
	private static final String[] FIELDS_FLOW_VALUES = {"archived", "created", "definition", "definition.actions", "definition.entry_action_id", "definition.profile_filter", "definition.profile_filter.condition_groups", "definition.reentry_criteria", "definition.reentry_criteria.duration", "definition.reentry_criteria.unit", "definition.triggers", "id", "name", "status", "trigger_type", "updated"};
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";


    /**
     * Handed to setJsonBody as the raw string; nothing in this class parses the JSON.
     */
    @Widget(title = "Body", description = """
			Creates a Flow from parameters
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the first MAPPERS element after the static block sorts the
     * list by priority.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> </li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateFlowNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Returns the shared MAPPERS list, so each offered identifier is one that pickResponseMapper
	 * can find.
	 */
	private static final class CreateFlowNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of row 0, in the same order as the body columns added next;
        // a reply with data.type flow and data.id X gives a row whose Type is flow and Id is X.
        // Type and Id are string cells and the other three JSON cells, so nested objects stay as
        // JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // withBody fits the body column that the Raw Response description lists beside status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_flow"));
        // Stable sort by ascending priority: mappers with equal priority keep insertion order,
        // table mapper, simple mapper, then extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Throws for a null or empty Revision or Result Format; a value of only spaces passes, since
	 * only isEmpty is checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (Objects.isNull(revision) || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/flows");
		// Rows are sent only while the checkbox is on; each row adds its own
		// additional-fields[flow] parameter.
		if (additionalFieldsFlowEnabled) {
			Arrays.stream(additionalFieldsFlow).forEach(
					value -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[flow]", value.text)));
		}
		// One parameter per row under the same name; rows id and name add fields[flow]=id and then
		// fields[flow]=name.
		if (fieldsFlowEnabled) {
			Arrays.stream(fieldsFlow).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Declares the JSON:API media type as the expected response type, the format whose data.*
		// members the table mapper reads.
		builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
