/*
 * Holds the dialog settings for a catalog item bulk create job and turns them into HTTP request
 * parameters. Widget annotations declare the fields. A checkbox shows or hides an array of
 * sparse-field names, and that array is stored under its own key as a plain string array.
 * getRequestParams builds the request from the POST method, the fixed path, an optional repeated
 * query parameter, a revision header and the JSON body. It then picks a response mapper by
 * identifier from the static MAPPERS list, which is filled and sorted in the static initializer.
 * validate rejects a missing revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogitems;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class BulkCreateCatalogItemsNodeParameters implements HttpRequestNodeParameters {

  /**
   * Defaults to off. It controls whether the field list is shown, and also whether any fields
   * query parameters are sent at all.
   */
  @Widget(
      title = "Set Fields[catalog Item Bulk Create Job]",
      description = "Enable to set the optional field <b>Fields[catalog Item Bulk Create Job]</b>")
  @ValueReference(FieldsCatalogItemBulkCreateJobEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsCatalogItemBulkCreateJobEnabled = false;

  /**
   * Empty marker type that links the checkbox value to the Effect on the field array.
   */
  private static final class FieldsCatalogItemBulkCreateJobEnabledRef implements BooleanReference {
  }

  /**
   * Starts with one element holding the first allowed name, so turning the checkbox on sends a
   * single field unless the user edits the list.
   */
  @Widget(
      title = "Fields[catalog Item Bulk Create Job]",
      description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsCatalogItemBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(
      elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
      addButtonText = "Add")
  @Persistor(Fields_Catalog_Item_Bulk_Create_JobPersistor.class)
  Fields_Catalog_Item_Bulk_Create_Job[] fieldsCatalogItemBulkCreateJob = new Fields_Catalog_Item_Bulk_Create_Job[] { new Fields_Catalog_Item_Bulk_Create_Job(
      Fields_Catalog_Item_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

  /**
   * Stores the array as a flat string array under one key rather than as nested element settings.
   */
  private static final class Fields_Catalog_Item_Bulk_Create_JobPersistor
      implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Create_Job[]> {
    /**
     * Taken from the first entry of the allowed names, so reordering that array changes the
     * default.
     */
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES[0];
    static final String CONFIG_KEY = "fieldsCatalogItemBulkCreateJob";

    @Override
    public Fields_Catalog_Item_Bulk_Create_Job[] load(final NodeSettingsRO settings)
        throws InvalidSettingsException {
      // If the key is absent, getStringArray returns the given default, giving a one-element array
      // with the default name. Otherwise each stored string is wrapped in its own element.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
          .map(Fields_Catalog_Item_Bulk_Create_Job::new)
          .toArray(Fields_Catalog_Item_Bulk_Create_Job[]::new);
    }

    @Override
    public void save(Fields_Catalog_Item_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
      // Only each element's text is written. An element created with the no-argument constructor
      // and never set contributes a null entry.
      var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      // Reports the single key this persistor writes, matching CONFIG_KEY in both load and save.
      return new String[][] { { CONFIG_KEY } };
    }
  }

  /**
   * Wraps one string so that each array row renders as a dropdown limited to the allowed names.
   */
  static final class Fields_Catalog_Item_Bulk_Create_Job implements WidgetGroup {
    private static final class Fields_Catalog_Item_Bulk_Create_JobChoicesProvider
        implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        // Returns the same fixed list whatever the context.
        return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES);
      }
    }

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_Catalog_Item_Bulk_Create_JobChoicesProvider.class)
    String text;

    /**
     * Leaves text null until it is set.
     */
    Fields_Catalog_Item_Bulk_Create_Job() {

    }

    Fields_Catalog_Item_Bulk_Create_Job(final String text) {
      this.text = text;
    }
  }

  /**
   * Allowed sparse-field names for the job resource. The first one is also the default element.
   */
  private static final String[] FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES =
      new String[] {
          "completed_at",
          "completed_count",
          "created_at",
          "errors",
          "expires_at",
          "failed_count",
          "id",
          "status",
          "total_count"
      };

  /**
   * Sent unchanged as the revision header. The dialog enforces non-empty input, and validate
   * checks it again for settings loaded without the dialog.
   */
  @Widget(
      title = "Revision",
      description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(
      minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Starts as null and is not checked in validate, so a request can be built with a null JSON
   * body.
   */
  @Widget(
      title = "Body",
      description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(
      minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * This is an instance field, so it is initialized after the static block has filled and sorted
   * MAPPERS. The default is therefore the identifier of the lowest-priority mapper.
   */
  @Widget(
      title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Type:</b> </li>
          	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
          	<li><b>Attributes:</b> </li>
          	<li><b>Relationships:</b> </li>
          	<li><b>Links:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(BulkCreateCatalogItemsNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Offers exactly the mappers in MAPPERS as the Result Format choices.
   */
  private static final class BulkCreateCatalogItemsNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Filled once in the static block and then only read.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The Jolt shift moves data.type, id, attributes, relationships and links into cells 0 to 4 of
    // row 0. These match the five column specs in order, so a response produces one row: Type and
    // Id as strings, the rest as JSON.
    MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
            .createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
            .createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
            .createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build());
    // The raw option that returns the response body, as described under Result Format.
    MAPPERS.add(new SimpleResponseMapper.Builder()
        .withBody()
        .build());
    // Appends any extension mappers registered for this operation id, so the choice list can grow
    // beyond the two built-in mappers.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_catalog_items"));
    // Sorting by priority fixes both the choice order and which mapper MAPPERS.get(0) returns as
    // the default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/catalog-item-bulk-create-jobs");
    // Adds one query parameter per element, all with the same name. For example, elements "id" and
    // "status" give fields[catalog-item-bulk-create-job]=id and
    // fields[catalog-item-bulk-create-job]=status, with duplicates sent as they are.
    if (fieldsCatalogItemBulkCreateJobEnabled) {
      Arrays.stream(fieldsCatalogItemBulkCreateJob)
          .forEach(value -> builder.addParam(
              new Param(ParamType.QUERY, "fields[catalog-item-bulk-create-job]", value.text)));
    }
    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    builder.setResponseType("application/vnd.api+json");
    // Selects the mapper whose identifier matches the stored resultFormat from the same sorted
    // list the dialog offered.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
