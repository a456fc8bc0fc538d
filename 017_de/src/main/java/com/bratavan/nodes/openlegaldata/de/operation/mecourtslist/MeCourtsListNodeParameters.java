/*
 * Builds the request for listing the courts that belong to the API token. The fields hold optional
 * limit and offset toggles plus a result format; validate rejects an empty format, and
 * getRequestParams turns the enabled fields into query parameters and picks a response mapper. The
 * static MAPPERS list is filled and sorted once at class load. The default format, the dropdown
 * choices and the request all read that same list, so they see the same identifiers in the same
 * order.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mecourtslist;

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

/**
 * The fields are the persisted dialog settings; getRequestParams reads them each time a request is
 * built.
 */
final class MeCourtsListNodeParameters implements HttpRequestNodeParameters {

    // Enable/disable Limit
    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * This flag is the predicate for the Limit field's SHOW effect, so Limit is visible only while
     * it is true. It is off by default, so a fresh node sends no limit.
     */
    @ValueReference(LimitEnabledRef.class)
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @Migrate(loadDefaultIfAbsent=true)
    boolean limitEnabled = false;

    /**
     * Only sent when limitEnabled is true. Turning the toggle on while leaving the default 0 still
     * adds limit=0, since getRequestParams does not check the value.
     */
    @Widget(title = "Limit", description = "Anzahl der pro Seite zur\u00fcckzugebenden Ergebnisse.\n")
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent=true)
    @NumberInputWidget
    int limit = 0;

    // Enable/disable Offset
    private static final class OffsetEnabledRef implements BooleanReference {
    }

    /**
     * Same toggle pattern as for Limit; the Offset field's SHOW effect refers to this flag.
     */
    @Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
    @ValueReference(OffsetEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean offsetEnabled = false;

    /**
     * Added as the offset query parameter only while offsetEnabled is true; for example, enabled
     * with 40 it adds offset=40.
     */
    @Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zur\u00fcckgegeben werden sollen.\n")
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent=true)
    @NumberInputWidget
    int offset = 0;

    /**
     * Stores a mapper identifier, not a display label. The default is the identifier of the first
     * entry of the sorted MAPPERS list; this works even though the list is declared below, because
     * static initialization finishes before any instance exists.
     */
    @Widget(title = "Result Format", description = ""
            + "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n" + "<ul>\n" + "\t<li><b>Id:</b> </li>\n"
            + "\t<li><b>Name:</b> Full name of the court with location</li>\n"
            + "\t<li><b>Court Type:</b> Court type AG,VG,...</li>\n"
            + "\t<li><b>City:</b> Court belongs to this city, if null court is state-level</li>\n"
            + "\t<li><b>State:</b> Court belongs to this state (derive country of this field)</li>\n"
            + "\t<li><b>Code:</b> Unique court identifier based on ECLI (e.g. BVerfG)</li>\n"
            + "\t<li><b>Slug:</b> Type &amp; city name as lowercase</li>\n"
            + "\t<li><b>Description:</b> </li>\n"
            + "\t<li><b>Image:</b> </li>\n"
            + "\t<li><b>Homepage:</b> Official court homepage</li>\n"
            + "\t<li><b>Street Address:</b> Street address with house number</li>\n"
            + "\t<li><b>Postal Code:</b> Postal code (ZIP code)</li>\n"
            + "\t<li><b>Address Locality:</b> Locality (city name)</li>\n"
            + "\t<li><b>Telephone:</b> Telephone number</li>\n"
            + "\t<li><b>Fax Number:</b> Fax number</li>\n"
            + "\t<li><b>Aliases:</b> List of aliases (one per line)</li>\n"
            + "\t<li><b>Jurisdiction:</b> Jurisdiction of court (ordinary, civil, ...)</li>\n"
            + "\t<li><b>Level of Appeal:</b> Subject-matter jurisdiction (local, federal, high court, ...)</li>\n"
            + "\t<li><b>Created Date:</b> </li>\n"
            + "\t<li><b>Updated Date:</b> Holds date time of last db update</li>\n"
            + "\t<li><b>Review Status:</b> Review status for API-submitted courts</li>\n"
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @ChoicesProvider(MeCourtsListNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Its order matters: index 0 supplies the default result format, and the same list both fills
     * the dropdown and resolves the chosen format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift spec moves each element of the response's "results" array into its own
        // row, and each named field into a fixed column index from 0 to 20. Those indices must
        // match the order of the 21 addBodyColumn calls below, so adding or reordering a column
        // means renumbering the spec as well.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"court_type\":\"rows[#2][2]\",\"city\":\"rows[#2][3]\",\"state\":\"rows[#2][4]\",\"code\":\"rows[#2][5]\",\"slug\":\"rows[#2][6]\",\"description\":\"rows[#2][7]\",\"image\":\"rows[#2][8]\",\"homepage\":\"rows[#2][9]\",\"street_address\":\"rows[#2][10]\",\"postal_code\":\"rows[#2][11]\",\"address_locality\":\"rows[#2][12]\",\"telephone\":\"rows[#2][13]\",\"fax_number\":\"rows[#2][14]\",\"aliases\":\"rows[#2][15]\",\"jurisdiction\":\"rows[#2][16]\",\"level_of_appeal\":\"rows[#2][17]\",\"created_date\":\"rows[#2][18]\",\"updated_date\":\"rows[#2][19]\",\"review_status\":\"rows[#2][20]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(
                        new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Aliases", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(
                        new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build());

        // The second built-in option keeps the response body instead of parsing it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());

        // Appends any extra mappers found for this operation id, the same id the factory lists as
        // a keyword. If none match, the list keeps only the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_me_courts_list"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order; if both built-ins tie, the structured table stays first and
        // remains the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from the same list that getRequestParams searches, so every
     * offered choice can be resolved.
     */
    private static final class MeCourtsListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself rather than a copy.
            return MAPPERS;
        }
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // A null or empty identifier cannot match any mapper, so the settings are rejected here
        // with a message naming the field.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // Only the method and a fixed path are set first; the path has no placeholders to fill.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/me/courts/");

        // Each optional parameter is added only when its toggle is on, limit before offset. With
        // both off, the request has no query parameters; with both on, say limit 10 and offset 30,
        // it carries limit=10 and offset=30.
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY ,"limit", limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY ,"offset", offset));
        }

        // The GET request sends no body, so no body parameters are collected.
        builder.setBodyType(BodyType.NONE);

        // JSON is declared as the expected response type, which is the input the structured
        // format's Jolt spec reshapes.
        builder.setResponseType("application/json");

        // Resolves the stored resultFormat against the same sorted MAPPERS list the dropdown
        // offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
