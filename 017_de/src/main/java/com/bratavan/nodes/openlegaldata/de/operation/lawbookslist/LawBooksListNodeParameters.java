/*
 * Defines the settings of a node that lists law books with a GET request. Up to six optional query
 * parameters can be set: slug, code, latest, revision date, limit and offset. Each one is paired
 * with a boolean flag, which shows its value field in the dialog through an Effect and decides in
 * getRequestParams whether the parameter is sent. The static MAPPERS list is built once and feeds
 * both the result-format choices and the mapper picked for the request, so the stored format
 * identifier refers to an entry of that list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookslist;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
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
final class LawBooksListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that links the slugEnabled flag, through ValueReference, to the Effect on the
     * slug field. Each optional field below repeats this pattern with its own reference class.
     */
    private static final class SlugEnabledRef implements BooleanReference {}

    /**
     * While false, the slug field stays hidden and is not sent, even if it still holds a value
     * entered earlier.
     */
    @Widget(title="Set Slug", description="Enable to set the optional field <b>Slug</b>")
    @ValueReference(SlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean slugEnabled = false;

    /**
     * Passed to Param as it is, so with the flag on and no text entered the parameter carries
     * null.
     */
    @Widget(title="Slug", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String slug = null;

    private static final class CodeEnabledRef implements BooleanReference {}

    @Widget(title="Set Code", description="Enable to set the optional field <b>Code</b>")
    @ValueReference(CodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean codeEnabled = false;

    @Widget(title="Code", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String code = null;

    private static final class LatestEnabledRef implements BooleanReference {}

    @Widget(title="Set Latest", description="Enable to set the optional field <b>Latest</b>")
    @ValueReference(LatestEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean latestEnabled = false;

    /**
     * Free text rather than a boolean, and whatever is typed goes out unchanged as the latest
     * query value.
     */
    @Widget(title="Latest", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LatestEnabledRef.class, type = Effect.EffectType.SHOW)
    String latest = null;

    private static final class RevisionDateEnabledRef implements BooleanReference {}

    @Widget(title="Set Revision Date", description="Enable to set the optional field <b>Revision Date</b>")
    @ValueReference(RevisionDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean revisionDateEnabled = false;

    /**
     * Also free text with no date parsing in this class, so the string is sent exactly as entered.
     */
    @Widget(title="Revision Date", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RevisionDateEnabledRef.class, type = Effect.EffectType.SHOW)
    String revisionDate = null;

    private static final class LimitEnabledRef implements BooleanReference {}

    @Widget(title="Set Limit", description="Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Added only when limitEnabled is true, so the default 0 reaches the request only once the
     * flag is switched on.
     */
    @Widget(title="Limit", description="Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 0;

    private static final class OffsetEnabledRef implements BooleanReference {}

    @Widget(title="Set Offset", description="Enable to set the optional field <b>Offset</b>")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;

    /**
     * Starting index for the returned results. For example, limit 20 with offset 40 skips the
     * first 40 results and asks for the next 20.
     */
    @Widget(title="Offset", description="Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int offset = 0;

    /**
     * The default is MAPPERS.get(0) after sorting, so which mapper is preselected depends on the
     * priority values, not on the order in which mappers were added.
     */
    @Widget(title="Result Format", description="<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n"
            + "<ul>\n"
            + "	<li><b>Id:</b> </li>\n"
            + "	<li><b>Code:</b> Book code (usually short title)</li>\n"
            + "	<li><b>Slug:</b> Slugified book code</li>\n"
            + "	<li><b>Title:</b> Full title of the book</li>\n"
            + "	<li><b>Revision Date:</b> Date of revision</li>\n"
            + "	<li><b>Latest:</b> Is true if this is the latest revision of this book</li>\n"
            + "	<li><b>Order:</b> Indicates importance of this law book (used to order books in front end)</li>\n"
            + "	<li><b>Review Status:</b> Review status for API-submitted law books</li>\n"
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "	<li><b>body:</b> Response body</li>\n"
            + "	<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawBooksListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private final static class LawBooksListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by the choices provider, the resultFormat default and getRequestParams, and filled
     * only in the static block below.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec visits every element of the results array. "#2" stands for the array
        // index matched two levels up, so results[3].code lands in rows[3][1]. Cell indices 0 to 7
        // line up with the order of the addBodyColumn calls, so adding or reordering a column
        // means renumbering the spec to match.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"code\":\"rows[#2][1]\",\"slug\":\"rows[#2][2]\",\"title\":\"rows[#2][3]\",\"revision_date\":\"rows[#2][4]\",\"latest\":\"rows[#2][5]\",\"order\":\"rows[#2][6]\",\"review_status\":\"rows[#2][7]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Second built-in mapper, built with withBody, which backs the Raw Response format
        // described in the widget.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Appends the mappers that ExtensionResponseMapper returns for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_law_books_list"));
        // The sort is stable, so mappers with equal priority keep their insertion order, with the
        // table mapper ahead of the raw one.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format is required. Filter values are not checked, so an enabled flag with a
        // null or empty value still passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/law_books/");
        // Each flag gates its own parameter, and the calls run in this fixed order. With only slug
        // and limit enabled, the request gets slug and then limit, and the four parameters in
        // between are left out.
        if (this.slugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "slug", this.slug));
        }
        if (this.codeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "code", this.code));
        }
        if (this.latestEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "latest", this.latest));
        }
        if (this.revisionDateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "revision_date", this.revisionDate));
        }
        // limit and offset go in as int values, while the four filters above are strings.
        if (this.limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", this.limit));
        }
        if (this.offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "offset", this.offset));
        }
        // The GET request carries no body; only a JSON response type is declared.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Chooses the mapper from the same sorted list the dialog offered, using the stored
        // identifier.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
