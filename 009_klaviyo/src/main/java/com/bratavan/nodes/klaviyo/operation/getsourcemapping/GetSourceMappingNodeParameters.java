/*
 * Holds the settings of the get-source-mapping request and turns them into request parameters: a
 * required mapping id for the path, an optional list of field names sent as repeated query
 * parameters, a required revision header, and the chosen result format. validate rejects missing
 * required values before getRequestParams builds a GET request. The static MAPPERS list is filled
 * and sorted once; it supplies the Result Format choices and is passed to the builder with the
 * stored identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getsourcemapping;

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
 * Node Parameters for HttpRequestNode.
 *
 */
@SuppressWarnings("restriction")
final class GetSourceMappingNodeParameters implements HttpRequestNodeParameters {
	
    /**
     * Starts null, so a fresh node fails validate until an id is entered; the text widget also
     * flags an empty entry in the dialog.
     */
    @Widget(title = "Id", description = """
        The ID of the source mapping
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

	/**
	 * Only decides whether fieldsSourceMapping is sent; the array keeps its values while this is
	 * false. FieldsSourceMappingEnabledRef lets the array's Effect show it only when this is true.
	 */
	@Widget(title = "Set Fields[source Mapping]", description = "Enable to set the optional field <b>Fields[source Mapping]</b>")
	@ValueReference(FieldsSourceMappingEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsSourceMappingEnabled = false;


	private static final class FieldsSourceMappingEnabledRef implements BooleanReference {
	}

    /**
     * Stores the list under one key as a plain string array. When the key is absent, load falls
     * back to a one-element array holding the first allowed value, so such settings load as [id].
     * save writes each element's text in order.
     */
    private static final class Fields_Source_MappingPersistor implements NodeParametersPersistor<Fields_Source_Mapping[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SOURCE_MAPPING_VALUES[0];

        static final String CONFIG_KEY = "fieldsSourceMapping";

        @Override
        public Fields_Source_Mapping[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            final String[] stringArray = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);

            return Arrays.stream(stringArray) //
                .map(Fields_Source_Mapping::new) //
                .toArray(Fields_Source_Mapping[]::new);
        }
        @Override
        public void save(final Fields_Source_Mapping[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{
                {CONFIG_KEY},
            };
        }
    }

    /**
     * One entry of the field list, wrapped as a WidgetGroup so the array widget renders it as a
     * dropdown limited to FIELDS_SOURCE_MAPPING_VALUES.
     */
    static final class Fields_Source_Mapping implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Source_MappingChoicesProvider.class)
        String text;

        private static final class Fields_Source_MappingChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                // A fixed-size list view over the shared array, so every dropdown offers the same
                // three names.
                return Arrays.asList(GetSourceMappingNodeParameters.FIELDS_SOURCE_MAPPING_VALUES);
            }
        }

        Fields_Source_Mapping() {
        }

        Fields_Source_Mapping(final String text) {
            this.text = text;
        }
    }
        /**
         * Defaults to one element holding the first allowed value. getRequestParams ignores it
         * unless fieldsSourceMappingEnabled is true.
         */
        @Widget(title = "Fields[source Mapping]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSourceMappingEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Fields_Source_MappingPersistor.class)
    Fields_Source_Mapping[] fieldsSourceMapping = new Fields_Source_Mapping[] {new Fields_Source_Mapping(Fields_Source_MappingPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Index 0 is the default element used by both the field initializer and the persistor.
     */
    private static final String[] FIELDS_SOURCE_MAPPING_VALUES = new String[] {
        "id",
        "property_mappings",
        "relationship_mappings"
    };
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first sorted entry of MAPPERS, the one with the lowest
     * priority value. This relies on the static block having run before any instance exists.
     */
    @Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The ULID ID of the source mapping</li>
			<li><b>Attributes:</b> </li>
			<li><b>Links:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetSourceMappingNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	private static final class GetSourceMappingNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	static {
		// Here data is a single object, not an array, so the spec always writes one row, rows[0];
		// data.attributes lands in rows[0][2]. The second index picks the column, so the four
		// addBodyColumn calls must keep the order type, id, attributes, links.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_source_mapping"));
		// Ascending and stable, so equal priorities keep their insertion order; the first entry
		// becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only null or zero length fails; an id of spaces passes and reaches the path.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/source-mappings/{id}");

		builder.addParam(new Param(ParamType.PATH, "id", this.id));
		// One query parameter per element, named fields[source-mapping] with a hyphen, unlike the
		// camel-case settings key. Two elements give two parameters; an empty array adds none even
		// when enabled.
		if (this.fieldsSourceMappingEnabled) {
			Arrays.stream(this.fieldsSourceMapping)
					.forEach(
							value -> builder.addParam(new Param(ParamType.QUERY, "fields[source-mapping]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");

		// Passes the whole mapper list and the stored identifier to the builder, which chooses the
		// output mapping.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}
}
