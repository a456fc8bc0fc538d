/*
 * Holds the dialog settings for the by-source case statistics request and converts them into HTTP
 * request parameters. Each optional query field is paired with a boolean toggle. The toggle's
 * BooleanReference drives an Effect that shows the value widget only while the toggle is on, and
 * getRequestParams adds that query parameter only when the toggle is on. A value typed into a
 * hidden field is therefore kept but not sent. The static MAPPERS list supplies the Result Format
 * choices and is also used to pick the mapper for the response.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbysource;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
final class CasesStatsBySourceNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * If the toggle is switched on without editing, 0 is sent as limit=0. No range check is made
     * on this side.
     */
    @Widget(title = "Limit",
            description = """
                    Anzahl der pro Seite zurückzugebenden Ergebnisse.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    @Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;

    private static final class OffsetEnabledRef implements BooleanReference {
    }

    /**
     * Like limit, an untouched offset goes out as offset=0 once its toggle is on.
     */
    @Widget(title = "Offset",
            description = """
                    Der initiale Index, von dem die Ergebnisse zurückgegeben \
                    werden sollen.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int offset = 0;

    @Widget(title = "Set Date After", description = "Enable to set the optional field <b>Date After</b>")
    @ValueReference(DateAfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateAfterEnabled = false;

    private static final class DateAfterEnabledRef implements BooleanReference {
    }

    /**
     * Initialized to the date on which the settings object is created. An enabled but untouched
     * filter therefore sends that day, not the default named in the description for an omitted
     * parameter.
     */
    @Widget(title = "Date After",
            description = """
                    Filter cases with date &gt;= this value (YYYY-MM-DD). \
                    Default: one year ago.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateAfterEnabledRef.class, type = Effect.EffectType.SHOW)
    LocalDate dateAfter = LocalDate.now();

    @Widget(title = "Set Date Before", description = "Enable to set the optional field <b>Date Before</b>")
    @ValueReference(DateBeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateBeforeEnabled = false;

    private static final class DateBeforeEnabledRef implements BooleanReference {
    }

    /**
     * Also starts at the creation date. With both date toggles on and neither edited, date_after
     * and date_before are the same day.
     */
    @Widget(title = "Date Before",
            description = """
                    Filter cases with date &lt;= this value (YYYY-MM-DD). \
                    Default: today.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DateBeforeEnabledRef.class, type = Effect.EffectType.SHOW)
    LocalDate dateBefore = LocalDate.now();

    @Widget(title = "Set Bucket", description = "Enable to set the optional field <b>Bucket</b>")
    @ValueReference(BucketEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketEnabled = false;

    private static final class BucketEnabledRef implements BooleanReference {
    }

    /**
     * Static fields are initialized before instance field initializers run, so BUCKET_VALUES is
     * already filled here. The initial value is "year", the first entry.
     */
    @Widget(title = "Bucket",
            description = """
                    Time bucket for date grouping. Default: month.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(BucketChoicesProvider.class)
    String bucket = BUCKET_VALUES[0];

    /**
     * The order matters in two ways: index 0 sets the bucket field's initial value, and the array
     * order is the dropdown order.
     */
    private static final String[] BUCKET_VALUES = new String[] { "year", "month", "day" };

    private static final class BucketChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Arrays.asList returns a fixed-size list backed by the array. It is rebuilt on each
            // call, but no copy of the values is made.
            return Arrays.asList(BUCKET_VALUES);
        }
    }

    @Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
    @ValueReference(ReviewStatusEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reviewStatusEnabled = false;

    private static final class ReviewStatusEnabledRef implements BooleanReference {
    }

    /**
     * The initial value is "pending", index 0 of REVIEW_STATUS_VALUES, and it is sent only while
     * the toggle is on.
     */
    @Widget(title = "Review Status",
            description = """
                    Filter by review status (staff only).
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Review_StatusChoicesProvider.class)
    String reviewStatus = REVIEW_STATUS_VALUES[0];

    private static final String[] REVIEW_STATUS_VALUES = new String[] { "pending", "accepted", "rejected" };

    private static final class Review_StatusChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(REVIEW_STATUS_VALUES);
        }
    }

    @Widget(title = "Set Court", description = "Enable to set the optional field <b>Court</b>")
    @ValueReference(CourtEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtEnabled = false;

    private static final class CourtEnabledRef implements BooleanReference {
    }

    /**
     * A plain int, so there is no empty state. Once enabled, an unedited court filter sends
     * court=0.
     */
    @Widget(title = "Court",
            description = """
                    Filter by court ID.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int court = 0;

    @Widget(title = "Set Court Slug", description = "Enable to set the optional field <b>Court Slug</b>")
    @ValueReference(CourtSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtSlugEnabled = false;

    private static final class CourtSlugEnabledRef implements BooleanReference {
    }

    /**
     * Starts as null. Only the toggle decides whether this value is passed to the request builder.
     */
    @Widget(title = "Court Slug",
            description = """
                    Filter by court slug.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String courtSlug = null;

    @Widget(title = "Set Court State", description = "Enable to set the optional field <b>Court State</b>")
    @ValueReference(CourtStateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtStateEnabled = false;

    private static final class CourtStateEnabledRef implements BooleanReference {
    }

    /**
     * The query name used for this field is court__state, with a double underscore, not the field
     * name.
     */
    @Widget(title = "Court State",
            description = """
                    Filter by state ID (via court relation).
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtStateEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int courtState = 0;

    @Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
    @ValueReference(StateSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean stateSlugEnabled = false;

    private static final class StateSlugEnabledRef implements BooleanReference {
    }

    /**
     * Starts as null, like courtSlug, and is passed on only when stateSlugEnabled is set.
     */
    @Widget(title = "State Slug",
            description = """
                    Filter by state slug (via court relation).
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String stateSlug = null;

    @Widget(title = "Set Source", description = "Enable to set the optional field <b>Source</b>")
    @ValueReference(SourceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sourceEnabled = false;

    private static final class SourceEnabledRef implements BooleanReference {
    }

    /**
     * Once enabled, an untouched value sends source=0.
     */
    @Widget(title = "Source",
            description = """
                    Filter by source ID.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SourceEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int source = 0;

    /**
     * The initial value is the identifier of the first mapper after the priority sort in the
     * static block. That block runs before any instance is built, so MAPPERS is already populated
     * here.
     */
    @Widget(title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. \
                The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Total:</b> </li>
                	<li><b>Buckets:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesStatsBySourceNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same list that getRequestParams searches, so every choice offered in the dialog
     * is an identifier that pickResponseMapper receives.
     */
    private final static class CasesStatsBySourceNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block and shared by all instances. Its order after sorting fixes
     * both the default format and the order of the choices.
     */
    private final static List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The Jolt shift walks each element of the results array, where #2 is that element's
        // index. It copies total into column 0 and buckets into column 1 of the same row. For
        // example, results [{total:5,buckets:[…]},{total:3,buckets:[…]}] becomes rows
        // [[5,[…]],[3,[…]]]. Any other keys in an element are dropped. The addBodyColumn calls
        // must stay in the same order as the column indexes: Total as a long, Buckets as JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"results":{"*":{"total":\
                        "rows[#2][0]","buckets":"rows[#2][1]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
                .build());
        // This is the raw alternative: the response body goes into a single row instead of being
        // split into rows and columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension-provided mappers registered for this operation id. If none match, the
        // list holds only the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_stats_by_source"));
        // Sorts in ascending priority order. List.sort is stable, so mappers with equal priority
        // keep the order in which they were added, and whichever is first afterwards becomes the
        // default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only checks that some format is selected. Null and empty strings are rejected before any
        // request is built, while the optional query fields are not checked here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in the order of the if-blocks below, one per enabled toggle. With
        // every toggle off, the request carries no query parameters at all.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/cases/stats/by_source/");
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"limit",limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"offset",offset));
        }
        if (dateAfterEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"date_after",dateAfter));
        }
        if (dateBeforeEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"date_before",dateBefore));
        }
        if (bucketEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"bucket",bucket));
        }
        if (reviewStatusEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"review_status",reviewStatus));
        }
        if (courtEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"court",court));
        }
        if (courtSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"court_slug",courtSlug));
        }
        if (courtStateEnabled) {
            // The API name has a double underscore, unlike the Java field courtState. Renaming the
            // field must not change this string.
            builder.addParam(new Param(ParamType.QUERY,"court__state",courtState));
        }
        if (stateSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"state_slug",stateSlug));
        }
        if (sourceEnabled) {
            builder.addParam(new Param(ParamType.QUERY,"source",source));
        }
        // A GET request sends no body, so no body type or content is set from the settings.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper whose identifier equals resultFormat in the same MAPPERS list that
        // fed the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
