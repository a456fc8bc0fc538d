/*
 * Holds the settings of a node that sends a GET request to /api/cases/ and turns the JSON reply
 * into a table. Each optional filter is a pair of fields: a boolean toggle, and a value that the
 * dialog shows only while the toggle is on. getRequestParams turns each enabled pair into one
 * query parameter. A static list of response mappers is built once and sorted by priority. It
 * supplies the choices for the result-format setting and is also searched when the request is
 * built.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseslist;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * All settings are plain package-private fields read directly by getRequestParams, so a field's
 * name and type are also its saved-settings key and its value type.
 */
final class CasesListNodeParameters implements HttpRequestNodeParameters {
@SuppressWarnings("unused")

    @Widget(title = "Set Ordering", description = "Enable to set the optional field <b>Ordering</b>")
    @ValueReference(OrderingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderingEnabled = false;
    private static final class OrderingEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Ordering", description = "Feld, das zum Sortieren der Ergebnisse verwendet werden soll.\n")
    @Effect(predicate = OrderingEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String ordering = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court", description = "Enable to set the optional field <b>Court</b>")
    @ValueReference(CourtEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtEnabled = false;
    private static final class CourtEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court", description = "\n")
    @Effect(predicate = CourtEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String court = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court State", description = "Enable to set the optional field <b>Court State</b>")
    @ValueReference(CourtStateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtStateEnabled = false;
    /**
     * The dialog title "Court State" differs from the wire name. getRequestParams sends this value
     * as court__state, so the field name and query key are independent.
     */
    private static final class CourtStateEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court State", description = "Bundesland\n")
    @Effect(predicate = CourtStateEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String courtState = null;@SuppressWarnings("unused")

    @Widget(title = "Set Has Reference to Law", description = "Enable to set the optional field <b>Has Reference to Law</b>")
    @ValueReference(HasReferenceToLawEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean hasReferenceToLawEnabled = false;
    private static final class HasReferenceToLawEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Has Reference to Law", description = "Zitiert\n")
    @Effect(predicate = HasReferenceToLawEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String hasReferenceToLaw = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court Slug", description = "Enable to set the optional field <b>Court Slug</b>")
    @ValueReference(CourtSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtSlugEnabled = false;
    private static final class CourtSlugEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court Slug", description = "\n")
    @Effect(predicate = CourtSlugEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String courtSlug = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court State Slug", description = "Enable to set the optional field <b>Court State Slug</b>")
    @ValueReference(CourtStateSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtStateSlugEnabled = false;
    /**
     * Court State Slug is sent as court__state__slug, one more nesting level than Court Slug's
     * court__slug.
     */
    private static final class CourtStateSlugEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court State Slug", description = "\n")
    @Effect(predicate = CourtStateSlugEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String courtStateSlug = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court Jurisdiction", description = "Enable to set the optional field <b>Court Jurisdiction</b>")
    @ValueReference(CourtJurisdictionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtJurisdictionEnabled = false;
    private static final class CourtJurisdictionEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court Jurisdiction", description = "Gerichtsbarkeit\n")
    @Effect(predicate = CourtJurisdictionEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String courtJurisdiction = null;@SuppressWarnings("unused")

    @Widget(title = "Set Court Level of Appeal", description = "Enable to set the optional field <b>Court Level of Appeal</b>")
    @ValueReference(CourtLevelOfAppealEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtLevelOfAppealEnabled = false;
    private static final class CourtLevelOfAppealEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Court Level of Appeal", description = "Sachliche Zuständigkeit\n")
    @Effect(predicate = CourtLevelOfAppealEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String courtLevelOfAppeal = null;@SuppressWarnings("unused")

    @Widget(title = "Set Date", description = "Enable to set the optional field <b>Date</b>")
    @ValueReference(DateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dateEnabled = false;
    /**
     * The date value is a plain String sent exactly as typed. Nothing in this class parses or
     * checks its format.
     */
    private static final class DateEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Date", description = "Erschienen am\n")
    @Effect(predicate = DateEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String date = null;@SuppressWarnings("unused")

    @Widget(title = "Set Slug", description = "Enable to set the optional field <b>Slug</b>")
    @ValueReference(SlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean slugEnabled = false;
    private static final class SlugEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Slug", description = "\n")
    @Effect(predicate = SlugEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String slug = null;@SuppressWarnings("unused")

    @Widget(title = "Set File Number", description = "Enable to set the optional field <b>File Number</b>")
    @ValueReference(FileNumberEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fileNumberEnabled = false;
    private static final class FileNumberEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "File Number", description = "\n")
    @Effect(predicate = FileNumberEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String fileNumber = null;@SuppressWarnings("unused")

    @Widget(title = "Set Ecli", description = "Enable to set the optional field <b>Ecli</b>")
    @ValueReference(EcliEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean ecliEnabled = false;
    private static final class EcliEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Ecli", description = "\n")
    @Effect(predicate = EcliEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String ecli = null;@SuppressWarnings("unused")

    @Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
    @ValueReference(ReviewStatusEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reviewStatusEnabled = false;
    private static final class ReviewStatusEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Review Status", description = "\n")
    @Effect(predicate = ReviewStatusEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String reviewStatus = null;@SuppressWarnings("unused")

    @Widget(title = "Set Created by Token", description = "Enable to set the optional field <b>Created by Token</b>")
    @ValueReference(CreatedByTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean createdByTokenEnabled = false;
    /**
     * Created by Token is an ordinary query value here, stored in the settings like every other
     * filter and sent only when its flag is set.
     */
    private static final class CreatedByTokenEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Created by Token", description = "\n")
    @Effect(predicate = CreatedByTokenEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String createdByToken = null;@SuppressWarnings("unused")

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;
    /**
     * Page and Page Size are ints defaulting to 0. Turning on the toggle without editing the
     * number sends 0, e.g. page=0.
     */
    private static final class PageEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Page", description = "Eine Seitenzahl in der paginierten Ergebnismenge.\n")
    @Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int page = 0;@SuppressWarnings("unused")

    @Widget(title = "Set Page Size", description = "Enable to set the optional field <b>Page Size</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    /**
     * Page Size uses the same NumberInputWidget as Page and is added as query key page_size.
     */
    private static final class PageSizeEnabledRef implements BooleanReference {}@SuppressWarnings("unused")

    @Widget(title = "Page Size", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int pageSize = 0;@SuppressWarnings("unused")

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Id:</b> </li>
            \t<li><b>Slug:</b> </li>
            \t<li><b>Court:</b> </li>
            \t<li><b>File Number:</b> File number as defined by court</li>
            \t<li><b>Date:</b> Publication date as in source</li>
            \t<li><b>Created Date:</b> Entry is created at this date time</li>
            \t<li><b>Updated Date:</b> Date time of last change</li>
            \t<li><b>Type:</b> Type of decision (Urteil, Beschluss, ...)</li>
            \t<li><b>Ecli:</b> European Case Law Identifier</li>
            \t<li><b>Source Url:</b> Identifier of source object (URL for web pages, file names or IDs for corpora)</li>
            \t<li><b>Review Status:</b> Review status for case visibility</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(CasesListNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the Result Format dropdown from the same MAPPERS list that getRequestParams searches.
     * The offered choices and the accepted identifiers therefore cannot drift apart.
     */
    private static final class CasesListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        /**
         * Returns the shared static list itself, so its order after the priority sort is the order
         * shown in the dialog.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Static and shared by all instances, it is filled once when the class loads. The instance
     * default resultFormat = MAPPERS.get(0).identifier() runs only at construction, after this
     * list is built and sorted, so it never sees an empty list.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        // A mutable ArrayList is required because extension mappers are appended and the list is
        // then sorted in place. In the Jolt shift below, #2 is the array index matched two levels
        // up. For example, results[3].ecli goes to rows[3][8]. The second index must match the
        // order of the addBodyColumn calls: 0 is Id (Long), 4 is Date (LocalDate), 10 is Review
        // Status. Reordering one side without the other puts values under the wrong header and
        // cell type.
        MAPPERS = new ArrayList<>();
        // Each entry of "results" becomes one row; the row index picks the column below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"court\":\"rows[#2][2]\",\"file_number\":\"rows[#2][3]\",\"date\":\"rows[#2][4]\",\"created_date\":\"rows[#2][5]\",\"updated_date\":\"rows[#2][6]\",\"type\":\"rows[#2][7]\",\"ecli\":\"rows[#2][8]\",\"source_url\":\"rows[#2][9]\",\"review_status\":\"rows[#2][10]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Url", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Second built-in mapper, the raw response. The Result Format text lists body and status
        // columns for it, and withBody asks for the body.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Extra mappers registered for the operation id "api_cases_list" join the two built-in
        // ones here. They are added before the sort, so their priority alone decides where they
        // land, including possibly first.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_list"));
        // Sorts ascending by priority, so the lowest priority becomes index 0 and thus the default
        // Result Format. List.sort is stable, so mappers with equal priority keep their insertion
        // order. For example, if both built-ins tie, the table mapper stays ahead of the raw one.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only the result format is checked. No optional filter is validated, whatever its toggle
     * state.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string is rejected like null, since neither can name a mapper in MAPPERS.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a new request description from the current field values on every call. Nothing is
     * cached between calls, so later setting changes take effect on the next call.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder per call keeps parameters from one request out of the next.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // The method is fixed at GET for this operation. Filters can therefore only travel as
        // query parameters, never in a body.
        builder.setMethod("GET");
        builder.setPath("/api/cases/");
        // Only the toggle decides inclusion. A value typed while its flag is off stays saved but
        // is not sent, and an enabled flag sends its value even while it is still null.
        if (orderingEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "ordering", ordering));
        }
        // Parameters are added in this fixed order, one call per enabled toggle. With Court and
        // Date enabled, exactly two query parameters are added, court before date.
        if (courtEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court", court));
        }
        // The nested court filters use double underscores in their keys (court__state, court__slug
        // and so on), unlike the single-underscore keys such as file_number.
        if (courtStateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court__state", courtState));
        }
        // Has Reference to Law is stored as a String and sent under the key has_reference_to_law.
        if (hasReferenceToLawEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "has_reference_to_law", hasReferenceToLaw));
        }
        if (courtSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court__slug", courtSlug));
        }
        if (courtStateSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court__state__slug", courtStateSlug));
        }
        if (courtJurisdictionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court__jurisdiction", courtJurisdiction));
        }
        if (courtLevelOfAppealEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court__level_of_appeal", courtLevelOfAppeal));
        }
        // The date string goes out unchanged under the key date, with no conversion to or from
        // LocalDate, even though the table's Date column uses the LocalDate type.
        if (dateEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "date", date));
        }
        if (slugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "slug", slug));
        }
        if (fileNumberEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "file_number", fileNumber));
        }
        if (ecliEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "ecli", ecli));
        }
        if (reviewStatusEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "review_status", reviewStatus));
        }
        if (createdByTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "created_by_token", createdByToken));
        }
        // Page and Page Size pass their int values to Param directly, unlike the String filters
        // above.
        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        // Page Size is the last parameter added, after Page, when both toggles are on.
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page_size", pageSize));
        }
        // A GET carries no body, so the body type is NONE and no body fields exist in this class.
        builder.setBodyType(BodyType.NONE);
        // Declares a JSON reply, which the Jolt-based table mapper and any extension mappers then
        // work on.
        builder.setResponseType("application/json");
        // resultFormat holds a mapper identifier, as its default MAPPERS.get(0).identifier()
        // shows. The mapper is chosen from the same sorted list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // Produces the finished request description from the method, path, query parameters, body
        // type, response type and chosen mapper set above.
        return builder.build();
    }
}
