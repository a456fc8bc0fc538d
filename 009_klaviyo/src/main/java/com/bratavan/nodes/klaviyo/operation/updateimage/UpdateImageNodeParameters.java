/*
 * Holds the dialog settings for the image-update request and turns them into HTTP request
 * parameters. The framework fills the annotated fields, and validate rejects missing required
 * values. getRequestParams then builds a PATCH with the id as a path parameter, optional repeated
 * sparse-fieldset query values, a revision header and a JSON body. The static MAPPERS list is
 * filled and sorted once when the class loads. It feeds both the Result Format choices and the
 * mapper picked at request time.
 */
package com.bratavan.nodes.klaviyo.operation.updateimage;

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
final class UpdateImageNodeParameters implements HttpRequestNodeParameters {

	
	/**
	 * Wraps a single string so each entry of the Fields[image] array becomes its own row, with a
	 * dropdown offering FIELDS_IMAGE_VALUES.
	 */
	static final class Fields_Image implements WidgetGroup {

		private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(UpdateImageNodeParameters.FIELDS_IMAGE_VALUES);
			}
		}
		
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ImageChoicesProvider.class)
		String text;
		Fields_Image() {}
		Fields_Image(String text) { this.text = text; }
	}
	
	/**
	 * Stores the array as one flat string array under a single key, not as nested settings per
	 * element.
	 */
	private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {
		
		/**
		 * Reads the first entry of the outer FIELDS_IMAGE_VALUES, which is already initialized by
		 * the time this nested class is first used.
		 */
		final static String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];
		
		final static String CONFIG_KEY = "fieldsImage";
		
		@Override
		public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, loading yields a one-element array holding the default
			// value, not an empty array.
			String[] stringArray = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
			return Arrays.stream(stringArray).map(Fields_Image::new).toArray(Fields_Image[]::new);
		}

		@Override
		public void save(Fields_Image[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
		
	}

	/**
	 * Required: validate rejects a null or empty id before any request is built. The value fills
	 * the {id} path placeholder.
	 */
	@Widget( //
			title = "Id", //
			description = """
The ID of the image
""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String id = null;

	/**
	 * Only gates whether the Fields[image] list is shown and sent. The list keeps its saved values
	 * while this is off.
	 */
	@Widget( //
			title = "Set Fields[image]", //
			description = """
Enable to set the optional field <b>Fields[image]</b>""" //
	)
	@ValueReference(FieldsImageEnabledRef.class)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	boolean fieldsImageEnabled = false;
	
	private static final class FieldsImageEnabledRef implements BooleanReference {}

	@Widget( //
			title = "Fields[image]", //
			description = """
For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@Effect( //
			predicate = FieldsImageEnabledRef.class, //
			type = Effect.EffectType.SHOW //
	)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, //
		addButtonText = "Add")
	@Persistor(Fields_ImagePersistor.class) //
	Fields_Image[] fieldsImage = { new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE) };
	
	/**
	 * Allowed values for each Fields[image] element. The first, format, is also the default
	 * element.
	 */
	private static final String[] FIELDS_IMAGE_VALUES = new String[] {
		"format",
		"hidden",
		"id",
		"image_url",
		"name",
		"size",
		"updated_at",
	};

	/**
	 * Sent unchanged as the revision header. validate requires it to be non-null and non-empty.
	 */
	@Widget( //
			title = "Revision", //
			description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String revision = "2026-07-15"; // Default: 2026-07-15

	@Widget( //
			title = "Body", //
			description = """

""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String body = null;

	/**
	 * Holds a mapper identifier that getRequestParams looks up in MAPPERS. The default is the
	 * identifier of the first entry after sorting.
	 */
	@Widget( //
			title = "Result Format", //
			description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The ID of the image</li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""" //
	)
	@Migration( // 
			NodeParametersUtils.ResponseMapperMigration.class //
	)
	@ChoicesProvider(UpdateImageNodeParametersResponseMapperChoicesProvider.class) //
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class UpdateImageNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	/**
	 * Shared by the choices provider, the resultFormat default and getRequestParams. It is filled
	 * only in the static block below, which runs before any instance exists.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		// The shift spec copies data.type, data.id, data.attributes and data.links into cells 0 to
		// 3 of row 0, in the same order as the four body columns. For example, data with type
		// image and id 42 yields one row: Type image, Id 42, plus two JSON cells.
		MAPPERS.add( //
			new TransformToTableMapper.Builder() //
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build() //
		);

		// Second built-in option; withBody includes the response body, as listed under Raw
		// Response.
		MAPPERS.add( //
			new SimpleResponseMapper.Builder() //
				.withBody() //
				.build() //
		);
		
		// Appends mappers contributed for this operation id, of which there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_image"));
		
		// Sorting by ascending priority decides which mapper lands at index 0, and so the default
		// Result Format, whatever order the built-ins and extensions were added in.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in field order, so only the first missing value is reported. A
		// whitespace-only string passes, because only null and length zero are rejected.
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
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/images/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each element becomes its own fields[image] query parameter: for example, name and size
		// give two parameters, and an empty array adds none.
		if (fieldsImageEnabled) {
			Arrays.stream(fieldsImage).forEach(value -> 
				builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/vnd.api+json");
		// Chooses the mapper from MAPPERS by the stored resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		
		return builder.build();
	}

}
