/*
 * Describes the settings of a node that reads the draft schema of a single object type, and turns
 * them into a GET request. The required id fills the {id} placeholder of the path, and the
 * revision is sent as a header. An optional fields list is sent only when its toggle is on. A
 * priority-sorted static list of response mappers serves both as the Result Format choices and as
 * the source of the mapper attached to the request.
 */
package com.bratavan.nodes.klaviyo.operation.getdraftschemaforobjecttype;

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
final class GetDraftSchemaForObjectTypeNodeParameters implements HttpRequestNodeParameters {

	/** Info: <tt>PATH</tt> parameter<br/><br/>The ULID ID of the object type.<br/> */
	@Widget(title = "Id", description="The ULID ID of the object type.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Keeps the selection as a flat string array under fieldsObjectSchema, with each element
	 * reduced to its text.
	 */
	private static final class Fields_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Object_Schema[]> {

		/**
		 * Index 0 of FIELDS_OBJECT_SCHEMA_VALUES, "description", so reordering that array changes
		 * this default.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];
		static final String CONFIG_KEY = "fieldsObjectSchema";

		@Override
		public Fields_Object_Schema[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key loads as a single default element. A stored array, even an empty one,
			// is mapped element by element in order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Object_Schema::new).toArray(Fields_Object_Schema[]::new);
		}

		@Override
		public void save(final Fields_Object_Schema[] obj, final NodeSettingsWO settings) {
			// Element order is kept, so the query parameters later come out in that same order.
			final var stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{ { CONFIG_KEY } };
		}
	}

	/**
	 * One dropdown row of the fields array, holding the chosen field name in text.
	 */
	static final class Fields_Object_Schema implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
		String text;
		private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {
			public Fields_Object_SchemaChoicesProvider() {
			}
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// The dropdown lists only these eight names.
				return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
			}
		}
		Fields_Object_Schema() {
			this.text = null;
		}
		Fields_Object_Schema(final String text) {
			this.text = text;
		}
	}
	/**
	 * Only when this is set does getRequestParams emit fields[object-schema] parameters, and only
	 * then does the SHOW effect reveal the array widget.
	 */
	@SuppressWarnings("unused")
	@Widget(title = "Set Fields[object Schema]", description = "Enable to set the optional field <b>Fields[object Schema]</b>")
	@ValueReference(FieldsObjectSchemaEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsObjectSchemaEnabled = false;

	private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
	}

	/** For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets<br/> */
	@Widget(title = "Fields[object Schema]", description="For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate=FieldsObjectSchemaEnabledRef.class, type=Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(value = Fields_Object_SchemaPersistor.class)
	Fields_Object_Schema[] fieldsObjectSchema = { new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE) };
	/**
	 * Static, so it is initialized with the class before any instance copies the persistor's
	 * default element.
	 */
	private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = { "description", "id", "properties", "published_at", "required", "status", "title", "visibility" };

	/**
	 * Sent as the revision header, and required both by the dialog and by validate.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Defaults to the identifier of the first mapper after the static block has sorted MAPPERS by
	 * priority.
	 */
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
	@ChoicesProvider(GetDraftSchemaForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Returns the same list that getRequestParams searches, keeping the choices and the lookup
	 * aligned.
	 */
	private static final class GetDraftSchemaForObjectTypeNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Here data is a single object, so the Jolt shift writes fixed rows[0] paths and the table
		// holds at most one row. Columns 0 to 4 receive type, id, attributes, relationships and
		// links, in the order the addBodyColumn calls declare them.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw Response mapper that carries the body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers registered for the get_draft_schema_for_object_type operation id.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_draft_schema_for_object_type"));
		// The stable sort keeps insertion order among equal priorities, and the lowest priority
		// becomes the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks id first, then revision, then resultFormat, and throws on the first one that is null
	 * or empty. This also catches the initial null id, which the dialog's non-empty rule only
	 * covers once the field is edited.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/object-types/{id}/draft-schema");

		// Pairs with the {id} placeholder in the path template. It is added unconditionally
		// because validate requires id.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		if(fieldsObjectSchemaEnabled) {
			// One fields[object-schema] query parameter per element, with none for an empty array.
			Arrays.stream(fieldsObjectSchema)
				.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[object-schema]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);

		builder.setResponseType("application/vnd.api+json");
		// Attaches the mapper chosen by resultFormat from the same MAPPERS list the dropdown
		// shows.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
