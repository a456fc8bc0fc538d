/*
 * Registers a KNIME node that sends one bulk catalog-item update request, described declaratively.
 * One static DefaultNode holds the node's name, help text, ports and model, and the constructor
 * passes that description to DefaultNodeFactory. Configuration and execution go to the shared
 * HttpRequestNodeModel methods, which use the settings class BulkUpdateCatalogItemsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogitems;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkUpdateCatalogItemsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the HTTP route, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Bulk Update Catalog Items") //
        .icon("../../node.png") //
        .shortDescription("Bulk Update Catalog Items") //
        .fullDescription("""
        			<p>Create a catalog item bulk update job to update a batch of catalog items.</p>
        <p>Accepts up to 100 catalog items per request. The maximum allowed payload size is 5MB.
        The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
        <p><b>Scopes:</b>
        <tt>catalogs:write</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_update_catalog_items.json">OpenAPI Spec</a></p>
        """) //
        .sinceVersion(5, 9, 0) //
        .ports(port -> port //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(spec -> spec //
            .parametersClass(BulkUpdateCatalogItemsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("bulk_update_catalog_items", "POST /api/catalog-item-bulk-update-jobs");

    /**
     * Holds no per-instance state; each factory only wraps the same static description.
     */
    public BulkUpdateCatalogItemsNodeFactory() {
        super(NODE);
    }
}
