/*
 * Holds the settings of the schema-versions request, checks them and converts them into
 * HttpRequestParams. Besides the required id, revision and result format, there is an optional
 * sparse-fieldset list. A custom persistor stores it as an array of one-string groups; the dialog
 * shows it only while its boolean toggle is on, and getRequestParams sends it as repeated query
 * parameters only when that toggle is true. The static MAPPERS list supplies the default format,
 * the dialog's choices and the mapper selection in getRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.getschemaversionsforobjecttype;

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

/**
 * Node parameters definition.
 */
final class GetSchemaVersionsForObjectTypeNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the field list as a plain string array under one settings key and rebuilds one group
	 * from each string on load.
	 */
	private static final class Fields_Object_SchemaPersistor implements NodeParametersPersistor<Fields_Object_Schema[]> {

		/**
		 * The first allowed field name, "description". It serves both as the fallback in load and
		 * as the initial element of fieldsObjectSchema.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_SCHEMA_VALUES[0];
		static final String CONFIG_KEY = "fieldsObjectSchema";

		@Override
		public Fields_Object_Schema[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, the fallback is a one-element array, so settings without it
			// load as ["description"]; a stored empty array loads as an empty array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
				.map(Fields_Object_Schema::new).toArray(Fields_Object_Schema[]::new);
		}

		@Override
		public void save(final Fields_Object_Schema[] obj, final NodeSettingsWO settings) {

			// Keeps only each element's text, in array order, which is exactly what load reads
			// back.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);

			// Save the parameters into the config object
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the one settings key this persistor writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}


	/**
	 * Wraps one field name so the array widget can show each element as its own choice input.
	 */
	static final class Fields_Object_Schema implements WidgetGroup {

	    @Widget(title = "", description = "")
	    @ChoicesProvider(Fields_Object_SchemaChoicesProvider.class)
	    String text;

	    private static final class Fields_Object_SchemaChoicesProvider implements StringChoicesProvider {
	        /**
	         * Offers the fixed list of allowed names in its declared order.
	         */
	        public List<String> choices(final NodeParametersInput context) {
	            return Arrays.asList(FIELDS_OBJECT_SCHEMA_VALUES);
			}
		}

	    /**
	     * Leaves text null.
	     */
	    Fields_Object_Schema() {
	    }

		Fields_Object_Schema(String text) {
			this.text = text;
		}
	}

	/**
	 * Defaults to null, so a new node fails validate until an ID is entered.
	 */
	@Widget(title = "Id", description = """
			The ULID ID of the object type.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Marker that lets the Effect on fieldsObjectSchema read this toggle.
	 */
	private static final class FieldsObjectSchemaEnabledRef implements BooleanReference {
	}

	/**
	 * When false, the array is still kept in settings, but getRequestParams sends none of it.
	 */
	@Widget(title = "Set Fields[object Schema]", description = """
			Enable to set the optional field <b>Fields[object Schema]</b>""")
	@ValueReference(FieldsObjectSchemaEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsObjectSchemaEnabled = false;

	/**
	 * Visible only while the toggle is true; starts with one element holding "description".
	 */
	@Widget(title = "Fields[object Schema]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsObjectSchemaEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Object_SchemaPersistor.class)
	Fields_Object_Schema[] fieldsObjectSchema = {new Fields_Object_Schema(Fields_Object_SchemaPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Allowed names for each field element. Index 0 is the persistor's default, so reordering this
	 * array changes the default.
	 */
	private static final String[] FIELDS_OBJECT_SCHEMA_VALUES = {"description", "id", "properties", "published_at", "required", "status", "title", "visibility"};

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * The default is the identifier of MAPPERS' first element after the priority sort. The
	 * instance initializer can read MAPPERS, declared below, because static fields are set when
	 * the class initializes, before any instance is built.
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
	@ChoicesProvider(GetSchemaVersionsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// For each data[i], the shift spec writes type, id, attributes, relationships and links to
		// rows[i][0] through rows[i][4]; #2 is the index matched by "*". The columns are added in
		// that same index order, and the last three hold JSON cells. Example: data
		// [{type:"t",id:"x",attributes:{...}}] yields one row with Type "t" and Id "x".
		MAPPERS
				.add(new TransformToTableMapper.Builder().useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
						.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());

		// Raw-response choice that keeps the body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends the mappers ExtensionResponseMapper reports for this operation id.
		MAPPERS.addAll(
				ExtensionResponseMapper.matchingOperationId("get_schema_versions_for_object_type"));

		// Sorts by ascending priority with a stable sort, so ties keep their insertion order; the
		// first entry becomes the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Each check rejects null or an empty string, but a whitespace-only value passes. The
		// field list is not checked, so an enabled empty array is valid.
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

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/object-types/{id}/schema-versions");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each element adds its own fields[object-schema] query param, in array order. With
		// ["id","title"], two params are added; with an empty array, none are.
		if (fieldsObjectSchemaEnabled) {
			Arrays.stream(fieldsObjectSchema).forEach(value ->
					builder.addParam(new Param(ParamType.QUERY, "fields[object-schema]", value.text)));
		}
		// The API revision goes in a header, not in the URL.
		builder.addParam(
				new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// resultFormat is not checked against MAPPERS here; the builder receives the whole list
		// and the stored identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	private static final class GetSchemaVersionsForObjectTypeNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the same list getRequestParams selects from, so the dialog choices and the
			// request's mapper selection agree.
			return MAPPERS;
		}
	}
}
