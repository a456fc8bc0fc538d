/*
 * Holds the dialog settings for the create-object-type node and turns them into a request
 * description. The framework fills the annotated fields from the dialog or from saved settings,
 * then calls validate. After that, getRequestParams builds a POST to /api/object-types with an
 * optional repeated fields[object-type] query parameter, a revision header and the JSON body. The
 * stored resultFormat string selects one of the response mappers in MAPPERS, which the static
 * block fills and sorts by priority before any instance is created.
 */
package com.bratavan.nodes.klaviyo.operation.createobjecttype;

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

final class CreateObjectTypeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Through FieldsObjectTypeEnabledRef this toggle drives the SHOW effect on fieldsObjectType,
     * and getRequestParams sends those query parameters only when it is true; loadDefaultIfAbsent
     * makes settings without this key load as false.
     */
    @Widget(title = "Set Fields[object Type]", //
			description = "Enable to set the optional field <b>Fields[object Type]</b>")
    @ValueReference(value = FieldsObjectTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsObjectTypeEnabled = false;

    /**
     * Marker type with no members that links the boolean toggle to the Effect on the array widget.
     */
    private static final class FieldsObjectTypeEnabledRef implements BooleanReference {
    }

    /**
     * The default holds one element set to the first allowed value, "created_at"; the custom
     * persistor stores the elements as one flat string array instead of nested groups.
     */
    @Widget(title = "Fields[object Type]", //
			description = "For more information please visit " //
					+ "https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsObjectTypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add")
    @Persistor(value = Fields_Object_TypePersistor.class)
    Fields_Object_Type[] fieldsObjectType = new Fields_Object_Type[] {
        new Fields_Object_Type(Fields_Object_TypePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed values for the choice dropdown of each array row; index 0 also serves as the default
     * element, so reordering the array changes the default.
     */
    private static final String[] FIELDS_OBJECT_TYPE_VALUES = new String[] { //
        "created_at", "description", "id", "namespace", "status", "title", "updated_at" };

    /**
     * One array row holding a single choice-backed string; text stays null when the no-argument
     * constructor is used.
     */
    static final class Fields_Object_Type implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Object_TypeChoicesProvider.class)
        String text;

        private final static class Fields_Object_TypeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_OBJECT_TYPE_VALUES);
            }
        }

        Fields_Object_Type() {
            // Leaves text null; the field default and the persistor use the one-argument form
            // instead.
            this(null);
        }

        Fields_Object_Type(String text) {
            super();
            this.text = text;
        }
    }

    /**
     * Saves the array as one string array under a single key and on load rebuilds one element per
     * stored string, so the element count round-trips.
     */
    private static final class Fields_Object_TypePersistor
            implements NodeParametersPersistor<Fields_Object_Type[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_OBJECT_TYPE_VALUES[0];
        static final String CONFIG_KEY = "fieldsObjectType";

        @Override
        public Fields_Object_Type[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the default argument yields a one-element array, so old
            // settings load as a single "created_at" row.
            return Arrays.stream( //
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Object_Type::new) //
                    .toArray(Fields_Object_Type[]::new);

        }

        @Override
        public void save(Fields_Object_Type[] obj, NodeSettingsWO settings) {
            // Only each element's text is written; the element objects themselves are not stored.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Tells the framework that this persistor owns exactly the one settings key.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Sent as the revision header; the dialog flags an empty value, and validate rejects null or
     * empty as well.
     */
    @Widget(title = "Revision", //
			description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and is passed unchanged to setJsonBody; validate does not check it, so only
     * the dialog's non-empty validation guards it.
     */
    @Widget(title = "Body", //
			description = "Create an object type\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier, not the mapper; the default is the identifier of MAPPERS.get(0),
     * which after the static sort is the mapper with the smallest priority value.
     */
    @Widget(title = "Result Format", //
			description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Type:</b> </li>
					<li><b>Id:</b> The ULID ID of the object type</li>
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
    @ChoicesProvider(CreateObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dropdown the same MAPPERS list that getRequestParams searches, so every offered
     * choice can be resolved.
     */
    private final static class CreateObjectTypeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances; it must be filled and sorted in the static block before
     * resultFormat's default is read.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into row 0,
        // columns 0 to 4, matching the five body columns added below in that order; Type and Id
        // become string cells and the other three JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(""
                + "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Mapper for the raw response, configured to include the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_object_type"));
        // Sorting by priority fixes the order shown in the dialog and decides which mapper is at
        // index 0 and thus the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only revision and resultFormat are checked here; the fieldsObjectType entries and body
        // are not.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/object-types");
        // Each array element becomes its own query parameter with the same name; for example, rows
        // "id" and "title" add two fields[object-type] parameters, and an empty array adds none.
        if (fieldsObjectTypeEnabled) {
            Arrays.stream(fieldsObjectType).forEach(value -> builder.addParam(
                    new Param(ParamType.QUERY, "fields[object-type]",
                            value.text)));
        }
        // The revision header is added on every request, whatever the toggle state.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole mapper list with the stored identifier so the builder can attach the
        // selected mapper to the request.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
