/*
 * Holds the dialog settings of the law-books listing node and turns them into a request
 * description. getRequestParams builds a GET on /api/me/law_books/ and adds limit and offset as
 * query parameters only when their checkboxes are ticked. It then picks the response mapper whose
 * identifier equals resultFormat. The mappers live in one static list, filled and sorted once at
 * class load, which serves both as the dialog's format choices and as the lookup table at request
 * time.
 */
package com.bratavan.nodes.openlegaldata.de.operation.melawbookslist;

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

/**
 * Node parameters for me-law-books-list.
 */
@SuppressWarnings({
    "restriction"
})
final class MeLawBooksListNodeParameters implements HttpRequestNodeParameters {

    // Checkbox that gates the limit query parameter; its ValueReference lets the Limit field below
    // show or hide on its value, and settings saved without this key load as false.
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    // Shown only while Set Limit is ticked, and sent only when limitEnabled is true, so the
    // default 0 never reaches the request on its own.
    @Widget(title = "Limit", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
    @NumberInputWidget()
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    int limit = 0;

    @Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean offsetEnabled = false;

    private static final class OffsetEnabledRef implements BooleanReference {
    }

    // Example: offsetEnabled false with offset 40 sends no offset at all; ticking the box sends
    // offset=40.
    @Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
    @NumberInputWidget()
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    int offset = 0;

    // The default is the identifier of the first mapper after the priority sort; this instance
    // initializer runs after the static block below has filled and sorted MAPPERS, so the list is
    // complete when get(0) is read.
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n"
            + "<ul>\n"
            + "\t<li><b>Id:</b> </li>\n"
            + "\t<li><b>Code:</b> Book code (usually short title)</li>\n"
            + "\t<li><b>Slug:</b> Slugified book code</li>\n"
            + "\t<li><b>Title:</b> Full title of the book</li>\n"
            + "\t<li><b>Revision Date:</b> Date of revision</li>\n"
            + "\t<li><b>Latest:</b> Is true if this is the latest revision of this book</li>\n"
            + "\t<li><b>Order:</b> Indicates importance of this law book (used to order books in front end)</li>\n"
            + "\t<li><b>Review Status:</b> Review status for API-submitted law books</li>\n"
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Feeds the dialog the same MAPPERS list that pickResponseMapper searches, so the offered
    // choices and the request-time lookup draw from one list.
    private static final class ResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec sends each element of the response's results array to its own row,
        // with [#2] taking the element's position as the row index, and each listed field to a
        // fixed column index; indices 0 to 7 line up with the order of the addBodyColumn calls.
        // Example: the title of the second result lands at rows[1][3], the fourth column, Title.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"code\":\"rows[#2][1]\",\"slug\":\"rows[#2][2]\",\"title\":\"rows[#2][3]\",\"revision_date\":\"rows[#2][4]\",\"latest\":\"rows[#2][5]\",\"order\":\"rows[#2][6]\",\"review_status\":\"rows[#2][7]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.TYPE).createSpec()) //
                .addBodyColumn(
                        new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec()) //
                .build()); //

        // Second built-in choice, built with withBody() and no Jolt mapping or column list.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());

        // Appends whatever mappers extensions register for this operation id, possibly none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_me_law_books_list"));

        // List.sort is stable, so mappers with equal priority keep their insertion order (table,
        // body, then extensions); the lowest priority value sorts first and supplies the default
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An unset format is rejected because getRequestParams picks the mapper by this string.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/me/law_books/");
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "offset", offset));
        }
        // A GET carries no body here; the response is requested as JSON, the form the Jolt mapping
        // reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
