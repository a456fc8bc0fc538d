/*
 * Holds the dialog settings for the list-memberships request and turns them into HTTP request
 * parameters. The user enters a required profile id, a required revision header value and a result
 * format, and can choose to send a list of sparse fieldset names. A static block builds MAPPERS
 * once, and both the result format choices and its default come from it. At execution,
 * getRequestParams puts the id into the path, repeats the fields query parameter once per entry,
 * and picks the response mapper that matches the stored format identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getlistsforprofile;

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
 * Node parameters for Get Lists for Profile.
 */
@SuppressWarnings("restriction")
final class GetListsForProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Wraps one selected field name so the array widget can show each entry as its own row, with
     * choices taken from FIELDS_LIST_VALUES.
     */
    static final class Fields_List implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        String text;

        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {

            /**
             * Always offers the same five field names, in their declared order.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }

        }

        Fields_List() {
        }


        Fields_List(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as one flat string array under a single key, not as nested settings per
     * element.
     */
    private static final class Fields_ListPersistor implements NodeParametersPersistor<Fields_List[]> {

        /**
         * Resolves to "created", the first entry of FIELDS_LIST_VALUES, and is also used by the
         * field's own initializer.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];

        static final String CONFIG_KEY = "fieldsList";

        @Override
        public Fields_List[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, this loads a one-element array holding the default, which
            // matches the field's initial value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                         .map(Fields_List::new) //
                         .toArray(Fields_List[]::new);
        }

        @Override
        public void save(final Fields_List[] obj, final NodeSettingsWO settings) {
            // Saves only each element's text, in order, so a load afterward rebuilds the same
            // entries.
            String[] stringArray = Arrays.stream(obj) //
                                         .map(s -> s.text) //
                                         .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Starts as null, so validate rejects the settings until the user enters an id.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Does two jobs: it shows or hides the fields array through FieldsListEnabledRef, and it
     * decides whether any fields query parameters are sent.
     */
    @ValueReference(FieldsListEnabledRef.class)
    @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    /**
     * When hidden, the entries are still saved but are not sent.
     */
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @Widget(title = "Fields[list]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Persistor(Fields_ListPersistor.class)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Migrate(loadDefaultIfAbsent = true)
    Fields_List[] fieldsList = new Fields_List[]{new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};

    private static final String[] FIELDS_LIST_VALUES = new String[]{"created", "id", "name", "opt_in_process", "updated"};

    /**
     * Sent as a required request header, not as a query parameter.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not a mapper. The default is the first entry of MAPPERS after
     * sorting. Instance initializers run after the static block, so the list is already filled at
     * that point.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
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
    @ChoicesProvider(GetListsForProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetListsForProfileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below, and its order after sorting decides the default
     * result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift sends each element of the body's data array to one row. For example,
        // data[1].id lands at rows[1][1]. The inner indices 0 to 4 must match the order of the
        // addBodyColumn calls below.
        var tableMapperBuilder = new TransformToTableMapper.Builder();
        tableMapperBuilder
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]");
        tableMapperBuilder
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec());
        tableMapperBuilder
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec());
        tableMapperBuilder
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec());
        tableMapperBuilder
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec());
        tableMapperBuilder
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec());
        MAPPERS.add(tableMapperBuilder.build());

        // Raw-response mapper that keeps the response body as is.
        var simpleMapperBuilder = new SimpleResponseMapper.Builder();
        simpleMapperBuilder.withBody();
        MAPPERS.add(simpleMapperBuilder.build());

        // Adds any mappers registered for this operation id after the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_lists_for_profile"));

        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the three required strings; the fields entries are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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
        builder.setPath("/api/profiles/{id}/lists");
        // Fills the {id} placeholder in the path above.
        builder.addParam(new Param(ParamType.PATH, "id", id));  // required

        // Adds one parameter named fields[list] for each entry. For example, entries "name" and
        // "id" produce two parameters with that same name. If the box is checked but the array is
        // empty, nothing is added.
        if (fieldsListEnabled) {
            Arrays.stream(fieldsList) //
                  .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[list]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));  // required
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Chooses from MAPPERS the mapper whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
