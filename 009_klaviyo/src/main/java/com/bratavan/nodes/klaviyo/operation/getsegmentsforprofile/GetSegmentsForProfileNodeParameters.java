/*
 * Holds the settings of the segments-for-profile request and turns them into request parameters: a
 * required profile id for the path, an optional list of segment field names sent as repeated query
 * parameters, a required revision header, and the chosen result format. validate rejects missing
 * required values, and getRequestParams builds a GET request from the rest. The static MAPPERS
 * list is filled and sorted once in the static block; it supplies the Result Format choices and is
 * also passed to the builder to pick the output mapping.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentsforprofile;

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
final class GetSegmentsForProfileNodeParameters implements HttpRequestNodeParameters {
	
    /**
     * Starts null, so a fresh node fails validate until an id is entered; the text widget also
     * flags an empty entry in the dialog.
     */
    @Widget(title = "Id", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

	/**
	 * Only decides whether fieldsSegment is sent; the array keeps its values while this is false.
	 * FieldsSegmentEnabledRef lets the array's Effect show the array only when this is true.
	 */
	@Widget(title = "Set Fields[segment]", description = "Enable to set the optional field <b>Fields[segment]</b>")
	@ValueReference(FieldsSegmentEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsSegmentEnabled = false;


	private static final class FieldsSegmentEnabledRef implements BooleanReference {
	}

    /**
     * Stores the field list under one key as a plain string array rather than as nested element
     * settings. When the key is absent, load falls back to a one-element array holding the first
     * allowed value, so such settings load as [created]. save writes each element's text in order.
     */
    private static final class Fields_SegmentPersistor implements NodeParametersPersistor<Fields_Segment[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SEGMENT_VALUES[0];

        static final String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            final String[] stringArray = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);

            return Arrays.stream(stringArray) //
                .map(Fields_Segment::new) //
                .toArray(Fields_Segment[]::new);
        }
        @Override
        public void save(final Fields_Segment[] obj, final NodeSettingsWO settings) {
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
     * dropdown limited to FIELDS_SEGMENT_VALUES.
     */
    static final class Fields_Segment implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        String text;

        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {
            /**
             * A fixed-size list view over the shared array, so every dropdown offers the same nine
             * names in the same order.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(GetSegmentsForProfileNodeParameters.FIELDS_SEGMENT_VALUES);
            }
        }

        Fields_Segment() {
        }

        Fields_Segment(final String text) {
            this.text = text;
        }
    }
        /**
         * Defaults to one element holding the first allowed value. getRequestParams ignores it
         * unless fieldsSegmentEnabled is true.
         */
        @Widget(title = "Fields[segment]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = new Fields_Segment[] {new Fields_Segment(Fields_SegmentPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Index 0 is the default element used by both the field initializer and the persistor.
     */
    private static final String[] FIELDS_SEGMENT_VALUES = new String[] {
        "created",
        "definition",
        "definition.condition_groups",
        "id",
        "is_active",
        "is_processing",
        "is_starred",
        "name",
        "updated"
    };
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first entry of MAPPERS after sorting, which is the mapper
     * with the lowest priority value. This relies on the static block having filled MAPPERS before
     * any instance exists.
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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetSegmentsForProfileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	private static final class GetSegmentsForProfileNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	static {
		// The shift spec sends each element of the response's data array to its own row, indexed
		// by its position, so data[1].id lands in rows[1][1]. The second index picks the column,
		// so these addBodyColumn calls must keep the order type, id, attributes, relationships,
		// links (0 to 4).
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_segments_for_profile"));
		// Ascending by priority. The sort is stable, so mappers with equal priority keep the order
		// they were added in, and the first entry becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only null or zero length fails here; an id made of spaces passes and reaches the path.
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
		builder.setPath("/api/profiles/{id}/segments");

		builder.addParam(new Param(ParamType.PATH, "id", this.id));
		// Adds one query parameter per element, each named fields[segment]. With elements created
		// and name, two parameters are added; an empty array adds none even when enabled.
		if (this.fieldsSegmentEnabled) {
			Arrays.stream(this.fieldsSegment)
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[segment]", value.text)));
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
