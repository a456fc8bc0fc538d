/*
 * Defines the settings of a node that lists courts by sending a GET request to /api/courts/ and
 * turns those settings into request parameters. Each optional query filter is a pair: a boolean
 * toggle, and a value field the dialog shows only while the toggle is on. getRequestParams adds a
 * query parameter only for toggles that are enabled. It also picks, by the stored result format
 * identifier, one mapper from the shared static MAPPERS list to turn the JSON response into a
 * table. The static initializer fills and sorts MAPPERS once, before any instance exists, so the
 * dialog choices, the default format and the mapper lookup all see the same ordered list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtslist;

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
 * Node parameters for List courts.
 */
final class CourtsListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Every optional filter below follows this pattern: the toggle carries a ValueReference so
     * that the value field's Effect can read it, and loadDefaultIfAbsent lets settings saved
     * without this key load with the default false instead of failing.
     */
    @Widget(title = "Set Name", description = "Enable to set the optional field <b>Name</b>")
    @ValueReference(NameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nameEnabled = false;

    /**
     * Marker type that exists only to link the nameEnabled toggle to the SHOW effect on the name
     * field; it carries no state.
     */
    private static final class NameEnabledRef implements BooleanReference {
    }

    /**
     * Shown in the dialog only while nameEnabled is true; getRequestParams reads it only in that
     * case, so a value typed here and then hidden by turning the toggle off is kept in settings
     * but not sent.
     */
    @Widget(title = "Name", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NameEnabledRef.class, type = Effect.EffectType.SHOW)
    String name = null;

    @Widget(title = "Set Aliases", description = "Enable to set the optional field <b>Aliases</b>")
    @ValueReference(AliasesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean aliasesEnabled = false;

    private static final class AliasesEnabledRef implements BooleanReference {
    }

    @Widget(title = "Aliases", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AliasesEnabledRef.class, type = Effect.EffectType.SHOW)
    String aliases = null;

    @Widget(title = "Set Court Type", description = "Enable to set the optional field <b>Court Type</b>")
    @ValueReference(CourtTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean courtTypeEnabled = false;

    private static final class CourtTypeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Court Type", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CourtTypeEnabledRef.class, type = Effect.EffectType.SHOW)
    String courtType = null;

    @Widget(title = "Set Slug", description = "Enable to set the optional field <b>Slug</b>")
    @ValueReference(SlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean slugEnabled = false;

    private static final class SlugEnabledRef implements BooleanReference {
    }

    @Widget(title = "Slug", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String slug = null;

    @Widget(title = "Set Code", description = "Enable to set the optional field <b>Code</b>")
    @ValueReference(CodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean codeEnabled = false;

    private static final class CodeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Code", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String code = null;

    /**
     * The state and city identifiers are held as strings here even though the result table types
     * the City and State columns as longs; they are passed to the request as typed.
     */
    @Widget(title = "Set State Id", description = "Enable to set the optional field <b>State Id</b>")
    @ValueReference(StateIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean stateIdEnabled = false;

    private static final class StateIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "State Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StateIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String stateId = null;

    @Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
    @ValueReference(StateSlugEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean stateSlugEnabled = false;

    private static final class StateSlugEnabledRef implements BooleanReference {
    }

    @Widget(title = "State Slug", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
    String stateSlug = null;

    @Widget(title = "Set City Id", description = "Enable to set the optional field <b>City Id</b>")
    @ValueReference(CityIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cityIdEnabled = false;

    private static final class CityIdEnabledRef implements BooleanReference {
    }

    @Widget(title = "City Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CityIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String cityId = null;

    @Widget(title = "Set Jurisdiction", description = "Enable to set the optional field <b>Jurisdiction</b>")
    @ValueReference(JurisdictionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jurisdictionEnabled = false;

    private static final class JurisdictionEnabledRef implements BooleanReference {
    }

    @Widget(title = "Jurisdiction", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JurisdictionEnabledRef.class, type = Effect.EffectType.SHOW)
    String jurisdiction = null;

    @Widget(title = "Set Level of Appeal",
        description = "Enable to set the optional field <b>Level of Appeal</b>")
    @ValueReference(LevelOfAppealEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean levelOfAppealEnabled = false;

    private static final class LevelOfAppealEnabledRef implements BooleanReference {
    }

    @Widget(title = "Level of Appeal", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LevelOfAppealEnabledRef.class, type = Effect.EffectType.SHOW)
    String levelOfAppeal = null;

    @Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
    @ValueReference(ReviewStatusEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reviewStatusEnabled = false;

    private static final class ReviewStatusEnabledRef implements BooleanReference {
    }

    @Widget(title = "Review Status", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
    String reviewStatus = null;

    @Widget(title = "Set Created by Token",
        description = "Enable to set the optional field <b>Created by Token</b>")
    @ValueReference(CreatedByTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean createdByTokenEnabled = false;

    private static final class CreatedByTokenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Created by Token", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CreatedByTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    String createdByToken = null;

    @Widget(title = "Set Search", description = "Enable to set the optional field <b>Search</b>")
    @ValueReference(SearchEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean searchEnabled = false;

    private static final class SearchEnabledRef implements BooleanReference {
    }

    /**
     * Free-text search term, sent under the query key search when searchEnabled is true.
     */
    @Widget(title = "Search", description = "Ein Suchbegriff.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SearchEnabledRef.class, type = Effect.EffectType.SHOW)
    String search = null;

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Page size sent as an int under the key limit. The toggle, not the value, decides whether it
     * is sent, so with limitEnabled on and the value left at 0, limit=0 is sent.
     */
    @Widget(title = "Limit", description = "Anzahl der pro Seite zur\u00fcckzugebenden Ergebnisse.\n")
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
     * Start index sent as an int under the key offset; like limit, it is sent whenever
     * offsetEnabled is true, including the default 0.
     */
    @Widget(title = "Offset",
        description = "Der initiale Index, von dem die Ergebnisse zur\u00fcckgegeben werden sollen.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int offset = 0;

    /**
     * The default is the identifier of the first mapper after sorting, so it is whichever mapper
     * has the lowest priority value. This instance initializer can read MAPPERS, although MAPPERS
     * is declared further down, because static initialization finishes before any constructor
     * runs. The Migration annotation handles saved settings for this key through the shared
     * response mapper migration.
     */
    @Widget(title = "Result Format", description =
"<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + 
"<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" + 
"and columns.</p>\n" + 
"<ul>\n" + 
"\t<li><b>Id:</b> </li>\n" + 
"\t<li><b>Name:</b> Full name of the court with location</li>\n" + 
"\t<li><b>Court Type:</b> Court type AG,VG,...</li>\n" + 
"\t<li><b>City:</b> Court belongs to this city, if null court is state-level</li>\n" + 
"\t<li><b>State:</b> Court belongs to this state (derive country of this field)</li>\n" + 
"\t<li><b>Code:</b> Unique court identifier based on ECLI (e.g. BVerfG)</li>\n" + 
"\t<li><b>Slug:</b> Type &amp; city name as lowercase</li>\n" + 
"\t<li><b>Description:</b> </li>\n" + 
"\t<li><b>Image:</b> </li>\n" + 
"\t<li><b>Homepage:</b> Official court homepage</li>\n" + 
"\t<li><b>Street Address:</b> Street address with house number</li>\n" + 
"\t<li><b>Postal Code:</b> Postal code (ZIP code)</li>\n" + 
"\t<li><b>Address Locality:</b> Locality (city name)</li>\n" + 
"\t<li><b>Telephone:</b> Telephone number</li>\n" + 
"\t<li><b>Fax Number:</b> Fax number</li>\n" + 
"\t<li><b>Aliases:</b> List of aliases (one per line)</li>\n" + 
"\t<li><b>Jurisdiction:</b> Jurisdiction of court (ordinary, civil, ...)</li>\n" + 
"\t<li><b>Level of Appeal:</b> Subject-matter jurisdiction (local, federal, high court, ...)</li>\n" + 
"\t<li><b>Created Date:</b> </li>\n" + 
"\t<li><b>Updated Date:</b> Holds date time of last db update</li>\n" + 
"\t<li><b>Review Status:</b> Review status for API-submitted courts</li>\n" + 
"</ul>\n" + 
"<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + 
"<ul>\n" + 
"\t<li><b>body:</b> Response body</li>\n" + 
"\t<li><b>status:</b> HTTP status code</li>\n" + 
"</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CourtsListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the dialog the same MAPPERS list that getRequestParams searches, so every offered
     * choice can be resolved by pickResponseMapper.
     */
    private static final class CourtsListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances of this class and filled only in the static block below; its order
     * after sorting decides the default result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();

    static {
        // The Jolt shift spec walks each element of the results array. In it, #2 stands for the
        // array index matched two levels up, at the star, so result i becomes rows[i], with each
        // field sent to a fixed column index. For example, results[1].court_type lands in
        // rows[1][2] and so in the third column, Court Type. The addBodyColumn calls must stay in
        // the same order as indices 0 to 20. Inserting a column shifts every later field into the
        // wrong column or type.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
"[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"court_type\":\"rows[#2][2]\",\"city\":\"rows[#2][3]\",\"state\":\"rows[#2][4]\",\"code\":\"rows[#2][5]\",\"slug\":\"rows[#2][6]\",\"description\":\"rows[#2][7]\",\"image\":\"rows[#2][8]\",\"homepage\":\"rows[#2][9]\",\"street_address\":\"rows[#2][10]\",\"postal_code\":\"rows[#2][11]\",\"address_locality\":\"rows[#2][12]\",\"telephone\":\"rows[#2][13]\",\"fax_number\":\"rows[#2][14]\",\"aliases\":\"rows[#2][15]\",\"jurisdiction\":\"rows[#2][16]\",\"level_of_appeal\":\"rows[#2][17]\",\"created_date\":\"rows[#2][18]\",\"updated_date\":\"rows[#2][19]\",\"review_status\":\"rows[#2][20]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Aliases", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
        .build());
        // Second built-in mapper, which keeps the response body without restructuring it; this is
        // the raw alternative to the structured table above.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Appends any mappers from extensions that are registered for the operation id
        // api_courts_list; there may be none, in which case only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_list"));
        // Orders all mappers by priority. ArrayList sorting is stable, so mappers with equal
        // priority keep their insertion order. The first entry afterwards becomes the default
        // resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required. The optional filters are not checked, so an enabled
        // toggle with an empty or null value passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds a fresh request description on every call, so repeated calls after a settings
        // change reflect the current field values.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path has no placeholders; every filter is sent as a query parameter, never as a path
        // segment.
        builder.setPath("/api/courts/");

        // Each enabled toggle adds exactly one query parameter, in this fixed order, and a
        // disabled toggle adds nothing. For example, with only search set to "AG" and limit set to
        // 10 enabled, the request carries search=AG followed by limit=10.
        if (nameEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "name", name));
        }
        if (aliasesEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "aliases", aliases));
        }
        if (courtTypeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "court_type", courtType));
        }
        if (slugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "slug", slug));
        }
        if (codeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "code", code));
        }
        if (stateIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "state_id", stateId));
        }
        if (stateSlugEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "state_slug", stateSlug));
        }
        if (cityIdEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "city_id", cityId));
        }
        if (jurisdictionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "jurisdiction", jurisdiction));
        }
        if (levelOfAppealEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "level_of_appeal", levelOfAppeal));
        }
        if (reviewStatusEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "review_status", reviewStatus));
        }
        // The API key is created_by_token, with underscores; the query key strings here must match
        // the API's names exactly, independent of the Java field names.
        if (createdByTokenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "created_by_token", createdByToken));
        }
        if (searchEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "search", search));
        }
        // Unlike the string filters, limit and offset are passed as int values to Param.
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (offsetEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "offset", offset));
        }

        // A GET request sends no body, so the body type is set explicitly to none.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Resolves the stored resultFormat identifier against the same sorted MAPPERS list used
        // for the dialog choices and the default, so the chosen mapper decides how the JSON
        // response becomes rows.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
