/*
 * Holds the dialog settings for the document search and turns them into request parameters. Each
 * optional query parameter is paired with a boolean toggle, and that toggle's BooleanReference
 * controls whether the value field is shown. getRequestParams() sends a value only when its toggle
 * is on, while the query q is always sent. A static list of response mappers is filled and sorted
 * once and backs both the Result Format choices and the mapper picked for the request. validate()
 * rejects a missing query or result format before any request is built.
 */
package com.bratavan.nodes.library.wosstarter.operation.searchdocuments;

import com.bratavan.nodes.library.wosstarter.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosstarter.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosstarter.NodeParametersUtils;
import com.bratavan.nodes.library.wosstarter.ResponseMapper;
import com.bratavan.nodes.library.wosstarter.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class SearchDocumentsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers DB_VALUES as the choices for db without consulting the context, so every dialog gets
     * the same list.
     */
    private static final class DbChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(DB_VALUES);
        }
    }

    private static final class DbEnabledRef implements BooleanReference {
    }

    /**
     * When false, the db value stays in the settings but is neither shown nor sent. Because of
     * loadDefaultIfAbsent, settings lacking this key load as false.
     */
    @Widget(title = "Set Db", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DbEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dbEnabled = false;

    /**
     * Restricted to DB_VALUES by the choices provider; the default "WOS" is in that list, so
     * switching the toggle on without editing sends db=WOS.
     */
    @Widget(title = "Db", description = """
            	<p>Web of Science Database abbreviation</p>
            <ul>
            <li>WOS - Web of Science Core collection</li>
            <li>BIOABS - Biological Abstracts</li>
            <li>BCI - BIOSIS Citation Index</li>
            <li>BIOSIS - BIOSIS Previews</li>
            <li>CCC - Current Contents Connect</li>
            <li>DIIDW - Derwent Innovations Index</li>
            <li>DRCI - Data Citation Index</li>
            <li>MEDLINE - MEDLINE The U.S. National Library of Medicine® (NLM®) premier life sciences database.</li>
            <li>ZOOREC - Zoological Records</li>
            <li>PPRN - Preprint Citation Index</li>
            <li>RC -  Research Commons</li>
            <li>WOK - All databases</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DbEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(DbChoicesProvider.class)
    String db = "WOS";

    /**
     * This order is the order handed to the dropdown. The array is read only inside
     * DbChoicesProvider, so declaring it after db does not affect initialization.
     */
    private static final String[] DB_VALUES = {"BCI", "BIOABS", "BIOSIS", "CCC",
        "DIIDW", "DRCI", "MEDLINE", "PPRN", "RC", "WOK", "WOS", "ZOOREC"};

    /**
     * The only parameter without a toggle. It starts as null, so a new node fails validate() until
     * a query is typed; the dialog's non-empty check mirrors that rule.
     */
    @Widget(title = "Query", description = """
            Web of Science advanced <a href="https://webofscience.help.clarivate.com/en-us/Content/advanced-search.html">advanced search query builder</a>. The supported field tags are listed in description.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String q = null;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Limit", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Works together with LimitMaxValidation to bound the dialog input to 1 through 50 inclusive,
     * so 50 is accepted and 51 is rejected; validate() applies no range check of its own.
     */
    private static final class LimitMinValidation
        extends NumberInputWidgetValidation.MinValidation {
            @Override
            public double getMin() {
                return 1;
            }
    }

    private static final class LimitMaxValidation
        extends NumberInputWidgetValidation.MaxValidation {
            @Override
            public double getMax() {
                return 50;
            }
    }

    /**
     * Sent as an integer query parameter only when limitEnabled is true; the default of 10 applies
     * if the toggle is switched on without editing.
     */
    @Widget(title = "Limit", description = """
            set the limit of records on the page (1-50)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = LimitMinValidation.class, maxValidation = LimitMaxValidation.class)
    int limit = 10;

    private static final class PageEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    /**
     * Unlike limit, this widget sets no bounds, so zero or negative values can be entered and are
     * sent unchanged when pageEnabled is true.
     */
    @Widget(title = "Page", description = """
            set the result page
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget()
    int page = 1;

    private static final class SortFieldEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort Field", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(SortFieldEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortFieldEnabled = false;

    /**
     * Free text passed through as typed; a value such as PY+D or LD+A,TC+D is neither parsed nor
     * checked here.
     */
    @Widget(title = "Sort Field", description = """
            	<p>Order by field(s). Field name and order by clause separated by '+', use A for ASC and D for DESC, ex: PY+D. Multiple values are separated by comma. Supported fields:</p>
            <ul>
            <li><b>LD</b> - Load Date</li>
            <li><b>PY</b> - Publication Year</li>
            <li><b>RS</b> - Relevance</li>
            <li><b>TC</b> - Times Cited</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortFieldEnabledRef.class, type = EffectType.SHOW)
    String sortField = null;

    private static final class ModifiedTimeSpanEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Modified Time Span", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(ModifiedTimeSpanEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modifiedTimeSpanEnabled = false;

    /**
     * The date text is not checked against the described format. Nothing in this class stops this
     * span, publishTimeSpan and db=WOK from being enabled together; each is sent whenever its own
     * toggle is on.
     */
    @Widget(title = "Modified Time Span", description = """
            Defines a date range in which the results were most recently modified. Beginning and end dates must be specified in the yyyy-mm-dd format separated by '+' or ' ', e.g. 2023-01-01+2023-12-31. This parameter is not compatible with the all databases search, i.e. db=WOK is not compatible with this parameter.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModifiedTimeSpanEnabledRef.class, type = EffectType.SHOW)
    String modifiedTimeSpan = null;

    private static final class PublishTimeSpanEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Publish Time Span", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(PublishTimeSpanEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean publishTimeSpanEnabled = false;

    @Widget(title = "Publish Time Span", description = """
            Defines a date range in which the results were published. Beginning and end dates must be specified in the yyyy-mm-dd format separated by '+' or ' ', e.g. 2023-01-01+2023-12-31. This parameter cannot be combined with modifiedTimeSpan
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PublishTimeSpanEnabledRef.class, type = EffectType.SHOW)
    String publishTimeSpan = null;

    private static final class TcModifiedTimeSpanEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Tc Modified Time Span", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(TcModifiedTimeSpanEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean tcModifiedTimeSpanEnabled = false;

    @Widget(title = "Tc Modified Time Span", description = """
            Defines a date range in which times cited counts were modified. Beginning and end dates must be specified in the yyyy-mm-dd format separated by '+' or ' ', e.g. 2023-01-01+2023-12-31. This parameter is not compatible with the all databases search, i.e. db=WOK is not compatible with this parameter.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TcModifiedTimeSpanEnabledRef.class, type = EffectType.SHOW)
    String tcModifiedTimeSpan = null;

    private static final class DetailEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Detail", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(DetailEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean detailEnabled = false;

    @Widget(title = "Detail", description = """
            it will returns the full data by default, if detail=short it returns the limited data
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DetailEnabledRef.class, type = EffectType.SHOW)
    String detail = null;

    private static final class EditionEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Edition", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @ValueReference(EditionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean editionEnabled = false;

    /**
     * Several editions go into one comma-separated string that is sent as a single edition
     * parameter.
     */
    @Widget(title = "Edition", description = """
            Edition(s) to be searched. If null, user permissions will be substituted. Must include the name of the collection and edition name separated by '+' or ' ', ex: WOS+SCI. Multiple editions are separated by ','. Editions available for collection (WOS) - AHCI,CCR,IC,ISSHP,ISTP,SCI,SSCI,BHCI,BSCI and ESCI.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EditionEnabledRef.class, type = EffectType.SHOW)
    String edition = null;

	/**
	 * The stored value is a mapper identifier. The default is the identifier of whichever mapper
	 * sorts first in MAPPERS, which is already filled because static initialization finishes
	 * before any instance field initializer runs. The field's visibility is tied to the same
	 * provider class that supplies its choices.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(SearchDocumentsNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = SearchDocumentsNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider; it is filled and sorted only in the
     * static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
        // The body-only simple mapper is added unconditionally, so the list is never empty and
        // get(0) in the resultFormat initializer has an entry to read.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds the extension mappers registered for the operation id searchDocuments; if there are
        // none, the simple mapper remains the only choice.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("searchDocuments"));

        // Sorts in ascending priority, so the lowest value becomes the first entry and therefore
        // the default format. If an extension mapper has a lower priority than the simple one, it
        // becomes the default instead of the raw response. List.sort is stable, so with equal
        // priorities the simple mapper, added first, stays in front.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Hands the shared MAPPERS list to the generic provider in NodeParametersUtils; the same class
	 * also serves as the visibility predicate for resultFormat.
	 */
	private static final class SearchDocumentsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Checks only the two required fields and rejects each when it is null or the empty string. A
	 * query made only of spaces passes, because isEmpty does not trim.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
        if (q == null || q.isEmpty()) {
            throw new InvalidSettingsException("Value for “Query” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
	}

	/**
	 * Builds a new parameter set on each call from the current field values.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        // Method and path are fixed; only the query parameters vary with the settings.
        builder.setMethod("GET");
        builder.setPath("/documents");

        // Each toggle gates exactly one parameter, and parameters are added in this order. For
        // example, dbEnabled=false and limitEnabled=true with limit=25 and q="TS=graphene" yield
        // only q=TS=graphene followed by limit=25.
        if (dbEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "db", db));
        }
        // Added unconditionally; validate() is what requires this value to be non-empty.
        builder.addParam(new Param(ParamType.QUERY, "q", q));
        if (limitEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (pageEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page", page));
        }
        if (sortFieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sortField", sortField));
        }
        if (modifiedTimeSpanEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "modifiedTimeSpan", modifiedTimeSpan));
        }
        if (publishTimeSpanEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "publishTimeSpan", publishTimeSpan));
        }
        if (tcModifiedTimeSpanEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "tcModifiedTimeSpan", tcModifiedTimeSpan));
        }
        if (detailEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "detail", detail));
        }
        if (editionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "edition", edition));
        }

        // A GET here carries no request body.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");
        // Chooses by resultFormat from the same MAPPERS list the dialog offered, so any identifier
        // selected in the dialog names an entry of this list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
	}

}
