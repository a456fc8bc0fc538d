/*
 * Holds the dialog settings for creating a tag and turns them into a request description. The user
 * sets an optional list of sparse-field names chosen from two values, a revision header, a JSON
 * body and a result format. Fields_TagPersistor stores the list as a string array. MAPPERS
 * supplies both the result format choices and their default. After validate has checked the
 * required texts, getRequestParams combines everything into one POST to /api/tags.
 */
package com.bratavan.nodes.klaviyo.operation.createtag;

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

final class CreateTagNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the Fields_Tag array under a single settings key as an array of each row's text,
	 * keeping the wrapper objects out of the saved settings.
	 */
	private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

		/**
		 * Evaluates to FIELDS_TAG_VALUES[0], "id". It serves as both the initial row value and the
		 * load fallback.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

		static final String CONFIG_KEY = "fieldsTag";

		@Override
		public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is missing, the varargs default gives a one-element array, so older
			// settings load as one "id" row. Each stored string is wrapped in a new Fields_Tag.
			return Arrays //
					.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Tag::new) //
					.toArray(Fields_Tag[]::new);
		}

		@Override
		public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
			// Preserves row order, which later becomes the order of the repeated query parameters.
			final String[] stringArray = Arrays //
					.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one settings path this persistor reads and writes, which is the same
			// CONFIG_KEY used by load and save.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the array widget, wrapping a single string so that each field name gets its own
	 * choice box.
	 */
	static final class Fields_Tag implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;

		/**
		 * Leaves text null. The persistor and the default value use the one-argument form.
		 */
		Fields_Tag() {
		}

		Fields_Tag(final String s) {
			text = s;
		}

		private static final class Fields_TagChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Returns a fixed-size list view over the shared array, so every row offers the
				// same two names.
				return Arrays.asList(FIELDS_TAG_VALUES);
			}
		}

	}

	/**
	 * Gates the field list. When false, the list is hidden and getRequestParams adds no
	 * fields[tag] parameter, even if rows are stored. Settings saved without this key load as
	 * false.
	 */
	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    /**
     * Marker type that links this checkbox's value to the SHOW effect on fieldsTag.
     */
    private static final class FieldsTagEnabledRef implements BooleanReference {}

	/**
	 * Visible only while fieldsTagEnabled is true. It starts with one row holding "id".
	 */
	@Widget(title = "Fields[tag]",
			description = """
					For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
					""")
	@Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The allowed sparse-field names, in dialog order. Index 0 is the default row value, so
     * swapping the two entries makes "name" the default.
     */
    private static final String[] FIELDS_TAG_VALUES = new String[] {
		"id",
		"name"
	};

	/**
	 * Sent unchanged as the revision header on every request. validate rejects a null or empty
	 * value.
	 */
	@Widget(title = "Revision",
			description = """
					API endpoint revision (format: YYYY-MM-DD[.suffix])
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";
	/**
	 * JSON text handed to the builder as the request body. It is null by default and is not
	 * checked by validate.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

    /**
     * Stores a mapper identifier rather than an index. The default is the identifier of the entry
     * that sorts first in MAPPERS, and the Migration converts older stored values.
     */
    @Widget(title = "Result Format", description = """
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
        		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateTagNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block. The JSON:API table mapper comes first; its shift spec
     * copies data.type, id, attributes, relationships and links into columns 0 to 4 of row 0, in
     * the same order as its body columns. Then come the raw body mapper and the extension mappers
     * registered for create_tag. The sort is stable and ascending by priority(), so ties keep this
     * order, and the lowest priority sets the default format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// Standard JSON:API mapper
        MAPPERS.add(new TransformToTableMapper.Builder() //
    		 .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
    		 .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
    		 .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
    		 .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
    		 .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
    		 .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
    		 .build()
    	);

        // Raw response mapper
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extension response mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_tag"));

        // sort them by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the dialog the same MAPPERS list that getRequestParams resolves against, so each
     * offered identifier can be found.
     */
    private static final class CreateTagNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each check throws with the field's title, stopping the node before a request is built
        // when the revision or the result format is blank.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required."); //$NON-NLS-1$
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required."); //$NON-NLS-1$
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");

        // HTTP path
        builder.setPath("/api/tags");

        // Query parameters
        if (fieldsTagEnabled) {
        	// Adds one query parameter per row under a repeated name. For example, rows "id" and
        	// "name" yield fields[tag]=id and fields[tag]=name, in row order.
        	Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }

        // Header parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The body is sent as JSON, and the declared response type is the JSON:API media type
        // whose data object the table mapper reads.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");

        // Passes the full list with the stored identifier, so the builder resolves the same choice
        // the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
