/*
 * Holds the settings for the object-schema update and turns them into an HttpRequestParams
 * description. The ID fills the path, the optionally selected schema fields become repeated query
 * parameters, the revision becomes a header, and the body text is sent as JSON. A static block
 * builds the response mappers once: a structured-table mapper driven by a Jolt shift, a raw body
 * mapper, and any extension mappers registered for the same operation ID. The list is then sorted
 * by priority, and the Result Format setting picks one mapper from it by identifier. validate
 * rejects missing required text values before a request is built.
 */
package com.bratavan.nodes.klaviyo.operation.updateobjectschema;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for the Update Object Schema node.
 */
@SuppressWarnings("java:S110")
final class UpdateObjectSchemaNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the whole field array as one flat string array under a single key, instead of one
	 * settings entry per element.
	 */
	private static final class Fields_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Object_Schema[]> {

			@SuppressWarnings("hiding")
			static final String CONFIG_KEY = "fieldsObjectSchema";

			/**
			 * The first entry of FIELDS_OBJECT_SCHEMA_VALUES, so reordering that array changes
			 * both the default element and what a missing key loads as.
			 */
			@SuppressWarnings("hiding")
			static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];

			@Override
			public Fields_Object_Schema[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
				// If the key is absent, the single default string is used, so old settings load as
				// a one-element array holding the first field name; each string is wrapped in its
				// own element object.
				return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Object_Schema::new).toArray(Fields_Object_Schema[]::new);
			}

			@Override
			public void save(final Fields_Object_Schema[] obj, final NodeSettingsWO settings) {
				// Only each element's text is kept; the wrapper objects are rebuilt on load.
				final String[] arr = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
				settings.addStringArray(CONFIG_KEY, arr);
			}

			/**
			 * Reports the one key used, so the whole array maps to a single settings path.
			 */
			public String[][] getConfigPaths() {
				return new String[][] { { CONFIG_KEY } };
			}
		}

	/**
	 * Wraps one string so the array widget can show each entry as its own dropdown row.
	 */
	static final class Fields_Object_Schema implements WidgetGroup {

		Fields_Object_Schema() {
		}

		Fields_Object_Schema(final String t) {
			text = t;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_Object_SchemaChoicesProvider.class)
		String text;

		private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {
			public List<String> choices(NodeParametersInput context) {
				// Offers the same fixed list of eight field names for every row, whatever the node
				// input.
				return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
			}
		}
	}

	/**
	 * Starts as null, so the node stays invalid until a value is entered; validate enforces this.
	 */
	@Widget(title = "Id", description = "The ULID ID of the object schema.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Shows or hides the field list through the reference below, and getRequestParams also reads
	 * it to decide whether the field list is sent.
	 */
	@Widget(title = "Set Fields[object Schema]", description = "Enable to set the optional field <b>Fields[object Schema]</b>")
	@ValueReference(FieldsObjectSchemaEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsObjectSchemaEnabled = false;

	@SuppressWarnings("squid:S6548")
	private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
	}

	/**
	 * Only visible when the toggle is on; the array keeps its values while hidden, and by default
	 * it holds one element with the first field name.
	 */
	@Widget(title = "Fields[object Schema]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Object_SchemaPersistor.class)
	Fields_Object_Schema[] fieldsObjectSchema = new Fields_Object_Schema[] { new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE) };

	@SuppressWarnings("hiding")
	private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = new String[] { "description", "id", "properties", "published_at", "required", "status", "title", "visibility" };

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Sent unchanged as the JSON request body; it is not parsed or checked here.
	 */
	@Widget(title = "Body", description = "Update a object schema by ID\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	@SuppressWarnings("hiding")
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ULID ID of the object schema</li>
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
	@ChoicesProvider(UpdateObjectSchemaNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by all instances and filled only by the static block below.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift copies data.type, data.id, data.attributes, data.relationships and data.links
		// into columns 0 to 4 of row 0. These line up in order with the five body columns added
		// next, so a response with one data object gives a single row.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_object_schema"));
		// Sorts in ascending order of priority, which sets the dropdown order and the default
		// Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	private static final class UpdateObjectSchemaNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/object-schemas/{id}");
		builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
		// Entries are only sent while the toggle is on. For example, with the elements "id" and
		// "title", the request carries fields[object-schema]=id and fields[object-schema]=title.
		if (fieldsObjectSchemaEnabled) {
			// each selected field is sent as its own query parameter
			Arrays.stream(fieldsObjectSchema).forEach(value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[object-schema]", value.text)));
		}
		builder.addParam(new Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/vnd.api+json");
		// Selects the mapper whose identifier matches the stored Result Format.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
