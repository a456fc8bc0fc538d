/*
 * Holds the dialog settings of the Laws List node and turns them into a GET request on /api/laws/.
 * Each optional query value (book id, book slug, book latest, revision date, limit, offset) is
 * paired with a boolean toggle. That toggle shows the value field in the dialog and also decides,
 * in getRequestParams, whether the value is sent. The response is mapped by the mapper named in
 * resultFormat, chosen from the static MAPPERS list that also fills the dialog's choices. The
 * table mapper turns each entry of the response's results array into one row of fourteen typed
 * columns.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawslist;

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

@SuppressWarnings({"restriction", "unused"})
final class LawsListNodeParameters
        implements HttpRequestNodeParameters {

    // Toggle for the book_id filter. Its ValueReference lets the Effect on bookId show that field
    // only while this is true, and settings saved without the key load false.
    @Widget(title = "Set Book Id", description = """
            Enable to set the optional field <b>Book Id</b>""")
    @ValueReference(BookIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bookIdEnabled = false;

    // Marker class only; it names the toggle so that the Effect on bookId can refer to it.
    private static final class BookIdEnabledRef implements BooleanReference {
    }

    // Held as text and sent as the book_id query value only when bookIdEnabled is set. A value
    // left here while the toggle is off is saved but not sent.
    @Widget(title = "Book Id",
            description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BookIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String bookId = null;

    // Follows the same toggle pattern as bookIdEnabled and guards the book__slug query parameter.
    @Widget(title = "Set Book Slug", description = """
            Enable to set the optional field <b>Book Slug</b>""")
    @ValueReference(BookSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bookSlugEnabled = false;

    private static final class BookSlugEnabledRef implements BooleanReference {
    }

    @Widget(title = "Book Slug",
            description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BookSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String bookSlug = null;

    // Guards book__latest. The matching value field is a String rather than a boolean, so the
    // dialog accepts free text for it.
    @Widget(title = "Set Book Latest", description = """
            Enable to set the optional field <b>Book Latest</b>""")
    @ValueReference(BookLatestEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bookLatestEnabled = false;

    private static final class BookLatestEnabledRef implements BooleanReference {
    }

    @Widget(title = "Book Latest",
            description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BookLatestEnabledRef.class, type = Effect.EffectType.SHOW)
    String bookLatest = null;

    // Guards book__revision_date. The date is entered as free text, and no format is checked in
    // this class.
    @Widget(title = "Set Book Revision Date", description = """
            Enable to set the optional field <b>Book Revision Date</b>""")
    @ValueReference(BookRevisionDateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bookRevisionDateEnabled = false;

    private static final class BookRevisionDateEnabledRef implements BooleanReference {
    }

    @Widget(title = "Book Revision Date",
            description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BookRevisionDateEnabledRef.class, type = Effect.EffectType.SHOW)
    String bookRevisionDate = null;

    // Toggle for the limit query parameter. While it is false, the default 0 in limit is never
    // added to the request.
    @Widget(title = "Set Limit", description = """
            Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    @Widget(title = "Limit",
            description = """
                    Anzahl der pro Seite zurückzugebenden Ergebnisse.
                    """)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    int limit = 0;

    // Toggle for offset, using the same pattern as limitEnabled. The two toggles are independent,
    // so either value can be sent without the other.
    @Widget(title = "Set Offset", description = """
            Enable to set the optional field <b>Offset</b>""")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;

    private static final class OffsetEnabledRef implements BooleanReference {
    }

    @Widget(title = "Offset",
            description = """
                    Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
                    """)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    int offset = 0;

    // Defaults to the identifier of the mapper with the lowest priority value after sorting. If
    // priorities tie, that is the structured table mapper, because it is added first and List.sort
    // keeps insertion order for ties. The static block fills MAPPERS before any instance is
    // created.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Id:</b> </li>
            \t<li><b>Book:</b> The book this law belongs to</li>
            \t<li><b>Book Code:</b> </li>
            \t<li><b>Book Slug:</b> </li>
            \t<li><b>Title:</b> Verbose title of law</li>
            \t<li><b>Slug:</b> Slug based on section</li>
            \t<li><b>Created Date:</b> Date of creation of this database entry</li>
            \t<li><b>Updated Date:</b> Last change of database entry</li>
            \t<li><b>Section:</b> Section identifier (with § or Art., formerly &quot;enbez&quot;)</li>
            \t<li><b>Amtabk:</b> </li>
            \t<li><b>Kurzue:</b> </li>
            \t<li><b>Doknr:</b> Document number as in XML source</li>
            \t<li><b>Order:</b> Order within law book</li>
            \t<li><b>Review Status:</b> Review status for API-submitted laws</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawsListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Shared by all instances and by the choices provider. It is filled once in the static block,
    // and no code in this class changes it afterwards.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec walks every element of the response's results array and puts each
        // named field at a fixed position in that element's row, from id at 0 and book at 1 up to
        // review_status at 13. These positions must match the order of the addBodyColumn calls
        // below. For example, created_date at position 6 lands in the seventh column, Created
        // Date, which is typed as a zoned date-time. Adding a field therefore needs both a spec
        // entry and a column at the same index.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"book\":\"rows[#2][1]\",\"book_code\":\"rows[#2][2]\",\"book_slug\":\"rows[#2][3]\",\"title\":\"rows[#2][4]\",\"slug\":\"rows[#2][5]\",\"created_date\":\"rows[#2][6]\",\"updated_date\":\"rows[#2][7]\",\"section\":\"rows[#2][8]\",\"amtabk\":\"rows[#2][9]\",\"kurzue\":\"rows[#2][10]\",\"doknr\":\"rows[#2][11]\",\"order\":\"rows[#2][12]\",\"review_status\":\"rows[#2][13]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Raw-response mapper that returns the body unparsed; it is added after the table mapper.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds any extension mappers found for the operation id api_laws_list, the same id listed
        // in the factory keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId(
            "api_laws_list"));
        // Ascending priority orders the dialog choices and fixes which mapper resultFormat
        // defaults to.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class LawsListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Only resultFormat is checked here, and a null or empty value throws
    // InvalidSettingsException. Whether the optional query values are sent is left to their
    // toggles.
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Query parameters are added in a fixed order: book_id, book__slug, book__latest,
        // book__revision_date, limit, offset. Each is added only if its toggle is true, so with
        // every toggle off the request is a bare GET on /api/laws/.
        HttpRequestParams.Builder paramBuilder = new HttpRequestParams.Builder();
        paramBuilder.setMethod("GET");
        paramBuilder.setPath("/api/laws/");
        if (bookIdEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "book_id", bookId));
        }
        if (bookSlugEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "book__slug", bookSlug));
        }
        if (bookLatestEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "book__latest", bookLatest));
        }
        if (bookRevisionDateEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "book__revision_date", bookRevisionDate));
        }
        // limit and offset go in as int values, unlike the four book filters, which go in as
        // Strings.
        if (limitEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "limit", limit));
        }
        if (offsetEnabled) {
            paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "offset", offset));
        }
        // The request has no body and expects JSON, and the mapper is selected from MAPPERS by the
        // resultFormat identifier.
        paramBuilder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        paramBuilder.setResponseType("application/json");
        paramBuilder.pickResponseMapper(MAPPERS, resultFormat);
        return paramBuilder.build();
    }
}
