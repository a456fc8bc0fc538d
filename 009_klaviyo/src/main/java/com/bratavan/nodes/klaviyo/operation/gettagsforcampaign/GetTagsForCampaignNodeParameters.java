/*
 * Holds the settings of the campaign tags request and turns them into request parameters. The
 * framework fills the annotated fields from the dialog and from saved settings. It calls validate
 * to reject missing required values, and getRequestParams builds a GET to /api/campaigns/{id}/tags
 * with the id in the path, optional fields[tag] query values and a revision header. The static
 * MAPPERS list both feeds the Result Format choices and is searched by resultFormat, so the stored
 * choice and the usable mappers come from one list.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforcampaign;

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
 * Node parameters of Get Tags for Campaign node implementation.
 */
@SuppressWarnings({"restriction", "unused"})
final class GetTagsForCampaignNodeParameters implements HttpRequestNodeParameters {

    // --- id ---
    @Widget(title = "Id", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    // --- fields[tag] ---
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    // Marker that ties the enable toggle to the Effect on fieldsTag, so the value list is shown
    // only while the toggle is on.
    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    // Starts with one element holding the first allowed value. Its contents reach the request only
    // when fieldsTagEnabled is true, and the custom persistor stores it as a flat string array
    // under one key.
    @Widget(title = "Fields[tag]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = {
        new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)
    };

    static final class Fields_Tag implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        /**
         * Offers exactly the entries of FIELDS_TAG_VALUES, so every row picks from the same fixed
         * list.
         */
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        Fields_Tag() {
            // NB: Default constructor for widget group
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    // Stores the selected values as a plain string array
    private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

        /**
         * Serves both as the initial element of fieldsTag and as the fallback when loaded settings
         * lack the key; with the current list it is "id".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];
        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the default vararg yields a one-element array, so older
            // settings load as a single "id" row instead of failing; a stored empty array loads as
            // no rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Tag::new) //
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            // Writes each row's text in row order, so load rebuilds the same rows.
            String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // The fixed set of values a fields[tag] entry may take. The persistor's default reads index 0,
    // so reordering this array changes the default.
    @SuppressWarnings("java:S1192")
    private static final String[] FIELDS_TAG_VALUES = new String[]{
        "id",
        "name"
    };

    // --- revision ---
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // --- result format ---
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
    @ChoicesProvider(GetTagsForCampaignNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Hands MAPPERS to the shared choices logic, so the Result Format dropdown lists exactly the
    // mappers that getRequestParams can pick from.
    private static final class GetTagsForCampaignNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Filled once by the static block below, before any instance exists; that is why
    // resultFormat's initializer can read element 0.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The structured mapper. The Jolt shift walks each element of the response's data array
        // and puts type, id, attributes, relationships and links at positions 0 to 4 of one row,
        // matching the five body columns in order. For example, a body with two tags yields two
        // rows: Type and Id become strings and the other three become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extension mappers registered for this operation id are appended, then the whole list is
        // sorted by ascending priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and whichever mapper ends up first becomes the default Result
        // Format.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tags_for_campaign"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Each check guards a required field. Null and the empty string both fail, and the first
        // missing value stops validation with its own message.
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
        builder.setMethod("GET");
        builder.setPath("/api/campaigns/{id}/tags");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each array entry becomes its own fields[tag] query parameter under the same key, so rows
        // "id" and "name" give two parameters. When the toggle is off, the array is ignored even
        // if it holds values.
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier equals resultFormat from the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
