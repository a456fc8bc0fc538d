/*
 * Holds the settings for the segment-tags request and turns them into a GET request description.
 * validate() checks the required text fields, then getRequestParams() adds one parameter per
 * setting and picks the mapper whose identifier equals resultFormat. MAPPERS is filled and sorted
 * in the static initializer before any instance exists, so the default format and the dialog
 * choices both see the final list.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforsegment;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Tags for Segment
 */
final class GetTagsForSegmentNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a fresh node stays invalid until an id is entered. Older settings that
	 * lack this key load that null default.
	 */
	@Widget(title = "Id",
			description = """

					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id= null;
	
	/**
	 * The ref declared below lets the Effect show the fields[tag] list only while this is true.
	 * getRequestParams() sends the list entries only then; otherwise they are kept but ignored.
	 */
	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled= false;
	private static final class FieldsTagEnabledRef implements BooleanReference {}
	
	/**
	 * Stored through the persistor below as a flat string array. The default holds one entry, the
	 * first allowed value, "id".
	 */
	@Persistor(Fields_TagPersistor.class)
    @Widget(title = "Fields[tag]",
			description = """
					For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout=ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };

	private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];
        static final String CONFIG_KEY = "fieldsTag";
        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, this yields a one-element list with "id", matching the
            // field's initial value. A stored empty array yields no entries.
            final var values = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
            return Arrays.stream(values).map(Fields_Tag::new).toArray(Fields_Tag[]::new);
        }
        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            // Text is copied unfiltered, so an unset element is written as null, and duplicate
            // entries are kept and later sent twice.
            final var stringArray = Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }
	
	/**
	 * Wraps one string so that the array widget shows each entry as its own dropdown, limited to
	 * FIELDS_TAG_VALUES.
	 */
	static final class Fields_Tag implements WidgetGroup {
		
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		@Widget(description = "", title = "")
		String text;

		Fields_Tag() {}
		Fields_Tag(final String s) { this.text = s; }

		private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }
	}
	
	/**
	 * Element 0 doubles as the default entry, so reordering this array changes the default.
	 */
	private static final String[] FIELDS_TAG_VALUES = { 
		"id",
		"name"
	};
	
	@Widget(title = "Revision",
			description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision= "2026-07-15";
    
     @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Type:</b> </li>
                    	<li><b>Id:</b> The Tag ID</li>
                    	<li><b>Attributes:</b> </li>
                    	<li><b>Relationships:</b> </li>
                    	<li><b>Links:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    	)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTagsForSegmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetTagsForSegmentNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block. The choices provider returns this same list, so the dialog
     * offers exactly the mappers that pickResponseMapper searches.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
			// The shift spec copies type, id, attributes, relationships and links of each data
			// element into columns 0 to 4 of one row. #2 takes the index matched by the * two
			// levels up, so data[1].id lands in rows[1][1]. These indexes must match the order of
			// the addBodyColumn calls.
			MAPPERS.add(new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
					.addBodyColumn(
							new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.build());
      MAPPERS.add(new SimpleResponseMapper.Builder()
              .withBody()
              .build());
      // Appends any extra mappers registered for the get_tags_for_segment operation id, so the
      // list may hold more than the two built here.
      MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tags_for_segment"));
      // Ascending priority decides both the default format and the dialog order. List.sort is
      // stable, so mappers with equal priority keep the order in which they were added.
      MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
	public void validate() throws InvalidSettingsException {
		// Only presence is checked; the fields[tag] entries are not validated at all.
		if ((id == null) || (id.isEmpty())) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if ((revision == null) || (revision.isEmpty())) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if ((resultFormat == null) || (resultFormat.isEmpty())) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/segments/{id}/tags");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each entry becomes its own query parameter under the same name, so "id" and "name" give
		// two fields[tag] parameters in list order. An empty list adds none.
		if (fieldsTagEnabled) {
		    Arrays.stream(fieldsTag)
                .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", v.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Picks from MAPPERS the mapper whose identifier equals resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
