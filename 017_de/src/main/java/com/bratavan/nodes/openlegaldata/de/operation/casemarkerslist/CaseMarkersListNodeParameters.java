/*
 * Holds the dialog settings of the case marker list node and converts them into a GET request with
 * optional query filters and paging. Each optional value comes as a pair: a boolean toggle and the
 * value itself. The toggle's reference class drives an Effect that shows the value field only when
 * the toggle is on, and getRequestParams sends the value only when its toggle is set. The response
 * becomes a table through the mapper picked from MAPPERS, the same list the result format dropdown
 * offers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
final class CaseMarkersListNodeParameters implements HttpRequestNodeParameters { //NOSONAR

    // 0
    @Widget(
        title = "Set Belongs To",
        description = """
                Enable to set the optional field <b>Belongs To</b>""")
    @ValueReference(BelongsToEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean belongsToEnabled = false;
    /**
     * Marker type linking the toggle above to the Effect on the Belongs To field. Each of the
     * other Ref classes below plays the same role for its own pair.
     */
    private static final class BelongsToEnabledRef implements BooleanReference {}

    // 1
    @Widget(
        title = "Belongs To",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BelongsToEnabledRef.class, type = Effect.EffectType.SHOW)
    String belongsTo = null;

    // 2
    @Widget(
        title = "Set Belongs to Slug",
        description = """
                Enable to set the optional field <b>Belongs to Slug</b>""")
    @ValueReference(BelongsToSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean belongsToSlugEnabled = false;
    private static final class BelongsToSlugEnabledRef implements BooleanReference {}

    // 3
    @Widget(
        title = "Belongs to Slug",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BelongsToSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String belongsToSlug = null;

    // 4
    @Widget(
        title = "Set Label",
        description = """
                Enable to set the optional field <b>Label</b>""")
    @ValueReference(LabelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean labelEnabled = false;
    private static final class LabelEnabledRef implements BooleanReference {}

    // 5
    @Widget(
        title = "Label",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LabelEnabledRef.class, type = Effect.EffectType.SHOW)
    String label = null;

    // 6
    @Widget(
        title = "Set Label Slug",
        description = """
                Enable to set the optional field <b>Label Slug</b>""")
    @ValueReference(LabelSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean labelSlugEnabled = false;
    private static final class LabelSlugEnabledRef implements BooleanReference {}

    // 7
    @Widget(
        title = "Label Slug",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LabelSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String labelSlug = null;

    // 8
    @Widget(
        title = "Set Limit",
        description = """
                Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    /**
     * Limit and offset default to 0, but a value only reaches the request once its toggle is on,
     * so a hidden 0 is never sent.
     */
    private static final class LimitEnabledRef implements BooleanReference {}

    // 9
    @Widget(
        title = "Limit",
        description = """
                Anzahl der pro Seite zurückzugebenden Ergebnisse.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    // 10
    @Widget(
        title = "Set Offset",
        description = """
                Enable to set the optional field <b>Offset</b>""")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;
    private static final class OffsetEnabledRef implements BooleanReference {}

    // 11
    @Widget(
        title = "Offset",
        description = """
                Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int offset = 0;

    /**
     * Defaults to the identifier of the first mapper in MAPPERS after sorting. The static block
     * runs during class initialization, so the list is already filled when an instance sets this
     * field.
     */
    @Widget(
        title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Id:</b> </li>
                \t<li><b>Belongs To:</b> </li>
                \t<li><b>Label:</b> </li>
                \t<li><b>Value Str:</b> </li>
                \t<li><b>Value Int:</b> </li>
                \t<li><b>Created At:</b> Entry is created at this date time</li>
                \t<li><b>Updated At:</b> Date time of last change</li>
                \t<li><b>Start:</b> Start position of marker (from 0)</li>
                \t<li><b>End:</b> End position of marker</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseMarkersListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Feeds the dropdown from the same MAPPERS list that getRequestParams passes, together with
     * the chosen identifier, to pickResponseMapper.
     */
    private static final class CaseMarkersListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds the structured-table mapper, the raw-body mapper and any extension mappers returned
     * for this operation id, ordered by ascending priority.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift walks each element of the results array and writes its fields into
        // rows[n][k], where #2 takes n from the element's position in results. The column index k
        // in the spec must match the order of the addBodyColumn calls, so id lands in Id at index
        // 0 and end lands in End at index 8. Reordering either side without the other puts values
        // under the wrong column name and type.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"belongs_to\":\"rows[#2][1]\",\"label\":\"rows[#2][2]\",\"value_str\":\"rows[#2][3]\",\"value_int\":\"rows[#2][4]\",\"created_at\":\"rows[#2][5]\",\"updated_at\":\"rows[#2][6]\",\"start\":\"rows[#2][7]\",\"end\":\"rows[#2][8]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec())
                .build());
        // Raw-response alternative, offered under Result Format alongside the table mapper.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds the mappers that ExtensionResponseMapper returns for this node's operation id, the
        // same id listed in the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_list"));
        // Sorting happens after all additions, so an extension mapper with a lower priority value
        // than the built-in ones moves ahead of them and becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required. The filter and paging values are not checked here,
        // so an enabled toggle with an empty or null value still passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Adds query parameters in field order: belongs_to, belongs_to__slug, label, label__slug,
     * limit, offset. For example, with only Limit enabled at 20 and Offset enabled at 40, the
     * request carries query parameters limit 20 and offset 40 and no filters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/case_markers/");
        if (belongsToEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "belongs_to", belongsTo));
        }
        if (belongsToSlugEnabled) {
            // Query keys are sent exactly as written, including the double underscore in the slug
            // filters.
            builder.addParam(new Param(ParamType.QUERY, "belongs_to__slug", belongsToSlug));
        }
        if (labelEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "label", label));
        }
        if (labelSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "label__slug", labelSlug));
        }
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "offset", offset));
        }
        // No body is sent for this GET. The response is declared as JSON, which the mapper picked
        // next turns into the output.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
