/*
 * Holds the options of a node that lists annotation labels: five optional text filters (ordering,
 * owner, slug, private_, trusted) and two paging numbers (limit, offset), each paired with an
 * enabled flag, plus the response type and the result format. Callers read and write the values
 * through same-named getter and setter pairs, and persist them with saveSettingsTo and
 * loadSettingsFrom, which use the same key constants. The result format string picks one of the
 * two entries in MAPPERS: either a mapper that turns the reply into twelve typed columns, or a
 * mapper built with only the body option.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnnotationLabelsListNodeSettings {

    /**
     * Each optional parameter is stored under a value key and a separate ...Enabled key, so a
     * filter keeps its typed value while it is switched off.
     */
    private static final String ORDERING_KEY = "ordering";
    private static final String ORDERING_DEFAULT_VALUE = null;
    private static final String ORDERING_ENABLED_KEY = "orderingEnabled";
    private static final String OWNER_KEY = "owner";
    private static final String OWNER_DEFAULT_VALUE = null;
    private static final String OWNER_ENABLED_KEY = "ownerEnabled";
    private static final String SLUG_KEY = "slug";
    private static final String SLUG_DEFAULT_VALUE = null;
    private static final String SLUG_ENABLED_KEY = "slugEnabled";
    private static final String PRIVATE_KEY = "private_";
    private static final String PRIVATE_DEFAULT_VALUE = null;
    private static final String PRIVATE_ENABLED_KEY = "private_Enabled";
    private static final String TRUSTED_KEY = "trusted";
    private static final String TRUSTED_DEFAULT_VALUE = null;
    private static final String TRUSTED_ENABLED_KEY = "trustedEnabled";
    private static final String LIMIT_KEY = "limit";
    /**
     * Limit and offset start at 0 and have no minimum or maximum set; these constants are
     * package-visible, unlike the private keys.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * The response types that can be chosen; the first, JSON, is also the default.
     */
    static final String[] RESPONSE_TYPE_VALUES = {
            "application/json",
            "application/xml"
    };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    /**
     * The first mapper uses a Jolt shift: for each element of the reply's results array, every
     * named field goes to rows[n][i], where #2 supplies the element's index n from two levels up.
     * For example, results[3].name lands in rows[3][3], which is the fourth column, "Name". The
     * added columns must stay in the same order as these indexes (0 = Id to 11 = Updated At),
     * because the index is the only link between a JSON field and its column type.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[" +
                    "{" +
                    "\"operation\":\"shift\"," +
                    "\"spec\":{" +
                    "\"results\":{" +
                    "\"*\":{" +
                    "\"id\":\"rows[#2][0]\"," +
                    "\"owner\":\"rows[#2][1]\"," +
                    "\"trusted\":\"rows[#2][2]\"," +
                    "\"name\":\"rows[#2][3]\"," +
                    "\"slug\":\"rows[#2][4]\"," +
                    "\"private\":\"rows[#2][5]\"," +
                    "\"many_annotations_per_label\":\"rows[#2][6]\"," +
                    "\"use_marker\":\"rows[#2][7]\"," +
                    "\"annotation_value_type\":\"rows[#2][8]\"," +
                    "\"color\":\"rows[#2][9]\"," +
                    "\"created_at\":\"rows[#2][10]\"," +
                    "\"updated_at\":\"rows[#2][11]\"" +
                    "}" +
                    "}" +
                    "}" +
                    "}" +
                    "]"
            )
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the table mapper's identifier; this line has to come after MAPPERS,
     * since static fields initialize in source order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * Text filters start null and disabled, limit and offset start at 0, and the response type
     * starts as JSON.
     */
    private String ordering = ORDERING_DEFAULT_VALUE; // nullable
    private boolean orderingEnabled = false;
    private String owner = OWNER_DEFAULT_VALUE; // nullable
    private boolean ownerEnabled = false;
    private String slug = SLUG_DEFAULT_VALUE; // nullable
    private boolean slugEnabled = false;
    private String private_ = PRIVATE_DEFAULT_VALUE; // nullable
    private boolean private_Enabled = false;
    private String trusted = TRUSTED_DEFAULT_VALUE; // nullable
    private boolean trustedEnabled = false;
    private int limit = LIMIT_DEFAULT_VALUE;
    private boolean limitEnabled = false;
    private int offset = OFFSET_DEFAULT_VALUE;
    private boolean offsetEnabled = false;
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including null strings and disabled values, so a save followed by a
     * load gives back the same state.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORDERING_KEY, ordering);
        settings.addBoolean(ORDERING_ENABLED_KEY, orderingEnabled);
        settings.addString(OWNER_KEY, owner);
        settings.addBoolean(OWNER_ENABLED_KEY, ownerEnabled);
        settings.addString(SLUG_KEY, slug);
        settings.addBoolean(SLUG_ENABLED_KEY, slugEnabled);
        settings.addString(PRIVATE_KEY, private_);
        settings.addBoolean(PRIVATE_ENABLED_KEY, private_Enabled);
        settings.addString(TRUSTED_KEY, trusted);
        settings.addBoolean(TRUSTED_ENABLED_KEY, trustedEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so a missing key does not throw: flags fall back to false and
     * the others to their defaults. The result format alone falls back to the literal
     * "raw_response" rather than to the MAPPERS[0] identifier that a new instance gets.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        ordering = settings.getString(ORDERING_KEY, ORDERING_DEFAULT_VALUE);
        orderingEnabled = settings.getBoolean(ORDERING_ENABLED_KEY, false);
        owner = settings.getString(OWNER_KEY, OWNER_DEFAULT_VALUE);
        ownerEnabled = settings.getBoolean(OWNER_ENABLED_KEY, false);
        slug = settings.getString(SLUG_KEY, SLUG_DEFAULT_VALUE);
        slugEnabled = settings.getBoolean(SLUG_ENABLED_KEY, false);
        private_ = settings.getString(PRIVATE_KEY, PRIVATE_DEFAULT_VALUE);
        private_Enabled = settings.getBoolean(PRIVATE_ENABLED_KEY, false);
        trusted = settings.getString(TRUSTED_KEY, TRUSTED_DEFAULT_VALUE);
        trustedEnabled = settings.getBoolean(TRUSTED_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty fails, and all other fields may hold any
     * value, null included.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Within this class the setters store values unchecked, so validateSettings is the only check
     * on what they hold.
     */
    String ordering() {
        return ordering;
    }

    void ordering(String ordering) {
        this.ordering = ordering;
    }

    boolean orderingEnabled() {
        return orderingEnabled;
    }

    void orderingEnabled(boolean orderingEnabled) {
        this.orderingEnabled = orderingEnabled;
    }

    String owner() {
        return owner;
    }

    void owner(String owner) {
        this.owner = owner;
    }

    boolean ownerEnabled() {
        return ownerEnabled;
    }

    void ownerEnabled(boolean ownerEnabled) {
        this.ownerEnabled = ownerEnabled;
    }

    String slug() {
        return slug;
    }

    void slug(String slug) {
        this.slug = slug;
    }

    boolean slugEnabled() {
        return slugEnabled;
    }

    void slugEnabled(boolean slugEnabled) {
        this.slugEnabled = slugEnabled;
    }

    String private_() {
        return private_;
    }

    void private_(String private_) {
        this.private_ = private_;
    }

    boolean private_Enabled() {
        return private_Enabled;
    }

    void private_Enabled(boolean private_Enabled) {
        this.private_Enabled = private_Enabled;
    }

    String trusted() {
        return trusted;
    }

    void trusted(String trusted) {
        this.trusted = trusted;
    }

    boolean trustedEnabled() {
        return trustedEnabled;
    }

    void trustedEnabled(boolean trustedEnabled) {
        this.trustedEnabled = trustedEnabled;
    }

    /**
     * Limit and offset are plain ints, so unlike the text filters they can never be null.
     */
    int limit() {
        return limit;
    }

    void limit(int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    int offset() {
        return offset;
    }

    void offset(int offset) {
        this.offset = offset;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
    }

    String responseType() {
        return responseType;
    }

    void responseType(String responseType) {
        this.responseType = responseType;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Returns the first mapper whose identifier equals the stored result format. When nothing
     * matches, including when the format is null (equals(null) is false), orElseThrow throws
     * NoSuchElementException. Example: a new instance holds MAPPERS[0].identifier(), so the table
     * mapper is returned.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
