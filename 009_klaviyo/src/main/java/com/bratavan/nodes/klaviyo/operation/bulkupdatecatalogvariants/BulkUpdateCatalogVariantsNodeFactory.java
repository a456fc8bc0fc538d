/*
 * Defines one workflow node that sends a single POST request through the shared HTTP request
 * model, taking its settings from BulkUpdateCatalogVariantsNodeParameters. The node definition is
 * built once as a static value and handed to the superclass. The node has one configuration input,
 * a result table and a configuration passthrough output.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogvariants;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkUpdateCatalogVariantsNodeFactory extends DefaultNodeFactory{

    /**
     * Built once at class load and shared by every factory instance; configure and execute both go
     * to HttpRequestNodeModel, which works with whatever parameters class is named here. The
     * keywords let search find the node by operation id or by HTTP method and route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Bulk Update Catalog Variants")
            .icon("../../node.png")
            .shortDescription("Bulk Update Catalog Variants")
            .fullDescription("""
			<p>Create a catalog variant bulk update job to update a batch of catalog variants.</p>
<p>Accepts up to 100 catalog variants per request. The maximum allowed payload size is 5MB.
The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
<p><b>Scopes:</b>
<tt>catalogs:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_update_catalog_variants.json">OpenAPI Spec</a></p>
""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE).addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.").addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(BulkUpdateCatalogVariantsNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"bulk_update_catalog_variants", "POST /api/catalog-variant-bulk-update-jobs"});

    /**
     * Passes the shared definition up; the factory keeps no state of its own.
     */
    public BulkUpdateCatalogVariantsNodeFactory() {
        super(NODE);
    }
}
