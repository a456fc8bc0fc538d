/*
 * Holds the dialog settings for the variant-ID request and turns them into a request description
 * for the shared request node model. Each optional query parameter is paired with a boolean
 * toggle. The toggle's BooleanReference drives an Effect that shows the value field only while the
 * toggle is on, and getRequestParams sends the value only when the toggle is set. The static
 * MAPPERS list is filled and sorted in a static initializer; it supplies the Result Format choices
 * and also resolves the chosen identifier into a mapper when the request is built. validate
 * rejects missing required values.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantidsforcatalogitem;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Each non-static field is a saved setting marked Migrate(loadDefaultIfAbsent), so settings saved
 * without that field load its initializer default instead.
 */
final class GetVariantIdsForCatalogItemNodeParameters implements HttpRequestNodeParameters {

   /**
    * Pairs with the {id} placeholder in the request path. It starts as null, so a new node fails
    * validate until a value is entered, and the non-empty text validation flags the same case in
    * the dialog.
    */
   @Widget(title = "Id", //
           description = """
                        The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
   String id = null;

   /**
    * When true, getRequestParams adds the filter query parameter, and FilterEnabledRef lets the
    * Effect on filter show that field.
    */
   @Widget(title = "Set Filter", //
           description = "Enable to set the optional field <b>Filter</b>") //
   @ValueReference(FilterEnabledRef.class) //
   @Migrate(loadDefaultIfAbsent = true)
   boolean filterEnabled = false;

   /**
    * Has no body; it only links the ValueReference on a toggle to the Effect predicate on its
    * dependent field, as do the other Ref classes.
    */
   private static final class FilterEnabledRef implements BooleanReference {
   }

   /**
    * Sent unchanged. The toggle only shows or hides this field and never clears it, so a value
    * kept while the toggle is off is stored but not sent.
    */
   @Widget(title = "Filter", //
           description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>sku</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW) //
   String filter = null;

   @Widget(title = "Set Page[cursor]", //
           description = "Enable to set the optional field <b>Page[cursor]</b>") //
   @ValueReference(PageCursorEnabledRef.class) //
   @Migrate(loadDefaultIfAbsent = true)
   boolean pageCursorEnabled = false;

   private static final class PageCursorEnabledRef implements BooleanReference {
   }

   /**
    * Sent unchanged under the name page[cursor]; the brackets are part of the parameter name.
    */
   @Widget(title = "Page[cursor]", //
           description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW) //
   String pageCursor = null;

   @Widget(title = "Set Page[size]", //
           description = "Enable to set the optional field <b>Page[size]</b>") //
   @ValueReference(PageSizeEnabledRef.class) //
   @Migrate(loadDefaultIfAbsent = true)
   boolean pageSizeEnabled = false;

   private static final class PageSizeEnabledRef implements BooleanReference {
   }

   /**
    * Limited to the range 1 to 100 by the two validation classes below. The default of 100 equals
    * the upper bound, so turning the toggle on without editing the field sends page[size]=100.
    */
   @Widget(title = "Page[size]", //
           description = """
                        Default: 100. Min: 1. Max: 100.
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW) //
   @NumberInputWidget(minValidation = PageSizeMinValidation.class, maxValidation = PageSizeMaxValidation.class) //
   int pageSize = 100;

   /**
    * The bound is a double, as MinValidation expects; 1.0 rejects 0 and negative values for this
    * int field.
    */
   private static final class PageSizeMinValidation extends NumberInputWidgetValidation.MinValidation {
      public double getMin() {
         return 1.0;
      }
   }

   /**
    * An upper bound of 100.0 means a value of 101 is rejected in the dialog.
    */
   private static final class PageSizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
      public double getMax() {
         return 100.0;
      }
   }

   @Widget(title = "Set Sort", //
           description = "Enable to set the optional field <b>Sort</b>") //
   @ValueReference(SortEnabledRef.class) //
   @Migrate(loadDefaultIfAbsent = true)
   boolean sortEnabled = false;

   private static final class SortEnabledRef implements BooleanReference {
   }

   /**
    * Defaults to the first SORT_VALUES entry, ascending by created. The static array is set when
    * the class loads, before any instance initializer reads it.
    */
   @Widget(title = "Sort", //
           description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW) //
   @ChoicesProvider(SortChoicesProvider.class) //
   String sort = SORT_VALUES[0];

   // https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
   private static final String[] SORT_VALUES = {"created", "-created"};

   /**
    * Offers exactly the two SORT_VALUES entries; the leading minus selects descending order.
    */
   private static final class SortChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(NodeParametersInput context) {
         return Arrays.asList(SORT_VALUES);
      }
   }

   /**
    * Always sent as the revision header. validate requires a value, and the built-in default lets
    * a new node pass that check.
    */
   @Widget(title = "Revision", //
           description = """
                        API endpoint revision (format: YYYY-MM-DD[.suffix])
                        """) //
   @Migrate(loadDefaultIfAbsent = true)
   @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
   String revision = "2026-07-15";

   /**
    * Shared by all instances and filled once by the static initializer. Both the choices provider
    * and getRequestParams read this list, so its order also sets the default format.
    */
   private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

   /**
    * Stores a mapper identifier, which defaults to the identifier of the first mapper after the
    * priority sort. Older settings are loaded through NodeParametersUtils.ResponseMapperMigration
    * rather than Migrate.
    */
   @Widget(title = "Result Format", //
           description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """) //
   @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
   @ChoicesProvider(ResponseMapperChoicesProvider.class) //
   String resultFormat = MAPPERS.get(0).identifier();

   /**
    * Supplies MAPPERS to the shared base provider for the Result Format choices.
    */
   private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
      @Override
      public List<ResponseMapper> getResponseMappers() {
         return MAPPERS;
      }
   }

   static {
      // Structured mapper: the Jolt shift spec turns each element of the response's data array
      // into one row, with type in column 0 and id in column 1. These match the Type and Id
      // columns added next, in that order. For example, data [{type:x,id:a},{type:x,id:b}] gives
      // the rows [x,a] and [x,b].
      MAPPERS.add(new TransformToTableMapper.Builder() //
              .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]") //
              .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
              .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
              .build());
      // Raw mapper built with the response body included.
      MAPPERS.add(new SimpleResponseMapper.Builder() //
              .withBody() //
              .build());
      // Adds any extension mappers matched to this operation id; when none match, only the two
      // built-in mappers remain.
      MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_variant_ids_for_catalog_item"));
      // resultFormat takes element 0 after this sort, so priority decides the default format.
      // List.sort is stable, so mappers with equal priority keep their insertion order.
      MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
   }

   @Override
   public void validate() throws InvalidSettingsException {
      // Both null and empty fail; a value made only of spaces passes this check.
      if (id == null || id.isEmpty()) {
         throw new InvalidSettingsException("Value for “Id” is required.");
      }
      if (revision == null || revision.isEmpty()) {
         throw new InvalidSettingsException("Value for “Revision” is required.");
      }
      // Only checks that a value is present; the value is not compared against MAPPERS here.
      if (resultFormat == null || resultFormat.isEmpty()) {
         throw new InvalidSettingsException("Value for “Result Format” is required.");
      }
   }

   @Override
   public HttpRequestParams getRequestParams() {
      HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

      builder.setMethod("GET");
      // The {id} placeholder pairs with the PATH parameter named id that is added below.
      builder.setPath("/api/catalog-items/{id}/relationships/variants");

      // Path and header parameters are always added. Query parameters are added only when their
      // toggle is set, so a disabled field is left out rather than sent empty.
      builder.addParam(new Param(ParamType.PATH, "id", id));
      if (filterEnabled) {
         builder.addParam(new Param(ParamType.QUERY, "filter", filter));
      }
      if (pageCursorEnabled) {
         builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
      }
      if (pageSizeEnabled) {
         // pageSize is passed as an int, while the other parameters pass String values.
         builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
      }
      if (sortEnabled) {
         builder.addParam(new Param(ParamType.QUERY, "sort", sort));
      }
      builder.addParam(new Param(ParamType.HEADER, "revision", revision));

      // A GET request carries no body.
      builder.setBodyType(BodyType.NONE);

      // Declares the JSON:API media type as the response type.
      builder.setResponseType("application/vnd.api+json");

      // Looks up resultFormat in the same sorted MAPPERS list that supplied the dialog choices.
      builder.pickResponseMapper(MAPPERS, resultFormat);

      return builder.build();
   }

}
