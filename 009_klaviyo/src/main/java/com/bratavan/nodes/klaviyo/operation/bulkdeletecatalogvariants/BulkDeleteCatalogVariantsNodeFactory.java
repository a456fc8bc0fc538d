/*
 * Defines a node that creates a bulk delete job for catalog variants through a POST request. It
 * takes one configuration input and produces a result table plus an unchanged copy of that
 * configuration, so several such nodes can be chained. The static description hands
 * BulkDeleteCatalogVariantsNodeParameters to the shared configure and execute methods of
 * HttpRequestNodeModel, and those parameters describe the request.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogvariants;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkDeleteCatalogVariantsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The result table is
     * declared before the configuration output, so the table is the first output. The keywords
     * hold both the operation id and the HTTP route, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Bulk Delete Catalog Variants") //
            .icon("../../node.png") //
            .shortDescription(
                    "Bulk Delete Catalog Variants") //
            .fullDescription("""
                    \t\t\t<p>Create a catalog variant bulk delete job to delete a batch of catalog variants.</p>
                    <p>Accepts up to 100 catalog variants per request. The maximum allowed payload size is 5MB.
                    The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>catalogs:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_delete_catalog_variants.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(
                    portsConfig -> portsConfig //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(BulkDeleteCatalogVariantsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("bulk_delete_catalog_variants",
                    "POST /api/catalog-variant-bulk-delete-jobs");

    @SuppressWarnings("squid:S2095")
    public BulkDeleteCatalogVariantsNodeFactory() {
        // Only hands the shared static description to the superclass; the factory keeps no state
        // of its own.
        super(NODE);
    }

}
