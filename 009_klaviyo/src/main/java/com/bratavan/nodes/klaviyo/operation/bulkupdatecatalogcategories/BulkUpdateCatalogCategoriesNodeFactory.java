/*
 * Defines a KNIME node that sends a POST request to the catalog-category bulk-update-jobs route.
 * The whole node definition is built once into a static DefaultNode and handed to the superclass.
 * That definition covers the ports, the help text and the model. The model step links the node's
 * parameters class to the shared configure and execute methods of HttpRequestNodeModel. The
 * configuration port object goes in and is offered again as an output, so nodes can be chained one
 * after another.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogcategories;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkUpdateCatalogCategoriesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads, so every factory instance shares the same immutable
     * definition. The keywords let users find the node by operation id or by HTTP route.
     */
    private static final DefaultNode NODE = DefaultNode.create().
            name("Bulk Update Catalog Categories").
            icon("../../node.png").
            shortDescription("Bulk Update Catalog Categories").
            fullDescription("""
						\t\t\t<p>Create a catalog category bulk update job to update a batch of catalog categories.</p>
						<p>Accepts up to 100 catalog categories per request. The maximum allowed payload size is 5MB.
						The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
						<p><b>Scopes:</b>
						<tt>catalogs:write</tt></p>
						<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_update_catalog_categories.json">OpenAPI Spec</a></p>
						""").
            sinceVersion(5, 9, 0).
            ports(ports -> ports.
                    addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE).
                    addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.").
                    addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)).
            model(model -> model.
                    parametersClass(BulkUpdateCatalogCategoriesNodeParameters.class).
                    configure(HttpRequestNodeModel::configure).
                    execute(HttpRequestNodeModel::execute)).
            nodeType(NodeFactory.NodeType.Other).
            keywords("bulk_update_catalog_categories", "POST /api/catalog-category-bulk-update-jobs");

    public BulkUpdateCatalogCategoriesNodeFactory() {
        // DefaultNodeFactory takes the ports, descriptions and model wiring from the shared
        // definition, so this constructor needs nothing else.
        super(NODE);
    }

}
